/*
 * Drives content sync against the server and keeps the last sync timestamp in the metasyncsettings
 * table. runSync reads the stored timestamp and builds a SyncJob from it. It then calls
 * downloadCronResult, which fetches the job URL, checks that the body is a JSON array, writes it
 * to a new file and hands that file to DownloadQueue, before SyncWorker is initialised.
 * verifyTimestamp makes sure a timestamp exists beforehand: it keeps the stored value, else takes
 * the oldest cron row, else uses two months ago. Most methods catch and log their own exceptions
 * instead of throwing.
 */
package app.sync3;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import files.FileUtils;
import files.LoggerHolder;

import app.database.DatabaseAccess;

import app.config.AppConfig;
import app.config.CommonUtils;
import app.config.Constants;
import app.config.HttpHelper;
import app.config.HttpResult;

import app.sync.SyncWorker;

import app.objects.DownloadQueue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;


public class CronManager {

    /**
     * Held for the whole body of runSync, so two sync passes never overlap; the finally block that
     * clears the flag and shows the toast runs after the lock is released.
     */
    private static final Object lock = new Object();

    /**
     * Stores the job's timestamp as the last sync time, passing null so the DatabaseAccess table
     * helpers are used; failures are only logged.
     */
    public static void addCron(SyncJob job) {
        try {
            addOrUpdateSyncTime(job.getTimestamp(), LoggerHolder.getLogger().getSession().getUserId(), null);
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("CronManager Exception in add cron " + e.getMessage());
        }
    }

    /**
     * The "datasync" session flag is set before the disabled check, so an early return still
     * reaches finally, which sets it back to "false".
     */
    public static void runSync(Constants.SyncType type) {
        try {
            synchronized (lock) {
                Thread.currentThread().setName("BACKGROUND_THREAD");
                LoggerHolder.getLogger().getLogger().logInfo("Executing content sync cron job");
                LoggerHolder.getLogger().getSession().setValue("datasync", "true");

                if (Constants.SyncState.disabled) {
                    return;
                }

                String userId = LoggerHolder.getLogger().getSession().getUserId();
                // A missing row or null column reads as "0", giving timestamp 0; a null user reads
                // as "", which makes parseLong throw, so the catch below logs it and nothing is
                // downloaded.
                Long timeStamp = Long.parseLong(getLastCronTimeStamp(userId));

                SyncJob job = new SyncJob(timeStamp);
                job.setSyncType(type);

                downloadCronResult(job);
                // Reached after any download outcome, since downloadCronResult catches its own
                // errors.
                SyncWorker.getInstance().init();

            }

        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("CronManager executeCron " + e.getMessage());
        } finally {
            try {
                LoggerHolder.getLogger().getSession().setValue("datasync", "false");
                JSONObject syncOptions = AppConfig.getInstance().getJsonObject("sync");
                // The toast is shown whenever show_sync_toast is true in the sync options, however
                // the try block above ended.
                if (syncOptions.has("show_sync_toast") && Boolean.parseBoolean(syncOptions.get("show_sync_toast").toString())) {
                    LoggerHolder.getLogger().getDeviceInfo().showToast("Sync completed successfully.");
                }
            } catch (Exception e) {
                LoggerHolder.getLogger().getLogger().logError("CronManager Exception in show_sync_toast " + e.getMessage());
            }
        }
    }

    /**
     * On 200 with a JSON-array body the body is saved to a new file and queued; on 404 the job's
     * timestamp is stored as the last sync time; other codes are only logged.
     */
    private static void downloadCronResult(SyncJob job) {
        try {
            String tag = job.getTag();
            String userId = LoggerHolder.getLogger().getSession().getUserId();
            String fcmRegId = LoggerHolder.getLogger().getSession().getSetting("fcmregid");

            job.getParams().setQueryField("fcmregid", fcmRegId);

            // The URL built here includes the fcmregid field set just above, so that field must be
            // set first.
            String params = job.encodeParams() + "&requestfrom=syncservice";
            HttpResult response = new HttpHelper().get(params);

            // Checked again after the network call, since sync may have been disabled while the
            // request ran; the response is then dropped.
            if (Constants.SyncState.disabled) {
                return;
            }

            if (response.getCode() == HttpResult.OK) {
                boolean jsonVerified = true;

                if (response.getMessage().length() > 0) {
                    try {
                        String message = response.getMessage();
                        // The body must start with "[" and end with "]" and also parse as a
                        // JSONArray; either check failing stops the download.
                        if (!message.startsWith("[") || !message.endsWith("]")) {
                            jsonVerified = false;
                        }

                        new JSONArray(response.getMessage());
                    } catch (Exception ex) {
                        LoggerHolder.getLogger().getLogger().logError("Cron Manager Cron with url " + params + " is failed " + ex.getMessage());
                        jsonVerified = false;
                    }

                } else {
                    LoggerHolder.getLogger().getLogger().logError("Cron Manager Cron with url " + params + " is failed  Content received as empty ");
                    jsonVerified = false;
                }

                if (!jsonVerified) {
                    return;
                }

                // Each download gets a new file named by the current time in milliseconds, e.g.
                // 12345.txt under the configured path.
                String cronFilePath = Constants.ApiUrls2.getPath() + "/" + Calendar.getInstance().getTimeInMillis() + ".txt";

                final String cronFileName = cronFilePath.substring(0, cronFilePath.lastIndexOf("/"));
                // Directory creation, file creation and the write must each succeed in turn; only
                // a fully written file is handed to DownloadQueue with the request URL and the job
                // tag.
                boolean dirCreated = FileUtils.createParentDirs(cronFilePath);

                if (dirCreated) {
                    boolean wasFileCreated = FileUtils.createFile(cronFilePath);
                    if (wasFileCreated) {
                        if (FileUtils.writeStringToFile(cronFilePath, response.getMessage(), false)) {
                            DownloadQueue.enqueue(params, tag, "FORMDOWNLOAD", cronFilePath);
                        } else {
                            LoggerHolder.getLogger().getLogger().logError("CronManager Write file failed ");
                        }
                    } else {
                        LoggerHolder.getLogger().getLogger().logError("CronManager File creation failed ");
                    }
                } else {
                    LoggerHolder.getLogger().getLogger().logError("CronManager DIR creation failed ");
                }
            } else if (response.getCode() == HttpResult.NOT_FOUND) {
                LoggerHolder.getLogger().getLogger().logError("Cron Manager Cron is not found url " + params);
                addOrUpdateSyncTime(String.valueOf(job.getTimestamp()), userId, null);
            } else {
                LoggerHolder.getLogger().getLogger().logError("Cron Manager Cron with url " + params + " is failed ");
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("Cron Manager Cron with url " + job.encodeParams() + " is failed " + e.getMessage());
        }
    }

    /**
     * Builds one SyncJob per cron row from its url (column 1) and cron_id (column 0). A row whose
     * URL or ts can't be parsed throws out of the loop, so the list then holds only the rows read
     * before it. On a failed query the empty list is returned.
     */
    public static List<SyncJob> getAllCronJobs() {
        List<SyncJob> cronJobs = new ArrayList<SyncJob>();

        Cursor c = null;
        try {

            c = DatabaseAccess.query("cron", new String[]{
                    "cron_id",
                    "url",
                    "frequency"
            }, null, null, null, null, null);

            if (c.moveToFirst()) {
                do {
                    String url = c.getString(1);
                    String cronId = c.getString(0);
                    cronJobs.add(new SyncJob(url, cronId));
                } while (c.moveToNext());
            }

        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("CronManager getAllCronJobs " + e.getMessage());
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return cronJobs;
    }

    /**
     * Returns "" for a null user, and "0" when the column is null, there is no row or the query
     * fails.
     */
    public static String getLastCronTimeStamp(String userId) {
        if (userId == null) {
            return "";
        }

        Cursor cursor = null;
        try {
            String sql = "SELECT cron_last_sync_time from metasyncsettings";
            cursor = DatabaseAccess.rawQuery(sql, new String[0]);

            if (cursor != null && cursor.moveToFirst()) {
                String metaTimeStamp = cursor.getString(0);
                return metaTimeStamp != null ? metaTimeStamp : "0";
            }

        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("CronManager getLastCronTimeStamp " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return "0";
    }

    /**
     * Takes the smallest positive ts among the cron rows and stores it; the cron rows are deleted
     * only if that value reads back equal. Returns true whenever such a value was found, even if
     * the read-back differed, and false when there is none or an error occurs.
     */
    private static boolean restoreTimestampFromCrons() {
        try {
            String userId = LoggerHolder.getLogger().getSession().getUserId();

            LoggerHolder.getLogger().getLogger().logInfo("CronManager verifyTimestamp: cron_last_sync_time is empty. Attempting to get least timestamp from crontable ");

            //there is no time stamp in metasync, get the least timestamp from crontable
            List<SyncJob> allCrons = getAllCronJobs();
            long tsToUpdate = 0;
            for (SyncJob cron : allCrons) {
                long timeStamp = Long.parseLong(cron.getTimestamp());
                // Example: rows with ts 0, 1700 and 1500 leave tsToUpdate at 1500, since zero and
                // negative values are skipped.
                if (timeStamp > 0 && (tsToUpdate == 0 || tsToUpdate > timeStamp)) {
                    tsToUpdate = timeStamp;
                }
            }

            if (tsToUpdate > 0) {
                LoggerHolder.getLogger().getLogger().logError("CronManager verifyTimestamp: updating cron_last_sync_time with the least timestamp from crontable. timestamp : " + tsToUpdate);

                addOrUpdateSyncTime(String.valueOf(tsToUpdate), userId, null);

                if (tsToUpdate == Long.parseLong(getLastCronTimeStamp(userId))) {
                    removeAllCronJobs();
                } else {
                    LoggerHolder.getLogger().getLogger().logError("CronManager Error occured while saving cron_last_sync_time. ");
                }

                return true;
            }


        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("CronManager verifyTimestamp " + e.getMessage());
        }

        return false;
    }

    /**
     * True only when a stored value exists and is neither empty nor "0"; a null user reads as ""
     * and so counts as missing.
     */
    private static boolean hasLastSyncTime() {
        try {
            String userId = LoggerHolder.getLogger().getSession().getUserId();
            String metaTimeStamp = getLastCronTimeStamp(userId);

            if (!(CommonUtils.isEmptyString(metaTimeStamp) || metaTimeStamp.trim().equals("0"))) {
                return true;
            }
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("CronManager verifyTimestamp " + ex.getMessage());
        }
        return false;
    }

    public static void removeAllCronJobs() {
        LoggerHolder.getLogger().getLogger().logError("CronManager removing all cron jobs. stack: " + CommonUtils.currentStackTrace());

        // The always-true "1=1" clause deletes every row of the cron table.
        DatabaseAccess.delete("cron", "1=1", new String[]{});
    }

    private static void setDefaultSyncTime() {
        try {

            String userId = LoggerHolder.getLogger().getSession().getUserId();

            LoggerHolder.getLogger().getLogger().logVerbose("CronManager verifyTimestamp: Crontable and cron_last_sync_time both are empty");
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            c.add(Calendar.MONTH, -2);
            // Stored in seconds, not milliseconds: 1234567890123 ms becomes "1234567890".
            String cronTimeStamp = String.valueOf(c.getTimeInMillis() / 1000);
            LoggerHolder.getLogger().getLogger().logVerbose("CronManager verifyTimestamp: Setting cron_last_sync_time as " + cronTimeStamp);

            addOrUpdateSyncTime(cronTimeStamp, userId, null);

        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("CronManager verifyTimestamp " + ex.getMessage());
        }
    }

    /**
     * With database null the DatabaseAccess table helpers are used, otherwise the given database.
     * The empty where clause puts no row filter on the update; if it changes zero rows, a row is
     * inserted instead.
     */
    private static void addOrUpdateSyncTime(String cronTimeStamp, String userId, SQLiteDatabase database) {
        try {

            LoggerHolder.getLogger().getLogger().logInfo("CronManager setting cron_last_sync_time as " + cronTimeStamp);

            ContentValues values = new ContentValues();
            values.put("cron_last_sync_time", cronTimeStamp);

            String whereClause = "";
            long result = (database == null) ? DatabaseAccess.updateTable("metasyncsettings", values, whereClause, new String[]{})
                    : DatabaseAccess.update(database, "metasyncsettings", values, whereClause, new String[]{});

            if (result == 0) {
                if (database == null) {
                    DatabaseAccess.insertQuietly("metasyncsettings", null, values);
                } else {
                    DatabaseAccess.insert(database, "metasyncsettings", null, values);
                }
            }

        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("CronManager updateSyncTime " + e.getMessage());
        }
    }

    /**
     * Each fallback runs only if the step before it found or stored nothing.
     */
    public static void verifyTimestamp() {
        if (hasLastSyncTime()) {
            return;
        }

        if (restoreTimestampFromCrons()) {
            return;
        }

        setDefaultSyncTime();
    }

}
