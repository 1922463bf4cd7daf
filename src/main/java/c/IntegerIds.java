/*
 * Holds one constant ID, status_bar_notification_info_maxnum, naming an integer resource.
 */
package c;

public final class IntegerIds {
  public static final int status_bar_notification_info_maxnum = 2131099649;

  private IntegerIds() {
  }
}
