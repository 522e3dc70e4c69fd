/*
 * Tints surface colors by elevation. Elevation and display density give an overlay alpha on a
 * logarithmic curve, and the overlay color is blended onto the opaque color at that strength. A
 * faint accent may be layered on, and the original alpha is then restored. Colors change only when
 * they match the theme surface and the overlay is enabled.
 */
package ui.elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import ui.color.ThemeAttrs;
import ui.res.AttrIds;
import ui.theme.AttrResolver;

public class ElevationOverlayProvider {

  /**
   * Rounds 255 × 0.02 = 5.1 to 5, the fixed alpha of the accent tint.
   */
  private static final int ALPHA_MASK = (int) Math.round(255.0 * 0.02d);

  private final int overlayColor;
  private final int surfaceColor;
  private final int accentColor;
  private final float displayDensity;
  private final boolean overlayEnabled;

  public ElevationOverlayProvider(Context context) {
    this(AttrResolver.resolveBoolean(context, AttrIds.elevationOverlayEnabled, false),
        ThemeAttrs.resolveColor(context, AttrIds.elevationOverlayColor, Color.TRANSPARENT),
        ThemeAttrs.resolveColor(context, AttrIds.elevationOverlayAccentColor, Color.TRANSPARENT),
        ThemeAttrs.resolveColor(context, AttrIds.colorSurface, Color.TRANSPARENT),
        context.getResources().getDisplayMetrics().density);
  }

  public ElevationOverlayProvider(
      boolean overlayEnabled,
      int overlayColor,
      int accentColor,
      int surfaceColor,
      float density) {
    this.overlayEnabled = overlayEnabled;
    this.overlayColor = overlayColor;
    this.accentColor = accentColor;
    this.surfaceColor = surfaceColor;
    this.displayDensity = density;
  }

  private boolean isSurfaceColor(int argb) {
    // Ignores the input's alpha, so a translucent surface color still matches as long as the
    // stored surfaceColor is opaque.
    return ColorUtils.setAlphaComponent(argb, 255) == surfaceColor;
  }

  public float calculateOverlayAlpha(float elevation) {
    if (displayDensity <= 0f || elevation <= 0f) {
      return 0f;
    }
    // Elevation is divided by density first; for example 8 at density 2 gives (4.5 × ln 5 + 2) /
    // 100 ≈ 0.092.
    float alpha = (4.5f * (float) Math.log1p(elevation / displayDensity) + 2f) / 100f;
    return Math.min(alpha, 1f);
  }

  public int blendOverlay(int argb, float elevation) {
    float overlayAlpha = calculateOverlayAlpha(elevation);
    int alpha = Color.alpha(argb);
    int blendedColor = ThemeAttrs.blendColors(ColorUtils.setAlphaComponent(argb, 255), overlayColor, overlayAlpha);
    // The accent is layered on only when some overlay applies and an accent color is set.
    if (overlayAlpha > 0 && accentColor != Color.TRANSPARENT) {
      blendedColor =
          ThemeAttrs.compositeColors(blendedColor, ColorUtils.setAlphaComponent(accentColor, ALPHA_MASK));
    }
    return ColorUtils.setAlphaComponent(blendedColor, alpha);
  }

  public int overlayIfSurface(int argb, float elevation) {
    return overlayEnabled && isSurfaceColor(argb) ? blendOverlay(argb, elevation) : argb;
  }

  public int overlayForElevation(float elevation) {
    return overlayIfSurface(surfaceColor, elevation);
  }

  public boolean isEnabled() {
    return overlayEnabled;
  }

}
