/*
 * Holds one constant view ID for a notification info overflow element.
 */
package c;

public final class IdResources {
  public static final int status_bar_notification_info_overflow = 2131361831;

  private IdResources() {
  }
}
