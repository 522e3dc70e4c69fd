/*
 * Locates an older database in the app's databases directory whose name begins with the configured
 * client_name, opens it read-only and reads the key and algo from its settings table as a JSON
 * string. A static helper deletes that file. findLegacyDatabase or openLegacyDatabase has to run
 * before readLegacyKeys, because legacyDb stays null until then and the query would fail into the
 * catch, returning "". The instance is created on first use and then shared.
 */
package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvonia.core.CoreApplication;

import app.config.AppConfig;

import files.LoggerHolder;

import java.io.File;

import org.json.JSONObject;

public class DatabaseUpgradeHelper {

    public static DatabaseUpgradeHelper instance;
    public static final String databasesDir = CoreApplication.getAppContext().getApplicationInfo().dataDir + "/databases/";
    SQLiteDatabase legacyDb;
    String clientName = AppConfig.getInstance().getConfig("client_name");
    String dbExtension = ".db";
    /**
     * Holds the last matching entry found by findLegacyDatabase; it is static, so it outlives any
     * single instance.
     */
    public static String legacyDbName = "";


    public static void deleteLegacyDatabase() {
        try {
            // Built the same way as the path openLegacyDatabase opens, lower-cased client_name
            // plus ".db". Any failure is only logged.
            String oldDb = databasesDir + AppConfig.getInstance().getConfig("client_name").toLowerCase() + ".db";
            CoreApplication.getAppContext().deleteDatabase(oldDb);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("DatabaseUpgradeHelper Error occurred deleting old DB"
                    + ex.getMessage());
        }
    }

    public static DatabaseUpgradeHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseUpgradeHelper();
        }
        return instance;
    }

    /**
     * Will search in the data/databases directory and look for older databases that match the
     * configured client_name
     */
    public void findLegacyDatabase() {
        try {
            String[] dbLocs = new File(databasesDir).list();
            if (dbLocs == null) {
                return;
            }
            for (String dbLoc : dbLocs) {
                // Case-insensitive prefix match. Each match reopens the database, so the handle
                // from the last match is the one kept.
                if (dbLoc.endsWith(dbExtension) && dbLoc.toLowerCase().startsWith(clientName.toLowerCase())) {
                    legacyDbName = dbLoc;
                    openLegacyDatabase();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read the legacy settings, key + algo
     */
    public String readLegacyKeys() {
        try {
            String getKeysSqlOld = "select key , algo from settings";
            Cursor cursor = this.legacyDb.rawQuery(getKeysSqlOld, null);
            JSONObject legacyKeys = new JSONObject();
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        String key = cursor.getString(0);
                        String algo = cursor.getString(1);
                        // put returns the same object, and each row overwrites both keys, so only
                        // the last row's values remain. With no rows the result is "{}".
                        legacyKeys = legacyKeys.put("key", key).put("algo", algo);
                    } while (cursor.moveToNext());
                }
            }
            return legacyKeys.toString();
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("Error occurred while getting key from old DB" + e.getMessage());
            return "";
        }
    }

    /**
     * Opens the legacy client database read-only
     */
    public void openLegacyDatabase() {
        // The path comes from client_name in lower case plus ".db", regardless of which directory
        // entry matched.
        try {
            legacyDb = SQLiteDatabase.openDatabase(databasesDir + clientName.toLowerCase() + dbExtension, null, SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
