package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import app.config.AppConfig;
import app.permission.PermissionHelper;
import app.sync2.NotificationSync;
import app.tools.AudioRecorderDialog;
import backend.BackendServer;
import com.elvonia.aakashpgplus.MainActivity;
import com.elvonia.core.ResourceIds;
import com.elvonia.core.SyncDialogController;
import com.elvonia.core.webshell.BrowserShell;
import com.elvonia.core.webshell.IJavascript;
import java.io.File;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The dialogs, each opened through the code that opens it in the app, with its main control worked. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
  private static final String PIXEL =
      "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";
  private BackendServer backend;
  private MainActivity shell;

  @Before
  public void start() throws Exception {
    backend = new BackendServer().start(BackendServer.DEFAULT_PORT);
    shell = Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  @After
  public void stop() throws Exception {
    backend.stop();
  }

  private IJavascript platform() {
    return (IJavascript) shadowOf(shell.getWebview()).getJavascriptInterface("Platform");
  }

  private static void idle(int seconds) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
  }

  /** A manual content update: the progress dialog counts what the sync worker processed and closes when the sync ends. */
  @Test
  public void syncDialogShowsProgressUntilTheSyncEnds() throws Exception {
    new SyncDialogController().showSyncDialog();
    Dialog progress = ShadowDialog.getLatestDialog();
    assertTrue(progress instanceof SyncProgressDialog && progress.isShowing());
    idle(5);
    String count = ((TextView) progress.findViewById(ResourceIds.sync_complete_count)).getText().toString();
    assertTrue(count, count.matches("\\d+  course materials updated"));
    for (int waited = 0; progress.isShowing() && waited < 600; waited++) {
      Thread.sleep(100);
      idle(1);
    }
    assertFalse(progress.isShowing());
  }

  /** The page's recordAudio opens the recorder dialog; record/stop toggles, done closes it. */
  @Test
  public void audioRecorderDialogRecordsAndCloses() {
    File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "audio/note.3gp");
    platform().recordAudio(file.getPath());
    idle(0);
    AudioRecorderDialog recorder =
        (AudioRecorderDialog) shell.getFragmentManager().findFragmentByTag(BrowserShell.DIALOG_BOX);
    Button record = recorder.getView().findViewById(ResourceIds.record_stop);
    record.performClick();
    assertEquals("Stop", record.getText().toString());
    record.performClick();
    assertEquals("Recording Done", ((TextView) recorder.getView().findViewById(ResourceIds.recordingText)).getText().toString());
    recorder.getView().findViewById(ResourceIds.cancel_done).performClick();
    idle(0);
    assertEquals(null, shell.getFragmentManager().findFragmentByTag(BrowserShell.DIALOG_BOX));
  }

  /** The page's image viewer turns with the device while open and gives the shell its orientation back on close. */
  @Test
  public void imageViewerShowsTheImageAndRestoresOrientation() {
    int before = shell.getRequestedOrientation();
    platform().showImageDialog(PIXEL);
    Dialog viewer = ShadowDialog.getLatestDialog();
    assertTrue(viewer instanceof ImageViewerDialog && viewer.isShowing());
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, shell.getRequestedOrientation());
    viewer.findViewById(ResourceIds.image_dialog_close_btn).performClick();
    assertFalse(viewer.isShowing());
    assertEquals(before, shell.getRequestedOrientation());
  }

  /** The page's skeleton placeholder and the shell's progress dialog cover the page until closed, and the user can't cancel them. */
  @Test
  public void skeletonAndProgressDialogsCoverThePage() {
    platform().showSkeletonGIF("course", 300, 400);
    idle(0);
    Dialog skeleton = ShadowDialog.getLatestDialog();
    assertTrue(skeleton instanceof SkeletonDialog && skeleton.isShowing());
    skeleton.onBackPressed();
    assertTrue(skeleton.isShowing());
    platform().closeSkeletonGIF();
    idle(0);
    assertFalse(skeleton.isShowing());

    ProgressDialogManager.getInstance().show("Loading...");
    Dialog progress = ShadowDialog.getLatestDialog();
    assertTrue(progress.isShowing());
    ProgressDialogManager.getInstance().hide();
    assertFalse(progress.isShowing());

    // the base of the app's alert dialogs opens over the shell
    Dialog alert = new BaseAlertDialog(shell) {};
    alert.show();
    assertTrue(alert.isShowing());
  }

  /** The camera permission is explained first; accepting asks Android for it. */
  @Test
  public void permissionDialogAcceptRequestsThePermission() {
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
    String custom = AppConfig.getInstance().getConfig("show_custom_permission_dailog");
    AppConfig.getInstance().putConfig("show_custom_permission_dailog", "true");
    PermissionHelper.requestCameraPermission();
    AppConfig.getInstance().putConfig("show_custom_permission_dailog", custom);
    Dialog explain = ShadowDialog.getLatestDialog();
    assertTrue(explain instanceof PermissionRequestDialog && explain.isShowing());
    explain.findViewById(ResourceIds.permission_dialog_accept).performClick();
    assertFalse(explain.isShowing());
    assertEquals(Manifest.permission.CAMERA, shadowOf(shell).getLastRequestedPermission().requestedPermissions[0]);
  }

  /** The rate prompt (server command RATEAPP, from a fresh start): Ok opts out for good and opens the store page. */
  @Test
  public void rateDialogOkOptsOutAndOpensTheStore() {
    backend.setSetting("app_ratings", "[{\"app_ratings\":\"0\"}]");
    NotificationSync.checkForNotifCommands("n1", "<p>RATEAPP</p>", "101");
    idle(0);
    Dialog rate = ShadowDialog.getLatestDialog();
    assertTrue(rate instanceof RateAppDialog && rate.isShowing());
    shadowOf(shell).clearNextStartedActivities();
    rate.findViewById(ResourceIds.btn_positive).performClick();
    assertFalse(((RateAppDialog) rate).shouldShowPrompt());
    Intent store = shadowOf(shell).getNextStartedActivity();
    assertTrue(store.getData().toString().endsWith("id=" + shell.getPackageName()));
  }
}
