/*
 * Static helpers over two tables: one looks up a downloaded file's id by its server_url in
 * "filedownload", the others read and write messages in "alertmessages" keyed by messageid.
 * Lookups return "" when no row matches or the query fails, and errors are logged rather than
 * thrown.
 */
package app.objects;

import android.content.ContentValues;
import android.database.Cursor;

import files.LoggerHolder;

import app.database.DatabaseAccess;

public class MessageStore {

    /**
     * The messageId argument is matched against the server_url column, and only the first matching
     * row's id is used.
     */
    public static String getDownloadedFileId(String messageId) {
        String fileId = "";
        Cursor cursor = null;
        try {
            cursor = DatabaseAccess.query("filedownload", new String[]{"id"}, "server_url=?",
                    new String[]{messageId}, null, null, null);
            if (cursor.moveToFirst()) {
                fileId = cursor.getString(0);
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("getDownloadedFileId getDownloadedFileIdError" + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return fileId;
    }

    /**
     * Only the first row with this messageid is read; column 1 holds the message text.
     */
    public static String getNotificationMessage(String id) {
        String msg = "";
        Cursor cursor = null;
        try {
            cursor = DatabaseAccess.query("alertmessages", new String[]{"messageid", "message"}, "messageid=?",
                    new String[]{id}, null, null, null);
            if (cursor.moveToFirst()) {
                msg = cursor.getString(1);

                cursor.close();
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("getNotificationMsg getNotificationError" + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return msg;
    }

    /**
     * Stores msg under the given key through insertQuietly; any error is only logged.
     */
    public static void insertNotification(String form_id_or_url, String msg) {
        try {
            ContentValues value = new ContentValues();
            value.put("messageid", form_id_or_url);
            value.put("message", msg);
            DatabaseAccess.insertQuietly("alertmessages", null, value);


        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("NotificationMessageHandler  InsertNotificationError" + e.getMessage());
        }
    }

}
