package ui.res;

import com.google.android.material.R;

/**
 * Theme attributes of the elevation overlay.
 */
public final class AttrIds {
  public static final int elevationOverlayEnabled = R.attr.elevationOverlayEnabled;
  public static final int elevationOverlayColor = R.attr.elevationOverlayColor;
  /**
   * Unlike the others, this id comes from the app's own R class, not Material's.
   */
  public static final int elevationOverlayAccentColor = com.elvonia.aakashpgplus.R.attr.elevationOverlayAccentColor;
  public static final int colorSurface = R.attr.colorSurface;

  private AttrIds() {
  }
}
