package com.elvonia.aakashpgplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import app.config.AppConfig;
import backend.BackendServer;
import com.elvonia.core.ResourceIds;
import com.elvonia.core.activity.WebViewActivity;
import com.webengage.sdk.android.WebEngage;
import files.LoggerHolder;
import java.lang.reflect.Method;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The page's "Webengage" bridge on the main screen and the second browser's "WebView" bridge. */
@RunWith(RobolectricTestRunner.class)
public class BridgesTest {
  private BackendServer backend;

  @Before
  public void startBackend() throws Exception {
    backend = new BackendServer().start(18080);
  }

  @After
  public void stopBackend() throws Exception {
    backend.stop();
  }

  private static Object call(Object bridge, String name, Object... args) throws Exception {
    for (Method m : bridge.getClass().getDeclaredMethods()) {
      if (m.getName().equals(name) && m.getParameterCount() == args.length) {
        m.setAccessible(true);
        return m.invoke(bridge, args);
      }
    }
    throw new NoSuchMethodException(name);
  }

  @Test
  public void analyticsAndSecondBrowserBridgesDoTheirJobs() throws Exception {
    MainActivity shell = Robolectric.buildActivity(MainActivity.class).setup().get();
    Object webengage = shadowOf(shell.getWebview()).getJavascriptInterface("Webengage");

    call(webengage, "setUserAttribute", "{\"email\":\"asha@example.com\",\"first_name\":\"Asha\",\"phone_no\":\"99\"}");
    assertEquals("asha@example.com", WebEngage.get().user().getAttributes().get("email"));
    assertEquals("Asha", WebEngage.get().user().getAttributes().get("first_name"));
    call(webengage, "setCustomAttribute", "{\"eventName\":\"course_opened\",\"course\":\"c1\"}");
    assertEquals("course_opened", WebEngage.get().analytics().getEvents().get(0));
    assertEquals("c1", WebEngage.get().analytics().getEventAttributes().get(0).get("course"));
    call(webengage, "webEngageLogin", "101");
    assertNull("no login before the user's bootstrap completed", WebEngage.get().user().getLoggedInId());
    LoggerHolder.getLogger().getSession().setBootStrap("completed");
    call(webengage, "webEngageLogin", "101");
    assertEquals("101", WebEngage.get().user().getLoggedInId());
    call(webengage, "webEngageLogout");
    assertNull(WebEngage.get().user().getLoggedInId());

    WebViewActivity browser = Robolectric.buildActivity(WebViewActivity.class,
        new Intent(shell, WebViewActivity.class).putExtra("url", backend.baseUrl() + "/help")).setup().get();
    WebView view = browser.findViewById(ResourceIds.webview_activity_webview);
    Object bridge = shadowOf(view).getJavascriptInterface("WebView");
    assertEquals(AppConfig.getInstance().getConfig("LOCALDOMAIN"), call(bridge, "getLocalServerPath"));
    assertTrue(((String) call(bridge, "getAppLocalURL")).startsWith(
        AppConfig.getInstance().getConfig("LOCALDOMAIN") + "/app/pgplus/html/index.html"));
    call(bridge, "setPreference", "last_course", "c1");
    assertEquals("c1", LoggerHolder.getLogger().getSession().getSetting("last_course"));
    call(bridge, "finishActivity");
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(browser.isFinishing());
  }
}
