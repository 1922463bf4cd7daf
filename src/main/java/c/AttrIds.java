/*
 * Constant integer IDs for font, alpha, scrolling and shortcut attributes, grouped in a class that
 * only holds them and has no public constructor.
 */
package c;

public final class AttrIds {
  /**
   * The values are not contiguous (alpha is 2130771968 and font 2130771972), so no ID can be
   * worked out from another by adding an offset.
   */
  public static final int alpha = 2130771968;

  public static final int font = 2130771972;

  public static final int fontProviderAuthority = 2130771973;

  public static final int fontProviderCerts = 2130771974;

  public static final int fontProviderFetchStrategy = 2130771975;

  public static final int fontProviderFetchTimeout = 2130771976;

  public static final int fontProviderPackage = 2130771977;

  public static final int fontProviderQuery = 2130771978;

  public static final int fontProviderSystemFontFamily = 2130771979;

  public static final int fontStyle = 2130771980;

  public static final int fontVariationSettings = 2130771981;

  public static final int fontWeight = 2130771982;

  public static final int lStar = 2130771985;

  public static final int nestedScrollViewStyle = 2130771986;

  public static final int queryPatterns = 2130771987;

  public static final int shortcutMatchRequired = 2130771989;

  public static final int ttcIndex = 2130771990;

  private AttrIds() {
  }
}
