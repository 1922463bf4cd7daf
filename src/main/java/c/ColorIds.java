/*
 * Constant IDs for four colors used by ripples, secondary text and notification icons and actions,
 * in a class with no public constructor.
 */
package c;

public final class ColorIds {
  public static final int androidx_core_ripple_material_light = 2130837504;

  public static final int androidx_core_secondary_text_default_material_light = 2130837505;

  public static final int notification_action_color_filter = 2130837521;

  public static final int notification_icon_bg_color = 2130837522;

  private ColorIds() {
  }
}
