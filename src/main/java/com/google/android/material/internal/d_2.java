package com.google.android.material.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;

import androidx.core.view.j0_2;
import androidx.core.view.l0_2;

import y5.a_2;

public class d_2 {

  public static void a(
      Window window,
      boolean isTransparentBackground,
      Integer statusBarColor,
      Integer navigationBarColor) {
    boolean isShouldUseDefaults = statusBarColor == null || statusBarColor == Color.TRANSPARENT;
    boolean isShouldUseDefaultNavBar =
        navigationBarColor == null || navigationBarColor == Color.TRANSPARENT;
    if (isShouldUseDefaults || isShouldUseDefaultNavBar) {
      int colorBackground = a_2.b(window.getContext(), android.R.attr.colorBackground, Color.BLACK);
      if (isShouldUseDefaults) {
        statusBarColor = colorBackground;
      }
      if (isShouldUseDefaultNavBar) {
        navigationBarColor = colorBackground;
      }
    }
    j0_2.b(window, !isTransparentBackground);
    int currentStatusBarColor = c(window.getContext(), isTransparentBackground);
    int currentNavigationBarColor = b(window.getContext(), isTransparentBackground);
    window.setStatusBarColor(currentStatusBarColor);
    window.setNavigationBarColor(currentNavigationBarColor);
    boolean isLightStatusBar = d(currentStatusBarColor, a_2.f(statusBarColor));
    boolean isLightNavBar =
        d(currentNavigationBarColor, a_2.f(navigationBarColor));
    l0_2 controller = j0_2.a(window, window.getDecorView());
    if (controller != null) {
      controller.b(isLightStatusBar);
      controller.a(isLightNavBar);
    }
  }

  @TargetApi(21)
  private static int b(Context context, boolean isTransparentBackground) {
    if (isTransparentBackground && Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
      return androidx.core.graphics.d_2.o(a_2.b(context, android.R.attr.navigationBarColor, Color.BLACK), 128);
    } else if (isTransparentBackground) {
      return Color.TRANSPARENT;
    } else {
      return a_2.b(context, android.R.attr.navigationBarColor, Color.BLACK);
    }
  }

  @TargetApi(21)
  private static int c(Context context, boolean isTransparentBackground) {
    if (isTransparentBackground && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return androidx.core.graphics.d_2.o(a_2.b(context, android.R.attr.statusBarColor, Color.BLACK), 128);
    } else if (isTransparentBackground) {
      return Color.TRANSPARENT;
    } else {
      return a_2.b(context, android.R.attr.statusBarColor, Color.BLACK);
    }
  }

  // Dark icons for a light bar, or for a transparent bar over light content.
  private static boolean d(int color, boolean forceDarkIcons) {
    return a_2.f(color) || (color == Color.TRANSPARENT && forceDarkIcons);
  }
}
