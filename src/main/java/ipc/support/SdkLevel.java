package ipc.support;

import android.os.Build;

/**
 * Platform level checks.
 */
public final class SdkLevel {
  private SdkLevel() {
  }

  /** Receivers take an explicit export flag from Android 13 (API 33) on. */
  public static boolean supportsReceiverExportFlags() {
    // This checks the level of the device the app runs on, not the level the app targets.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
  }
}
