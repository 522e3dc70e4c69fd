/*
 * Tracks download pause, cancel and running state, combining in-memory flags with rows in the
 * settings and filedownload tables. The global pause flag is loaded from or saved to the is_paused
 * column of settings. The per-file pause state is read from or saved to filedownload, matched by a
 * local_url derived from the given URL. Cancelling walks the files under a folder, queues each
 * path for a single isCancelled hit, and then removes its download and expiry records, video files
 * and parent folder.
 */
package app.config;

import android.content.ContentValues;
import android.database.Cursor;

import app.database.DatabaseAccess;

import files.LoggerHolder;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadStateManager implements DownloadControl {

    private static String TAG = "g";
    /**
     * In-memory global pause flag. It is refreshed by getAllFileSavedPauseState and
     * setAllFilePauseState, and read by isAnyPaused and isAllPaused.
     */
    private boolean paused = false;
    /**
     * Holds only the most recently read or written per-file state, so each call for a different
     * URL overwrites it.
     */
    private boolean filePaused = false;
    /**
     * Volatile, so a value written by one thread is visible to readers on other threads.
     */
    private volatile boolean running = false;
    /**
     * Each entry holds an internal path under "filename"; a path added twice produces two entries
     * and so two true results from isCancelled.
     */
    private List<JSONObject> cancelledFiles = new LinkedList<>();

    private Map<String,String> fileStates = new HashMap<>();

    @Override
    public boolean isFilePaused(String url) {
        // Queries the database on every call; no per-URL value is cached.
        filePaused = getSavedFilePauseState(url);
        return filePaused;
    }

    @Override
    public boolean isAllPaused(){
        return isAllPaused(false);
    }
    @Override
    public boolean isAnyPaused(){
        return paused;
    }

    @Override
    public boolean isAllPaused(boolean check){
        // A true argument always yields false (!true), while false yields the in-memory flag; for
        // example, isAllPaused(true) returns false even while paused.
        return (check)?!check :paused;
    }


    @Override
    public boolean getAllFileSavedPauseState() {
        Cursor cursor = null;
        String isPaused = null;
        try {
            cursor = DatabaseAccess.query("settings", new String[]{"is_paused"},
                    null, null, null, null, null);
            if (cursor == null) {
                return false;
            }
            if (cursor.moveToFirst()) {
                isPaused = cursor.getString(0);
                cursor.close();
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
            // With no row in settings, isPaused stays null and Boolean.parseBoolean(null) is
            // false, so paused is reset to false.
            paused = Boolean.parseBoolean(isPaused);
        } catch (Exception exception) {
            LoggerHolder.getLogger().getLogger().logError("DownloadStateManager getAllFileSavedPauseState " + exception.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;

            }
        }
        // If the query throws, the error is logged and the previous in-memory value is returned
        // unchanged.
        return paused;
    }

    @Override
    public boolean getSavedFilePauseState(String url) {
        Cursor cursor = null;
        String isPaused = null;
        try {

            String[] selectionArgs = null;
            // The key must match how setFilePauseState stored local_url; the non-sdcard branch
            // applies getInternalPath twice.
            selectionArgs = new String[]{!AppConfig.getInstance().getConfig("sdcarddocumentroot").isEmpty() ?
                    CommonUtils.getExternalPath(CommonUtils.getInternalPath(url)) :
                    CommonUtils.getInternalPath(CommonUtils.getInternalPath(url))};

            cursor = DatabaseAccess.query("filedownload", new String[]{"is_paused"},
                    "local_url = ? ", selectionArgs, null, null, null);
            if (cursor == null) {
                // A null cursor or a missing row both give false, which means a file with no
                // download record counts as not paused.
                return false;
            }
            if (cursor.moveToFirst()) {
                isPaused = cursor.getString(0);
                cursor.close();
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }

            filePaused = Boolean.parseBoolean(isPaused);
            return filePaused;
        } catch (Exception exception) {
            // FileNotFoundException is not logged, but the method still returns false.
            if (!(exception instanceof FileNotFoundException))
                LoggerHolder.getLogger().getLogger().logError(TAG + " getSavedFilePauseState " + exception.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }

        return false;

    }

    @Override
    public void setAllFilePauseState(String status) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("is_paused", status);
            // Updates every row of settings (adding the row when there is none), then mirrors
            // the value in memory.
            if (DatabaseAccess.updateTable("settings", contentValues, null, null) <= 0) {
                DatabaseAccess.insertQuietly("settings", null, contentValues);
            }
            setAllPausedFlag(Boolean.parseBoolean(status));
        } catch (Exception exception) {
            LoggerHolder.getLogger().getLogger().logError("\n" + exception.getLocalizedMessage());
        }
    }

    @Override
    public void cancelDownloads(String url) {
        try{
            // An exception partway through stops the loop, so files after the failing one are
            // neither marked nor deleted.
            ArrayList<String> fileList = FileManager.getLocalPathsInFolder(url);
            for(int i = 0; i < fileList.size(); i++){
                // The path is marked as cancelled before its records and folder are removed.
                addCancelledFile(fileList.get(i));
                deleteCanceledFile(fileList.get(i));
            }
        }catch (Exception exception) {
            LoggerHolder.getLogger().getLogger().logError("DownloadStateManagercancelDownloads" +
                    exception.getLocalizedMessage());
        }
    }

    @Override
    public boolean isCancelled(String localPath){
        try {
            for (int index = 0; index < cancelledFiles.size(); index++) {
                // Matching ignores case and compares against the internal path stored by
                // addCancelledFile, so callers must pass that same form. The matching entry is
                // removed before returning, so each mark answers true only once.
                if (cancelledFiles.get(index).get("filename").toString().equalsIgnoreCase(localPath)) {
                    cancelledFiles.remove(index);
                    return true;
                }
            }
        }catch (Exception exception){
            LoggerHolder.getLogger().getLogger().logError("\n" + exception.getLocalizedMessage());
        }
        return false;
    }

    @Override
    public boolean isPaused(String url) {
        return isFilePaused(url);
    }

    @Override
    public void deleteCanceledFile(String filePath){
        try{
            // The file id is looked up from the internal form of the path, and both the download
            // entry and the expiry entry are removed by that id.
            String localUrl = CommonUtils.getInternalPath(filePath);
            String fileId = FileManager.getFileId(localUrl);
            FileManager.removeFileEntry(fileId,"FILEDOWNLOAD");
            FileExpiryManager.removeEntryByFileId(fileId);
            try{
                String[] lastSplit = localUrl.split("/");
                // The video key is the last path segment up to its first underscore; for example,
                // ".../abc_720.mp4" gives "abc".
                String videoPath = lastSplit[lastSplit.length - 1].split("_")[0];
                FileExpiryManager.deleteVideoFiles(videoPath);
            }catch (Exception exception){
                LoggerHolder.getLogger().getLogger()
                        .logError("deleteCanceledFile: Error deleting subtitles for url "+localUrl);
                exception.printStackTrace();
            }
            // Deletes the directory that holds the file. A path with no "/" makes lastIndexOf
            // return -1, so substring throws and the outer catch logs the error.
            FileManager.deleteFolder(localUrl.substring(0, localUrl.lastIndexOf("/")));
        }catch (Exception e){
            LoggerHolder.getLogger().getLogger().logError("\n" + e.getLocalizedMessage());
        }
    }

    @Override
    public void setFilePauseState(String url, String status) {
        Cursor cursor = null;
        try {
            // The stored key depends on whether sdcarddocumentroot is configured: a non-empty
            // value selects the external path form, otherwise the internal form is used.
            String fileName = !AppConfig.getInstance().getConfig("sdcarddocumentroot").isEmpty() ?
                    CommonUtils.getExternalPath(url) :
                    CommonUtils.getInternalPath(url);

            ContentValues contentValues = new ContentValues();
            contentValues.put("is_paused", status);
            cursor = DatabaseAccess.query("filedownload", null, "local_url = ?",
                    new String[]{fileName}, null, null, null);

            if (cursor == null) {
                return;
            }

            // Only an existing row is updated; for a URL with no filedownload row nothing is
            // inserted and filePaused keeps its old value.
            if (cursor.moveToFirst()) {
                cursor.close();
                DatabaseAccess.updateTable("filedownload", contentValues, "local_url = ?",
                       new String[]{fileName} );
                setFilePausedFlag(Boolean.parseBoolean(status));

            }
            if (!cursor.isClosed()) {
                cursor.close();
            }

        } catch (Exception exception) {
            LoggerHolder.getLogger().getLogger().logError("\n" + exception.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }


    }


    public void addCancelledFile(String filePath){

        JSONObject canceledFile = new JSONObject();
        try{
            canceledFile.put("filename",CommonUtils.getInternalPath(filePath));
            // The same internal-path form is what isCancelled compares against.
            cancelledFiles.add(canceledFile);
        }catch(JSONException e){
            LoggerHolder.getLogger().getLogger().logError("\n" + e.getLocalizedMessage());
        }
    }

    public void setAllPausedFlag(boolean value){
        paused = value;
    }

    public void setFilePausedFlag(boolean value){
        filePaused = value;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setRunning(boolean running) {
        this.running = running;
    }
}
