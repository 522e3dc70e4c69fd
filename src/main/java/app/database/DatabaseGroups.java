/*
 * Maps a database file name to the comma-separated groups stored for it in the session's
 * "group-db" JSON setting, comparing names only after reducing them to their base form.
 */
package app.database;

import java.util.Iterator;

import app.config.AppConfig;
import app.config.CommonUtils;

import files.LoggerHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseGroups {

    /**
     * Returns base db name removing extension
     * / version suffix
     *
     * @param dbName database name
     * @return eg. iTutor_25
     */
    private static String baseDbName(String dbName) {
        //1. remove .db extension
        if (dbName.endsWith(".db")) {
            dbName = dbName.substring(0, dbName.length() - 3);
        }

        // The configured version must parse as an int, otherwise NumberFormatException propagates
        // to the caller.
        int dbVersion = Integer.parseInt(AppConfig.getInstance().getConfig("database_version"));

        String version = "_" + dbVersion;
        if (dbName.endsWith(version)) {
            return dbName;
        }

        int suffixIndex = dbName.indexOf(version);
        if (suffixIndex > -1) {
            // With version 25, "iTutor_25_3.db" becomes "iTutor_25_3" and then "iTutor_25".
            return dbName.substring(0, suffixIndex + version.length());
        }

        return dbName;
    }

    public static String getGroupForDatabase(String dbKey) {
        dbKey = baseDbName(dbKey);

        String groupdb = LoggerHolder.getLogger().getSession().getSetting("group-db");

        if (CommonUtils.isEmptyString(groupdb)) {
            // if not data available
            return "";
        }

        try {
            JSONObject groupJson = new JSONObject(groupdb);
            Iterator keys = groupJson.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                // Keys are normalised the same way, so a stored key "iTutor_25_1" matches a
                // requested "iTutor_25_3.db". The first matching key in iteration order wins.
                if (dbKey.equals(baseDbName(key))) {
                    // The value is parsed from its string form, so this works whether it is stored
                    // as a JSON array or as the array's text.
                    return CommonUtils.toCommaSeparatedString(new JSONArray(String.valueOf(groupJson.get(key))));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
