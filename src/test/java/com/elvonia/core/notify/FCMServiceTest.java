package com.elvonia.core.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import app.bootstrap.BootstrapManager;
import app.config.Constants;
import app.config.Session;
import app.database.DatabaseAccess;
import backend.BackendServer;
import com.google.firebase.messaging.FirebaseMessaging;
import files.FileUtils;
import files.LoggerHolder;
import java.util.List;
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
    // Port 18080 is fixed, so the server is stopped after each test to free it.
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
    // Any userobjectstore row of type device counts as the refusal marker. The cursor is closed on
    // every path, including a failing query step.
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
    // The service asks Firebase for a token on create. Idling lets that answer reach the session.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), session.getSetting("fcmregid"));

    // The backend has not allowed this device yet, so validating with the new token leaves the
    // marker in place.
    service.onNewToken("token-1");
    assertEquals("token-1", session.getSetting("fcmregid"));
    assertTrue(deviceRefused());

    // Once the backend allows u1's device id, the next token validates and the marker is removed.
    server.allowDevice("u1", LoggerHolder.getLogger().getDeviceInfo().getDeviceId());
    service.onNewToken("token-2");
    assertFalse(deviceRefused());
  }

  /**
   * The push as Firebase delivers it to the service, to an app marked ready. The service reads the
   * mark from this test's application; the session keeps writing to the first test's.
   */
  private void push(String nid, String type, String actionFields) {
    // commit writes synchronously, so the ready mark is in place before the service starts.
    PreferenceManager.getDefaultSharedPreferences(app).edit().putString("bootStrap", Constants.ViewState.READY).commit();
    // Each push builds a fresh service instance with start id 1.
    Robolectric.buildService(FCMService.class, new Intent(FCMService.ACTION_MESSAGING_EVENT)
        .putExtra("title", "News").putExtra("body", "<p>Lesson " + nid + "</p>").putExtra("nid", nid)
        .putExtra("type", type).putExtra("modified", "1700000000").putExtra("action_fields", actionFields))
        .create().startCommand(0, 1);
  }

  @Test
  public void eachNotificationOpensItsOwnMessage() {
    // Three distinct nids must give three notifications side by side, none replacing another.
    push("n1", "general", null);
    push("n2", "general", null);
    push("n3", "general", null);
    List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    assertEquals(3, shown.size());
    for (Notification notification : shown) {
      // Each content intent must carry its own body. PendingIntents that compare equal are shared
      // by the system, so one would end up holding the last message.
      Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
      assertEquals(shadowOf(notification).getContentText(), opens.getStringExtra("body"));
    }
  }

  @Test
  public void aPushedPendingEventIsWrittenToTheFormsFolderAndQueued() {
    // An action push of type add_pending_event with one form entry, whose data [1] must land in a
    // file.
    push("n9", "action", "{\"action_type\":\"add_pending_event\",\"action_data\":"
        + "{\"data\":[{\"url\":\"\",\"formId\":\"sync-page\",\"data\":\"[1]\"}]}}");
    try (Cursor queued = DatabaseAccess.query("pending_event", new String[]{"data_file"}, "event_type = ?",
        new String[]{"FORMDOWNLOAD"}, null, null, null)) {
      assertTrue(queued.moveToFirst());
      // The queued FORMDOWNLOAD row points at a file inside the forms directory, holding exactly
      // the entry's data.
      assertTrue(queued.getString(0), queued.getString(0).startsWith(Constants.ApiUrls2.formsDirectory() + "/"));
      assertEquals("[1]", FileUtils.readFileToString(queued.getString(0)).trim());
    }
  }
}
