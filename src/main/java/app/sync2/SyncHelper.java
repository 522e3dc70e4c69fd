/*
 * Reads and writes per-user sync timestamps in the syncsettings table, where each uid has one row
 * and each content kind (subscription, quiz, video, notes, notification, deleted quiz, scorm,
 * review) has its own column. It also decides whether the current hour falls inside the sync
 * window set in the configuration. Getters run a raw select and turn a missing row, a SQL null or
 * the literal text "null" into "", so "" means no earlier sync. Most updaters query for the uid,
 * insert a row when none comes back, and otherwise update only their column. The deleted-quiz,
 * review and scorm updaters write nothing while the shared
 * Constants.SyncState.syncTimeUpdatesBlocked flag is set. Failures are logged or printed, then
 * swallowed.
 */
package app.sync2;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Calendar;

import org.json.JSONObject;

import app.config.AppConfig;
import app.config.Constants;
import app.database.DatabaseAccess;
import files.LoggerHolder;

public class SyncHelper {

    /**
     * Prefix of every error message this class sends to the logger.
     */
    static String TAG = "SyncHelper";


  /**
   * Returns false only when the current hour is outside the configured window; both bounds are
   * inclusive. Any failure returns true, and so does a config whose start and end are equal.
   */
  public static boolean isWithinSyncWindow() {
    boolean status = true;

    try {

      // The config value must parse as a JSON object; text that does not parse throws, and the
      // catch turns that into true.
      JSONObject jsonObject = new JSONObject(AppConfig.getInstance().getConfig("sync_time"));

      // optInt gives 0 for a missing or non-numeric key, so a config without either key reads as 0
      // to 0, which never closes the window.
      int start_hour = jsonObject.optInt("start_hour");
      int end_hour = jsonObject.optInt("end_hour");

      Calendar calendarInstance = Calendar.getInstance();
      // HOUR_OF_DAY runs 0 to 23 in the device's default time zone.
      int currentHour = calendarInstance.get(Calendar.HOUR_OF_DAY);
      //24 hrs
      if (start_hour < end_hour ? (currentHour < start_hour || currentHour > end_hour)
          : (currentHour > end_hour && currentHour < start_hour)) {
        // With start 9 and end 17, hour 8 closes the window and hour 17 keeps it open. With start
        // 22 and end 6, which wraps past midnight, hour 12 closes it (12 > 6 and 12 < 22), while
        // hours 23 and 3 keep it open.
        status = false;
        return status;
      }
    } catch (Exception exception) {
      // An unreadable config never blocks syncing.
      status = true;
    }
    return status;
  }

  /**
   * Upserts subscription_last_sync_time for the uid. A null or empty uid, or a null cursor, writes
   * nothing.
   */
  public static void updateSubscriptionLastSyncTime(String uid, String time) {
    if (uid == null || uid.length() == 0) {
      return;
    }
    Cursor cursor = null;
    try {
      // The values include uid so one set serves both branches: the insert gets its key, and the
      // update rewrites uid with the same value.
      ContentValues contentValues = new ContentValues();
      contentValues.put("uid", uid);
      contentValues.put("subscription_last_sync_time", time);
      // Only the presence of a matching row matters here, so the query returns just uid.
      cursor = DatabaseAccess.query("syncsettings", new String[]{"uid"}, "uid = ?", new String[]{uid}, null,
        null, null);
      if (cursor != null) {
        if (!cursor.moveToFirst()) {
          // The new row holds only uid and this column, and every other column keeps the table's
          // default.
          DatabaseAccess.insertQuietly("syncsettings", null, contentValues);
        } else {
          DatabaseAccess.updateTable("syncsettings", contentValues, "uid = ? ", new String[]{uid});
        }
      }
    } catch (Exception e) {
      LoggerHolder.getLogger().getLogger().logError(TAG + "\n updateSubscriptionLastSyncTime = " + e.getMessage());
    } finally {
      // Runs on every path, including exceptions, so the cursor is released exactly once.
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }

    }
  }

  /**
   * Returns the stored quiz time or "". It also gives "" for an empty uid, a missing row, a SQL
   * null, the text "null" in any letter case, or an error. Only the first matching row is read.
   */
  public static String getQuizLastSyncTime(String uid) {
    if (uid == null || uid.length() == 0) {
      return "";
    }
    String quiz_last_sync_time = "";
    Cursor cursor = null;
    try {
      String sql = "SELECT quiz_last_sync_time FROM syncsettings where uid = ?";
      cursor = DatabaseAccess.rawQuery(sql, new String[]{uid});
      if (cursor != null && cursor.moveToFirst()) {
        quiz_last_sync_time = cursor.getString(0);
        // equalsIgnoreCase means "NULL" or "Null" stored as text also counts as no value.
        if (quiz_last_sync_time == null || quiz_last_sync_time.equalsIgnoreCase("null")) {
          return "";
        }
        return quiz_last_sync_time;
      }
    } catch (Exception e) {
      LoggerHolder.getLogger().getLogger().logError(TAG + "\n getQuizLastSyncTime = " + e.getMessage());
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }

    }
    return "";
  }

  /**
   * Same upsert as the subscription updater, but it selects every column and does not check the
   * cursor for null. A null cursor makes moveToFirst throw, and the catch only logs it, so nothing
   * is written.
   */
  public static void updateQuizLastSyncTime(String uid, String time) {
    if (uid == null || uid.length() == 0) {
      return;
    }
    Cursor cursor = null;
    try {
      ContentValues contentValues = new ContentValues();
      contentValues.put("uid", uid);
      contentValues.put("quiz_last_sync_time", time);
      cursor = DatabaseAccess.query("syncsettings", null, "uid = ?", new String[]{uid}, null, null, null);
      if (!cursor.moveToFirst()) {
        DatabaseAccess.insertQuietly("syncsettings", null, contentValues);
      } else {
        DatabaseAccess.updateTable("syncsettings", contentValues, "uid = ?", new String[]{uid});
      }
    } catch (Exception e) {
      LoggerHolder.getLogger().getLogger().logError(TAG + "\n updateVideoLastSyncTime = " + e.getMessage());
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
    }
  }

  /**
   * Same contract as the quiz getter. A null cursor throws inside the try and ends in the final
   * "", and the error log also includes the uid.
   */
  public static String getVideoLastSyncTime(String uid) {
    if (uid == null || uid.length() == 0) {
      return "";
    }
    String video_last_sync_time = "";
    Cursor cursor = null;
    try {
      String sql = "SELECT video_last_sync_time FROM syncsettings where uid = ?";
      cursor = DatabaseAccess.rawQuery(sql, new String[]{uid});
      if (cursor.moveToFirst()) {
        video_last_sync_time = cursor.getString(0);
        if (video_last_sync_time == null || video_last_sync_time.equalsIgnoreCase("null")) {
          return "";
        }
        return video_last_sync_time;
      }
    } catch (Exception e) {
      LoggerHolder.getLogger().getLogger().logError(TAG + "\n uid = " + uid + " getVideoLastSyncTime = " + e.getMessage());
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
    }
    return "";
  }

  /**
   * Upserts video_last_sync_time with the same query-then-insert-or-update steps as the quiz
   * updater.
   */
  public static void updateVideoLastSyncTime(String uid, String time) {
    if (uid == null || uid.length() == 0) {
      return;
    }
    Cursor cursor = null;
    try {
      ContentValues contentValues = new ContentValues();
      contentValues.put("uid", uid);
      contentValues.put("video_last_sync_time", time);
      cursor = DatabaseAccess.query("syncsettings", null, "uid =?", new String[]{uid}, null, null, null);
      if (!cursor.moveToFirst()) {
        DatabaseAccess.insertQuietly("syncsettings", null, contentValues);
      } else {
        DatabaseAccess.updateTable("syncsettings", contentValues, "uid = ?", new String[]{uid});
      }
    } catch (Exception e) {
      LoggerHolder.getLogger().getLogger().logError(TAG + "\n updateVideoLastSyncTime = " + e.getMessage());
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
    }
  }

  /**
   * Upserts notes_last_sync_time. A null cursor skips both the insert and the update.
   */
  public static void updateNotesLastSyncTime(String uid, String time) {
    if (uid == null || uid.length() == 0) {
      return;
    }
    Cursor cursor = null;
    try {
      ContentValues contentValues = new ContentValues();
      contentValues.put("uid", uid);
      contentValues.put("notes_last_sync_time", time);
      cursor = DatabaseAccess.query("syncsettings", null, "uid = ?", new String[]{uid}, null, null, null);
      if (cursor != null) {
        if (!cursor.moveToFirst()) {
          DatabaseAccess.insertQuietly("syncsettings", null, contentValues);
        } else {
          DatabaseAccess.updateTable("syncsettings", contentValues, "uid = ?", new String[]{uid});
        }
      }
    } catch (Exception e) {
      LoggerHolder.getLogger().getLogger().logError(TAG + "\n updateNotesLastSyncTime = " + e.getMessage());
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
    }
  }

  /**
   * Upserts deleted_quiz_last_sync_time unless updates are blocked.
   */
  public static void updateDeletedQuizLastSyncTime(String uid, String time) {
    if (uid == null || uid.length() == 0) {
      return;
    }
    Cursor cursor = null;
    try {
      // The early return sits inside the try, so the finally block still runs, finds the cursor
      // still null, and does nothing.
      if (Constants.SyncState.syncTimeUpdatesBlocked) return;
      ContentValues contentValues = new ContentValues();
      contentValues.put("uid", uid);
      contentValues.put("deleted_quiz_last_sync_time", time);
      cursor = DatabaseAccess.query("syncsettings", null, "uid =?", new String[]{uid}, null, null, null);
      if (cursor != null) {
        if (!cursor.moveToFirst()) {
          DatabaseAccess.insertQuietly("syncsettings", null, contentValues);
        } else {
          DatabaseAccess.updateTable("syncsettings", contentValues, "uid = ?", new String[]{uid});
        }
      }
    } catch (Exception e) {
      LoggerHolder.getLogger().getLogger().logError(TAG + "\n updateVideoLastSyncTime = " + e.getMessage());
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
    }
  }

  /**
   * Upserts notification_last_sync_time the same way. Its error log includes the uid.
   */
  public static void updateNotificationLastSyncTime(String uid, String time) {
    if (uid == null || uid.length() == 0) {
      return;
    }
    Cursor cursor = null;
    try {
      ContentValues contentValues = new ContentValues();
      contentValues.put("uid", uid);
      contentValues.put("notification_last_sync_time", time);
      cursor = DatabaseAccess.query("syncsettings", null, "uid = ?", new String[]{uid}, null, null, null);
      if (cursor != null) {
        if (!cursor.moveToFirst()) {
          DatabaseAccess.insertQuietly("syncsettings", null, contentValues);
        } else {
          DatabaseAccess.updateTable("syncsettings", contentValues, "uid = ?", new String[]{uid});
        }
      }
    } catch (Exception e) {
      LoggerHolder.getLogger().getLogger().logError(TAG+ "\n uid = "+uid+" updateNotificationLastSyncTime = " + e.getMessage());
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
    }
  }

  /**
   * Returns notes_last_sync_time under the same "" rules as the other getters; the local variable
   * holds the notes value.
   */
  public static String getNotesLastSyncTime(String uid) {
    if (uid == null || uid.length() == 0) {
      return "";
    }
    String requested_hits_last_sync_time = "";
    Cursor cursor = null;
    try {
      String sql = "SELECT notes_last_sync_time FROM syncsettings where uid = ?";
      cursor = DatabaseAccess.rawQuery(sql, new String[]{uid});
      if (cursor.moveToFirst()) {
        requested_hits_last_sync_time = cursor.getString(0);
        if (requested_hits_last_sync_time == null || requested_hits_last_sync_time.equalsIgnoreCase("null")) {
          return "";
        }
        return requested_hits_last_sync_time;
      }
    } catch (Exception e) {
      LoggerHolder.getLogger().getLogger().logError(TAG + "\n uid " + uid + " getNotesLastSyncTime = " + e.getMessage());
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
    }
    return "";
  }

  /**
   * Returns notification_last_sync_time, or "" when there is no row, no value or an error.
   */
  public static String getNotificationLastSyncTime(String uid) {
    if (uid == null || uid.length() == 0) {
      return "";
    }
    String notificationLastSyncTime = "";
    Cursor cursor = null;
    try {
      String sql = "SELECT notification_last_sync_time FROM syncsettings where uid = ?";
      cursor = DatabaseAccess.rawQuery(sql, new String[]{uid});
      if (cursor.moveToFirst()) {
        notificationLastSyncTime = cursor.getString(0);
        if (notificationLastSyncTime == null || notificationLastSyncTime.equalsIgnoreCase("null")) {
          return "";
        }
        return notificationLastSyncTime;
      }

    } catch (Exception e) {
      LoggerHolder.getLogger().getLogger().logError(TAG+"\n getNotificationLastSyncTime = " + e.getMessage());
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }

    }
    return "";
  }

  /**
   * Returns deleted_quiz_last_sync_time, or "" when there is no row, no value or an error.
   */
  public static String getDeletedQuizLastSyncTime(String uid) {
    if (uid == null || uid.length() == 0) {
      return "";
    }
    String deletedLastSyncTime = "";
    Cursor cursor = null;
    try {
      String sql = "SELECT deleted_quiz_last_sync_time FROM syncsettings where uid = ?";
      cursor = DatabaseAccess.rawQuery(sql, new String[]{uid});
      if (cursor.moveToFirst()) {
        deletedLastSyncTime = cursor.getString(0);
        if (deletedLastSyncTime == null || deletedLastSyncTime.equalsIgnoreCase("null")) {
          return "";
        }
        return deletedLastSyncTime;
      }

    } catch (Exception e) {
      LoggerHolder.getLogger().getLogger().logError(TAG+"\n uid = "+uid+" getDeletedQuizLastSyncTime = " + e.getMessage());
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }

    }
    return "";
  }

    /**
     * Returns scorm_last_sync_time, or "" when there is no row, no value or an error. A null
     * cursor throws inside the try and ends in the final "".
     */
    public static String getScormLastSyncTime(String uid) {
        if (uid == null || uid.length() == 0) {
            return "";
        }
        String scormLastSyncTime = "";
        Cursor cursor = null;
        try {
            String sql = "SELECT scorm_last_sync_time FROM syncsettings where uid = ?";
            cursor = DatabaseAccess.rawQuery(sql, new String[]{uid});
            if (cursor.moveToFirst()) {
                scormLastSyncTime = cursor.getString(0);
                if (scormLastSyncTime == null || scormLastSyncTime.equalsIgnoreCase("null")) {
                    return "";
                }
                return scormLastSyncTime;
            }

        } catch (Exception e) {
          LoggerHolder.getLogger().getLogger().logError(TAG+"\n getScormLastSyncTime = " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }
        return "";
    }

    /**
     * Unlike the other getters, it has no uid guard and prints exceptions to standard error
     * instead of using the app logger. It closes the cursor without first checking isClosed.
     */
    public static String getReviewLastSyncTime(String uid) {
        // review_last_sync_time is the result and starts as "", so any path that finds no usable
        // value returns "". reviewLastSyncTime holds the raw column value.
        String review_last_sync_time = "", reviewLastSyncTime = "";
        Cursor cursor = null;
        try {
            String sql = "SELECT review_last_sync_time FROM syncsettings where uid = ?";
            cursor = DatabaseAccess.rawQuery(sql, new String[]{uid});
            if (cursor.moveToFirst()) {
                reviewLastSyncTime = cursor.getString(0);
                if (reviewLastSyncTime != null &&
                  !reviewLastSyncTime.equalsIgnoreCase("null")) {
                    review_last_sync_time = reviewLastSyncTime;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return review_last_sync_time;
    }

    /**
     * Updates review_last_sync_time only and never inserts, so a uid with no row gives "0". The
     * result is the count of updated rows as text, or "" for an empty uid or while updates are
     * blocked.
     */
    public static String updateReviewLastSyncTime(String uid, String time) {
        int affectedRow = 0;
        if (uid == null || uid.length() == 0) {
            return "";
        }
        try {
            // The blocked check comes after the uid guard, so an empty uid returns "" whether or
            // not updates are blocked.
            if (Constants.SyncState.syncTimeUpdatesBlocked) return "";
            ContentValues contentValues = new ContentValues();
            contentValues.put("review_last_sync_time", time);
            // The values leave out uid because this path only updates an existing row.
            affectedRow = DatabaseAccess.updateTable("syncsettings", contentValues,
              "uid=?", new String[]{uid});
        } catch (Exception e) {
          LoggerHolder.getLogger().getLogger().logError(TAG+"\n updateScormLastSyncTime = " + e.getMessage());
        }
        return String.valueOf(affectedRow);
    }

    /**
     * Updates the uid's row, adding it when there is none, and returns the count of rows written.
     * Returns "" on an empty uid, while blocked, or on failure.
     */
    public static String updateScormLastSyncTime(String uid, String time) {
        // Stays 0 unless the update or the insert succeeds, and is returned as text.
        int affectedRow = 0;
        if (uid == null || uid.length() == 0) {
            return "";
        }
        try {
            // The flag is read on each call, so setting it elsewhere stops later scorm writes
            // without touching rows already stored.
            if (Constants.SyncState.syncTimeUpdatesBlocked) return "";
            ContentValues contentValues = new ContentValues();
            contentValues.put("scorm_last_sync_time", time);
            affectedRow = DatabaseAccess.updateTable("syncsettings", contentValues,
              "uid=?", new String[]{uid});
            // A count of 0 means the uid has no row yet. uid is added only now, so the update path
            // never rewrites the key. For example, the first scorm sync for a new uid updates 0
            // rows, then inserts; a positive insert result becomes "1".
            if (affectedRow == 0) {
                contentValues.put("uid", uid);
                affectedRow = DatabaseAccess.insertQuietly("syncsettings", null, contentValues) > 0 ? 1 : 0;
            }
        } catch (Exception e) {
          LoggerHolder.getLogger().getLogger().logError(TAG+"\n updateScormLastSyncTime = " + e.getMessage());
          // Unlike the review updater, which falls through with "0", a failure here returns "", so
          // callers can tell an error apart from a write of no rows.
          return "";
        }
        return String.valueOf(affectedRow);
    }
}
