package com.elvonia.aakashpgplus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import app.bootstrap.BootstrapManager;
import app.config.AppConfig;
import backend.BackendServer;
import com.elvonia.core.ResourceIds;
import files.LoggerHolder;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: starts the backend stand-in, then the app's main screen through its
 * lifecycle under Robolectric, and prints what the screen shows and what the start did.
 * (Not a test: its name keeps it out of the test run; run it with -Dtest=StartApp.)
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

  @Test
  public void start() throws Exception {
    BackendServer backend = new BackendServer().start(18080);
    try {
      System.out.println("backend stand-in: " + backend.baseUrl());
      MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      WebView webView = activity.findViewById(ResourceIds.webview);
      String url = shadowOf(webView).getLastLoadedUrl();
      System.out.println("local web server: " + AppConfig.getInstance().getConfig("LOCALDOMAIN")
          + " (document root " + BootstrapManager.getInstance().getDocumentRoot() + ")");
      System.out.println("screen: splash " + (activity.findViewById(R.id.reportBtn) != null ? "shown" : "hidden")
          + " over the WebView");
      System.out.println("WebView loaded: " + url);
      HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
      try (InputStream in = page.getInputStream()) {
        System.out.println("page (HTTP " + page.getResponseCode() + "):\n"
            + new String(in.readAllBytes(), StandardCharsets.UTF_8));
      }
      System.out.println("bridges: Platform=" + shadowOf(webView).getJavascriptInterface("Platform")
          + ", Client=" + shadowOf(webView).getJavascriptInterface("Client")
          + ", Webengage=" + shadowOf(webView).getJavascriptInterface("Webengage"));
      Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
      System.out.println("background service started: " + (service == null ? "no" : service.getAction()));
      System.out.println("bootstrap status: " + LoggerHolder.getLogger().getSession().getBootStrap()
          + ", install date " + LoggerHolder.getLogger().getSession().getSetting("KEY_INSTALL_DATE"));
      shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
      View splash = activity.findViewById(R.id.reportBtn);
      System.out.println("after the page loaded: splash " + (splash != null ? "shown" : "hidden"));
    } finally {
      backend.stop();
    }
  }
}
