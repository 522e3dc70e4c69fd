package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import app.bridge.BridgeFactory;
import app.config.AppConfig;
import com.elvonia.core.CoreApplication;
import files.LoggerHolder;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseAccessTest {
  private DatabaseManager manager;

  /** Starts as the app does, then installs the meta database as the first login does. */
  @Before
  public void firstStart() throws Exception {
    CoreApplication.setDatabaseVersion(10);
    LoggerHolder.setLogger(new BridgeFactory());
    AppConfig.getInstance().load(RuntimeEnvironment.getApplication().getAssets().open("config.txt"));
    restart();
    manager.loadAssetDatabase("pgplus_10", "http://localhost:18080/unused");
  }

  /** A new process: the manager is created again and swaps in downloaded updates. */
  private void restart() throws Exception {
    Field instance = DatabaseManager.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
    manager = DatabaseManager.getInstance();
  }

  private static ContentValues object(String id, String type) {
    ContentValues values = new ContentValues();
    values.put("object_id", id);
    values.put("object_value", "{\"nid\":\"" + id + "\"}");
    values.put("object_type", type);
    values.put("object_name", "content");
    values.put("timestamp", "1");
    return values;
  }

  private static String read(Cursor cursor) {
    try {
      return cursor.moveToFirst() ? cursor.getString(0) : null;
    } finally {
      cursor.close();
    }
  }

  @Test
  public void firstStartInstallsTheAssetAndEachTableGoesToItsOwnFile() {
    assertTrue(new File(DatabaseManager.DATABASES_PATH + "pgplus_10.db").exists());
    assertEquals("pgplus_10", manager.getCurrentDatabaseName());

    assertTrue(DatabaseAccess.insertQuietly("objectstore", null, object("c1", "course")) > 0);
    assertTrue(DatabaseAccess.insertQuietly("userobjectstore", null, object("u1", "currentuser")) > 0);

    assertEquals("{\"nid\":\"c1\"}", read(DatabaseAccess.query("objectstore", new String[]{"object_value"},
        "object_id=?", new String[]{"c1"}, null, null, null)));
    assertEquals("{\"nid\":\"u1\"}", read(DatabaseAccess.rawQuery(
        "select object_value from userobjectstore where object_id = ?", new String[]{"u1"})));
    assertTrue(manager.getDatabaseFor("objectstore").getPath().endsWith("/pgplus_10.db"));
    assertTrue(manager.getDatabaseFor("userobjectstore").getPath().endsWith("/USER_DB.db"));
    assertEquals(-1, DatabaseAccess.insertQuietly("objectstore", null, new ContentValues()));
  }

  @Test
  public void oneQueryJoinsAUserTableWithAMetaTable() {
    DatabaseAccess.insertQuietly("userobjectstore", null, object("q1", "quiz_result"));
    ContentValues language = new ContentValues();
    language.put("object_id", "q1");
    language.put("lang", "en");
    DatabaseAccess.insertQuietly("objectlanguage", null, language);

    assertEquals("q1", read(DatabaseAccess.rawQuery("select ost.object_id from userobjectstore ost"
        + " LEFT Join objectlanguage ol on ( ol.object_id = ost.object_id ) where ost.object_type = ? and ol.lang = ?",
        new String[]{"quiz_result", "en"})));
  }

  @Test
  public void aDownloadedUpdateIsSwappedInOnTheNextStart() throws Exception {
    DatabaseAccess.insertQuietly("objectstore", null, object("new", "course"));
    File update = new File(DatabaseManager.DATABASES_PATH + "update/pgplus_10_2.db");
    update.getParentFile().mkdirs();
    Files.copy(new File(DatabaseManager.DATABASES_PATH + "pgplus_10.db").toPath(), update.toPath());
    LoggerHolder.getLogger().getSession().setValue("group-db", "{\"pgplus_10.db\":\"[\\\"7\\\"]\"}");

    restart();
    manager.loadAllDatabases();

    assertEquals("pgplus_10_2", manager.getCurrentDatabaseName());
    assertTrue(new File(DatabaseManager.DATABASES_PATH + "backup/pgplus_10.db").exists());
    assertEquals("{\"pgplus_10_2.db\":\"[\\\"7\\\"]\"}", LoggerHolder.getLogger().getSession().getSetting("group-db"));
    assertEquals("{\"nid\":\"new\"}", read(DatabaseAccess.query("objectstore", new String[]{"object_value"},
        "object_id=?", new String[]{"new"}, null, null, null)));
  }

  @Test
  public void anUpdateUnderTheCurrentNameKeepsTheGroupsForTheNextUpdate() throws Exception {
    File update = new File(DatabaseManager.DATABASES_PATH + "update/pgplus_10.db");
    update.getParentFile().mkdirs();
    Files.copy(new File(DatabaseManager.DATABASES_PATH + "pgplus_10.db").toPath(), update.toPath());
    LoggerHolder.getLogger().getSession().setValue("group-db", "{\"pgplus_10.db\":\"[\\\"11\\\"]\"}");

    restart();

    assertEquals("11", DatabaseGroups.getGroupForDatabase("pgplus_10.db"));
  }
}
