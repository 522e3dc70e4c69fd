package com.elvonia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import app.config.AppConfig;
import app.config.Constants;
import app.dialog.MediaPickerDialog;
import backend.BackendServer;
import com.elvonia.aakashpgplus.MainActivity;
import com.elvonia.core.activity.VoiceRecorder;
import com.elvonia.core.activity.WebViewActivity;
import com.elvonia.core.camera.CameraActivity;
import com.elvonia.core.notify.NotifyActivity;
import com.elvonia.core.webshell.BrowserShell;
import java.io.File;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/** The shell's screens, each opened as the app opens it, with its main control worked. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
  private BackendServer backend;
  private MainActivity shell;

  @Before
  public void start() throws Exception {
    backend = new BackendServer().start(BackendServer.DEFAULT_PORT);
    shell = Robolectric.buildActivity(MainActivity.class).setup().get();
    // The start ran once for this JVM; the document root follows this test's storage, as a new process's would.
    AppConfig.getInstance().putConfig("documentroot", Constants.PathConfig.getDocumentRoot());
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
  }

  @After
  public void stop() throws Exception {
    backend.stop();
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /** A page's file input: the picker, the voice recorder's record/stop and play/stop, the file back to the page. */
  @Test
  public void fileChooserRecordsAVoiceNoteForThePage() {
    Uri[][] chosen = new Uri[1][];
    WebView page = shell.getWebview();
    shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> chosen[0] = uris, null);
    MediaPickerDialog picker = (MediaPickerDialog) ShadowDialog.getLatestDialog();

    picker.findViewById(ResourceIds.cameraview).performClick();
    assertEquals(Manifest.permission.CAMERA, shadowOf(shell).getLastRequestedPermission().requestedPermissions[0]);
    assertTrue(picker.isShowing());

    shadowOf(shell).clearNextStartedActivities();
    picker.findViewById(ResourceIds.audioview).performClick();
    ShadowActivity.IntentForResult started = shadowOf(shell).getNextStartedActivityForResult();
    assertEquals(VoiceRecorder.class.getName(), started.intent.getComponent().getClassName());
    assertEquals(BrowserShell.VOICE_RECORDER_RESULTCODE, started.requestCode);
    assertFalse(picker.isShowing());

    VoiceRecorder recorder = Robolectric.buildActivity(VoiceRecorder.class, started.intent).setup().get();
    shadowOf(recorder).setCallingActivity(shell.getComponentName());
    Button record = recorder.findViewById(ResourceIds.record_stop);
    record.performClick();
    assertEquals("Stop", record.getText().toString());
    record.performClick();
    assertEquals("Record", record.getText().toString());
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    Button play = recorder.findViewById(ResourceIds.play_stop);
    play.performClick();
    play.performClick();
    assertEquals("Playing done", text(recorder, ResourceIds.recordingText));

    recorder.findViewById(ResourceIds.cancel_done).performClick();
    Intent result = shadowOf(recorder).getResultIntent();
    assertTrue(result.getStringExtra("filepath").contains("/VoiceRecorder/RECORDING_"));
    shadowOf(shell).callOnActivityResult(started.requestCode, Activity.RESULT_OK, result);
    assertEquals(1, chosen[0].length);
  }

  /** Back in the voice recorder before recording answers the page's file input with nothing, as a cancel does. */
  @Test
  public void voiceRecorderBackWithoutRecordingCancelsThePagesChooser() {
    boolean[] answered = new boolean[1];
    WebView page = shell.getWebview();
    shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> answered[0] = uris == null, null);
    shadowOf(shell).clearNextStartedActivities();
    ShadowDialog.getLatestDialog().findViewById(ResourceIds.audioview).performClick();
    ShadowActivity.IntentForResult started = shadowOf(shell).getNextStartedActivityForResult();
    VoiceRecorder recorder = Robolectric.buildActivity(VoiceRecorder.class, started.intent).setup().get();
    shadowOf(recorder).setCallingActivity(shell.getComponentName());
    recorder.onBackPressed();
    shadowOf(shell).callOnActivityResult(started.requestCode, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
    assertTrue(answered[0]);
  }

  /** The second browser loads its URL, shows the loading dialog while a link loads, hands another site's link to the device's browser, and closes into the shell. */
  @Test
  public void webViewActivityLoadsItsPageAndCloses() {
    WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class,
        new Intent(shell, WebViewActivity.class).putExtra("url", backend.baseUrl() + "/help")).setup().get();
    WebView view = screen.findViewById(ResourceIds.webview_activity_webview);
    assertEquals(backend.baseUrl() + "/help", shadowOf(view).getLastLoadedUrl());

    shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link(backend.baseUrl() + "/next"));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    shadowOf(view).getWebViewClient().onPageCommitVisible(view, backend.baseUrl() + "/next");
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    // a link to another site opens in the device's browser, not in this view with its bridge
    shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link("https://example.org/page"));
    assertEquals(backend.baseUrl() + "/next", shadowOf(view).getLastLoadedUrl());
    assertEquals(Uri.parse("https://example.org/page"), shadowOf(screen).getNextStartedActivity().getData());

    screen.getSupportActionBar().getCustomView().findViewById(ResourceIds.right_button).performClick();
    assertTrue(screen.isFinishing());
  }

  private static WebResourceRequest link(String url) {
    return new WebResourceRequest() {
      public Uri getUrl() { return Uri.parse(url); }
      public boolean isForMainFrame() { return true; }
      public boolean isRedirect() { return false; }
      public boolean hasGesture() { return true; }
      public String getMethod() { return "GET"; }
      public Map<String, String> getRequestHeaders() { return null; }
    };
  }

  /** The camera screen opens the camera once its surface is there and writes the picture to the given path. */
  @Test
  public void cameraActivityWritesThePicture() {
    File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "camera/photo.jpg");
    CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
        new Intent(shell, CameraActivity.class).putExtra("file_path", photo.getPath())).setup().get();
    SurfaceView surface = camera.findViewById(ResourceIds.camera_surface);
    ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
    assertEquals(1, holder.getCallbacks().size());
    for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
      callback.surfaceCreated(holder);
    }

    ((ViewGroup) surface.getParent()).getChildAt(1).performClick();
    assertTrue(photo.exists());
    assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
    assertTrue(camera.isFinishing());
  }

  /** The notification pop-up shows its title and text and closes on its close button. */
  @Test
  public void notifyActivityShowsTheMessage() {
    NotifyActivity popup = Robolectric.buildActivity(NotifyActivity.class, new Intent(shell, NotifyActivity.class)
        .putExtra("notification_title_text", "Exam today")
        .putExtra("notification_context_text", "Starts at 10")
        .putExtra("notification_title_image", DrawableIds2.ic_stat_notification)).setup().get();
    assertEquals("Exam today", text(popup, ResourceIds.notification_title_text));
    assertEquals("Starts at 10", text(popup, ResourceIds.notification_context_text));
    popup.findViewById(ResourceIds.close_button).performClick();
    assertTrue(popup.isFinishing());
  }
}
