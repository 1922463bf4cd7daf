/*
 * Constant IDs for a custom dialog layout and six notification layouts, running consecutively from
 * 2131165186 to 2131165192; the class has no public constructor.
 */
package c;

public final class LayoutIds {
  public static final int custom_dialog = 2131165186;

  public static final int notification_action = 2131165187;

  public static final int notification_action_tombstone = 2131165188;

  public static final int notification_template_custom_big = 2131165189;

  public static final int notification_template_icon_group = 2131165190;

  public static final int notification_template_part_chronometer = 2131165191;

  public static final int notification_template_part_time = 2131165192;

  private LayoutIds() {
  }
}
