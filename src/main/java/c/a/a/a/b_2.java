package c.a.a.a;

/** Attribute ids read by the theme overlay helper. */
public final class b_2 {

  /** The view's own theme attribute (appcompat's theme). */
  public static final int T = androidx.appcompat.R.attr.theme;

  /** The theme overlay attribute. */
  public static final int E = com.lorlezo.wordtris.R.attr.materialThemeOverlay;
}
