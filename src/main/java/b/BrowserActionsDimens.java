/*
 * Constant IDs for context-menu width and padding, in a class with no public constructor.
 */
package b;

public final class BrowserActionsDimens {
  public static final int browser_actions_context_menu_max_width = 2130903040;

  public static final int browser_actions_context_menu_min_padding = 2130903041;

  private BrowserActionsDimens() {
  }
}
