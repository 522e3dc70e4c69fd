package com.elvonia.aakashpgplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import app.bootstrap.BootstrapManager;
import backend.BackendServer;
import com.canhub.cropper.CropImage;
import com.elvonia.core.ResourceIds;
import com.elvonia.core.webshell.BrowserShell;
import files.LoggerHolder;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start: the main screen as Android builds it, with the backend stand-in running. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private BackendServer backend;

  @Before
  public void startBackend() throws Exception {
    backend = new BackendServer().start(18080);
  }

  @After
  public void stopBackend() throws Exception {
    backend.stop();
  }

  @Test
  public void startsBehindTheSplashAndLoadsTheStartPageFromTheLocalServer() throws Exception {
    // setup() takes the activity through create, start and resume, as Android would.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    WebView webView = activity.findViewById(ResourceIds.webview);

    String url = shadowOf(webView).getLastLoadedUrl();
    // The start page comes from the local server on the bootstrap port, not from the backend on
    // 18080.
    assertTrue(url, url.startsWith("http://localhost:" + BootstrapManager.getInstance().getPort()
        + "/app/pgplus/html/index.html"));
    HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
    assertEquals(200, page.getResponseCode());
    try (InputStream in = page.getInputStream()) {
      assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Learning app</h1>"));
    }

    assertNotNull(shadowOf(webView).getJavascriptInterface("Platform"));
    assertNotNull(shadowOf(webView).getJavascriptInterface("Client"));
    // The activity itself serves as the Webengage bridge.
    assertEquals(activity, shadowOf(webView).getJavascriptInterface("Webengage"));

    // Starting the main screen also starts the background service with this action and records an
    // install date.
    Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    assertEquals("com.elvonia.core.START_BACKGROUND_SERVICE", service.getAction());
    assertFalse(LoggerHolder.getLogger().getSession().getSetting("KEY_INSTALL_DATE").isEmpty());

    // The splash stays until the page reports it has finished, and is then removed from the
    // layout.
    assertNotNull(activity.findViewById(R.id.reportBtn));
    shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    assertNull(activity.findViewById(R.id.reportBtn));

    // the cropper's result goes back to the page
    File cropped = new File(activity.getCacheDir(), "cropped.jpg");
    Files.write(cropped.toPath(), new byte[] {1, 2, 3});
    Intent crop = new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
        new CropImage.ActivityResult(null, Uri.fromFile(cropped), null, new float[0], null, 0, null, 1));
    // A successful crop is passed back to the page as a javascript:resultcallback(...) load.
    shadowOf(activity).callOnActivityResult(BrowserShell.PIC_CROP, Activity.RESULT_OK, crop);
    String call = shadowOf(webView).getLastLoadedUrl();
    assertTrue(call, call.startsWith("javascript:resultcallback("));
    // "javascript:resultcallback(" is 26 characters, and the final ")" is dropped; the argument is
    // wrapped in [] so it parses as a JSON string.
    String path = new JSONArray("[" + call.substring(26, call.length() - 1) + "]").getString(0);
    // The returned path must hold the cropped bytes.
    assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(path).toPath()));
  }
}
