package appupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import app.bootstrap.BootstrapManager;
import app.config.AppConfig;
import app.config.Constants;
import app.config.Session;
import app.database.DatabaseUpgradeHelper;
import files.LoggerHolder;
import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The key file sync that BootstrapManager.initialize runs for one client, and the reset it brings. */
@RunWith(RobolectricTestRunner.class)
public class AppResetTest {

  @After
  public void restoreConfig() {
    AppConfig.getInstance().putConfig("client_name", "pgplus");
  }

  @Test
  public void legacyKeysGoToTheKeyFileAndTheAppDataIsReset() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    BootstrapManager.getInstance().initialize(app);
    AppConfig.getInstance().putConfig("client_name", "chanakyaelearning");
    File legacy = new File(DatabaseUpgradeHelper.databasesDir + "chanakyaelearning.db");
    legacy.getParentFile().mkdirs();
    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(legacy, null);
    db.execSQL("create table settings (key text, algo text)");
    db.execSQL("insert into settings values ('k1', 'AES')");
    db.close();
    Session session = LoggerHolder.getLogger().getSession();
    session.setValue("fcmregid", "reg-1");
    session.setValue("lang", "hi");
    File cached = new File(app.getCacheDir(), "page.html");
    Files.write(cached.toPath(), new byte[] {1});
    CookieManager cookies = (CookieManager) CookieHandler.getDefault();
    cookies.getCookieStore().add(URI.create("http://localhost:18080"), new HttpCookie("sid", "1"));

    KeyFileConfig.getInstance().syncKeyFile();

    assertEquals("{\"key\":\"k1\",\"algo\":\"AES\"}",
        new String(Files.readAllBytes(Paths.get(KeyFileConfig.keyFilePath)), StandardCharsets.UTF_8));
    assertFalse(legacy.exists());
    assertFalse(cached.exists());
    assertTrue(cookies.getCookieStore().getCookies().isEmpty());
    assertEquals("", session.getSetting("lang"));
    assertEquals("reg-1", session.getSetting("fcmregid"));
    assertEquals(Constants.Modes.DEFAULT, session.getBootStrap());
    assertEquals("true", session.getSetting("db_upgrade"));
  }
}
