package com.elvonia.core.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import app.bootstrap.BootstrapManager;
import app.config.Session;
import app.database.DatabaseAccess;
import backend.BackendServer;
import com.google.firebase.messaging.FirebaseMessaging;
import files.LoggerHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FCMServiceTest {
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

  /** The marker DeviceSync keeps while the backend refuses this device. */
  private static boolean deviceRefused() {
    Cursor cursor = DatabaseAccess.query("userobjectstore", new String[]{"object_id"}, "object_type = ?",
        new String[]{"device"}, null, null, null);
    try {
      return cursor.moveToFirst();
    } finally {
      cursor.close();
    }
  }

  @Test
  public void eachNewTokenIsStoredAndTheDeviceValidatedWithIt() {
    FCMService service = Robolectric.buildService(FCMService.class).create().get();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), session.getSetting("fcmregid"));

    service.onNewToken("token-1");
    assertEquals("token-1", session.getSetting("fcmregid"));
    assertTrue(deviceRefused());

    server.allowDevice("u1", LoggerHolder.getLogger().getDeviceInfo().getDeviceId());
    service.onNewToken("token-2");
    assertFalse(deviceRefused());
  }
}
