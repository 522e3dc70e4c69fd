/*
 * Sets up a window's system bars for edge-to-edge or normal layout, choosing bar colors from the
 * theme and light or dark bar icons. a is the entry point. It resolves fallback colors and sets
 * whether the decor fits system windows. It applies the status bar color from c and the navigation
 * bar color from b, then uses d to pick the icon appearance through the insets controller. On
 * releases too old for dark icons on a transparent bar, a half-transparent theme color is drawn
 * instead.
 */
package com.google.android.material.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;

import androidx.core.graphics.ColorUtils;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.material.color.MaterialColors;

public class d_2 {

  public static void a(
      Window window,
      boolean isTransparentBackground,
      Integer statusBarColor,
      Integer navigationBarColor) {
    // A missing or fully transparent requested color falls back to the theme's colorBackground, or
    // black if that is unset. The fallback then stands for the content behind the bar.
    boolean isShouldUseDefaults = statusBarColor == null || statusBarColor == Color.TRANSPARENT;
    boolean isShouldUseDefaultNavBar =
        navigationBarColor == null || navigationBarColor == Color.TRANSPARENT;
    if (isShouldUseDefaults || isShouldUseDefaultNavBar) {
      int colorBackground = MaterialColors.getColor(window.getContext(), android.R.attr.colorBackground, Color.BLACK);
      if (isShouldUseDefaults) {
        statusBarColor = colorBackground;
      }
      if (isShouldUseDefaultNavBar) {
        navigationBarColor = colorBackground;
      }
    }
    // With a transparent background, content is laid out under the bars; otherwise the system
    // insets it.
    WindowCompat.setDecorFitsSystemWindows(window, !isTransparentBackground);
    // The colors actually set come from the theme. statusBarColor and navigationBarColor only feed
    // the icon choice below.
    int currentStatusBarColor = c(window.getContext(), isTransparentBackground);
    int currentNavigationBarColor = b(window.getContext(), isTransparentBackground);
    window.setStatusBarColor(currentStatusBarColor);
    window.setNavigationBarColor(currentNavigationBarColor);
    // For example, a transparent background on API 30 gives TRANSPARENT here; if statusBarColor is
    // white, d returns true and the status bar gets dark icons.
    boolean isLightStatusBar = d(currentStatusBarColor, MaterialColors.isColorLight(statusBarColor));
    boolean isLightNavBar =
        d(currentNavigationBarColor, MaterialColors.isColorLight(navigationBarColor));
    WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
    // The controller is null-checked before use, so bar icons are left as they are when none is
    // returned.
    if (controller != null) {
      controller.setAppearanceLightStatusBars(isLightStatusBar);
      controller.setAppearanceLightNavigationBars(isLightNavBar);
    }
  }

  /**
   * For a transparent background this returns the theme navigationBarColor at alpha 128 below API
   * 27, or fully transparent from API 27. Otherwise it returns the opaque theme color.
   */
  @TargetApi(21)
  private static int b(Context context, boolean isTransparentBackground) {
    if (isTransparentBackground && Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
      return ColorUtils.setAlphaComponent(MaterialColors.getColor(context, android.R.attr.navigationBarColor, Color.BLACK), 128);
    } else if (isTransparentBackground) {
      return Color.TRANSPARENT;
    } else {
      return MaterialColors.getColor(context, android.R.attr.navigationBarColor, Color.BLACK);
    }
  }

  /**
   * Same as b for the status bar, but the cutoff is API 23 instead of API 27.
   */
  @TargetApi(21)
  private static int c(Context context, boolean isTransparentBackground) {
    if (isTransparentBackground && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return ColorUtils.setAlphaComponent(MaterialColors.getColor(context, android.R.attr.statusBarColor, Color.BLACK), 128);
    } else if (isTransparentBackground) {
      return Color.TRANSPARENT;
    } else {
      return MaterialColors.getColor(context, android.R.attr.statusBarColor, Color.BLACK);
    }
  }

  // Dark icons for a light bar, or for a transparent bar over light content.
  private static boolean d(int color, boolean forceDarkIcons) {
    // A half-transparent color from b or c is not TRANSPARENT, so only its own lightness counts.
    return MaterialColors.isColorLight(color) || (color == Color.TRANSPARENT && forceDarkIcons);
  }
}
