package app.sync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import androidx.startup.AppInitializer;
import androidx.work.WorkManagerInitializer;
import app.bootstrap.BootstrapManager;
import app.config.Constants;
import app.objects.ObjectHandler;
import app.sync3.CronManager;
import backend.BackendServer;
import com.elvonia.aakashpgplus.MainActivity;
import com.elvonia.aakashpgplus.ServiceClass;
import com.elvonia.core.webshell.IJavascript;
import files.LoggerHolder;
import java.util.LinkedHashMap;
import java.util.Map;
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
  private Application app;

  @Before
  public void startAppAndChangeContentOnTheServer() throws Exception {
    backend = new BackendServer().start(18080);
    app = RuntimeEnvironment.getApplication();
    BootstrapManager.getInstance().initialize(app);
    // a user logged in as the page logs one in
    LoggerHolder.getLogger().getSession().setUserId("102");
    ObjectHandler.saveObject("user", "102", "content", "{\"uid\":\"102\",\"groups\":[\"11\",\"12\"]}");
    LoggerHolder.getLogger().getSession().hasKey(Constants.StatusKeys.COMPLETED);
    Constants.AppFlags.refresh();
    // the feed starts after the last sync this device made
    while (backend.store().tick() <= Long.parseLong(CronManager.getLastCronTimeStamp("102"))) {
    }
    for (String[] kind : KINDS) {
      Map<String, Object> seeded = backend.store().find(kind[0], "nid", kind[2]);
      // copies from an earlier sync: one the server changes, one it deletes
      ObjectHandler.saveObject(kind[1], kind[2], "content", new JSONObject(seeded).toString());
      put(kind[0], seeded, kind[2], "Revised");
      Map<String, Object> deleted = put(kind[0], seeded, kind[2] + "02", "Deleted");
      ObjectHandler.saveObject(kind[1], kind[2] + "02", "content", new JSONObject(deleted).toString());
      backend.deleteObject(kind[0], kind[2] + "02");
      // and one the device has never had
      put(kind[0], seeded, kind[2] + "01", "New");
      ObjectHandler.removeObject(kind[1], kind[2] + "01");
    }
    SyncWorker.getInstance().setDelay(0);
  }

  @After
  public void stopBackend() throws Exception {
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

  private static String title(String type, String nid) throws Exception {
    String stored = ObjectHandler.getObjectProperty(type, nid, "content");
    return stored == null || stored.isEmpty() ? "" : new JSONObject(stored).optString("title");
  }

  private static boolean applied() throws Exception {
    for (String[] kind : KINDS) {
      if (!title(kind[1], kind[2] + "01").equals("New " + kind[0]) || !title(kind[1], kind[2]).equals("Revised " + kind[0])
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
      assertEquals("Revised " + kind[0], title(kind[1], kind[2]));
      assertEquals(kind[0] + " " + kind[2] + "02", "", title(kind[1], kind[2] + "02"));
    }
  }

  @Test
  public void theWorkerAppliesTheFeedAsWorkManagerRunsIt() throws Exception {
    // a validated network, and WorkManager started as androidx.startup starts it
    ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
    NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    AppInitializer.getInstance(app).initializeComponent(WorkManagerInitializer.class);

    MainActivity.startWorkManager(app);
    awaitFeedApplied();
  }

  @Test
  public void theServiceLoopAppliesTheFeed() throws Exception {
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
}
