/*
 * Constant IDs for notification action, background, icon and tile drawables, including normal, low
 * and pressed variants, in a class with no public constructor.
 */
package c;

public final class DrawableIds {
  /**
   * Values run consecutively from 2130968597 to 2130968608, twelve IDs for twelve constants, with
   * no gaps.
   */
  public static final int notification_action_background = 2130968597;

  public static final int notification_bg = 2130968598;

  public static final int notification_bg_low = 2130968599;

  public static final int notification_bg_low_normal = 2130968600;

  public static final int notification_bg_low_pressed = 2130968601;

  public static final int notification_bg_normal = 2130968602;

  public static final int notification_bg_normal_pressed = 2130968603;

  public static final int notification_icon_background = 2130968604;

  public static final int notification_template_icon_bg = 2130968605;

  public static final int notification_template_icon_low_bg = 2130968606;

  public static final int notification_tile_bg = 2130968607;

  public static final int notify_panel_notification_icon_bg = 2130968608;

  private DrawableIds() {
  }
}
