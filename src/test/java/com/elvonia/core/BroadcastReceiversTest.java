package com.elvonia.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import app.bootstrap.BootstrapManager;
import com.elvonia.aakashpgplus.ServiceClass;
import files.LoggerHolder;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Manifest receivers, each reached the way the system would reach it.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastReceiversTest {
  private Application app;

  @Before
  public void startApp() {
    app = RuntimeEnvironment.getApplication();
    // The app is set up before each test, and services started during set-up are cleared. That way
    // getNextStartedService returns only what a receiver started.
    BootstrapManager.getInstance().initialize(app);
    shadowOf(app).clearStartedServices();
  }

  @Test
  public void bootAndTheServicesRestartBroadcastStartTheBackgroundService() {
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    // The broadcast is delivered through the main looper. Idling runs the receiver before the
    // check.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("com.elvonia.core.START_BACKGROUND_SERVICE", shadowOf(app).getNextStartedService().getAction());
    // Cleared so the next check sees only the restart that the removed task triggers.
    shadowOf(app).clearStartedServices();

    // Removing the task must ask for the same start action as boot does.
    Robolectric.buildService(ServiceClass.class).get().onTaskRemoved(null);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("com.elvonia.core.START_BACKGROUND_SERVICE", shadowOf(app).getNextStartedService().getAction());
  }

  @Test
  public void aMountedCardRelaunchesTheMainScreenWithItsPath() {
    // AsyncTasks run inline, so the receiver's background work is done before the started activity
    // is read.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    LoggerHolder.getLogger().getSession().setValue("isAppMinimized", "false");
    Intent mounted = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///storage/sdcard1"));
    // Robolectric registers the manifest's receivers by action alone (it drops the file-scheme
    // data filter), so sendBroadcast misses them: the receivers declared for the action get it.
    for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(mounted)) {
      receiver.onReceive(app, mounted);
    }

    Intent relaunch = shadowOf(app).getNextStartedActivity();
    assertEquals("com.elvonia.aakashpgplus.MainActivity", relaunch.getComponent().getClassName());
    assertEquals("/storage/sdcard1", relaunch.getStringExtra("SDCARDPATH"));
  }
}
