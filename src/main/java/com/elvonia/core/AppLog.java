/*
 * Records app messages and WebView console messages as rows of a local "log" table, reads them
 * back by type, and purges old rows. logMessage writes type "0" rows and logConsoleMessage writes
 * type "1" rows, each stamped with the current time in milliseconds. When the insert returns -999
 * or throws FileNotFoundException, the same values are appended to a log.txt file instead.
 * logMessage also sets the shared static logger and file path that getLogs and writeLogToFile rely
 * on, so it must run before either of them needs those fields.
 */
package com.elvonia.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.webkit.ConsoleMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;

import app.config.Constants;
import app.config.Logger;
import app.database.DatabaseAccess;
import files.FileUtils;
import files.LoggerHolder;

public class AppLog {

    /**
     * Set only by logMessage; writeLogToFile appends to this path.
     */
    private static String logFilePath;
    private static Logger logger;

    /**
     * A null type deletes every log row; otherwise only rows of that log_type, such as "0" or "1",
     * are removed.
     */
    public static void deleteLogs(String pk1) {
        if (pk1 == null)
            DatabaseAccess.delete("log", null, null);
        else
            DatabaseAccess.delete("log", "log_type = ?", new String[]{pk1});
    }

    /**
     * Returns at most 100 entries of the given type, newest first, each as a "created : <local
     * time>" line followed by the message. It then deletes rows of every type older than ten days
     * before that newest entry. With no matching rows it returns an empty list and purges nothing;
     * an exception returns the list as filled so far.
     */
    public static ArrayList<String> getLogs(String type) {
        Cursor cursor = null;
        ArrayList<String> logList = null;
        try {
            logList = new ArrayList<>();
            // log_created is stored in milliseconds and divided by 1000 to get seconds for
            // strftime; the purge threshold goes back to milliseconds.
            cursor = DatabaseAccess.rawQuery(
                    "select log_created/1000, strftime('%Y-%m-%d %H:%M:%S',log_created/1000,'unixepoch','localtime')"
                            + " , log_message from log "
                            + " where log_type = ? "
                            + " order by log_created DESC "
                            + "limit 100"
                    , new String[]{type});
            if (null != cursor && cursor.moveToFirst()) {
                // Newest row in seconds, because of the DESC order; for example, 1700000000 purges
                // rows below 1699136000000 ms.
                long endTimestamp = cursor.getLong(0);
                do
                    try {
                        // A failure on one row is logged and skipped so the remaining rows still
                        // load.
                        logList.add("created : " + cursor.getString(1) + " \n " + cursor.getString(2));
                    } catch (Exception e) {
                        logger.logInfo("Log activity Log error" + e.getMessage());
                    }
                while (cursor.moveToNext());
                // The cursor is closed before the purge deletes from the same table; the finally
                // block closes it only if it is still open, as after an exception.
                if (!cursor.isClosed())
                    cursor.close();
                // 86400 seconds in a day, ten days back from the newest entry, in milliseconds
                DatabaseAccess.delete("log", "log_created < ?", new String[]{String.valueOf((endTimestamp - (86400 * 10)) * 1000)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                if (!cursor.isClosed())
                    cursor.close();
        }
        return logList;
    }

    public static void logConsoleMessage(ConsoleMessage cm) {
        String message = null;
        if (cm.messageLevel().toString().contains("LOG")) {
            message = " error_source : " + cm.sourceId();
            message += "\n line_no : " + cm.lineNumber();
            message += "\n message_level : " + cm.messageLevel();
            message += "\n message : " + cm.message();
        } else {
            message = " error_source : " + cm.sourceId();
            message += "\n line_no : " + cm.lineNumber();
            message += "\n message_level : " + cm.messageLevel();
            message += "\n message : " + cm.message();
        }
        ContentValues ctv = new ContentValues();
        ctv.put("log_message", message);
        ctv.put("log_type", "1");
        // The timestamp is stored as a string of epoch milliseconds, the unit getLogs divides by
        // 1000.
        ctv.put("log_created", String.valueOf(Calendar.getInstance().getTimeInMillis()));
        try {
            long ret = DatabaseAccess.insertOrThrow("log", null, ctv);
            // A -999 return and a FileNotFoundException both fall back to the text file; any other
            // exception drops the entry.
            if (ret == -999L)
                writeLogToFile(ctv);
        } catch (FileNotFoundException e) {
            writeLogToFile(ctv);
        } catch (Exception e) {
        }
    }

    public static void logMessage(String message) {
        // Refreshes the shared logger and log file path on every call.
        logger = LoggerHolder.getLogger().getLogger();
        logFilePath = Constants.ApiUrls2.getStoragePath() + File.separator + "log.txt";
        ContentValues ctv = new ContentValues();
        ctv.put("log_message", message);
        ctv.put("log_type", "0");
        ctv.put("log_created", String.valueOf(Calendar.getInstance().getTimeInMillis()));
        try {
            long ret = DatabaseAccess.insertOrThrow("log", null, ctv);
            if (ret == -999L)
                writeLogToFile(ctv);
        } catch (FileNotFoundException e) {
            writeLogToFile(ctv);
        } catch (Exception e) {
        }
    }

    /**
     * Appends the values' string form to the log file, but only after its parent directories and
     * the file itself report as created. Every exception is swallowed, so a failed write loses the
     * entry.
     */
    public static void writeLogToFile(ContentValues ctv) {
        try {
            if (FileUtils.createParentDirs(logFilePath))
                if (FileUtils.createFile(logFilePath))
                    FileUtils.writeStringToFile(logFilePath, ctv.toString(), true);
        } catch (Exception e) {

        }
    }

}
