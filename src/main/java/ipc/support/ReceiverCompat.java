/*
 * Registers a broadcast receiver, using the flag-taking registerReceiver overload on platforms
 * that support receiver export flags.
 */
package ipc.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

public final class ReceiverCompat extends ContextCompat {

  @Deprecated
  public static Intent registerReceiverCompat(
      Context context,
      BroadcastReceiver receiver,
      IntentFilter filter) {
    int flags = 0;
    // On these platforms the receiver is registered as exported; either branch returns the first
    // matching sticky intent, or null if there is none.
    if (SdkLevel.supportsReceiverExportFlags()) {
      // Newer platforms take an explicit export flag.
      flags |= SdkLevel.supportsReceiverExportFlags() ? Context.RECEIVER_EXPORTED : 0;
      return context.registerReceiver(receiver, filter, flags);
    } else {
      return context.registerReceiver(receiver, filter);
    }
  }
}
