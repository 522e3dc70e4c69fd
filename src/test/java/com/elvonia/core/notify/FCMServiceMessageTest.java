package com.elvonia.core.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import app.bootstrap.BootstrapManager;
import app.config.Constants;
import app.config.Session;
import app.objects.ObjectHandler;
import backend.BackendServer;
import files.LoggerHolder;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * A class of its own (a fresh JVM): the app keeps its session in static singletons bound to the
 * first Robolectric application, which a second test method in the same class would not share.
 */
@RunWith(RobolectricTestRunner.class)
public class FCMServiceMessageTest {
  private BackendServer server;
  private Application app;
  private Session session;

  /** The app started and a user signed in, with the backend stand-in on config.txt's port. */
  @Before
  public void startApp() throws Exception {
    server = new BackendServer().start(18080);
    app = RuntimeEnvironment.getApplication();
    assertTrue(BootstrapManager.getInstance().initialize(app));
    session = LoggerHolder.getLogger().getSession();
    session.setUserId("u1");
    BootstrapManager.getInstance().downloadUserMeta("{\"uid\":\"u1\",\"groups\":[\"11\"]}");
  }

  @After
  public void stopServer() throws Exception {
    server.stop();
  }

  @Test
  public void aDataMessageIsStoredShownOnceAndItsCommandCarriedOut() throws Exception {
    session.setBootStrap(Constants.ViewState.LOGGED_IN);
    Intent delivery = new Intent(FCMService.ACTION_MESSAGING_EVENT)
        .putExtra("title", "Account").putExtra("body", "<p>BLOCKUSER</p>")
        .putExtra("nid", "n7").putExtra("type", "general").putExtra("modified", "1700000000");
    Robolectric.buildService(FCMService.class, delivery).create().startCommand(0, 1);

    JSONObject stored = new JSONObject(ObjectHandler.getUserNotificationForObject("u1", "n7"))
        .getJSONArray("notification").getJSONObject(0);
    assertEquals("Account", stored.getString("title"));
    assertEquals("1700000000", stored.getString("servertime"));
    ShadowNotificationManager notifications =
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    assertEquals(1, notifications.size());
    assertEquals("BLOCKUSER", shadowOf(notifications.getAllNotifications().get(0)).getContentText());
    assertTrue(ObjectHandler.isUserBlocked());

    Robolectric.buildService(FCMService.class, delivery).create().startCommand(0, 2);
    assertEquals(1, notifications.size());
  }
}
