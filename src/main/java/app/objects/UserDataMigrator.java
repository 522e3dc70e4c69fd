/*
 * Merges per-user data from several source SQLite databases into one primary database, then makes
 * the first source the app's current database. runMigration runs a fixed sequence of steps. Most
 * steps read rows from the handles in databases as string maps (through queryRows, the read*
 * helpers and getColumnNames), combine or deduplicate them in memory, and write them into
 * primaryDb through insertAll and insertRow. Object store values too large for one cursor window
 * are read in 1,000,000-character substr chunks by readLargeObjectValue. dropLegacyTables removes
 * tables from the sources, so it runs only after every read.
 */
package app.objects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.database.sqlite.SQLiteStatement;

import app.database.DatabaseHandle;
import app.database.DatabaseManager;

import app.config.Constants;

import app.db.UserDbSchema;

import files.LoggerHolder;

import qa.ArrayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDataMigrator {

    /**
     * Destination database for the merged rows. saveMetaSyncTime and the in-place type updates in
     * migrateObjectStore are the exceptions: they write to the source handles.
     */
    private DatabaseHandle primaryDb;
    /**
     * Source databases, read in list order; that order decides which value wins wherever a later
     * row overwrites an earlier one. The first element alone supplies subscriptions, and its name
     * becomes the current database once migration ends.
     */
    private List<DatabaseHandle> databases;
    /**
     * Prefix for the log messages written by readRowAsJson and readLargeObjectValue.
     */
    private static final String tag = "e";

    public UserDataMigrator(DatabaseHandle primaryDb, List<DatabaseHandle> databaseHandles){
        this.primaryDb = primaryDb;
        this.databases = databaseHandles;
    }

    /**
     * The order matters. migrateObjectStore rewrites empty types in the sources' objectrelation
     * table before migrateObjectRelations reads it. dropLegacyTables must follow every step that
     * reads a source table.
     */
    public void runMigration(){
        migrateObjectStore();
        migrateObjectRelations();
        mergeSyncSettings();
        migrateProductExpiry();
        migrateSubscriptions();
        migrateUserNotifications();
        migrateVideoViewHistory();
        migrateFileExpiry();
        copySdCardKeys();
        dropLegacyTables();
        // With an empty databases list, get(0) throws IndexOutOfBoundsException here, after every
        // step has run with nothing to read.
        String dbName = databases.get(0).getName();
        DatabaseManager.getInstance().setCurrentDatabase(dbName);
        LoggerHolder.getLogger().getSession().setDatabaseName(dbName);
    }

    /**
     * Each DROP runs in its own try, so a table missing from one database does not stop the
     * remaining drops. The log table is kept, and testseries is dropped in addition to the
     * schema's table names.
     */
    private void dropLegacyTables() {
        for (DatabaseHandle db : databases) {
            for (String table : UserDbSchema.getTableNames()) {
                if( table.equals("log") ){
                    continue;
                }
                try {
                    db.getDatabase().execSQL("DROP TABLE "+table);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                db.getDatabase().execSQL("DROP TABLE testseries");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void copySdCardKeys() {
        try {
            for (DatabaseHandle db : databases) {
                // Only the key and algo columns of the first settings row are read; when the table
                // has no row, the map is empty and "{}" is saved.
                Map<String, String> map = readEncryptionSettings(db);
                JSONObject jsonObject = new JSONObject();
                for (String key : map.keySet()) {
                    jsonObject.put(key, map.get(key));
                }
                ObjectHandler.saveObject("enc_key", db.getName(), "content", jsonObject.toString());
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logInfo(" copySdCardKeys " + e.getMessage());
        }
    }

    private void migrateProductExpiry() {
        Cursor c = null;
        try {
            // Starts empty and is overwritten by each database that has a settings row, so the
            // last such database in list order wins. If none has a row, an empty string is still
            // inserted as a new row in the primary settings table.
            String expiry = "";
            for (DatabaseHandle db : databases) {
                c = db.getDatabase().query("settings",
                        new String[]{"product_expiry"}, "1=1", new String[]{}, null, null, null);
                if (c != null && c.moveToFirst()) {
                    expiry = c.getString(0);
                }
            }
            ContentValues cv = new ContentValues();
            cv.put("product_expiry", expiry);
            primaryDb.getDatabase().insert("settings", null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }

    private void migrateUserNotifications() {
        try {
            List<Map<String, String>> list = new ArrayList<>();
            // Notifications are deduplicated by object_id across all sources, keeping the first
            // occurrence in list order. Each row is compared against every kept row, so cost grows
            // with the square of the row count.
            boolean isPresent = false;
            for (DatabaseHandle db : databases) {
                List<Map<String, String>> values = readUserNotifications(db);
                for (Map<String, String> cv : values) {
                    isPresent = false;
                    String objectId = cv.get("object_id");
                    for (Map<String, String> rec : list) {
                        if (objectId.equals(rec.get("object_id"))) {
                            isPresent = true;
                            break;
                        }
                    }
                    if (!isPresent) {
                        list.add(cv);
                    }
                }
            }
            insertAll(list, "usernotification");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void migrateVideoViewHistory() {
        List<Map<String, String>> list = new ArrayList<>();
        // Keyed by resource_id, so for the same resource a later database replaces an earlier row.
        // Rows with a null or empty resource_id are dropped. Insertion follows the HashMap's
        // iteration order, not the source order.
        Map<String, Map<String, String>> dataMap = new HashMap<>();

        for (DatabaseHandle db : databases) {
            List<Map<String, String>> results = queryRows(db, "videoviewhistory", null);
            for (Map<String, String> map : results) {
                String key = map.get("resource_id");
                if (key != null && key.length() != 0) {
                    // The source primary key is removed so the primary database assigns a fresh id
                    // instead of colliding with rows copied from other sources.
                    map.remove("id");
                    dataMap.put(key, map);
                }
            }
        }

        for (String key : dataMap.keySet()) {
            list.add(dataMap.get(key));
        }
        insertAll(list, "videoviewhistory");
    }

    private void migrateFileExpiry() {
        try {
            List<Map<String, String>> expiredFiles = new ArrayList<>();
            List<Map<String, String>> allFiles = new ArrayList<>();
            for (DatabaseHandle db : databases) {
                List<Map<String, String>> fileEncList = queryRows(db, "fileexpirytable", null);
                // Rows from every source are pooled before numbering, so file_id runs continuously
                // across databases rather than restarting per database.
                allFiles.addAll(fileEncList);
            }
            processExpiredFiles(allFiles);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renumbers expired file records from 1 and inserts them into the primary fileexpirytable. A
     * row counts as expired when its status is null or "2". Rows without an objectid are skipped.
     * The maps are modified in place. Example: statuses "2", "1", null give the first and third
     * rows file_id 1 and 2, and the counter ends at 3.
     */
    private void processExpiredFiles(List<Map<String, String>> fileEncList) {
        int file_id = 1;
        boolean exp = false;
        List<Map<String, String>> expiredFiles = new ArrayList<>();

        for (Map<String, String> cv : fileEncList) {
            if (cv.get("objectid") == null) {
                continue;
            }
            // Non-expired rows also receive the current number but are not inserted, and the
            // counter advances only for expired rows, so the inserted numbers have no gaps.
            cv.put("file_id", String.valueOf(file_id));
            cv.remove("id"); //avoid primary key conflict

            exp = false;

            //process expired
            String status = cv.get("status");
            if (status == null || status.equals("2")) {
                exp = true;
            }
            if (exp) {
                expiredFiles.add(cv);
                file_id++;
            }
        }

        //put into expired file table and move the downloads table sequence past them
        insertAll(expiredFiles, "fileexpirytable");

        // The counter now equals the number of expired rows plus one (3 in the example above), so
        // new filedownload ids continue past the numbers just assigned.
        updateAutoIncrement(file_id, "filedownload");

    }

    private void migrateSubscriptions() {
        try {
            // Subscriptions come only from the first database in the list; the other sources are
            // not read.
            List<Map<String, String>> subList = readSubscriptions();
            insertAll(subList, "usersubscription");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges each sync timestamp across sources into one row by keeping the smallest positive
     * value, treating null, empty or zero as unset. uid is overwritten by each source in turn, so
     * the last source wins. cron_last_sync_time is left out of the merged row and saved per source
     * instead.
     */
    private void mergeSyncSettings() {
        try {
            String key = null, val;
            long newVal = 0, newValEx = 0;
            Map<String, String> prevLastSync;
            Map<String, String> finalLastSync = new HashMap<>();
            for (DatabaseHandle db : databases) {
                prevLastSync = readSyncSettings(db);
                for (String s : prevLastSync.keySet()) {
                    key = s;
                    val = null;
                    if (key.equals("uid")) {
                        val = prevLastSync.get("uid");
                    } else if (key.equals("cron_last_sync_time")) {
                        continue;
                    } else {
                        String time = prevLastSync.get(key);
                        newVal = 0;
                        if (time != null && time.length() > 0) {
                            // A non-numeric value throws NumberFormatException, which the method's
                            // catch handles, so no merged row is inserted at all.
                            newVal = Long.parseLong(time);
                        }
                        newValEx = 0;
                        if (finalLastSync.containsKey(key)) {
                            time = finalLastSync.get(key);
                            if (time != null && time.length() > 0) {
                                newValEx = Long.parseLong(time);
                            }
                            // Example: earlier sources gave 500 and this one gives 300, so 300 is
                            // kept; if this one gives 0, the earlier 500 is kept.
                            if (newVal == 0 && newValEx > 0) {
                                newVal = newValEx;
                            }
                            if (newValEx > 0 && newValEx < newVal) {
                                newVal = newValEx;
                            }
                        }
                        val = String.valueOf(newVal);
                    }

                    finalLastSync.put(key, val);
                }
                // Writes to the source database's own metasyncsettings, not to primaryDb. When
                // that source has no syncsettings row, the value inserted is null.
                saveMetaSyncTime(db, prevLastSync.get("cron_last_sync_time"));
            }
            List<Map<String, String>> list = new ArrayList<>();
            list.add(finalLastSync);
            // Exactly one merged row goes into the primary syncsettings table, even when no source
            // had any settings.
            insertAll(list, "syncsettings");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveMetaSyncTime(DatabaseHandle db, String cronLastSyncTime) {
        ContentValues cv = new ContentValues();
        cv.put("cron_last_sync_time", cronLastSyncTime);
        db.getDatabase().insert("metasyncsettings", null, cv);
    }

    /**
     * Reads only the first syncsettings row; column values may be null, and an empty table gives
     * an empty map. There is no catch, so query errors reach mergeSyncSettings.
     */
    private Map<String, String> readSyncSettings(DatabaseHandle db) {
        Cursor c = null;
        Map<String, String> map = new HashMap<>();
        try {
            String[] fields = {"uid",
                    "notification_last_sync_time",
                    "quiz_last_sync_time",
                    "subscription_last_sync_time",
                    "scorm_last_sync_time",
                    "deleted_quiz_last_sync_time",
                    "cron_last_sync_time"
            };

            c = db.getDatabase().query(
                    "syncsettings", fields, "1=1", new String[]{}, null, null, null
            );
            if (c != null && c.moveToFirst()) {
                for (int i = 0; i < fields.length; i++) {
                    map.put(fields[i], c.getString(i));
                }
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return map;
    }

    private List<Map<String, String>> readSubscriptions() {
        Cursor c = null;
        List<Map<String, String>> list = new ArrayList<>();
        try {
            DatabaseHandle db = databases.get(0);
            String[] fields = getColumnNames(db, "usersubscription");
            c = db.getDatabase().query(
                    "usersubscription",
                    fields,
                    "1=1",
                    new String[]{},
                    null,
                    null,
                    null
            );
            if (c != null && c.moveToFirst()) {
                do {
                    Map<String, String> map = new HashMap<>();
                    for (int i = 0; i < fields.length; i++) {
                        map.put(fields[i], c.getString(i));
                    }
                    list.add(map);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return list;
    }

    private Map<String, String> readEncryptionSettings(DatabaseHandle db) {
        Cursor c = null;
        Map<String, String> map = new HashMap<>();
        try {
            String[] fields = {"key", "algo"};

            c = db.getDatabase().query(
                    "settings",
                    fields,
                    "1=1",
                    new String[]{},
                    null, null, null
            );
            if (c != null && c.moveToFirst()) {
                for (int i = 0; i < fields.length; i++) {
                    map.put(fields[i], c.getString(i));
                }
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return map;
    }

    private List<Map<String, String>> readUserNotifications(DatabaseHandle db) {
        Cursor c = null;
        List<Map<String, String>> list = new ArrayList<>();
        try {
            String[] fields = getColumnNames(db, "usernotification");
            c = db.getDatabase().query(
                    "usernotification",
                    fields,
                    "1=1",
                    new String[]{},
                    null, null, null, null
            );
            // Any exception is printed, not rethrown, so the caller gets whatever rows were read
            // before the failure, possibly none.
            if (c.moveToFirst()) {
                do {
                    Map<String, String> cv = new HashMap<>();
                    for (int i = 0; i < fields.length; i++) {
                        cv.put(fields[i], c.getString(i));
                    }
                    list.add(cv);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return list;
    }

    /**
     * Reads object store rows in two phases: all columns except object_value in one query, then
     * each row's object_value in a separate query keyed by object_id and object_type.
     */
    private List<Map<String, String>> readObjectStores(DatabaseHandle db, List<String> cachedResourceTypes) {
        Cursor c = null;
        List<Map<String, String>> list = new ArrayList<>();
        try {

            String where = null;
            String[] params = {};
            String order = "";
            // Without types, every row is read with no ordering; with types, only rows whose
            // object_type is in the list are read, ordered by object_id.
            if (cachedResourceTypes != null && cachedResourceTypes.size() > 0) {
                String res = "object_type in (";
                res += toSqlInList(cachedResourceTypes);
                res += ")";
                where = res;
                params = new String[]{};
                order = "object_id";
            } else {
                where = "1=1";
                params = new String[]{};
            }

            String[] fields = getColumnNames(db, "objectstore");
            // Assumes the table has exactly one object_value column, since the filtered array is
            // one element shorter than the full column list.
            String[] fieldsFiltered = new String[fields.length - 1]; //ignore the big object_value field
            int ind = 0;
            for (String field : fields) {
                if (field.equals("object_value")) {
                    continue;
                }
                fieldsFiltered[ind] = field;
                ind++;
            }

            c = db.getDatabase().query(
                    "objectstore",
                    fieldsFiltered,
                    where,
                    params,
                    null, null, order
            );
            if (c != null && c.moveToFirst()) {
                do {
                    Map<String, String> cv = new HashMap<>();
                    for (int i = 0; i < fieldsFiltered.length; i++) {
                        cv.put(fieldsFiltered[i], c.getString(i));
                    }

                    String[] relationParams = new String[2];
                    relationParams[0] = cv.get("object_id");
                    relationParams[1] = cv.get("object_type");

                    try {
                        // Fetching the value per row means a value too large for a cursor window
                        // fails only this small query, not the outer cursor.
                        String objVal = readObjectValue(db, "object_id = ? AND object_type = ? ", relationParams);
                        cv.put("object_value", objVal);
                    } catch (SQLiteBlobTooBigException sbtbe) {
                        // The value did not fit in a cursor window, so it is read in substr chunks
                        // instead.
                        String objVal = readLargeObjectValue(db, "object_id = ? AND object_type = ? ", relationParams);
                        cv.put("object_value", objVal);
                    }

                    list.add(cv);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            // A failure ends the loop; the rows collected so far are still returned.
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return list;
    }

    private List<Map<String, String>> readObjectRelations(DatabaseHandle db, List<String> cachedResourceTypes) {
        Cursor c = null;
        List<Map<String, String>> list = new ArrayList<>();
        try {
            // The type list is used without a guard here, so it must be non-empty (see
            // toSqlInList).
            String res = "relation_object_type in (";
            res += toSqlInList(cachedResourceTypes);
            res += ")";

            String[] fields = getColumnNames(db, "objectrelation");

            String where = res;
            String[] params = {};

            c = db.getDatabase().query(
                    "objectrelation",
                    fields,
                    where,
                    params,
                    null, null, null, null
            );
            if (c.moveToFirst()) {
                do {
                    Map<String, String> cv = new HashMap<>();
                    for (int i = 0; i < fields.length; i++) {
                        cv.put(fields[i], c.getString(i));
                    }
                    list.add(cv);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return list;
    }

    /**
     * Returns the first matching row's value, or null when nothing matches.
     * SQLiteBlobTooBigException from getString is not caught here, so readObjectStores can fall
     * back to chunked reading.
     */
    private String readObjectValue(DatabaseHandle db, String where, String[] relationParams) {

        Cursor c = null;
        try {
            String objectVal = null;
            c = db.getDatabase().query(
                    "objectstore",
                    new String[]{"object_value"},
                    where, relationParams,
                    null, null, null);

            if (c != null && c.moveToFirst()) {
                objectVal = c.getString(0);
            }
            return objectVal;
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }

    /**
     * Reads the row at position id, counted from 0 in object_id order within the selection,
     * without its object_value column. It then fetches object_value by matching every non-null
     * column of that row through the chunked reader. The result holds the columns plus
     * object_value parsed as a nested JSON object. Returns null when that position does not exist,
     * or logs and returns null on any exception.
     */
    public static JSONObject readRowAsJson(DatabaseHandle db, String[] fields, String selection, String[] selectionArgs, int id) {
        Cursor c = null;
        try {

            JSONObject jsonObject = new JSONObject();
            String[] fields2 = new String[fields.length - 1];
            int index = 0;
            for (String field : fields) {
                if (field.equals("object_value")) {
                    continue;
                }
                fields2[index] = field;
                index++;
            }

            //read the row without the large object_value column
            c = db.getDatabase().query(
                    "objectstore",
                    fields2,
                    selection, selectionArgs,
                    null, null, "object_id");
            // move is relative, so after moveToFirst it lands on position id; it returns false
            // when that is past the last row.
            if (c != null && c.moveToFirst() && c.move(id)) {
                String objectId = c.getString(0);
                String objectType = c.getString(1);
                String relationObjId = c.getString(2);
                String relationObjType = c.getString(3);
                StringBuilder where = new StringBuilder();
                List<String> params = new ArrayList<>();
                // Null columns are left out because "= ?" never matches NULL. Example: object_id
                // "7", object_type "quiz", others null gives "object_id = ? AND object_type = ?"
                // with args ["7","quiz"].
                for (int i = 0; i < fields2.length; i++) {
                    String val = c.getString(i);
                    if (val != null) {
                        where.append(fields2[i]);
                        where.append(" = ?");
                        params.add(c.getString(i));
                        where.append(" AND ");
                    }
                }
                String whereClause = where.toString();
                if (whereClause.endsWith(" AND ")) {
                    // Removes the trailing " AND ", which is 5 characters.
                    whereClause = whereClause.substring(0, whereClause.length() - 5);
                }
                String[] whereArgs = new String[params.size()];
                params.toArray(whereArgs);
                where.delete(where.length() - 5, where.length());

                String objectValue = readLargeObjectValue(db, whereClause, whereArgs);

                // object_value must be the text of a JSON object; anything else throws
                // JSONException, which is logged, and null is returned.
                JSONObject objValJson = new JSONObject(objectValue);

                for (int i = 0; i < fields2.length; i++) {
                    jsonObject.put(fields2[i], c.getString(i));
                }
                jsonObject.put("object_value", objValJson);

                return jsonObject;
            }
            return null;
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(tag + "\n getQuizResult = " + e.getLocalizedMessage());
            return null;
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

    }

    /**
     * Reads object_value in 1,000,000-character pieces using SQL substr, so no single result
     * exceeds the cursor window. Returns the concatenated text. The result is empty when nothing
     * matches, and on an exception it holds only what was read before the failure.
     */
    private static String readLargeObjectValue(DatabaseHandle db, String where, String[] relationParams) {
        int incr = 1000 * 1000;
        String answer = "";
        Cursor c = null;
        StringBuilder objectVal = new StringBuilder();
        try {
            //first find the length of the blob
            String query = String.format("Select length(object_value) from %s where %s", "objectstore", where);
            c = db.getDatabase().rawQuery(query, relationParams);

            if(c!=null && c.moveToFirst()){
                // SQL length() of a text value counts characters, matching substr's units. With no
                // matching row, the chunk loop is skipped and "" is returned.
                int totalLen = Integer.parseInt(c.getString(0));

                query = String.format("Select substr(object_value, ?, ?) from %s where %s ", "objectstore", where);
                int i=0;
                do {
                    // substr is one-based and takes a length: the passes read 1,000,000
                    // characters from i + 1.
                    String[] queryParams = new String[]{String.valueOf(i + 1), String.valueOf(incr)};
                    // The substr arguments go first because their placeholders come before those
                    // in where, and binding is positional.
                    String[] fullQueryParams = ArrayUtils.concat(queryParams, relationParams);
                    c = db.getDatabase().rawQuery(query, fullQueryParams);
                    if(c!=null && c.moveToFirst()) {
                        answer = c.getString(0);
                        objectVal.append(answer);
                    } else {
                        // A pass that returns no row ends reading with whatever has been
                        // collected.
                        break;
                    }

                    // Example: totalLen 2,500,000 gives passes starting at 1, 1,000,001 and
                    // 2,000,001. The third pass returns the last 500,000 characters, and the loop
                    // ends at i = 3,000,000.
                    i = i + incr;
                } while (totalLen > i);

            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logInfo(tag + " getLargeObjectValue " + e.getMessage());
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return objectVal.toString();
    }

    /**
     * Sets the sqlite_sequence value for `tableName`. If no sequence row was updated, a new one is
     * inserted instead.
     */
    private void updateAutoIncrement(int max, String tableName) {
        try {
            // max is written into the SQL as an integer literal, while the table name is bound as
            // a parameter.
            String rawQuery = "UPDATE SQLITE_SEQUENCE SET seq = " + max + " WHERE name = ?";
            SQLiteStatement update = primaryDb.getDatabase().compileStatement(rawQuery);
            update.bindString(1, tableName);
            if (update.executeUpdateDelete() == 0) {
                ContentValues cv = new ContentValues();
                cv.put("seq", max);
                cv.put("name", tableName);
                primaryDb.getDatabase().insert("SQLITE_SEQUENCE", null, cv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Example: ["quiz","video"] gives "'quiz','video'". Values are quoted as given, with no
     * escaping of embedded quotes. An empty list leaves nothing to trim, and substring(0, -1)
     * throws.
     */
    private String toSqlInList(List<String> cachedResourceTypes) {
        StringBuilder out = new StringBuilder();
        for (String s : cachedResourceTypes) {
            out.append("'").append(s).append("'").append(",");
        }
        return out.toString().substring(0, out.toString().length() - 1);
    }

    /**
     * Adds cv unless a row with the same object_id and object_type is already in the list. Rows
     * with a null id or type never match, so they are always added. JSONException from parsing
     * object_value reaches migrateObjectStore and stops the whole object store step.
     */
    private void addUniqueEntry(List<Map<String, String>> list, Map<String, String> cv) throws JSONException {
        String objectId = cv.get("object_id");
        String objectType = cv.get("object_type");
        boolean isPresent = false;
        for (Map<String, String> rec : list) {
            String remoteId = rec.get("object_id");
            String objectType2 = rec.get("object_type");
            if (objectType != null && objectId != null) {
                if (objectId.equals(remoteId) && objectType.equals(objectType2)) {
                    isPresent = true;
                    break;
                }
            }
        }

        boolean isForCurrentDbGroup = false;

        if (objectType != null && objectType.equalsIgnoreCase("currentuser")) {
            String currDbGroupName = LoggerHolder.getLogger().getSession().getSetting("chosenDbGroup");
            String currGroupObjectStr = cv.get("object_value");
            // For currentuser rows, object_value must be JSON with a "groups" array. The row is
            // added even as a duplicate when that array contains the session's chosenDbGroup
            // setting.
            JSONObject currGroupObject = new JSONObject(currGroupObjectStr);
            JSONArray groupNamesArray = currGroupObject.getJSONArray("groups");
            for(int i=0; i< groupNamesArray.length(); i++) {
                String grpName = groupNamesArray.getString(i);
                if (grpName.equals(currDbGroupName)) {
                    isForCurrentDbGroup = true;
                    break;
                }
            }
        }

        // the current user's entry for the chosen group is always added
        if (!isPresent || isForCurrentDbGroup) {
            list.add(cv);
        }
    }

    /**
     * Every value is stored as a string. SQLiteDatabase.insert returns -1 instead of throwing on a
     * constraint conflict, so rows the primary database rejects are skipped without an error.
     */
    private void insertAll(List<Map<String, String>> data, String tableName) {
        for (Map<String, String> recs : data) {
            insertRow(recs, tableName);
        }
    }


    private void insertRow(Map<String, String> recs, String tableName) {
        ContentValues cv = new ContentValues();
        for (String k : recs.keySet()) {
            cv.put(k, recs.get(k));
        }
        primaryDb.getDatabase().insert(tableName, null, cv);
    }

    private void migrateObjectRelations() {
        try {
            List<String> resources = UserDbSchema.getCacheTableNames();
            List<Map<String, String>> allRecs = new ArrayList<>();
            for (DatabaseHandle db : databases) {
                // Only relations whose relation_object_type is among the cache table names are
                // copied.
                List<Map<String, String>> values = readObjectRelations(db, resources);
                allRecs.addAll(values);
            }
            insertObjectRelations(allRecs);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Before inserting, each relation is checked against userobjectrelation in primaryDb on all
     * four key columns. Rows inserted earlier in this loop also count, so a relation present in
     * several sources is inserted once. The column list for the check comes from primaryDb's
     * objectrelation table.
     */
    private void insertObjectRelations(List<Map<String, String>> list) {
        Cursor c = null;
        try {
            String[] fields = getColumnNames(primaryDb, "objectrelation");
            c = null;
            for (Map<String, String> records : list) {
                ContentValues cv = new ContentValues();
                for (String k : records.keySet()) {
                    cv.put(k, records.get(k));
                }
                String where = "object_id = ? AND object_type = ? " +
                        " AND relation_object_id = ? AND relation_object_type = ?";
                String[] params = new String[]{
                        records.get("object_id"),
                        records.get("object_type"),
                        records.get("relation_object_id"),
                        records.get("relation_object_type")
                };
                // A new cursor is opened per record. The previous one is closed first, and the
                // last one is closed in the finally block.
                if (c != null && !c.isClosed()) {
                    c.close();
                }
                c = primaryDb.getDatabase().query(
                        "userobjectrelation",
                        fields, where, params, null, null, null);
                if (c != null && c.moveToFirst()) {
                    // A matching row already exists, so this relation is skipped.
                    continue;
                } else {
                    primaryDb.getDatabase().insert("userobjectrelation", null, cv);
                }
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }

    private String[] getColumnNames(DatabaseHandle db, String tableName) {
        Cursor c = null;
        try {
            List<String> list2 = new ArrayList<>();
            c = db.getDatabase().rawQuery("PRAGMA table_info(" + tableName + ")", new String[]{});
            if (c != null && c.moveToFirst()) {
                do {
                    list2.add(c.getString(1));
                } while (c.moveToNext());
            }
            String[] fields = new String[list2.size()];
            list2.toArray(fields);
            return fields;
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }

    private List<Map<String, String>> queryRows(DatabaseHandle db, String tableName, List<String> objectTypes) {
        Cursor c = null;
        List<Map<String, String>> list = new ArrayList<>();
        try {

            String where = "1=1";
            String[] params = {};
            String order = "";
            // Null or empty objectTypes reads every row with no ordering; otherwise rows are
            // filtered on object_type and ordered by object_id.
            if (objectTypes != null && objectTypes.size() > 0) {
                String res = "object_type in (";
                res += toSqlInList(objectTypes);
                res += ")";
                where = res;
                params = new String[]{};
                order = "object_id";
            }

            String[] fields = getColumnNames(db, tableName);

            c = db.getDatabase().query(
                    tableName,
                    fields,
                    where,
                    params,
                    null, null, order
            );
            if (c != null && c.moveToFirst()) {
                boolean hasNext;
                do {
                    try {
                        Map<String, String> cv = new HashMap<>();
                        for (int i = 0; i < fields.length; i++) {
                            cv.put(fields[i], c.getString(i));
                        }

                        list.add(cv);
                        hasNext = c.moveToNext();
                    } catch (SQLiteBlobTooBigException sbtbe) {
                        sbtbe.printStackTrace();
                        int pos = c.getPosition();
                        pos++;
                        Map<String, String> cv = new HashMap<>();
                        //read largevalue contents here
                        try {
                            JSONObject obj = readRowAsJson(db, fields, where, params, pos);
                            Iterator<String> keys = obj.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                cv.put(key, obj.getString(key));
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }


                        list.add(cv);
                        pos++;
                        // moveToPosition returns false once pos is past the last row, which ends
                        // the loop.
                        hasNext = c.moveToPosition(pos);
                    }
                } while (hasNext);
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return list;
    }

    private void migrateObjectStore() {
        try {
            List<String> resources = UserDbSchema.getCacheTableNames();
            List<Map<String, String>> allRecs = new ArrayList<>();
            for (DatabaseHandle db : databases) {
                ContentValues cv = new ContentValues();
                cv.put("object_type", Constants.ObjectTypes.DEFAULT_TYPE);
                // Rewrites empty types in the source databases themselves, before they are read,
                // so those rows carry DEFAULT_TYPE from here on. The objectrelation update also
                // prepares that table for migrateObjectRelations.
                db.getDatabase().update("objectstore", cv, "object_type = ''", new String[]{});

                cv = new ContentValues();
                cv.put("relation_object_type", Constants.ObjectTypes.DEFAULT_TYPE);
                db.getDatabase().update("objectrelation", cv, "relation_object_type = ''", new String[]{});

                List<Map<String, String>> values = readObjectStores(db, resources);
                for (Map<String, String> cv2 : values) {
                    // Deduplication runs across all sources in list order, so the first copy of an
                    // object wins, except for currentuser rows of the chosen group.
                    addUniqueEntry(allRecs, cv2);
                }
            }
            insertAll(allRecs, "userobjectstore");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
