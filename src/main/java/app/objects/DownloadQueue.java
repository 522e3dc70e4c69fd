package app.objects;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.File;

import files.FileUtils;
import files.LoggerHolder;

import app.database.DatabaseAccess;
import app.sync.SyncUtil;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The queue of downloaded events waiting to be processed (table pending_event). Each row names
 * the event, the URL it came from and the file that holds its downloaded data; a row stays until
 * removePendingEvent or clearAll drops it together with that file.
 */
public class DownloadQueue {

    private static final String TABLE = "pending_event";

    public static void enqueue(String url, String name, String type, String dataFile) {
        ContentValues values = new ContentValues();
        values.put("event_url", url);
        values.put("event_name", name);
        values.put("event_type", type);
        values.put("data_file", dataFile);
        values.put("object_type", SyncUtil.getObjectType(name));
        values.put("created_timestamp", String.valueOf(System.currentTimeMillis()));
        DatabaseAccess.insertQuietly(TABLE, null, values);
    }

    /**
     * The oldest event for the sync worker; events named "sync..." are left to the page, which
     * reads them through getPendingEvent.
     */
    public static String poll() {
        return oldest("event_name NOT LIKE 'sync%'");
    }

    /** The oldest of the events named "sync...", which are the page's. */
    public static String getPendingEvent() {
        return oldest("event_name LIKE 'sync%'");
    }

    /**
     * {"id", "name", "event_data"}: the data file parsed as JSON, or its text when it does not
     * parse, so that the handler fails on it and removes the event. "" when the queue is empty.
     */
    private static String oldest(String selection) {
        Cursor cursor = null;
        try {
            cursor = DatabaseAccess.queryWithLimit(TABLE, new String[]{"id", "event_name", "data_file"}, selection,
                    null, null, null, "id", "1");
            if (cursor.moveToFirst()) {
                String text = FileUtils.readFileToString(cursor.getString(2)).trim();
                Object data;
                try {
                    data = new JSONTokener(text).nextValue();
                } catch (Exception e) {
                    data = text;
                }
                return new JSONObject().put("id", cursor.getString(0)).put("name", cursor.getString(1))
                        .put("event_data", data).toString();
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("DownloadQueue " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return "";
    }

    public static void removePendingEvent(String id) {
        remove("id = ?", new String[]{id});
    }

    public static void clearAll() {
        remove(null, null);
    }

    private static void remove(String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = DatabaseAccess.query(TABLE, new String[]{"data_file"}, selection, args, null, null, null);
            while (cursor.moveToNext()) {
                new File(cursor.getString(0)).delete();
            }
            DatabaseAccess.delete(TABLE, selection, args);
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("DownloadQueue remove " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
}
