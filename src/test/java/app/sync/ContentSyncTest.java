package app.sync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import androidx.startup.AppInitializer;
import androidx.work.WorkManagerInitializer;
import app.bootstrap.BootstrapManager;
import app.config.Constants;
import app.database.DatabaseAccess;
import app.objects.DownloadQueue;
import app.objects.FormTransfer;
import app.objects.ObjectHandler;
import app.sync3.CronManager;
import backend.BackendServer;
import com.elvonia.aakashpgplus.MainActivity;
import com.elvonia.aakashpgplus.ServiceClass;
import com.elvonia.core.CoreApplication;
import com.elvonia.core.webshell.IJavascript;
import files.LoggerHolder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * Content sync against the backend stand-in, from each of its triggers: objects of every kind
 * created, modified and deleted on the server are stored, changed and removed on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentSyncTest {
  /** The kind on the server, the type it is stored under, and an object the seed holds. */
  private static final String[][] KINDS = {
      {"category", "category", "21"}, {"course", "course", "31"}, {"chapter", "chapter", "41"},
      {"content", "content", "51"}, {"subtitle", "subtitle", "61"}, {"document", "document", "71"},
      {"book", "book", "81"}, {"quiz", "quiz", "91"}, {"folder", "folder", "101"},
      {"batch_schedule", "batch_schedule", "111"}, {"tags_properties", "tag", "121"}};

  private BackendServer backend;
  private Application application;

  @Before
  public void startAppAndChangeContentOnTheServer() throws Exception {
    backend = new BackendServer().start(18080);
    application = RuntimeEnvironment.getApplication();
    // as each of the app's entry points starts it
    CoreApplication.setDatabaseVersion(10);
    BootstrapManager.getInstance().initialize(application);
    // a user logged in as the page logs one in: the database of the user's groups, the user
    String user = "{\"uid\":\"102\",\"username\":\"ravi\",\"groups\":[\"11\",\"12\"]}";
    BootstrapManager.getInstance().downloadUserMeta(user);
    LoggerHolder.getLogger().getSession().setUserId("102");
    ObjectHandler.saveObject("user", "102", "content", user);
    LoggerHolder.getLogger().getSession().setBootStrap(Constants.StatusKeys.COMPLETED);
    Constants.AppFlags.refresh();
    // the feed starts after the last sync this device made
    while (backend.store().tick() <= Long.parseLong(CronManager.getLastCronTimeStamp("102"))) {
    }
    for (String[] kind : KINDS) {
      Map<String, Object> seeded = backend.store().find(kind[0], "nid", kind[2]);
      // copies from an earlier sync: one the server then changes, one it deletes
      save(kind[1], put(kind[0], seeded, kind[2] + "03", "Old"));
      put(kind[0], seeded, kind[2] + "03", "Revised");
      save(kind[1], put(kind[0], seeded, kind[2] + "02", "Deleted"));
      backend.deleteObject(kind[0], kind[2] + "02");
      // and one the device has never had
      put(kind[0], seeded, kind[2] + "01", "New");
      ObjectHandler.removeObject(kind[1], kind[2] + "01");
    }
    SyncWorker.getInstance().setDelay(0);
  }

  @After
  public void stopBackend() throws Exception {
    // a content sync still running would go on against the next test's backend
    for (int i = 0; i < 240 && "true".equals(LoggerHolder.getLogger().getSession().getSetting("datasync")); i++) {
      Thread.sleep(250);
    }
    backend.stop();
  }

  private Map<String, Object> put(String kind, Map<String, Object> like, String nid, String title) {
    Map<String, Object> object = new LinkedHashMap<>(like);
    object.put("nid", nid);
    object.put("tid", nid);
    object.put("tag_tid", nid);
    object.put("title", title + " " + kind);
    return backend.store().putObject(kind, object);
  }

  private static void save(String type, Map<String, Object> object) {
    ObjectHandler.saveObject(type, (String) object.get("nid"), "content", new JSONObject(object).toString());
  }

  private static String title(String type, String nid) throws Exception {
    String stored = ObjectHandler.getObjectProperty(type, nid, "content");
    return stored == null || stored.isEmpty() ? "" : new JSONObject(stored).optString("title");
  }

  private static boolean applied() throws Exception {
    for (String[] kind : KINDS) {
      if (!title(kind[1], kind[2] + "01").equals("New " + kind[0]) || !title(kind[1], kind[2] + "03").equals("Revised " + kind[0])
          || !title(kind[1], kind[2] + "02").isEmpty()) {
        return false;
      }
    }
    return true;
  }

  private static void awaitFeedApplied() throws Exception {
    long end = System.currentTimeMillis() + 120_000;
    while (!applied() && System.currentTimeMillis() < end) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(250);
    }
    for (String[] kind : KINDS) {
      assertEquals("New " + kind[0], title(kind[1], kind[2] + "01"));
      assertEquals("Revised " + kind[0], title(kind[1], kind[2] + "03"));
      assertEquals(kind[0] + " " + kind[2] + "02", "", title(kind[1], kind[2] + "02"));
    }
  }

  @Test
  public void theWorkerAppliesTheFeedAsWorkManagerRunsIt() throws Exception {
    // as on a device: the app's own process, a validated network, and WorkManager started as
    // androidx.startup starts it
    application.getApplicationInfo().processName = application.getPackageName();
    ConnectivityManager connectivity = application.getSystemService(ConnectivityManager.class);
    NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    AppInitializer.getInstance(application).initializeComponent(WorkManagerInitializer.class);

    MainActivity.startWorkManager(application);
    awaitFeedApplied();
  }

  @Test
  public void theServiceLoopAppliesTheFeed() throws Exception {
    // started in the background, not by a screen that has just come up (whose pass only downloads files)
    BootstrapManager.getInstance().setReady(false);
    ServiceController<ServiceClass> service = Robolectric.buildService(ServiceClass.class).create().startCommand(0, 1);
    try {
      awaitFeedApplied();
    } finally {
      service.destroy();
    }
  }

  @Test
  public void thePagesUpdateContentAppliesTheFeed() throws Exception {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    IJavascript page = (IJavascript) shadowOf(activity.getWebview()).getJavascriptInterface("Platform");
    page.updateContent();
    awaitFeedApplied();
  }

  @Test
  public void eventsLeaveTheQueueOnceHandledAndThePagesOwnEventsStay() throws Exception {
    // an event pushed for the page, then a group list the page asks for, whose handler leaves its event
    SyncUtil.handleAction(new JSONObject().put("action_type", "add_pending_event").put("action_data",
        "{\"data\":[{\"url\":\"\",\"formId\":\"sync-page\",\"data\":\"[]\"}]}"));
    new IJavascript(application).downloadForm(Constants.ApiUrls.USER_GROUPS + "&uid=102", "group-102");

    Executors.newSingleThreadExecutor().submit(() -> CronManager.runSync(Constants.SyncType.MANUAL)).get(60, TimeUnit.SECONDS);
    assertEquals("Class 11 Science", title("group", "11"));
    assertEquals("sync-page", new JSONObject(DownloadQueue.getPendingEvent()).getString("name"));

    // a group list downloaded for the worker before the page's next event stays the worker's
    DownloadQueue.removePendingEvent(new JSONObject(DownloadQueue.getPendingEvent()).getString("id"));
    new IJavascript(application).downloadForm(Constants.ApiUrls.USER_GROUPS + "&uid=101", "group-101");
    FormTransfer.downloadAllForms();
    SyncUtil.handleAction(new JSONObject().put("action_type", "add_pending_event").put("action_data",
        "{\"data\":[{\"url\":\"\",\"formId\":\"sync-page-2\",\"data\":\"[]\"}]}"));
    assertEquals("sync-page-2", new JSONObject(DownloadQueue.getPendingEvent()).getString("name"));
  }

  @Test
  public void aSyncTimeThatAnOlderDatabaseLeftEmptyCountsAsNone() throws Exception {
    // the row UserDataMigrator copies from a database that has no sync time
    DatabaseAccess.delete("metasyncsettings", null, null);
    ContentValues none = new ContentValues();
    none.putNull("cron_last_sync_time");
    DatabaseAccess.insertQuietly("metasyncsettings", null, none);

    CronManager.runSync(Constants.SyncType.MANUAL);
    awaitFeedApplied();
  }
}
