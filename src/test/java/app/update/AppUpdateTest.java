package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.bootstrap.BootstrapManager;
import app.config.AppConfig;
import app.database.DatabaseManager;
import app.sync2.SyncManager;
import backend.BackendServer;
import com.elvonia.core.AssetManager;
import files.LoggerHolder;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import store.LocalStore;

/** The app version check of the background sync, and the web-app update its answer brings. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
  private BackendServer backend;

  @Before
  public void startApp() throws Exception {
    // Port 18080 matches the localhost URLs in the settings and the asset database load below.
    backend = new BackendServer().start(18080);
    BootstrapManager.getInstance().initialize(RuntimeEnvironment.getApplication());
    // the databases that the first login installs
    DatabaseManager.getInstance().loadAssetDatabase("pgplus_10", "http://localhost:18080/unused");
  }

  @After
  public void stopBackend() throws Exception {
    backend.stop();
  }

  @Test
  public void versionCheckStoresTheAnswerAndComparesVersionNamesPartByPart() throws Exception {
    // the installed app is versionCode 1, versionName "1.0"
    backend.setSetting("app_version", "{\"bin_version\":2,\"bin_versionname\":\"1.1\",\"bin_url\":\"\"}");
    // The stored answer keeps bin_version 2, which shows that the backend's reply is saved.
    SyncManager.upgradeApp();
    JSONObject stored = new JSONObject(AppUpdater.getInstance().loadVersionInfo());
    assertEquals(2, stored.getInt("bin_version"));

    // The version code stays 1 in both cases, so the decision rests on the name: "0.9.9" against
    // "1.0" is 0 < 1 in the first part, so there is no update.
    backend.setSetting("app_version", "{\"bin_version\":1,\"bin_versionname\":\"0.9.9\",\"bin_url\":\"\"}");
    assertFalse(AppUpdater.getInstance().checkUpdate());
    // A one-part name "2" is still compared part by part: 2 > 1, so there is an update.
    backend.setSetting("app_version", "{\"bin_version\":1,\"bin_versionname\":\"2\",\"bin_url\":\"\"}");
    assertTrue(AppUpdater.getInstance().checkUpdate());
  }

  @Test
  public void webAppUpdateIsDownloadedAndServedUnderApp() throws Exception {
    // config asset_version is 1; the stand-in zips stubs/server/data/files/asset_update
    backend.setSetting("app_version", "{\"bin_version\":1,\"bin_versionname\":\"1.0\",\"bin_url\":\"\","
        + "\"asset_version\":2,\"asset_update_url\":\"http://localhost:18080/api/asset_update\"}");
    SyncManager.upgradeApp();
    // the background loop's step
    LocalStore.getInstance().load();
    // asset_version 2 is above the config's 1, so this step downloads and unpacks the update.
    AssetManager.getInstance().checkForUpdate();
    // The session records the applied asset version as a string.
    assertEquals("2", LoggerHolder.getLogger().getSession().getSetting("asset_version"));

    // The page must come from the local server, byte for byte the same as the file in the update.
    HttpURLConnection page = (HttpURLConnection) new URL(
        AppConfig.getInstance().getConfig("LOCALDOMAIN") + "/app/pgplus/html/index.html").openConnection();
    assertEquals(200, page.getResponseCode());
    assertEquals(new String(Files.readAllBytes(Paths.get("stubs/server/data/files/asset_update/pgplus/html/index.html")),
        StandardCharsets.UTF_8), new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
  }
}
