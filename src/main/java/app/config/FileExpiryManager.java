/*
 * Keeps a table of downloaded files, fileexpirytable, in step with the files on disk, and answers
 * whether an object's content is available, in progress or missing. Availability requests enter
 * through isMultipleContentAvailable or getAvailabilityStatus. These choose the candidate file
 * types and call isContentAvailableOnDevice, which mixes table lookups with directory scans under
 * the document root and, when asked, the SD card root; buildStatusJson then shapes the verdict
 * into JSON. Download bookkeeping takes two steps: addEntry writes a row, normally with status
 * "0", and setExpiry later sets status "2" and stamps the expiry. deleteExpiredFiles reads rows
 * whose expiry has passed and removes their rows, folders and objects; every method is static and
 * shares only the database, configuration and logger.
 */
package app.config;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;

import appupdate.ClientCustomizer;
import app.database.DatabaseAccess;
import app.database.DatabaseManager;
import app.objects.ObjectHandler;
import files.FileUtils;
import files.LoggerHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages file expiry entries, downloads and availability checks.
 */
public class FileExpiryManager {
    /**
     * Shared logger, fetched once when the class loads; some methods instead fetch the logger
     * again at each call.
     */
    private static Logger log = LoggerHolder.getLogger().getLogger();
    /**
     * Prefix for log messages so entries from this class can be told apart.
     */
    private static String logTag = FileExpiryManager.class.getSimpleName();

    /**
     * Checks if content is available on the device.
     */
    public static String isContentAvailableOnDevice(String nid, String youtubeId, String format, String fileType, boolean checkSDCard) {
        // Defaults sent back when no case below matches, so the caller gets "Not Available" with
        // an empty version and id.
        String filestatus = "Not Available";
        String version = "";
        String availableYoutubeId = "";
        
        try {
            // Treat a missing, "null" or "undefined" youtubeId as empty
            youtubeId = youtubeId == null || youtubeId.equals("null") || youtubeId.equals("undefined") ? "" : youtubeId;

            // Whether a row exists decides which roots the later scans look in: the document root
            // is scanned only when a row exists.
            boolean isFileAdded = isFileAdded(nid);
            
            // Not in the expiry table and the SD card is not to be checked
            if (!isFileAdded && !checkSDCard) {
                // Nothing would be scanned in this case, so the method returns "Not Available" at
                // once and skips the disk work.
                return buildStatusJson(filestatus, version, availableYoutubeId, nid, fileType, format);
            }

            // Case 1: Entry exists in table and file matches requested ID on disk
            if (isFileDownloaded(nid, youtubeId) && isFileAvailableOnDevice(nid, youtubeId, format, fileType, checkSDCard)) {
                filestatus = "Available";
                version = "new";
                availableYoutubeId = youtubeId;
                // Exact match: the requested version is marked downloaded in the table and its
                // file exists under one of the roots, so it is reported as the new version.
                return buildStatusJson(filestatus, version, availableYoutubeId, nid, fileType, format);
            }

            // Search for old versions on Document Root or SD Card
            String oldFile = findOldFileInSdCard(nid, format, fileType, checkSDCard, isFileAdded);
            
            // For HLS content, the format reported is the one found on disk (240, 480 or 720),
            // which may differ from the one requested.
            if (fileType.equals("m3u8")) {
                format = getDownloadedFileFormat(nid, fileType, checkSDCard, isFileAdded);
            }

            // Extract old file version ID
            long oldFileVersion = 0;
            if (oldFile != null && oldFile.length() > 0) {
                // The numeric version comes after the first underscore when there is one, for
                // example "123_456" gives 456. A bare value such as "123" is parsed whole. A
                // non-numeric value throws, and the catch below turns that into "Not Available".
                oldFileVersion = oldFile.contains("_") ? Long.parseLong(oldFile.split("_")[1]) : Long.parseLong(oldFile);
                // For an html5conversion item, a find that fell back to the nid carries no
                // version. In that case the requested youtubeId supplies the version instead.
                if (oldFile.equals(nid) && fileType.equals("html5conversion") && youtubeId.length() > 0) {
                    oldFileVersion = youtubeId.contains("_") ? Long.parseLong(youtubeId.split("_")[1]) : Long.parseLong(youtubeId);
                }
            }

            // Extract current requested version from YouTube ID
            long currentVersion = 0;
            if (youtubeId.length() > 0) {
                // Same parsing as above, applied to the requested id. An empty id leaves
                // currentVersion at 0, so no version found on disk can count as older than it.
                currentVersion = youtubeId.contains("_") ? Long.parseLong(youtubeId.split("_")[1]) : Long.parseLong(youtubeId);
            }

            // Case 2: File is marked as downloaded in DB
            if (isFileDownloadComplete(nid) && oldFile.length() > 0) {
                filestatus = "Available";
                version = "new";
                availableYoutubeId = String.valueOf(oldFileVersion);

                // The version is reported as "old" only when the request is newer than the file on
                // disk and the disk version is a real suffix, not the nid fallback and not 0.
                // Example: a request of 456 against 400 on disk gives "old" with id 400.
                if (currentVersion > oldFileVersion && !String.valueOf(oldFileVersion).equals(nid) && oldFileVersion > 0) {
                    version = "old";
                    availableYoutubeId = String.valueOf(oldFileVersion);
                }
            } 
            // Case 3: Download is currently in progress
            else if (isFileAdded) {
                // The row exists but no versioned file has been found and the download has not
                // completed, so the requested version is still being fetched.
                if (oldFileVersion == 0 && !isFileDownloadComplete(nid)) {
                    filestatus = "In Progress";
                    version = "new";
                    availableYoutubeId = youtubeId;
                } else if (oldFileVersion > 0) {
                    // An older version is still on disk while a newer one downloads, so the older
                    // version is offered and marked in progress.
                    filestatus = "In Progress";
                    version = "old";
                    availableYoutubeId = String.valueOf(oldFileVersion);
                }
            } 
            // Case 4: File is not in the expiry table but a version exists on disk
            else {
                // With no row, anything found on disk is still reported as available. Example: a
                // request of "123_456" with "123_400" on disk gives "old" and "400", which
                // buildStatusJson turns into "123_400".
                if (currentVersion > oldFileVersion && oldFileVersion > 0) {
                    version = "old";
                    availableYoutubeId = String.valueOf(oldFileVersion);
                    filestatus = "Available";
                } else if (oldFileVersion > 0) {
                    version = "new";
                    availableYoutubeId = String.valueOf(oldFileVersion);
                    filestatus = "Available";
                }
            }

            return buildStatusJson(filestatus, version, availableYoutubeId, nid, fileType, format);
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + " isContentAvailableOnDevice " + e.getMessage());
            // Any failure, such as a version that cannot be parsed or a missing config value, is
            // reported as "Not Available" and not passed on to the caller.
            return buildStatusJson("Not Available", "", "", nid, fileType, format);
        }
    }

    /**
     * Checks if the poster is available in file table.
     */
    public static boolean isPosterAvailableInTable(String nid, String youtubeId, String format) {
        boolean isAvailable = false;
        Cursor cursor = null;
        try {
            // Rows with an empty poster_path are excluded by the query, and the length check below
            // also rejects an empty value. Only objectid takes part in the lookup.
            String sql = "SELECT poster_path FROM fileexpirytable WHERE objectid = ? and poster_path != ''";
            cursor = DatabaseAccess.rawQuery(sql, new String[]{nid});
            if (cursor.moveToFirst() && cursor.getString(0).length() != 0) {
                isAvailable = true;
            }
        } catch (Exception e) {
            log.logError(" isContentPosterAvailableInFilesTable " + e.getMessage());
        } finally {
            // Each cursor is closed in finally, so an early exception does not leak it.
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return isAvailable;
    }

    /**
     * Checks if the file exists in the expiry table.
     */
    public static boolean isFileAdded(String nid) {
        boolean isAdded = false;
        Cursor cursor = null;
        try {
            String sql = "SELECT objectid FROM fileexpirytable WHERE objectid = ?";
            cursor = DatabaseAccess.rawQuery(sql, new String[]{nid});
            // Any matching row counts, whatever its status.
            if (cursor != null && cursor.moveToFirst()) {
                isAdded = true;
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + " isFileAdded " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return isAdded;
    }

    /**
     * Checks if the file is present in one of the potential locations.
     */
    public static boolean isFileAvailableOnDevice(String nid, String youtubeId, String format, String fileType, boolean checkSDCard) {
        ArrayList<String> locations = new ArrayList<>();
        locations.add(AppConfig.getInstance().getConfig("documentroot"));
        if (checkSDCard) locations.add(AppConfig.getInstance().getConfig("sdcarddocumentroot"));

        for (String root : locations) {
            try {
                // An empty nid, or one that is only a slash, would make the path point at the
                // video folder itself, so it is rejected before any root is tried.
                if (nid.length() <= 0 || nid.equalsIgnoreCase("/") || nid.equalsIgnoreCase("\\")) return false;
                
                AppConfig.getInstance();
                String videoDir = "/video";
                // The file name depends on the type; see getResourceName. Example: nid "123", id
                // "123_456", format "480" and type "video" give "123_456_480.mp4".
                String fileName = getResourceName(nid, youtubeId, format, fileType);
                
                String filePath = (nid.startsWith("/") || nid.startsWith("\\")) 
                                ? root + videoDir + nid + "/" + fileName 
                                : root + videoDir + "/" + nid + "/" + fileName;
                
                filePath = FileUtils.toEncodedPath(filePath);
                // The first root holding the file wins, so the document root is checked before the
                // SD card root.
                if (new File(filePath).exists()) return true;
            } catch (Exception e) {
                // A failure on one root is logged and the loop goes on to the next root.
                log.logError(" isFileAvailableOnDevice " + e.getLocalizedMessage());
            }
        }
        return false;
    }

    /**
     * Checks if the download completion status is marked as '2'.
     */
    private static boolean isFileDownloadComplete(String nid) {
        boolean isComplete = false;
        Cursor cursor = null;
        try {
            // Status '2' is the value setExpiry writes when a content download is recorded, so
            // this tests for a finished download of any version.
            String sql = "SELECT objectid FROM fileexpirytable WHERE objectid = ? and status = '2'";
            cursor = DatabaseAccess.rawQuery(sql, new String[]{nid});
            isComplete = cursor.moveToFirst();
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + " isFileDownloadComplete " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return isComplete;
    }

    /**
     * Checks if a specific version (youtubeId) of the file is downloaded.
     */
    public static boolean isFileDownloaded(String nid, String youtubeId) {
        boolean isDownloaded = false;
        Cursor cursor = null;
        try {
            // Requires both the finished status and the exact version id, unlike
            // isFileDownloadComplete, which accepts any version.
            String sql = "SELECT objectid FROM fileexpirytable WHERE objectid = ? and youtubeid = ? and status = '2'";
            cursor = DatabaseAccess.rawQuery(sql, new String[]{nid, youtubeId});
            isDownloaded = cursor.moveToFirst();
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + " isFileDownloaded " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return isDownloaded;
    }

    /**
     * Checks availability for a batch of objects.
     */
    public static String isMultipleContentAvailable(String objectList) {
        JSONArray result = new JSONArray();
        try {
            // The input arrives URL-encoded. It must decode to a JSON array of objects, each with
            // nid, youtubeid, format, usertype and filetype.
            objectList = URLDecoder.decode(objectList, "UTF-8");
            JSONArray objects = new JSONArray(objectList);
            for (int i = 0; i < objects.length(); i++) {
                JSONObject obj = objects.getJSONObject(i);
                if (obj != null) {
                    // The usertype value is passed on as downloadFrom, which decides whether the
                    // SD card root is scanned.
                    String status = getAvailabilityStatus(obj.getString("nid"), obj.getString("youtubeid"), obj.getString("format"), obj.getString("usertype"), obj.getString("filetype"));
                    JSONObject statusJson = new JSONObject(status);
                    // The nid is stamped onto each result so the caller can match results to
                    // requests.
                    statusJson.put("nid", obj.getString("nid"));
                    result.put(statusJson);
                }
            }
        } catch (Exception e) {
            // An exception stops the batch, and the results gathered up to that point are still
            // returned.
            log.logError("isMultipleContentAvailable" + e.getLocalizedMessage());
        }
        return result.toString();
    }

    /**
     * Updates the container ID for a file.
     */
    public static void updateContainerId(String objectID, String containerId) {
        try {
            ContentValues initialValues = new ContentValues();
            // Matched on file_id, not objectid, so the caller must pass the file id.
            initialValues.put("container_id", containerId);
            String whereclause = "file_id = ?";
            int update = DatabaseAccess.updateTable("fileexpirytable", initialValues, whereclause, new String[]{objectID});
            System.out.println(update);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates download timestamps for files in the table.
     */
    public static void updateDownloadTimestamps() {
        Cursor cursor = null;
        try {
            // Rebuilds each row's download_timestamp from its stored expiry time and duration.
            String sql = " select expiry_hours ,expiry_timestamp ,objectid from fileexpirytable";
            cursor = DatabaseAccess.rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                do {
                    String expiryHours = cursor.getString(0);
                    String expiryTimestamp = cursor.getString(1);
                    String objectId = cursor.getString(2);

                    // The download time is computed as the expiry time minus expiry_hours.
                    String downloadTimestamp = CommonUtils.subtractHoursFromDate(expiryTimestamp, expiryHours);
                    ContentValues initialValues = new ContentValues();
                    initialValues.put("download_timestamp", downloadTimestamp);

                    String whereclause = "objectid = ?";
                    // Rows are updated by objectid, so rows that share an objectid all receive the
                    // last computed value for that id.
                    int update = DatabaseAccess.updateTable("fileexpirytable", initialValues, whereclause, new String[]{objectId});
                    System.out.println(update);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
    }

    /**
     * Sets the expiry of a downloaded entry, or its poster path for non-content entries.
     */
    public static void setExpiry(String downloadDetails) {
        Cursor cursor = null;
        ContentValues initialValues = new ContentValues();
        try {
            // The download details are turned into a record with at least type, objectid and
            // localurl. Any missing key throws, and the catch below logs it.
            JSONObject record = FileManager.getDownloadedFileDetails(downloadDetails);

            if (record.getString("type").equalsIgnoreCase("content")) {
                // The previous content on disk is deleted first, using the content_path still
                // stored in the row, before that path is replaced below.
                deleteOldFile(record.getString("objectid"));
            }

            // "0" is kept when no row matches. getExpiredFiles requires expiry_timestamp > 0, so
            // such an entry never expires.
            String expiryTimestamp = "0";
            cursor = DatabaseAccess.query("fileexpirytable", new String[]{"expiry_hours"}, "objectid=?", new String[]{record.getString("objectid")}, null, null, null);
            if (cursor.moveToFirst()) {
                String expiryHours = cursor.getString(0);
                // The expiry is the current time plus the row's expiry_hours.
                expiryTimestamp = CommonUtils.addHoursToDate(CommonUtils.currentDateTime(), expiryHours);
            }

            if (cursor != null && !cursor.isClosed()) cursor.close();

            // Content and subtitle downloads become finished entries with fresh timestamps. Any
            // other type, such as a poster, only records its local path.
            if (record.getString("type").equalsIgnoreCase("content") || record.getString("type").equalsIgnoreCase(AppConfig.getInstance().getConfig("CONTENT_SUBTITLE"))) {
                initialValues.put("download_timestamp", CommonUtils.currentDateTime());
                initialValues.put("expiry_timestamp", expiryTimestamp);
                initialValues.put("status", "2");
                initialValues.put("content_path", record.getString("localurl"));
                String whereclause = "objectid = ?";
                DatabaseAccess.updateTable("fileexpirytable", initialValues, whereclause, new String[]{record.getString("objectid")});
            } else {
                initialValues.put("poster_path", record.getString("localurl"));
                String whereclause = "objectid = ?";
                DatabaseAccess.updateTable("fileexpirytable", initialValues, whereclause, new String[]{record.getString("objectid")});
            }

            if (cursor != null && !cursor.isClosed()) cursor.close();
        } catch (Exception e) {
            log.logError("setExpiry" + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
    }

    /**
     * Sets every expiry timestamp to its download timestamp.
     */
    public static void resetExpiryTimestamps() {
        try {
            // After this, each row's expiry equals its download time. Rows with a real download
            // time therefore count as expired on the next getExpiredFiles call, while rows still
            // at "0" stay excluded.
            DatabaseManager.getInstance().getDatabaseFor("fileexpirytable").execSQL("update  fileexpirytable set expiry_timestamp = download_timestamp");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds or updates a file entry in the expiry table.
     */
    public static void addEntry(String filepath, JSONObject entrtynode) {
        Cursor cursor = null;
        try {
            ContentValues initialValues = new ContentValues();
            // The lookup matches on objectid plus any of groupid, categoryid and courseid that are
            // present. topicid is stored but never used for matching.
            String whereClause = " objectid = ? ";
            ArrayList<String> listValues = new ArrayList<String>();
            listValues.add(entrtynode.getString("objectid"));
            
            if (entrtynode.has("groupid")) {
                whereClause += " and groupid = ? ";
                listValues.add(entrtynode.getString("groupid"));
                initialValues.put("groupid", entrtynode.getString("groupid"));
            }
            if (entrtynode.has("categoryid")) {
                whereClause += " and categoryid = ? ";
                listValues.add(entrtynode.getString("categoryid"));
                initialValues.put("categoryid", entrtynode.getString("categoryid"));
            }
            if (entrtynode.has("courseid")) {
                whereClause += " and courseid = ? ";
                listValues.add(entrtynode.getString("courseid"));
                initialValues.put("courseid", entrtynode.getString("courseid"));
            }
            if (entrtynode.has("topicid")) {
                initialValues.put("topicid", entrtynode.getString("topicid"));
            }
            
            String[] whereclauseArgs = new String[listValues.size()];
            listValues.toArray(whereclauseArgs);
            cursor = DatabaseAccess.query("fileexpirytable", new String[]{"objectid", "youtubeid", "status"}, whereClause, whereclauseArgs, null, null, null);

            initialValues.put("objectid", entrtynode.getString("objectid"));
            initialValues.put("local_url", entrtynode.getString("localurl"));
            initialValues.put("objecttype", entrtynode.getString("objecttype"));

            // Content and subtitle entries get their full set of columns. format defaults to "480"
            // when none is given.
            if (entrtynode.getString("type").equalsIgnoreCase("content") || entrtynode.getString("type").equals(AppConfig.getInstance().getConfig("CONTENT_SUBTITLE"))) {
                initialValues.put("file_id", filepath);
                initialValues.put("download_timestamp", "0");
                initialValues.put("youtubeid", entrtynode.getString("youtubeid"));
                // With remove_file_entry true, the entry is recorded as already finished (status
                // "2") with its content path. Otherwise it starts at status "0" with no path.
                if (entrtynode.has("remove_file_entry") && entrtynode.getBoolean("remove_file_entry")) {
                    initialValues.put("status", "2");
                    initialValues.put("content_path", entrtynode.getString("localurl"));
                } else {
                    initialValues.put("status", "0");
                    initialValues.put("content_path", "");
                }
                initialValues.put("expiry_hours", entrtynode.getString("expiryduration"));
                initialValues.put("poster_path", "");
                initialValues.put("type", entrtynode.getString("type"));
                initialValues.put("format", entrtynode.has("format") ? String.valueOf(entrtynode.get("format")) : "480");
            } else {
                // Other types only store a poster path, and only when remove_file_entry is true.
                if (entrtynode.has("remove_file_entry") && entrtynode.getBoolean("remove_file_entry")) {
                    initialValues.put("poster_path", entrtynode.getString("localurl"));
                }
            }
            
            if (entrtynode.has("containerid")) {
                initialValues.put("container_id", entrtynode.getString("containerid"));
            }

            // When no row matches, an insert is made, but only for content or subtitle types. For
            // any other type no row is created.
            if (!cursor.moveToFirst()) {
                // Non-content types, which include subtitles, get a zero download time and their
                // expiry duration here.
                if (!entrtynode.getString("type").equalsIgnoreCase("content")) {
                    initialValues.put("download_timestamp", "0");
                    initialValues.put("expiry_hours", entrtynode.getString("expiryduration"));
                }
                if (entrtynode.getString("type").equalsIgnoreCase("content") || entrtynode.getString("type").equals(AppConfig.getInstance().getConfig("CONTENT_SUBTITLE"))) {
                    DatabaseAccess.insertQuietly("fileexpirytable", null, initialValues);
                }
            } else {
                String youtubeid = cursor.getString(1);
                int status = cursor.getInt(2);
                // When a finished content row is about to receive a different, real youtubeid, the
                // old id is kept in prev_youtubeid. removeEntryByFileId later reads that field to
                // decide whether to keep the row.
                if (entrtynode.getString("type").equalsIgnoreCase("content") && status == 2 && youtubeid.length() > 0 && !"null".equalsIgnoreCase(youtubeid) && !entrtynode.getString("youtubeid").equalsIgnoreCase(youtubeid)) {
                    initialValues.put("prev_youtubeid", youtubeid);
                }
                // The update matches on objectid alone, so every row with that objectid is
                // changed, whatever its group, category or course.
                whereClause = " objectid =? ";
                DatabaseAccess.updateTable("fileexpirytable", initialValues, whereClause, new String[]{entrtynode.getString("objectid")});
            }
            if (!cursor.isClosed()) cursor.close();
        } catch (Exception e) {
            log.logError("FileExpiryManager add" + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
    }

    /**
     * Clears all download and expiry tables.
     */
    public static void clearTables() {
        // Both tables are emptied outright. Files on disk are left in place.
        DatabaseAccess.delete("filedownload", null, null);
        DatabaseAccess.delete("fileexpirytable", null, null);
    }

    /**
     * Removes an entry by file ID.
     */
    public static void removeEntryByFileId(String fileId) {
        String[] whereclauseArgs = {fileId};
        String objectId = getObjectID(fileId);
        // prev_youtubeid is looked up through the row's objectid, so a file id with no row gives
        // an empty string.
        String previousYoutubeId = getPrevYoutubeId(objectId);

        // With no earlier version recorded, the row is deleted. Otherwise the row stays and only
        // its current youtubeid is cleared, so the earlier version's entry survives.
        if (previousYoutubeId == null || "null".equalsIgnoreCase(previousYoutubeId) || previousYoutubeId.length() <= 0) {
            DatabaseAccess.delete("fileexpirytable", " file_id = ? ", whereclauseArgs);
        } else {
            ContentValues initialValues = new ContentValues();
            initialValues.put("youtubeid", "");
            String whereClause = " file_id = ? ";
            DatabaseAccess.updateTable("fileexpirytable", initialValues, whereClause, whereclauseArgs);
        }
    }

    /**
     * Deletes an entry by object ID.
     */
    public static void deleteEntryByObjectId(String objectID) {
        DatabaseAccess.delete("fileexpirytable", "objectid= ?", new String[]{objectID});
    }

    /**
     * Deletes entries matching the given filters.
     */
    public static void deleteEntriesByType(JSONObject jsoObj) {
        try {
            // " 1=1 " lets each filter be appended with " and ". With no filters at all, every row
            // in the table is deleted.
            String whereclause = " 1=1 ";
            ArrayList<String> listValues = new ArrayList<String>();
            if (jsoObj.has("categoryid")) {
                whereclause += " and categoryid = ? ";
                listValues.add(jsoObj.getString("categoryid"));
            }
            if (jsoObj.has("courseid")) {
                whereclause += " and courseid = ? ";
                listValues.add(jsoObj.getString("courseid"));
            }
            if (jsoObj.has("groupid")) {
                whereclause += " and groupid = ? ";
                listValues.add(jsoObj.getString("groupid"));
            }
            if (jsoObj.has("topicid")) {
                whereclause += " and topicid = ? ";
                listValues.add(jsoObj.getString("topicid"));
            }
            if (jsoObj.has("objecttype")) {
                whereclause += " and objecttype = ? ";
                listValues.add(jsoObj.getString("objecttype"));
            }
            if (jsoObj.has("status")) {
                whereclause += " and status = ? ";
                listValues.add(jsoObj.getString("status"));
            }

            String[] whereclauseArgs = new String[listValues.size()];
            listValues.toArray(whereclauseArgs);
            DatabaseAccess.delete("fileexpirytable", whereclause, whereclauseArgs);
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + " deleteDatabaseEntryByType " + e.getMessage());
        }
    }

    /**
     * Deletes entry if no content path exists.
     */
    public static void deleteEntryWithoutContentPath(String fileId) {
        String[] whereclauseArgs = {fileId};
        String objectId = getObjectID(fileId);
        String previousYoutubeId = getPrevYoutubeId(objectId);

        // Only rows with no content_path are affected. Unlike removeEntryByFileId, an empty
        // prev_youtubeid here falls into the update branch; only null or "null" leads to a delete.
        if (previousYoutubeId == null || "null".equalsIgnoreCase(previousYoutubeId)) {
            DatabaseAccess.delete("fileexpirytable", " file_id = ? AND (content_path IS NULL OR content_path = '')", whereclauseArgs);
        } else {
            ContentValues initialValues = new ContentValues();
            initialValues.put("youtubeid", "");
            DatabaseAccess.updateTable("fileexpirytable", initialValues, " file_id = ?  AND (content_path IS NULL OR content_path = '')", whereclauseArgs);
        }
    }

    /**
     * Deletes all expired files.
     */
    public static boolean deleteExpiredFiles() {
        try {
            JSONArray expiredFiles = getExpiredFiles();
            // Returns false when nothing has expired or when sync was stopped partway. In every
            // other case it returns true, even if an exception cut the loop short.
            if (expiredFiles.length() == 0) return false;
            
            for (int i = 0; i < expiredFiles.length(); i++) {
                // The stop flag is checked before each entry, so a stop leaves the remaining
                // entries for a later run.
                if (Constants.SyncState.stopped) return false;
                JSONObject entryobject = (JSONObject) expiredFiles.get(i);
                String fileid = entryobject.getString("fileid");
                String localUrl = entryobject.getString("localurl");
                String objectId = entryobject.getString("objectid");
                String objectType = entryobject.getString("objecttype");
                
                // The table row is handled before the disk, using the same keep-or-delete rule as
                // removeEntryByFileId.
                removeEntryByFileId(fileid);

                // The whole folder holding the file is deleted. For example, a local URL of
                // "a/b/c.mp4" removes "a/b".
                FileManager.deleteFolder(FileUtils.toEncodedPath(localUrl.substring(0, localUrl.lastIndexOf("/"))));
                ObjectHandler.removeObject(objectType, objectId);
                log.logError(localUrl + " form deleted successfully");
            }
        } catch (Exception e) {
            log.logError("DeleteExpiry Exception " + e.getLocalizedMessage());
        }
        return true;
    }

    /**
     * Deletes a file or folder unless it is one of the root folders.
     */
    public static void deleteFile(String filepath) {
        try {
            // Exact string comparisons stop the data, application and resource root folders
            // themselves from being deleted. Anything below them can still be deleted.
            if (!filepath.toString().contentEquals(Constants.ApiUrls2.getDataFolder().toString()) && 
                !filepath.contentEquals(Constants.ApiUrls2.getApplicationFolder().toString()) && 
                !filepath.contentEquals(Constants.ApiUrls2.getResourceFolder().toString())) {
                FileManager.deleteFolder(filepath);
            } else {
                LoggerHolder.getLogger().getLogger().logError("Delete operation on " + filepath + " is not allowed");
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("FileExpiryManager deleteFile " + e.getLocalizedMessage());
        }
    }

    /**
     * Deletes the old version of the file.
     */
    public static void deleteOldFile(String nid) {
        try {
            JSONObject fileDetail = getExpiryFileDetail(nid);
            // getExpiryFileDetail returns an empty object when no row exists. contentpath is then
            // missing, which throws, and the catch only logs it.
            String filePath = CommonUtils.getInternalPath(fileDetail.getString("contentpath"));
            CommonUtils.deleteRecursively(filePath);
        } catch (Exception e) {
            log.logError(" DeleteOldFile " + e.getLocalizedMessage());
        }
    }

    /**
     * Deletes the subtitle files and entries of a video.
     */
    public static boolean deleteVideoFiles(String objectID) {
        // Returns true only when the object is an mp4 or m3u8 video with at least one subtitle and
        // every subtitle was handled. The first failure returns false.
        if (objectID == null || objectID.length() == 0) return false;
        try {
            String object = ObjectHandler.getObjectProperty(AppConfig.getInstance().getConfig("OBJECT_VIDEO"), objectID, AppConfig.getInstance().getConfig("OBJECT_VIDEO"));
            if (object == null || object.length() == 0) return false;
            
            JSONObject videoObject = new JSONObject(object);
            if (!videoObject.isNull("filetype") && 
                (videoObject.getString("filetype").equals("mp4") || 
                 videoObject.getString("filetype").equals("m3u8"))) {

                String videoSubtitles = ObjectHandler.getRelatedObjectsByIds(AppConfig.getInstance().getConfig("OBJECT_VIDEO"), objectID, AppConfig.getInstance().getConfig("CONTENT_SUBTITLE"));
                JSONObject subtitleObjects = new JSONObject(videoSubtitles);
                JSONArray subtitleNIDs = subtitleObjects.getJSONArray(AppConfig.getInstance().getConfig("CONTENT_SUBTITLE"));

                if (subtitleNIDs != null && subtitleNIDs.length() != 0) {
                    for (int i = 0; i < subtitleNIDs.length(); i++) {
                        try {
                            String subtitleNID = subtitleNIDs.getJSONObject(i).getString("nid");
                            // Each subtitle's folder is found under the document root's video
                            // folder, named by the subtitle nid.
                            String subtitlesAvailabilityPath = (subtitleNID.startsWith("/") || subtitleNID.startsWith("\\"))
                                    ? "video/" + subtitleNID
                                    : "/video/" + subtitleNID;

                            subtitlesAvailabilityPath = FileUtils.toEncodedPath(subtitlesAvailabilityPath);
                            
                            String encodedPath = AppConfig.getInstance().getConfig("documentroot") + subtitlesAvailabilityPath;
                            if (new File(encodedPath).exists()) {
                                deleteFile(encodedPath);
                            }
                            // The row is deleted even when no folder was found on disk.
                            deleteEntryByObjectId(subtitleNID);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Retrieves information about downloaded files from the DB.
     */
    public static JSONArray getDownloadedFiles() {
        JSONArray list = new JSONArray();
        Cursor cursor = null;
        try {
            String[] whereclauseArgs = {"2"};
            // The column names are passed as one comma-joined string, and the values are read back
            // by position, in the order they are listed.
            cursor = DatabaseAccess.query("fileexpirytable", new String[]{"file_id ,local_url ,download_timestamp ,expiry_hours ,objectid ,objecttype ,youtubeid ,status ,poster_path ,content_path ,type ,format ,prev_youtubeid "}, 
                    "status = ?", whereclauseArgs, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    JSONObject fileDetail = new JSONObject();
                    fileDetail.put("fileid", cursor.getString(0));
                    fileDetail.put("localurl", cursor.getString(1));
                    fileDetail.put("download_timestamp", cursor.getString(2));
                    fileDetail.put("expiry_hours", cursor.getString(3));
                    fileDetail.put("objectid", cursor.getString(4));
                    fileDetail.put("objecttype", cursor.getString(5));
                    fileDetail.put("youtubeid", cursor.getString(6));
                    fileDetail.put("status", cursor.getString(7));
                    fileDetail.put("poster_path", cursor.getString(8));
                    fileDetail.put("content_path", cursor.getString(9));
                    fileDetail.put("type", cursor.getString(10));
                    fileDetail.put("format", cursor.getString(11));
                    fileDetail.put("prev_youtubeid", cursor.getString(12));
                    list.put(fileDetail);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            log.logError("getDownloadedFileId  getDownloadedFileIdError" + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return list;
    }

    /**
     * Retrieves information about all expired files.
     */
    public static JSONArray getExpiredFiles() {
        JSONArray array = new JSONArray();
        Cursor cursor = null;
        try {
            // Expired means the expiry time is at or before now. Rows with expiry "0" are excluded
            // because the query requires a value greater than 0.
            String[] whereclauseArgs = {CommonUtils.currentDateTime()};
            cursor = DatabaseAccess.query("fileexpirytable", new String[]{"file_id", "local_url", "download_timestamp", "expiry_hours", "objectid", "objecttype"}, 
                    "expiry_timestamp <= ? and expiry_timestamp > 0 ", whereclauseArgs, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    JSONObject expiredFile = new JSONObject();
                    expiredFile.put("fileid", cursor.getString(0));
                    expiredFile.put("localurl", cursor.getString(1));
                    // Only the file id, local URL, object id and object type are copied out, which
                    // is all deleteExpiredFiles needs.
                    expiredFile.put("objectid", cursor.getString(4));
                    expiredFile.put("objecttype", cursor.getString(5));
                    array.put(expiredFile);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            log.logError(" getAllExpiredFiles Exception " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return array;
    }

    /**
     * Finds the format of the downloaded file.
     */
    public static String getDownloadedFileFormat(String NID, String filetype, boolean checkSDCard, boolean fileDocumentRoot) {
        String format = "";
        ArrayList<String> locations = new ArrayList<>();
        // The roots follow the same flags as findOldFileInSdCard. The db_upgrade setting adds the
        // document root again, so it may be scanned twice.
        if (fileDocumentRoot) locations.add(AppConfig.getInstance().getConfig("documentroot"));
        if (checkSDCard) locations.add(AppConfig.getInstance().getConfig("sdcarddocumentroot"));
        if (LoggerHolder.getLogger().getSession().getSetting("db_upgrade").equalsIgnoreCase("true")) {
            locations.add(AppConfig.getInstance().getConfig("documentroot"));
        }

        for (String root : locations) {
            try {
                // The nid guard sits inside the loop, so a bad nid returns "" before any directory
                // is read.
                if (NID.length() <= 0 || NID.equalsIgnoreCase("/") || NID.equalsIgnoreCase("\\")) return "";
                
                String videoDir = root + "/video/" + NID + "/";
                videoDir = FileUtils.toEncodedPath(videoDir);
                
                File filePath = new File(videoDir);
                File[] fileNameList = filePath.listFiles();
                if (fileNameList != null && fileNameList.length > 0) {
                    for (File path : fileNameList) {
                        String filename = path.getAbsolutePath();
                        filename = CommonUtils.normalizePath(filename);
                        filename = FileUtils.encodeDocumentPath(filename);

                        String mExt = getFileExtension(filetype);
                        // The first file with the right extension decides the result. For example,
                        // "x_480.m3u8" gives "480", while a matching file with no known suffix
                        // gives "".
                        if (filename.length() > 0 && filename.endsWith(mExt)) {
                            if (filename.endsWith("_240.m3u8")) format = "240";
                            else if (filename.endsWith("_480.m3u8")) format = "480";
                            else if (filename.endsWith("_720.m3u8")) format = "720";
                            return format;
                        }
                    }
                }
            } catch (Exception e) {
                log.logError("getDownloadedFileFormat " + e.getLocalizedMessage());
            }
        }
        return format;
    }

    /**
     * Retrieves details of an expiry file by object ID.
     */
    public static JSONObject getExpiryFileDetail(String objectId) {
        Cursor cursor = null;
        JSONObject jsonObject = new JSONObject();
        try {
            String[] whereclauseArgs = {objectId};
            cursor = DatabaseAccess.query("fileexpirytable", 
                    new String[]{"file_id", "local_url", "download_timestamp", "expiry_hours", "objectid", "objecttype", "youtubeid", "prev_youtubeid", "content_path", "poster_path", "type", "format", "container_id"}, 
                    "objectid = ? ", whereclauseArgs, null, null, null);
            // Only the first matching row is used. With no row the object stays empty, so callers
            // must not rely on any key being present.
            if (cursor.moveToFirst()) {
                jsonObject.put("fileid", cursor.getString(0));
                jsonObject.put("localurl", cursor.getString(1));
                jsonObject.put("objectid", cursor.getString(4));
                jsonObject.put("objecttype", cursor.getString(5));
                jsonObject.put("youtubeid", cursor.getString(6));
                jsonObject.put("prevyoutubeid", cursor.getString(7));
                jsonObject.put("contentpath", cursor.getString(8));
                jsonObject.put("posterpath", cursor.getString(9));
                jsonObject.put("type", cursor.getString(10));
                jsonObject.put("format", cursor.getString(11));
                // A null container id is turned into "", so callers can test for blank without a
                // null check.
                jsonObject.put("containerid", (cursor.getString(12) == null) ? "" : cursor.getString(12));
            }
        } catch (Exception e) {
            log.logError("getExpiryFileDetail Exception " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return jsonObject;
    }

    /**
     * Returns the file extension based on file type.
     */
    public static String getFileExtension(String fileType) {
        String quizObjectType = null;
        // The quiz type name comes from the client constants. It falls back to "quiz" when the
        // constants or their OBJECT_QUIZ key are missing.
        final JSONObject objectTypeMap = AppConfig.getInstance().getJsonObject("client-constants");
        if (objectTypeMap != null) {
            try { quizObjectType = objectTypeMap.getString("OBJECT_QUIZ"); }
            catch (Exception e) { log.logError("\n getFileExtension OBJECT_QUIZ not added " + e.getMessage()); quizObjectType = "quiz"; }
        } else {
            quizObjectType = "quiz";
        }
        // Unknown types are logged and fall back to ".mp4". Subtitles are matched with
        // case-sensitive equals, while most other types ignore case.
        String mExt = ".mp4";
        if (fileType.equalsIgnoreCase("video")) { mExt = ".mp4"; }
        else if (fileType.equalsIgnoreCase("m3u8")) { mExt = ".m3u8"; }
        else if (fileType.equalsIgnoreCase("ebook")) { mExt = "-1.page"; }
        else if (fileType.equalsIgnoreCase("html5") || fileType.equalsIgnoreCase("html5conversion")) { mExt = ".html"; }
        else if (fileType.equalsIgnoreCase(quizObjectType) || fileType.equalsIgnoreCase("quiz")) { mExt = ".quiz"; }
        else if (fileType.equals(AppConfig.getInstance().getConfig("CONTENT_SUBTITLE"))) { mExt = ".srt"; }
        else if (fileType.equals("pdf")) { mExt = ".pdf"; }
        else {
            log.logError(" File type is not matching " + fileType + " Default video name we are assuming as filename");
        }
        return mExt;
    }

    /**
     * Extracts the filename from a NID.
     */
    public static String getFileNameFromNid(String nid) {
        try {
            // The object's url is assumed to contain "html5conversion/", and the part after that
            // prefix (16 characters) is returned.
            JSONObject jsonObject = new JSONObject(ObjectHandler.getObjectByID(nid));
            String objectURL = jsonObject.getString("url");
            return objectURL.substring(objectURL.indexOf("html5conversion/") + 16);
        } catch (JSONException e) {
        } catch (Exception e) {
            log.logError(logTag + "getFileNameFromNid " + e.getMessage());
        }
        // A JSON parse failure is swallowed without logging, and the nid itself is returned as the
        // name.
        return nid;
    }

    /**
     * Builds a JSON string representing the file status.
     */
    public static String buildStatusJson(String status, String version, String youtubeid, String nid, String type, String format) {
        JSONObject jsonObjct = new JSONObject();
        try {
            jsonObjct.put("filestatus", status);
            jsonObjct.put("version", version);

            // Normalize youtubeid
            if (youtubeid == null || youtubeid.equals("0") || youtubeid.length() <= 0 || youtubeid.equals(nid)) {
                youtubeid = "";
            }

            // A bare version is prefixed with the nid. For example, nid "123" and id "456" give
            // "123_456".
            if (youtubeid.length() > 0 && !youtubeid.contains("_")) {
                youtubeid = nid + "_" + youtubeid;
            }

            JSONObject objectTypeMap = AppConfig.getInstance().getJsonObject("client-constants");
            String quizObjectType = objectTypeMap.has("OBJECT_QUIZ") ? objectTypeMap.getString("OBJECT_QUIZ") : "quiz";

            // Quiz results keep only the version part. For example, "123_456" becomes "456".
            if ((type.equals(quizObjectType) || type.equalsIgnoreCase("quiz")) && youtubeid.contains("_")) {
                youtubeid = youtubeid.split("_")[1];
            }

            jsonObjct.put("youtubeid", youtubeid);
            // The type is reported through getMimeType, so "video" goes out as "mp4" and unknown
            // types as "text/html".
            jsonObjct.put("type", getMimeType(type));
            jsonObjct.put("format", format);
            return jsonObjct.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Maps a file type to the type reported in the status JSON.
     */
    public static String getMimeType(String type) {
        switch (type) {
            case "m3u8": return "m3u8";
            case "video": return "mp4";
            case "mp4": return "mp4";
            case "pdf": return "text/pdf";
            default: return "text/html";
        }
    }

    /**
     * Retrieves object ID by file ID.
     */
    public static String getObjectID(String fileID) {
        String objectId = "";
        Cursor cursor = null;
        try {
            String sql = "SELECT objectid FROM fileexpirytable WHERE file_id = ?";
            cursor = DatabaseAccess.rawQuery(sql, new String[]{fileID});
            // Only the first row's objectid is returned. With no row the result is "".
            if (cursor.moveToFirst()) objectId = cursor.getString(0);
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + " getObjectID " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return objectId;
    }

    /**
     * Retrieves previous YouTube ID by object ID.
     */
    public static String getPrevYoutubeId(String objectID) {
        String prevYoutubeId = "";
        Cursor cursor = null;
        try {
            String sql = "SELECT prev_youtubeid FROM fileexpirytable WHERE objectid = ?";
            cursor = DatabaseAccess.rawQuery(sql, new String[]{objectID});
            // The result is "" when no row exists. It can be null when the column itself is null,
            // which is why callers test for null too.
            if (cursor.moveToFirst()) prevYoutubeId = cursor.getString(0);
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + " getPrevYoutubeID " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return prevYoutubeId;
    }

    /**
     * Returns the resource filename based on type and ID.
     */
    public static String getResourceName(String nid, String youtubeId, String format, String type) {
        try {
            String quizObjectType = null;
            final JSONObject objectTypeMap = AppConfig.getInstance().getJsonObject("client-constants");
            if (objectTypeMap != null) {
                try { quizObjectType = objectTypeMap.getString("OBJECT_QUIZ"); }
                catch (Exception e) { log.logError("\n getFileExtension OBJECT_QUIZ not added " + e.getMessage()); quizObjectType = "quiz"; }
            } else {
                quizObjectType = "quiz";
            }

            if (type.equalsIgnoreCase("video")) {
                // Video and HLS names follow <id>_<format>.<ext>, for example "123_456_480.mp4".
                return youtubeId + "_" + format + ".mp4";
            } else if (type.equalsIgnoreCase("m3u8")) {
                return youtubeId + "_" + format + ".m3u8";
            } else if (type.equalsIgnoreCase("ebook")) {
                String[] sarrayTemp = youtubeId.split("_");
                // An ebook id must contain "_". For example, "123_789" gives "page_789-1.page".
                // Without the underscore the index throws, and the method returns "".
                return "page_" + sarrayTemp[1] + "-1.page";
            } else if (type.equalsIgnoreCase("html5")) {
                return youtubeId + ".html";
            } else if (type.equalsIgnoreCase("html5conversion")) {
                return getFileNameFromNid(nid);
            } else if (type.equalsIgnoreCase(quizObjectType)) {
                // Quiz names add the version after the nid when there is one, for example
                // "q1_5.quiz", and otherwise give just "q1.quiz".
                if (youtubeId.length() <= 0) return nid + ".quiz";
                else return nid + "_" + youtubeId + ".quiz";
            } else if (type.equalsIgnoreCase("quiz")) {
                if (youtubeId.length() <= 0) return nid + ".quiz";
                else return nid + "_" + youtubeId + ".quiz";
            } else if (type.equalsIgnoreCase("pdf")) {
                return youtubeId + ".pdf";
            } else if (type.equals(AppConfig.getInstance().getConfig("CONTENT_SUBTITLE"))) {
                // A subtitle id that already contains "_" is used as it stands. Otherwise it is
                // prefixed with the nid, for example "123_456.srt".
                if (youtubeId.contains("_")) return youtubeId + ".srt";
                else return nid + "_" + youtubeId + ".srt";
            } else {
                log.logError(" File type is not matching " + type + " Default video name we are assuming as filename");
                return youtubeId + "_" + format + ".mp4";
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("getResourceName " + nid + " " + e.getMessage());
        }
        return "";
    }

    /**
     * Retrieves a list of NIDs related to a video.
     */
    public static ArrayList<String> getNidList(String objectID) {
        ArrayList<String> fileNameList = new ArrayList<String>();
        // Returns an empty list for a missing id and for any lookup or parse failure. Entries that
        // fail one by one are skipped.
        if (objectID == null || objectID.length() == 0) return fileNameList;

        try {
            String object = ObjectHandler.getObjectProperty(AppConfig.getInstance().getConfig("OBJECT_VIDEO"), objectID, AppConfig.getInstance().getConfig("OBJECT_VIDEO"));
            JSONObject videoObject = new JSONObject(object);
            if (!videoObject.isNull("filetype") && 
                (videoObject.getString("filetype").equals("mp4") || 
                 videoObject.getString("filetype").equals("m3u8"))) {

                String videoSubtitles = ObjectHandler.getRelatedObjectsByIds(AppConfig.getInstance().getConfig("OBJECT_VIDEO"), objectID, AppConfig.getInstance().getConfig("CONTENT_SUBTITLE"));
                JSONObject subtitleObjects = new JSONObject(videoSubtitles);
                JSONArray subtitleNIDs = subtitleObjects.getJSONArray(AppConfig.getInstance().getConfig("CONTENT_SUBTITLE"));

                if (subtitleNIDs != null && subtitleNIDs.length() != 0) {
                    for (int i = 0; i < subtitleNIDs.length(); i++) {
                        try {
                            String subtitleNID = subtitleNIDs.getJSONObject(i).getString("nid");
                            fileNameList.add(subtitleNID);
                        } catch (Exception e) { e.printStackTrace(); }
                    }
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
        return fileNameList;
    }

    /**
     * Resolves the existing file by comparing names.
     */
    public static String resolveExistingFile(String nid, String filename, String fileType, String format, String docRoot) {
        String[] fileNameTimeStamp;
        String appendedTime = "";
        // html5conversion versions come from the changed-id map, not from the file name. When the
        // map has no entry, the nid is returned.
        if (fileType.equals("html5conversion")) {
            appendedTime = getChangedYoutubeId(nid);
            if (appendedTime == null) appendedTime = "";
        } else if (fileType.equals("ebook")) {
            String[] newFileName;
            newFileName = filename.split("_");
            if (newFileName.length < 2) {
                filename = docRoot;
            } else {
                // Ebook pages are named page_<version>-1.page. For example, ".../page_789-1.page"
                // gives "789".
                appendedTime = newFileName[1].split("-")[0];
                getResourceName(nid, nid + "_" + appendedTime, format, fileType);
            }
        } else {
            // A name without "_" gets an empty second part, so the array always has two elements.
            fileNameTimeStamp = new String[2];
            if (filename.contains("_")) fileNameTimeStamp = filename.split("_");
            else { fileNameTimeStamp[0] = filename; fileNameTimeStamp[1] = ""; }
            if (fileNameTimeStamp.length < 2) {
                filename = docRoot;
            } else {
                // The version is the text between the first underscore and the following dot. For
                // example, ".../123_456.quiz" gives "456". The split runs on the whole path, so an
                // underscore earlier in the path would change which part is taken.
                appendedTime = fileNameTimeStamp[1];
                if (appendedTime.contains(".")) appendedTime = appendedTime.substring(0, appendedTime.indexOf("."));
                getResourceName(nid, appendedTime, format, fileType);
            }
        }
        if (filename != null) {
            filename = FileUtils.toEncodedPath(filename);
            // The nid is returned when the file exists but has no version part; the callers above
            // treat that value as the unversioned fallback.
            if (new File(filename).exists()) return (appendedTime != null && !appendedTime.equals("")) ? appendedTime : nid;
        }
        return null;
    }

    /**
     * Searches for older versions of the file on SD card or Document Root.
     */
    public static String findOldFileInSdCard(String nid, String format, String fileType, boolean checkSDCard, boolean fileDocumentRoot) {
        ArrayList<String> locations = new ArrayList<>();
        if (fileDocumentRoot) locations.add(AppConfig.getInstance().getConfig("documentroot"));
        if (checkSDCard) {
            // Under db_upgrade, the SD card request scans the document root in place of the SD
            // card root.
            if (LoggerHolder.getLogger().getSession().getSetting("db_upgrade").equalsIgnoreCase("true")) {
                locations.add(AppConfig.getInstance().getConfig("documentroot"));
            } else {
                locations.add(AppConfig.getInstance().getConfig("sdcarddocumentroot"));
            }
        }

        for (String root : locations) {
            try {
                if (nid.length() <= 0 || nid.equalsIgnoreCase("/") || nid.equalsIgnoreCase("\\")) return "";
                
                AppConfig.getInstance();
                String contentPath = "/video";
                contentPath = (nid.startsWith("/") || nid.startsWith("\\")) ? root + contentPath + nid + "/" : root + contentPath + "/" + nid + "/";
                contentPath = FileUtils.toEncodedPath(contentPath);
                
                File filePath = new File(contentPath);
                File[] fileNameList = filePath.listFiles();
                if (fileNameList != null && fileNameList.length > 0) {
                    for (File path : fileNameList) {
                        String filename = path.getAbsolutePath();
                        filename = CommonUtils.normalizePath(filename);
                        filename = FileUtils.encodeDocumentPath(filename);
                        
                        String temp = getFileExtension(fileType);
                        // For html5conversion, the object's URL path, starting from its first
                        // slash, is appended to each entry before the extension test. The test
                        // therefore runs against the converted page's own file name.
                        if (fileType.equals("html5conversion")) {
                            String objectURL = getFileNameFromNid(nid);
                            if (objectURL != null && objectURL.length() > 0) {
                                if (objectURL.contains("/")) objectURL = objectURL.substring(objectURL.indexOf("/"), objectURL.length());
                                filename += objectURL;
                            }
                        }
                        if (filename.length() > 0 && filename.endsWith(temp)) {
                            String result = resolveExistingFile(nid, filename, fileType, format, contentPath);
                            // The first file that resolves to a non-empty result is used. Further
                            // files and roots are not checked.
                            if (result != null && result.length() > 0) return result;
                        }
                    }
                }
            } catch (Exception e) {
                log.logError("nid " + nid + " format " + format + " filetype " + fileType);
                log.logError("isOldFileAvailableInSDCard " + e.getLocalizedMessage());
            }
        }
        return "";
    }

    /**
     * Gets the latest YouTube ID for an HTML5 conversion resource.
     */
    public static String getChangedYoutubeId(String nid) {
        String changed_youtube_ids = null;
        try {
            // An object stored under this fixed id holds a JSON map from nid to that item's
            // current version id.
            changed_youtube_ids = ObjectHandler.getObjectByID("html5_changed_youtubeids");
            if (changed_youtube_ids != null && changed_youtube_ids.length() > 0) {
                JSONObject jsonObject = new JSONObject(changed_youtube_ids);
                String youtubeidstr = null;
                if (jsonObject.has(nid)) youtubeidstr = String.valueOf(jsonObject.get(nid));
                if (youtubeidstr != null && youtubeidstr.length() > 0) {
                    changed_youtube_ids = youtubeidstr;
                    return changed_youtube_ids;
                }
            }
        } catch (JSONException e) {
            LoggerHolder.getLogger().getLogger().logError("Error getYoutubeIdOfHTMLResource " + e.getMessage());
        }
        // null means the map, or the entry for this nid, is absent or empty. Only JSON errors are
        // caught here.
        return null;
    }

    /**
     * Gets the availability status for a resource.
     */
    public static String getAvailabilityStatus(String nid, String youtubeId, String format, String downloadFrom, String fileType) {
        String resultarr = "{}";
        try {
            String regexternaldrive = AppConfig.getInstance().getConfig("regexternaldrive");
            JSONObject expiryObject = FileExpiryManager.getExpiryFileDetail(nid);
            // A format stored in the table overrides the requested one.
            if (expiryObject != null && expiryObject.has("format") && !CommonUtils.isBlankOrNullString(expiryObject.getString("format"))) {
                format = expiryObject.getString("format");
            }
            
            try {
                // An existing row with a blank container id has it filled, using the row's
                // objectid as the value and file_id to find the row. Any failure here is ignored.
                if (expiryObject.has("containerid") && (expiryObject.isNull("containerid") || CommonUtils.isBlankOrNullString(expiryObject.getString("containerid")))) {
                    updateContainerId(expiryObject.getString("fileid"), expiryObject.getString("objectid"));
                }
            } catch (Exception e1) {}

            // The SD card root is scanned for offline or lab requests, or when the
            // regexternaldrive setting parses as true.
            boolean checkSDCard = downloadFrom.equalsIgnoreCase("offline") || 
                                  downloadFrom.equalsIgnoreCase("lab") || 
                                  Boolean.parseBoolean(regexternaldrive);

            String[] fileTypes = {fileType};
            if (fileType.equals("ebook")) {
                // For ebooks, the configured client name decides whether the ebook or the pdf form
                // is tried first.
                fileTypes = AppConfig.getInstance().getConfig("client_name").equalsIgnoreCase("ExampleClient") ? 
                            new String[]{fileType, "pdf"} : new String[]{"pdf", fileType};
            }
            if (fileType.equals("video")) {
                // A video request checks the HLS form first and then the mp4 form.
                fileTypes = new String[]{"m3u8", "video"};
            }
            
            String tempYoutubeId = "";
            boolean isYoutubeId = false;
            if ((fileType.equalsIgnoreCase(Constants.ObjectTypes.EBOOK) || fileType.equalsIgnoreCase("quiz") || fileType.equalsIgnoreCase(Constants.ObjectTypes.HTML)) && youtubeId.length() > 0) {
                // When a versioned ebook, quiz or HTML item is requested, the same type is tried
                // twice: first with the requested version, then, after the flag below clears the
                // id, with no version.
                fileTypes = new String[]{fileType, fileType};
                tempYoutubeId = youtubeId;
                isYoutubeId = true;
            } else {
                tempYoutubeId = youtubeId;
            }

            JSONObject jsonObjct = new JSONObject();
            for (String type : fileTypes) {
                try {
                    resultarr = FileExpiryManager.isContentAvailableOnDevice(nid, tempYoutubeId, format, type, checkSDCard);
                    jsonObjct = new JSONObject(resultarr);
                    // The loop stops early only when the first candidate type is available.
                    // Otherwise the result for the last type tried is returned, whatever its
                    // status.
                    if (type.equals(fileTypes[0]) && jsonObjct.getString("filestatus").equals("Available")) {
                        if (fileType.equals("m3u8")) {
                            String availableFormat = jsonObjct.getString("format");
                            // When HLS content is found in another format than requested, the
                            // stored format is updated. For example, a request for 480 with 720 on
                            // disk records "720". A format that is not a number throws, and the
                            // inner catch swallows it.
                            if (Integer.parseInt(jsonObjct.getString("format")) != Integer.parseInt(format)) {
                                ClientCustomizer.updateDownloadedFileFormat(nid, availableFormat);
                            }
                        }
                        break;
                    }
                    if (isYoutubeId) {
                        isYoutubeId = false;
                        tempYoutubeId = "";
                    }
                } catch (Exception e) { e.printStackTrace(); }
            }
            if (!jsonObjct.getString("filestatus").equals("Not Available")) {
                return jsonObjct.toString();
            }
            return jsonObjct.toString();
        } catch (Exception e) {
            log.logError(" isContentAvailable" + e.getMessage());
        }
        // "{}" is returned only when an exception happens outside the per-type loop, such as a
        // missing config value or a null argument.
        return "{}";
    }
}
