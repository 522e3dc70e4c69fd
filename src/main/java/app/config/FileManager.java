/*
 * Keeps track of file downloads and uploads in the "filedownload" and "fileupload" tables and does
 * the file work behind them. startAsyncDownload picks a storage path, inserts a pending row unless
 * the server/local pair is already there, and records expiry through addFileExpiry. For video
 * payloads it also queues subtitle downloads: insertContentObjects builds each one with
 * buildContentObject and passes it back into startAsyncDownload. downloadFile does the transfer
 * and moves the row's status from "1" to "2", or removes the row on 404/403. getFilesToDownload
 * and getFilesToUpload return the rows still pending. The rest reads progress from ".part"/".len"
 * files, deletes video folders under a document root while refusing ".." paths, and zips and
 * uploads a copy of the databases.
 */
package app.config;

import android.content.ContentValues;
import android.database.Cursor;

import app.database.DatabaseAccess;
import app.net.http.HttpMethod;
import app.objects.MessageStore;
import app.objects.ObjectHandler;
import files.FileUtils;
import files.LoggerHolder;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileManager {
    /**
     * Prefix for log messages; the logger below is shared by all the static methods.
     */
    private static String logTag = "FileManager";
    private static Logger logger = LoggerHolder.getLogger().getLogger();

    /**
     * Inserts a pending upload row (status "0") only when no row matches all three values, so
     * calling it again with the same values does nothing. Errors are logged, not thrown.
     */
    public static void setAsUploadFile(String serverPath, String localPath, String uploadId) {
        Cursor cursor = null;
        try {
            cursor = DatabaseAccess.query("fileupload", null, "server_url = ? and local_url = ? and upload_id = ?", new String[]{serverPath, localPath, uploadId}, null, null, null);

            // An empty result means no such upload row exists yet.
            if (!cursor.moveToFirst()) {
                // Closed before the insert; the finally block checks isClosed, so the cursor is
                // not closed twice.
                cursor.close();

                ContentValues contentValues = new ContentValues();
                contentValues.put("server_url", serverPath);
                contentValues.put("local_url", localPath);
                contentValues.put("status", "0");
                contentValues.put("upload_id", uploadId);

                DatabaseAccess.insertQuietly("fileupload", null, contentValues);
            }

        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + "  setAsUploadFile " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Queues a download keyed on the server/local pair only. The update_oncomplete column is
     * written empty; the updateOnComplete text goes to MessageStore instead, keyed by the new row
     * id.
     */
    public static void setAsyncDownloadFile(String serverPath, String localPath, String updateOnComplete) {

        Cursor cursor = null;
        try {

            cursor = DatabaseAccess.query("filedownload", new String[]{"server_url", "local_url"}, "server_url = ? and local_url = ? ", new String[]{serverPath, localPath}, null, null, null);
            if (!cursor.moveToFirst()) {
                cursor.close();

                ContentValues contentValues = new ContentValues();
                contentValues.put("server_url", serverPath);
                contentValues.put("local_url", localPath);
                contentValues.put("status", "0");
                // Stored as the string "false", which is the exact value getFilesToDownload
                // filters on.
                contentValues.put("is_paused", "false");
                contentValues.put("update_oncomplete", "");

                long _id = DatabaseAccess.insertQuietly("filedownload", null, contentValues);
                // The code treats -1 as a failed insert; in that case no notification is stored.
                if (_id != -1) {
                    MessageStore.insertNotification(String.valueOf(_id), updateOnComplete);
                } else {
                    logger.logInfo("FILE_DOWNLOAD_TABLE insert query is failured.");
                }
            }
            // Reached when a row already existed, so the cursor is still open.
            if (!cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + "  setAsyncDownloadFile " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Mutates prop: "localurl" is replaced by the resolved path. Needs "localurl", "serverurl",
     * "type" and "objectid", and "message" unless remove_file_entry is true. A missing key throws
     * a JSONException, which the outer catch logs, and then no row is inserted.
     */
    public static void startAsyncDownload(JSONObject prop) {
        AppConfig appConfig = AppConfig.getInstance();

        Cursor cursor = null;
        try {
            String localPath = prop.get("localurl").toString();
            String externalPath;

            // Uses the external path only when "sdcarddocumentroot" is configured and usertype is
            // "offline" (any case); every other case uses the internal path. addFileExpiry repeats
            // the same choice.
            if (!AppConfig.getInstance().getConfig("sdcarddocumentroot").isEmpty()) {
                if (prop.has("usertype") && prop.getString("usertype").equalsIgnoreCase("offline")) {
                    externalPath = CommonUtils.getExternalPath(localPath);
                } else {
                    externalPath = CommonUtils.getInternalPath(localPath);
                }
            } else {
                externalPath = CommonUtils.getInternalPath(localPath);
            }
            // addFileExpiry gets this same prop, so it runs the path choice again on the already
            // resolved value.
            prop.put("localurl", externalPath);

            String serverUrl = prop.get("serverurl").toString();
            String updateOnComplete;

            if (prop.has("onComplete"))
                updateOnComplete = prop.get("onComplete").toString();
            else
                updateOnComplete = "";

            // Duplicate guard: a second request for the same server URL and resolved path inserts
            // nothing and adds no expiry record.
            cursor = DatabaseAccess.query("filedownload", new String[]{"server_url", "local_url"}, "server_url = ? and local_url = ? ", new String[]{serverUrl, externalPath}, null, null, null);

            if (!cursor.moveToFirst()) {

                cursor.close();

                ContentValues contentValues = new ContentValues();
                contentValues.put("server_url", serverUrl);
                contentValues.put("local_url", externalPath);
                contentValues.put("status", "0");
                contentValues.put("is_paused", "false");
                contentValues.put("update_oncomplete", updateOnComplete);
                // getString throws when "type" or "objectid" is missing, so the insert is skipped
                // and the failure is logged.
                contentValues.put("type", prop.getString("type"));
                contentValues.put("object_id", prop.getString("objectid"));

                long _id = DatabaseAccess.insertQuietly("filedownload", null, contentValues);

                if (_id != -1) {
                    // remove_file_entry: the table row is dropped again, only the expiry record is kept
                    if (prop.has("remove_file_entry") && prop.getBoolean("remove_file_entry")) {
                        DatabaseAccess.delete("filedownload", "id = ?", new String[]{String.valueOf(_id)});
                        addFileExpiry(prop, _id);
                    } else {
                        // Normal path: the row stays queued, gets an expiry record, and prop's
                        // "message" is stored as a notification under the row id.
                        addFileExpiry(prop, _id);
                        MessageStore.insertNotification(String.valueOf(_id), prop.get("message").toString());
                    }
                } else
                    logger.logError("FILE_DOWNLOAD_TABLE insert query is failured.");
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
            // Separate try, so a subtitle failure is logged without touching the download row
            // already inserted.
            try {
                // The test runs on the whole JSON text, so ".mp4" or ".m3u8" in any value, the
                // server URL included, starts the subtitle lookup.
                if (prop.toString().contains(".mp4") || prop.toString().contains(".m3u8")) {
                    String objectId = prop.getString("objectid");
                    String categoryId = "";
                    // A JSON null categoryid counts as absent. groupid and courseid go through
                    // String.valueOf, so numeric values work too.
                    if (prop.has("categoryid") && !prop.isNull("categoryid"))
                        categoryId = prop.getString("categoryid");
                    String groupId = "";
                    if (prop.has("groupid"))
                        groupId = String.valueOf(prop.get("groupid"));
                    String courseId = "";
                    if (prop.has("courseid"))
                        courseId = String.valueOf(prop.get("courseid"));
                    // Each subtitle object is passed back into startAsyncDownload, which runs this
                    // same check on the subtitle's own properties.
                    insertContentObjects(objectId, courseId, categoryId, groupId);
                }
            } catch (Exception ex) {
                logger.logError("Error adding subtitles for download. " + ex.getMessage());
                logger.logError(prop.toString());
            }
        } catch (Exception e) {
            logger.logError("File asyn download failure = " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Matches rows by local_url. Status values set in this class: "0" on insert, "1" at the start
     * of each downloadFile attempt, "2" on success.
     */
    public static void updateDownloadStatus(String url, String status) {
        ContentValues content = new ContentValues();
        content.put("status", status);
        DatabaseAccess.updateTable("filedownload", content, "local_url = ?",
                new String[]{url});
    }

    /**
     * Matches the upload row by its id, not by path.
     */
    public static void updateUploadStatus(String upload_id, String status) {

        ContentValues content = new ContentValues();
        content.put("status", status);
        DatabaseAccess.updateTable("fileupload", content, "id = ?", new String[]{upload_id});

    }

    /**
     * Sets "database_upload" to "false" first, so it turns "true" only when the zip, the upload
     * request and the PUT all succeed.
     */
    public static void uploadDatabaseBackup() {

        LoggerHolder.getLogger().getSession().setValue("database_upload", "false");
        String dataAdir = AppConfig.getInstance().getConfig("datadir");

        // Source of the backup: the "databases" folder under the configured data directory.
        String dataBaseDir = dataAdir + "/databases";

        // Staging folder <documentroot>/files/upload/<client_name>. It is wiped before copying and
        // wiped again in finally.
        String uploadFolder = AppConfig.getInstance().getConfig("documentroot") + "/files/upload/" + AppConfig.getInstance().getConfig("client_name");

        String diskImageUploadFolder = AppConfig.getInstance().getConfig("documentroot") + "/files/upload/";

        // Archive name is <client_name>_<current millis>.zip, written next to the staging folder,
        // so each run gets a new name.
        String zipName = AppConfig.getInstance().getConfig("client_name") + "_" + CommonUtils.currentTimeMillis() + ".zip";
        boolean zipped = false;

        try {

            File delFile = new File(uploadFolder);

            // Clears what an earlier run left behind, so the zip holds only this copy.
            if (delFile.exists())
                CommonUtils.deleteRecursively(uploadFolder);

            File sourceFolder = new File(dataBaseDir);
            File zipFile = new File(diskImageUploadFolder + "/" + zipName);

            FileUtils.createParentDirs(uploadFolder);
            // The zip file is created before ZipUtil writes to it; zipped stays false if any step
            // up to here throws.
            zipFile.createNewFile();
            FileUtils.copyPath(sourceFolder, new File(uploadFolder));

            ZipUtil zipArchiver = new ZipUtil();
            zipped = zipArchiver.zipFile(uploadFolder, diskImageUploadFolder + "/" + zipName);

        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(logTag + "  mailDatabase " + ex.getMessage());
        } finally {
            // Runs on success and on failure, so the staged database copy is removed either way.
            CommonUtils.deleteRecursively(uploadFolder);
            File file = new File(diskImageUploadFolder + "/" + zipName);
            // Flagged as uploaded only when the zip was written and the upload went through.
            if (zipped && file.exists()) {

                // The upload-URL request carries the session user id as the uid query value.
                if (uploadFileToS3(AppConfig.getInstance().getConfig("APIDOMAIN") + "/api/generate/s3uploadurl?auth=true&uid=" + LoggerHolder.getLogger().getSession().getUserId(), file))
                    LoggerHolder.getLogger().getSession().setValue("database_upload", "true");
            }
        }
    }


    /**
     * Two-step upload. It first POSTs a JSON body to the given URL, then uses the message text of
     * that response as the target URL for a PUT of the file. It returns true only when the PUT
     * answers 200.
     */
    private static boolean uploadFileToS3(String s3SignedUrl, File file) {

        HttpHelper postHelper = new HttpHelper();
        // For uid 42 and file a.zip the body is { "uid" : 42, "filename" : "a.zip", "path" :
        // "userdatabase/42" }. The uid is written without quotes.
        String gdriveUploadData = "{ \"uid\" : " + LoggerHolder.getLogger().getSession().getUserId() + ", \"filename\" : \"" + file.getName() + "\", \"path\" : \"userdatabase/" + LoggerHolder.getLogger().getSession().getUserId() + "\" }";
        HttpResult postResult = postHelper.postWithHeaders(s3SignedUrl, gdriveUploadData, null);

        HttpHelper uploadHelper = new HttpHelper();
        // The PUT goes to whatever URL the first response returned.
        HttpResult uploadResult = uploadHelper.uploadFileWithMethod(postResult.getMessage(), file.getAbsolutePath(), HttpMethod.PUT);
        if (uploadResult.getCode() == 200)
            LoggerHolder.getLogger().getLogger().logError(logTag + "  File Uploaded successfully ");
        return uploadResult.getCode() == 200;
    }

    /**
     * Returns whatever HttpHelper.uploadFile gives for this url and path, with no status handling
     * here.
     */
    public static HttpResult fetchRemoteFile(String url, String path) {
        HttpHelper httpHelper = new HttpHelper();
        return httpHelper.uploadFile(url, path);
    }

    /**
     * Resolves "localurl" the same way startAsyncDownload does, makes sure prop has an
     * "expiryduration", then stores the record through FileExpiryManager.addEntry. Every branch
     * uses the download row id as the content id, including when startAsyncDownload has already
     * deleted that row. Exceptions are logged only.
     */
    public static void addFileExpiry(JSONObject prop, long _id) {
        try {
            String localPath = prop.get("localurl").toString();
            String externalPath;

            if (!AppConfig.getInstance().getConfig("sdcarddocumentroot").isEmpty()) {
                if (prop.has("usertype") && prop.getString("usertype").equalsIgnoreCase("offline")) {
                    externalPath = CommonUtils.getExternalPath(localPath);
                } else {
                    externalPath = CommonUtils.getInternalPath(localPath);
                }
            } else {
                externalPath = CommonUtils.getInternalPath(localPath);
            }
            prop.put("localurl", externalPath);
            String contentId = "";
            // A non-empty caller value is kept as it is. buildContentObject may pass an empty one,
            // which falls through to the product expiry.
            if (prop.has("expiryduration") && prop.getString("expiryduration").length() > 0) {
                contentId = String.valueOf(_id);
            } else {
                String expiryDate = ObjectHandler.getProductExpiry();

                // The "null" text check comes first; equalsIgnoreCase(null) returns false, so a
                // null expiryDate reaches the null check without throwing.
                if (!"null".equalsIgnoreCase(expiryDate) && expiryDate != null && expiryDate.length() > 0) {

                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                    // Today's date as yyyy-MM-dd, the form passed to hoursBetweenDates together
                    // with the product expiry.
                    String toDate = sdf.format(cal.getTime());
                    prop.put("expiryduration", CommonUtils.hoursBetweenDates(toDate, expiryDate));
                    contentId = String.valueOf(_id);
                } else {
                    // Fixed default when there is no product expiry.
                    prop.put("expiryduration", "8760");
                    contentId = String.valueOf(_id);
                }
            }
            FileExpiryManager.addEntry(contentId, prop);
        } catch (Exception e) {
            logger.logError(" Add file expiry = " + e.getMessage());
        }
    }

    /**
     * Builds a download descriptor in the same shape startAsyncDownload reads, from the stored
     * properties of the content with the given id and the subtitle type. "nid", "changed" and
     * "filepath" are required. On any exception it returns the object built so far, usually empty,
     * and startAsyncDownload then fails on the missing "localurl" and logs it.
     */
    private static JSONObject buildContentObject(String contentId, String courseId, String categoryId, String groupId) {
        JSONObject propertyResult = new JSONObject();
        try {
            JSONObject property = new JSONObject(ObjectHandler.getObjectProperty(AppConfig.getInstance().getConfig("CONTENT_SUBTITLE"), contentId, "content"));
            String expiryDate = "";
            // Reset here, so a failure while reading the properties returns an empty object rather
            // than a partial one.
            propertyResult = new JSONObject();
            if (property.has("expiry") && !property.isNull("expiry"))
                expiryDate = property.getString("expiry");
            String uuid = property.getString("nid");
            // The "youtubeid" is nid and changed joined with an underscore, for example nid "55"
            // and changed "17" give "55_17".
            String youtubeId = uuid + "_" + property.getString("changed");
            String youtubeUrl = property.getString("filepath");
            // Local target is /video/<nid>/<resource name>, with the name chosen by
            // FileExpiryManager.getResourceName for this id and type.
            String subtitleDir = "/video/" + uuid + "/" + FileExpiryManager.getResourceName(uuid, youtubeId, "", AppConfig.getInstance().getConfig("CONTENT_SUBTITLE"));
            // May be empty; addFileExpiry then falls back to the product expiry or the default.
            propertyResult.put("expiryduration", expiryDate);
            propertyResult.put("onComplete", "");
            propertyResult.put("localurl", subtitleDir);
            propertyResult.put("format", "");
            propertyResult.put("message", "");
            propertyResult.put("type", AppConfig.getInstance().getConfig("CONTENT_SUBTITLE"));
            propertyResult.put("sync", false);

            propertyResult.put("serverurl", youtubeUrl);
            propertyResult.put("youtubeid", youtubeId);
            propertyResult.put("objecttype", AppConfig.getInstance().getConfig("CONTENT_SUBTITLE"));
            propertyResult.put("objectid", uuid);
            // Ids are added only when non-empty; in startAsyncDownload an absent groupid or
            // courseid becomes "", and so does an absent or null categoryid.
            if (groupId != null && groupId.length() > 0) {
                propertyResult.put("groupid", groupId);
            }
            if (courseId != null && courseId.length() > 0) {
                propertyResult.put("courseid", courseId);
            }
            if (categoryId != null && categoryId.length() > 0) {
                propertyResult.put("categoryid", categoryId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return propertyResult;
    }

    /**
     * Deletes both <documentroot>/video and <documentroot>/videos without checking that they
     * exist, then clears the expiry tables through FileExpiryManager.clearTables.
     */
    public static void deleteVideoDirectories() {

        String extractFolder = AppConfig.getInstance().getConfig("documentroot") + "/video";
        String path = FileUtils.toEncodedPath(extractFolder);
        deleteFolder(path);

        extractFolder = AppConfig.getInstance().getConfig("documentroot") + "/videos";
        path = FileUtils.toEncodedPath(extractFolder);
        deleteFolder(path);
        FileExpiryManager.clearTables();
    }

    // Deletes the downloaded video folders of a category and its content records
    public static void deleteAllDownloadsOfCategory(String categoryID) {

        try {

            JSONObject params = new JSONObject();
            params.put("categoryid", categoryID);
            // Directory names of the downloaded content in this category.
            ArrayList<String> contentDirectories = ObjectHandler.getDownloadedFileIdsByCategory(categoryID);
            for (String contentDirectory : contentDirectories) {
                // Skips empty names and any name with a ".." segment, so deletion stays inside the
                // video folder.
                if (contentDirectory.length() > 0 && !hasParentSegment(contentDirectory)) {
                    // For example "abc" becomes "/video/abc/", which is then resolved to the
                    // internal path and encoded.
                    String videoDirectory = "/video/" + contentDirectory + "/";
                    videoDirectory = FileUtils.toEncodedPath(CommonUtils.getInternalPath(videoDirectory));
                    File tempFile = new File(videoDirectory);
                    if (tempFile.exists()) {
                        CommonUtils.deleteRecursively(videoDirectory);
                    }
                }
            }
            // Removes the records matching {"categoryid": id}, even when no folder was found.
            FileExpiryManager.deleteEntriesByType(params);
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + "  deleteAllDownloadsOfCategory " + e.getMessage());
        }
    }

    // Deletes the downloaded video folders of a course and its content records
    public static void deleteAllDownloadsOfCourse(String courseID) {
        try {
            JSONObject params = new JSONObject();
            params.put("courseid", courseID);
            // Same steps as the category version, with paths taken from the course's downloads.
            ArrayList<String> contentDirectories = ObjectHandler.getAllFileDownloadPathByCourse(courseID);
            for (String contentDirectory : contentDirectories) {
                if (contentDirectory.length() > 0 && !hasParentSegment(contentDirectory)) {
                    String videoDirectory = "/video/" + contentDirectory + "/";
                    videoDirectory = FileUtils.toEncodedPath(CommonUtils.getInternalPath(videoDirectory));
                    File tempFile = new File(videoDirectory);
                    if (tempFile.exists()) {
                        CommonUtils.deleteRecursively(videoDirectory);
                    }
                }
            }
            // Removes the records matching {"courseid": id}.
            FileExpiryManager.deleteEntriesByType(params);
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + "  deleteAllDownloadsOfCategory " + e.getMessage());
        }
    }

    /**
     * Wrapper that deletes the whole tree at path.
     */
    public static void deleteFolder(String path) {
        CommonUtils.deleteRecursively(path);
    }

    /**
     * Splits on "/" or "\" and looks for a segment that is exactly "..". For example "a/../b"
     * gives ["a", "..", "b"] and returns true, while "a..b" is one segment and returns false.
     */
    private static boolean hasParentSegment(String path) {
        for (String segment : path.split("[/\\\\]")) {
            if (segment.equals("..")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes a path resolved against the internal root with no "/video" prefix. Returns without
     * action for an empty path, a ".." segment, or a bare "/" or "\". A null path throws, and the
     * catch logs it.
     */
    public static void deleteFileFromDocRoot(String filePath) {
        try {
            if (filePath.length() <= 0) {
                return;
            }
            if (hasParentSegment(filePath)) {
                return;
            }
            if (filePath.equalsIgnoreCase("/") || filePath.equalsIgnoreCase("\\")) {
                return;
            }
            String videoDirectory = FileUtils.toEncodedPath(CommonUtils.getInternalPath(filePath));
            File tempFile = new File(videoDirectory);
            if (tempFile.exists()) {
                deleteFolder(videoDirectory);
            }
        } catch (Exception e) {
            logger.logError("Exception in deleteFileFromDocRoot =" + e.getStackTrace());
        }
    }

    /**
     * Resolves under the internal "video" folder. The ".." check runs before
     * FileExpiryManager.deleteVideoFiles, but the empty and root checks run after it, so that call
     * is still made for "" or "/".
     */
    public static void deleteDownloadedFile(String filePath) {
        try {
            if (hasParentSegment(filePath)) {
                return;
            }
            FileExpiryManager.deleteVideoFiles(filePath);
            if (filePath.length() <= 0) {
                return;
            }
            if (filePath.equalsIgnoreCase("/") || filePath.equalsIgnoreCase("\\")) {
                return;
            }
            String videoDirectory;
            // "/abc" becomes "video//abc" and "abc" becomes "/video/abc" before internal
            // resolution and encoding.
            if (filePath.startsWith("/") || filePath.startsWith("\\")) {
                videoDirectory = "video/" + filePath;
            } else
                videoDirectory = "/video/" + filePath;
            videoDirectory = FileUtils.toEncodedPath(CommonUtils.getInternalPath(videoDirectory));
            File tempFile = new File(videoDirectory);
            if (tempFile.exists()) {
                deleteFolder(videoDirectory);
                // The expiry entry is removed only when the folder existed and was deleted.
                FileExpiryManager.deleteEntryByObjectId(filePath);
            }
        } catch (Exception e) {
            logger.logError("Exception in deleteFileFromDocRoot =" + e.getStackTrace());
        }
    }

    /**
     * Downloads into resourceLocalUrl. Targets ending in ".m3u8" use the playlist downloader and
     * every other target uses a range download. Returns true only after an OK result, which sets
     * status "2". Any other end leaves status "1", except on 404/403, when the row and its expiry
     * entries are removed. Exceptions return false.
     */
    public static boolean downloadFile(String resourceRemoteUrl, String resourceLocalUrl, String fileId) {
        try {
            HttpResult downloadResult;
            // Keeps making new attempts as long as each one returns PARTIAL_CONTENT; any code
            // other than OK or PARTIAL_CONTENT leaves the loop.
            while (true) {
                HttpHelper httpHelper = new HttpHelper();
                downloadResult = HttpResult.empty();
                // Each attempt marks the row in progress, so getFilesToDownload still lists it if
                // the attempt fails.
                updateDownloadStatus(resourceLocalUrl, "1");
                if (!resourceLocalUrl.endsWith(".m3u8")) {
                    downloadResult = httpHelper.rangeDownload(resourceRemoteUrl, resourceLocalUrl, false, fileId);
                } else {
                    downloadResult = httpHelper.downloadM3u8(resourceRemoteUrl, resourceLocalUrl, fileId);
                }
                if (downloadResult.getCode() == HttpResult.OK) {
                    updateDownloadStatus(resourceLocalUrl, "2");
                    return true;
                }
                if (downloadResult.getCode() != HttpResult.PARTIAL_CONTENT) {
                    break;
                }
            }

            // Codes other than 404 and 403 keep the row, so the download can be picked up again
            // later.
            if (downloadResult.getCode() != 404 && downloadResult.getCode() != 403) {
                return false;
            }
            if (fileId != null && fileId.length() > 0)
                logger.logInfo("file local url " + resourceLocalUrl + " is not found. Error code " + downloadResult.getCode());
            // Deletes the filedownload row with this id.
            removeFileEntry(fileId, "FILEDOWNLOAD");
            //Delete the downloaded entries from the content records table.
            if (resourceRemoteUrl.contains("downloadposter"))
                FileExpiryManager.deleteEntryWithoutContentPath(fileId);
            else
                FileExpiryManager.removeEntryByFileId(fileId);

        } catch (Exception e) {
            logger.logError("File downloadFile failure = " + e.getMessage());
        }
        return false;
    }

    /**
     * For each nid that FileExpiryManager.getNidList returns for queryId, builds a subtitle
     * descriptor and queues it with startAsyncDownload. An empty list queues nothing.
     */
    public static void insertContentObjects(String queryId, String courseId, String categoryId, String groupId) {
        ArrayList<String> nids = FileExpiryManager.getNidList(queryId);
        for (String nid : nids) {
            startAsyncDownload(buildContentObject(nid, courseId, categoryId, groupId));
        }
    }

    /**
     * Joins the text before the last dot, stringToInsert and the text after the last dot. filePath
     * must contain a dot; otherwise substring(0, -1) throws StringIndexOutOfBoundsException.
     */
    public static String insertBeforeExtension(String filePath, String stringToInsert) {
        String extension = filePath.substring(filePath.lastIndexOf(".") + 1);
        return filePath.substring(0, filePath.lastIndexOf(".")) + stringToInsert + extension;
    }

    /**
     * Lists rows with status "0" or "1" and is_paused "false" as {id, server_url, local_url}.
     * Returns an empty array when there are none or the query fails.
     */
    public static JSONArray getFilesToDownload() {

        Cursor cursor = null;
        JSONArray downloadFiles = new JSONArray();

        try {
            cursor = DatabaseAccess.query("filedownload", new String[]{"id", "server_url", "local_url"}, " (status = ? or status = ?) and is_paused = ?",
                    new String[]{"0", "1", "false"}, null, null, null);


            if (cursor.moveToFirst()) {
                do {
                    JSONObject file = new JSONObject();
                    file.put("id", cursor.getString(0));
                    file.put("server_url", cursor.getString(1));
                    file.put("local_url", cursor.getString(2));
                    downloadFiles.put(file);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logInfo(logTag + "  getAllFilesToBeDownloaded " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return downloadFiles;
    }


    /**
     * Lists pending upload rows as {id, server_url, local_url, upload_id}. The LIKE pattern
     * matches any upload_id that contains userId, for example "7" matches both "u7" and "17", and
     * an empty userId matches every row.
     */
    public static JSONArray getFilesToUpload(String userId) {

        JSONArray uploadFiles = new JSONArray();
        Cursor cursor = null;
        try {
            cursor = DatabaseAccess.query("fileupload", new String[]{"id", "server_url", "local_url", "upload_id"}, " (status = ? or status = ?) and upload_id like ?",
                    new String[]{"0", "1", "%" + userId + "%"}, null, null, null);


            if (cursor.moveToFirst()) {
                do {
                    JSONObject file = new JSONObject();
                    file.put("id", cursor.getString(0));
                    file.put("server_url", cursor.getString(1));
                    file.put("local_url", cursor.getString(2));
                    file.put("upload_id", cursor.getString(3));
                    uploadFiles.put(file);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + "  getAllFilesToBeUploaded " + e.getMessage());
        } finally {

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }

        return uploadFiles;
    }


    /**
     * Returns "" when FileExpiryManager reports the file as downloaded. A ".m3u8" path goes to
     * getFileProgress. Otherwise the result is "<bytes in .part>-<.len contents>", for example a
     * 2048-byte part and a .len of "10240" give "2048-10240". It is "0-<len>" without a part file
     * and "0-0" without a .len file.
     */
    public static String getDownloadProgress(String url, String fileId, String originalLocalUrl) {
        String localPath = CommonUtils.getInternalPath(url);
        if (FileExpiryManager.isFileDownloaded(fileId, originalLocalUrl)) {
            return "";
        }


        if (localPath.endsWith(".m3u8")) {
            return getFileProgress(localPath);
        } else {
            if (FileExpiryManager.isFileDownloaded(fileId, originalLocalUrl)) {
                return "";
            }
            File partFile = new File(localPath + ".part");
            File lengthFile = new File(localPath + ".len");
            if (lengthFile.exists()) {
                String fullFileSize = FileUtils.readFileToString(localPath + ".len").toString();
                if (partFile.exists()) {
                    return String.valueOf(partFile.length()) + "-" + fullFileSize;
                }
                logger.logInfo("DownloadFileProgress : .part file is not available");
                return "0" + "-" + fullFileSize;
            }
        }
        return "0" + "-" + "0";
    }


    /**
     * Converts the path to the internal form before matching local_url and returns the first
     * matching row's status, or "" when there is none or the query fails.
     */
    public static String getDownloadStatus(String url) {

        String status = "";
        Cursor cursor = null;
        try {
            url = CommonUtils.getInternalPath(url);

            cursor = DatabaseAccess.query("filedownload", new String[]{"status"}, "local_url = ?", new String[]{url}, null, null, null);

            if (cursor.moveToFirst()) {
                status = cursor.getString(0);
            }

        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + "  getDownloadStatus " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }

        return status;
    }


    /**
     * Reads the first row for this server URL by column position 0 to 4. The keys "localurl" and
     * "objectid" match the names startAsyncDownload uses. Returns an empty object when nothing
     * matches.
     */
    public static JSONObject getDownloadedFileDetails(String remoteUrl) {
        JSONObject fileReslut = new JSONObject();
        Cursor cursor = null;
        try {
            cursor = DatabaseAccess.query("filedownload", new String[]{"id,update_oncomplete", "type", "local_url", "object_id"}, "server_url=?", new String[]{remoteUrl}, null, null, null);
            if (cursor.moveToFirst()) {
                fileReslut.put("id", (cursor.getString(0)));
                fileReslut.put("update_oncomplete", (cursor.getString(1)));
                fileReslut.put("type", (cursor.getString(2)));
                fileReslut.put("localurl", (cursor.getString(3)));
                fileReslut.put("objectid", (cursor.getString(4)));

            }
        } catch (Exception e) {
            logger.logError(" GetDownloadedFileDetails " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return fileReslut;

    }

    /**
     * Matches local_url exactly as given, with no internal path conversion, and returns "" when no
     * row matches.
     */
    public static String getFileId(String path) {
        Cursor cursor = null;
        String uid = "";
        try {
            cursor = DatabaseAccess.query("filedownload", new String[]{"id"}, "local_url=?", new String[]{path}, null, null, null);
            if (cursor.moveToFirst()) {
                uid = cursor.getString(0);
                cursor.close();
            }
        } catch (Exception e) {
            logger.logError("getFileID " + e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return uid;
    }

    /**
     * Returns every stored local_url that starts with path followed by "/", at any depth. For
     * example "/video/abc" matches "/video/abc/x.mp4" and "/video/abc/sub/y".
     */
    public static ArrayList<String> getLocalPathsInFolder(String path) {
        ArrayList<String> localPaths = new ArrayList<>();
        Cursor cursor = null;
        try {

            String searchItem = "local_url like '" + path + "/%'";
            cursor = DatabaseAccess.query("filedownload", new String[]{"local_url"}, searchItem, new String[]{}, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    String localUrl = cursor.getString(0);
                    localPaths.add(localUrl);
                }
                while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            logger.logError(" Get local path failed " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return localPaths;
    }


    /**
     * Progress of a playlist download, as "<entries in the playlist's folder>-<.len contents>".
     * The count includes the .len file, because it sits in the same folder. An empty or null .len
     * gives "0-0" and any exception gives "".
     */
    public static String getFileProgress(String url) {

        try {
            String fullFileSize = FileUtils.readFileToString(url + ".len");
            if (fullFileSize == null || fullFileSize.length() == 0) {
                return "0-0";
            }

            // Encoding is applied only after the .len file is read, so the .len file is read from
            // the unencoded path.
            if (CommonUtils.needsPathEncoding(url)) {
                url = FileUtils.toEncodedPath(url);
            }
            File file = new File(url);

            int available = new File(file.getParent()).listFiles().length;
            return String.valueOf(available) + "-" + fullFileSize;

        } catch (Exception e) {
            return "";
        }
    }

    public static String rewriteAesKeyUrl(String content) {

        if (content.contains("EXT-X-KEY:METHOD=AES-128")) {
            try {
                String aeskeyurl = content.split(",")[1].split("\"")[1].replace("\"", "");
                URL keyUrl = new URL(aeskeyurl);
                content = content.replace(aeskeyurl, keyUrl.getPath().substring(1) + "?" + keyUrl.getQuery());

            } catch (Exception e) {
                //ignore
            }
        }
        return content;

    }

    public static boolean isFileExists(String filePath) {
        // Removes the file prefix with CommonUtils.stripFilePrefix before the existence check.
        filePath = CommonUtils.stripFilePrefix(filePath);
        boolean exists = (new File(filePath)).exists();
        return exists;
    }

    //checks if file is available at the internal documentroot.
    public static boolean isFileAvailableInInternalMemory(String filePath) {

        try {
            // An empty path or a bare root returns false before any path is built.
            if (filePath.length() <= 0) {
                return false;
            }
            if (filePath.equalsIgnoreCase("/") || filePath.equalsIgnoreCase("\\")) {
                return false;
            }
            String tempPath;
            if (filePath.startsWith("/") || filePath.startsWith("\\")) {
                tempPath = "video/" + filePath;
            } else
                tempPath = "/video/" + filePath;

            // Same "video" prefixing as deleteDownloadedFile, but here the path is encoded before
            // the internal root is applied.
            String videoDirectory = CommonUtils.getInternalPath(FileUtils.toEncodedPath(tempPath));
            return isFileExists(videoDirectory);
        } catch (Exception e) {
            logger.logError(logTag + "isFileAvailableInInternalMemory" + e.getLocalizedMessage());
        }
        return false;
    }

    //checks if file is available at SD card documentroot.
    public static boolean isFilePresentInDocRoot(String filePath) {

        try {
            if (filePath.length() <= 0) {
                return false;
            }
            if (filePath.equalsIgnoreCase("/") || filePath.equalsIgnoreCase("\\")) {
                return false;
            }
            String tempPath;
            if (filePath.startsWith("/") || filePath.startsWith("\\")) {
                tempPath = "video/" + filePath;
            } else
                tempPath = "/video/" + filePath;

            // Same as the internal check, resolved against the external root instead.
            String videoDirectory = CommonUtils.getExternalPath(FileUtils.toEncodedPath(tempPath));
            return isFileExists(videoDirectory);
        } catch (Exception e) {
            logger.logError(logTag + "isFilePresentInDocRoot" + e.getLocalizedMessage());
        }
        return false;
    }

    //checks if file is available at documentroot either in SDCard of Internal storage.
    public static boolean isFileAvailable(String filePath) {

        try {
            if (filePath.length() <= 0) {
                return false;
            }

            if (filePath.equalsIgnoreCase("/") || filePath.equalsIgnoreCase("\\")) {
                return false;
            }
            String internalPath = FileUtils.toEncodedPath(CommonUtils.getInternalPath(filePath));

            File file = new File(internalPath);

            if (file.exists()) {
                return true;
            }

            //If file is available in sd card also return true.
            String externalPath = FileUtils.toEncodedPath(CommonUtils.getExternalPath(filePath));

            File externalfile = new File(externalPath);

            if (externalfile.exists()) {
                return true;
            }

        } catch (Exception e) {
            logger.logError(logTag + "isFilePresentInDocRoot" + e.getLocalizedMessage());
        }
        return false;

    }


    /**
     * Any table name containing "FILEDOWNLOAD" (case-sensitive) picks "filedownload"; every other
     * value deletes from "fileupload".
     */
    public static void removeFileEntry(String fileId, String filetable) {

        DatabaseAccess.delete(filetable.contains("FILEDOWNLOAD") ? "filedownload" : "fileupload", "id = ?", new String[]{fileId});
    }

}
