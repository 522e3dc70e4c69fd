package ui.color;

import android.content.Context;

import com.google.android.material.color.MaterialColors;

/**
 * Colour lookups and blends on theme colours.
 */
public final class ThemeAttrs {
  private ThemeAttrs() {
  }

  /** The colour the theme gives the attribute, or defaultColor when it has none. */
  public static int resolveColor(Context context, int attr, int defaultColor) {
    // When the theme lacks the attribute, defaultColor is returned.
    return MaterialColors.getColor(context, attr, defaultColor);
  }

  /** overlayColor laid over backgroundColor with its alpha scaled by overlayAlpha. */
  public static int blendColors(int backgroundColor, int overlayColor, float overlayAlpha) {
    // The overlay's own alpha is scaled by overlayAlpha: an alpha of 0x80 with 0.5 gives 0x40.
    return MaterialColors.layer(backgroundColor, overlayColor, overlayAlpha);
  }

  /** overlayColor laid over backgroundColor. */
  public static int compositeColors(int backgroundColor, int overlayColor) {
    // The overlay's own alpha is used as it is.
    return MaterialColors.layer(backgroundColor, overlayColor);
  }
}
