/*
 * Keeps per-form download and upload work in two database tables, "form" and "formupload", keyed
 * by form_id, with a text status where "0" and "1" mark rows still to be processed. Each instance
 * is bound to one form id and a mode, and its constructor inserts a status "0" row in the matching
 * table if none exists, so the getters and setters can expect the row. Downloads run through
 * queueDownload, downloadAllForms and downloadForm, which fetches the stored URL and hands the
 * body to a file and DownloadQueue. Uploads run through uploadForm, uploadAllForms and
 * completeUpload, which sends attached files first, patches their returned ids into the stored
 * data, then posts the form.
 */
package app.objects;

import android.content.ContentValues;
import android.database.Cursor;

import files.FileUtils;
import files.LoggerHolder;

import app.database.DatabaseAccess;
import app.database.DatabaseManager;

import app.config.Constants;
import app.config.FileManager;
import app.config.HttpHelper;
import app.config.HttpResult;
import app.config.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class FormTransfer {

    private static Logger log = LoggerHolder.getLogger().getLogger();
    private static String tag = "Form";
    /**
     * Static monitor shared by every instance; downloadAllForms holds it for its whole pass, so
     * two download passes in this process never overlap.
     */
    private static final Object lock = new Object();
    private String className = FormTransfer.class.getSimpleName();

    /**
     * Set by the constructor and reassigned by makeDbEntries to the value read back from the
     * table; every query in this class filters on it.
     */
    public String formId;
    /**
     * Taken from Constants.FormMode; makeDbEntries picks the "form" table when it contains
     * DOWNLOAD and "formupload" otherwise.
     */
    String mode;

    /**
     * Unlike the two-argument constructor this creates no database row and leaves formId and mode
     * null.
     */
    public FormTransfer() {
    }

    /**
     * Registers a download for form_id and stores its URL unless the status contains "1", which
     * downloadForm sets while fetching; a form with no earlier row gets status "0" from the
     * constructor and then the URL.
     */
    public static void queueDownload(String url, String form_id) {
        try {
            FormTransfer form = new FormTransfer(form_id, Constants.FormMode.DOWNLOAD);
            if (!form.getDownloadStatus().contains("1")) {
                form.setDownloadUrl(url);
            }
        } catch (Exception e) {
            log.logError(tag + " downloadForm" + e.getLocalizedMessage());
        }

    }

    /**
     * Returns the ids of all "formupload" rows with status "0" or "1"; on a query error it logs
     * and returns what was collected so far, possibly an empty list.
     */
    public static ArrayList<String> getFormsToBeUploaded() {
        Cursor c = null;
        ArrayList<String> fmData = new ArrayList<>();
        try {
            c = DatabaseAccess.query("formupload", new String[]{"form_id"},
                    "status = ? or status = ? ", new String[]{"0", "1"}, null, null, null);
            if (c.moveToFirst()) {
                do {

                    fmData.add(c.getString(0));
                } while (c.moveToNext());

            }
        } catch (Exception e) {
            log.logError(" getAllFormsToBeUploded " + e.getMessage());
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return fmData;

    }


    /**
     * Runs completeUpload for each pending upload id, checking the cancel flag before the pass and
     * before each form. Returns false when nothing is pending, on cancel or on an exception, and
     * true once the loop finishes even if no single upload succeeded.
     */
    public static boolean uploadAllForms() {
        ArrayList<String> files = new ArrayList<>();
        try {
            files = FormTransfer.getFormsToBeUploaded();
            if (files.size() == 0) {
                return false;
            }
            if (Constants.SyncState.cancelRequested) {
                return false;
            }

            for (String form_id : files) {
                if (Constants.SyncState.cancelRequested) {
                    return false;
                }
                // The id came from an existing "formupload" row, so the constructor only finds
                // that row and inserts nothing.
                FormTransfer form = new FormTransfer(form_id, Constants.FormMode.UPLOAD);
                if (form.completeUpload()) {
                    log.logError(form.formId + " form uploaded successfully");
                }
            }

            return true;
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("uploadForm " + e.getMessage());
        }
        return false;
    }

    /**
     * Returns the number of rows in "form" by parsing the single count column; 0 is returned when
     * the query yields no row or throws.
     */
    public static int countForms() {
        Cursor cursor = null;
        try {
            cursor = DatabaseAccess.rawQuery("Select count(*) from form", new String[]{});
            if (cursor != null && cursor.moveToFirst()) {
                return Integer.parseInt(cursor.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && cursor.moveToFirst()) {
                cursor.close();
            }
        }

        return 0;
    }

    /**
     * Returns ids of "form" rows with status "0" or "1", so rows set to "3" by downloadForm are
     * not fetched again; an empty list comes back at once when cancel is requested.
     */
    public static ArrayList<String> getFormsToBeDownloaded() {
        Cursor c = null;
        ArrayList<String> fmData = new ArrayList<>();
        try {
            if (Constants.SyncState.cancelRequested) {
                return new ArrayList<>();
            }
            c = DatabaseAccess.query("form", new String[]{"form_id"}, "(status = ? OR status = ?)",
                    new String[]{"0", "1"}, null, null, null);
            if (c.moveToFirst()) {
                do {
                    fmData.add(c.getString(0));
                } while (c.moveToNext());

            }
        } catch (Exception e) {
            log.logError(" getFormsToBeDownloded " + e.getMessage());
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }


        return fmData;

    }

    /**
     * Downloads every queued form under the class lock. Returns false when nothing is queued, the
     * device cannot sync, cancel is requested or hasCurrentDatabaseUpdate is true; otherwise true
     * if at least one id was handled, whether or not its download succeeded.
     */
    public static boolean downloadAllForms() {
        synchronized (lock) {
            // true once at least one queued form has been handled
            boolean handled = false;
            try {
                ArrayList<String> formData = getFormsToBeDownloaded();

                if (formData.size() == 0) {
                    return false;
                } else if (!LoggerHolder.getLogger().getDeviceInfo().canSync()) {
                    return false;
                }
                for (String form_id : formData) {
                    if (Constants.SyncState.cancelRequested) {
                        return false;
                    }
                    // The pass stops as soon as hasCurrentDatabaseUpdate reports true.
                    if (DatabaseManager.getInstance().hasCurrentDatabaseUpdate()) {
                        return false;
                    }
                    FormTransfer form = new FormTransfer(form_id, Constants.FormMode.DOWNLOAD);
                    // Ids with this prefix are removed from both tables instead of being fetched.
                    if (form_id.startsWith("s3_upload_")) {
                        form.deleteForm();
                    } else if (form.downloadForm()) {
                        log.logError(form.formId + " form downloaded successfully");
                    }
                    handled = true;
                }
                return handled;
            } catch (Exception e) {
                LoggerHolder.getLogger().getLogger().logError("downloadForm " + e.getMessage());
            }
            return handled;
        }
    }

    /**
     * Every construction touches the database through makeDbEntries.
     */
    public FormTransfer(String form_id, String mode) {
        this.formId = form_id;
        this.mode = mode;
        makeDbEntries();
    }

    /**
     * Removes the id from both tables whatever the mode, so cleaning up a download also drops an
     * upload row with the same id, and the reverse.
     */
    public void deleteForm() {
        try {
            log.logError(tag + " delete form ");
            DatabaseAccess.delete("form", "form_id = ?", new String[]{formId});
            DatabaseAccess.delete("formupload", "form_id = ?", new String[]{formId});
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("deleteForm " + e.getMessage());
        }
    }

    /**
     * Looks up formId in the table for the mode and inserts a row with status "0" when none
     * exists; the cursor is closed before the insert. A failure is only logged, so the instance
     * can exist without a row.
     */
    private void makeDbEntries() {
        Cursor cursor = null;
        ContentValues cv;

        try {
            String tableName = "form";
            if (mode.contains(Constants.FormMode.DOWNLOAD)) {
                tableName = "form";
            } else {
                tableName = "formupload";
            }
            cursor = DatabaseAccess.query(tableName, new String[]{"form_id"},
                    "form_id = ?", new String[]{formId}, null, null, null);
            if (cursor.moveToFirst()) {
                formId = cursor.getString(0);
                cursor.close();
            } else {
                cursor.close();
                cv = new ContentValues();
                cv.put("form_id", formId);
                cv.put("status", "0");
                DatabaseAccess.insertQuietly(tableName, null, cv);
            }
        } catch (Exception e) {
            log.logError(tag + " makeDbEntries Exception " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Stores url and data for a form upload unless its upload status contains "1"; saveFormData
     * then registers any file fields it finds in data.
     */
    public static void uploadForm(String url, String form_id, String data) {

        FormTransfer form = new FormTransfer(form_id, Constants.FormMode.UPLOAD);
        if (!form.getUploadStatus().contains("1")) {
            try {
                JSONObject json = new JSONObject();
                json.put("url", url);
                json.put("data", data);
                form.saveFormData(json, "FORMUPLOAD");

            } catch (Exception e) {
                log.logError(tag + " uploadForm" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Posts the stored data string to the stored URL; returns HttpResult.empty() when no pending
     * upload row is found or when anything throws.
     */
    private HttpResult uploadFormData() {

        HttpResult httpEntity = HttpResult.empty();
        String url = "", params = "";
        JSONObject jsonObject = null;
        try {
            jsonObject = getUploadDetails();
            if (jsonObject == null) {
                return httpEntity;
            }
            url = jsonObject.getString("url");
            params = jsonObject.getString("data");

            httpEntity = new HttpHelper().post(url, params);
        } catch (Exception e) {

            log.logError("uploadFormData failed " + e.getMessage());
        }
        return httpEntity;
    }

    /**
     * Marks the form "1" before fetching so queueDownload will not overwrite its URL meanwhile. On
     * OK the body is saved and queued, then both rows are deleted; on CREATED the status becomes
     * "3"; on codes from BAD_REQUEST up to below SERVER_ERROR, or on an exception, the form is
     * deleted. Other codes leave status "1", so the next pass retries it.
     */
    public boolean downloadForm() {
        boolean isDownloaded = false;
        setDownloadStatus("1");
        try {
            HttpResult httpEntity = new HttpHelper().get(getDownloadUrl());
            if (httpEntity.getCode() == HttpResult.OK) {

                try {
                    String instream = httpEntity.getMessage();
                    JSONObject json = new JSONObject();
                    json.put("data", instream);
                    // saveFormData reads the URL from the "form" row, so it must run before
                    // deleteForm removes that row.
                    saveFormData(json, "FORMDOWNLOAD");
                    isDownloaded = true;
                    deleteForm();
                } catch (Exception e) {
                    log.logError("downlaod form failed " + e.getMessage());
                }

            } else if (httpEntity.getCode() == HttpResult.CREATED) {


                log.logError(" Processing " + formId);
                setDownloadStatus("3");
            } else if (httpEntity.getCode() >= HttpResult.BAD_REQUEST && httpEntity.getCode() < HttpResult.SERVER_ERROR) {

                log.logError(" Deleted form " + formId);
                deleteForm();

            }
        } catch (Exception e) {
            log.logError(" Exception in download form Deleted form " + getDownloadUrl());

            deleteForm();
        }
        return isDownloaded;
    }


    /**
     * Returns "" when the form has no "form" row or the query fails.
     */
    public String getDownloadStatus() {
        String status = "";
        Cursor c = null;
        try {
            c = DatabaseAccess.query("form", new String[]{"status"}, " form_id=? ",
                    new String[]{formId}, null, null, null);
            if (c.moveToFirst()) {
                status = c.getString(0);
            }
        } catch (Exception ex) {
            log.logError(tag + " getDownloadStatus " + ex.getMessage());
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return status;
    }


    /**
     * Returns "" when the form has no "form" row or the query fails.
     */
    public String getDownloadUrl() {
        String url = "";
        Cursor c = null;
        try {
            c = DatabaseAccess.query("form", new String[]{"url"}, " form_id=? ",
                    new String[]{formId}, null, null, null);
            if (c.moveToFirst()) {
                url = c.getString(0);
            }
        } catch (Exception ex) {
            log.logError(tag + " getDownloadUrl " + ex.getMessage());
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return url;
    }

    /**
     * Unlike getDownloadStatus, this returns null rather than "" when the form has no "formupload"
     * row.
     */
    public String getUploadStatus() {
        String status = null;
        Cursor c = null;
        try {
            c = DatabaseAccess.query("formupload", new String[]{"status"},
                    "form_id= ? ", new String[]{formId}, null, null, null);
            if (c.moveToFirst()) {
                status = c.getString(0);

                c.close();
            }

        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError("getUploadStatus " + ex.getMessage());
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return status;
    }

    /**
     * Returns url and data of this form's upload row only while its status is "0" or "1", and null
     * otherwise or on error.
     */
    public JSONObject getUploadDetails() {

        JSONObject data = null;
        Cursor cursor = null;

        try {
            cursor = DatabaseAccess.query("formupload", new String[]{"url", "data"},
                    "form_id = ? and (status = ? or status = ? )",
                    new String[]{formId, "0", "1"}, null, null, null);

            if (cursor.moveToFirst()) {
                data = new JSONObject();
                data.put("url", cursor.getString(0));
                data.put("data", cursor.getString(1));
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(className + " getUploadDetails " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return data;

    }

    /**
     * FORMDOWNLOAD writes the trimmed "data" value to a new file under the forms directory and
     * enqueues it with the download URL; each failed step is logged and stops the rest. Any other
     * method saves url and data in the "formupload" row, then parses data as a JSON object to
     * register file fields for upload.
     */
    public void saveFormData(JSONObject jsonobj, String method) {
        ContentValues cv;
        String path = "";

        try {
            if (method.contains("FORMDOWNLOAD")) {
                String fileDir = Constants.ApiUrls2.formsDirectory();
                // The file is named by the current time in milliseconds, e.g. 1000 gives
                // "<formsDirectory>/1000.txt".
                path = fileDir + "/" + Calendar.getInstance().getTimeInMillis() + ".txt";
                if (FileUtils.createParentDirs(path)) {
                    if (FileUtils.createFile(path)) {
                        if (FileUtils.writeStringToFile(path, jsonobj.getString("data").trim(), false)) {
                            String form_id = formId;
                            DownloadQueue.enqueue(getDownloadUrl(), form_id, method, path);
                        } else
                            log.logError(tag + " Write file failed ");
                    } else
                        log.logError(tag + " File creation failed ");
                } else
                    log.logError(tag + " DIR creation failed ");
            } else {
                cv = new ContentValues();
                cv.put("url", jsonobj.getString("url"));
                cv.put("data", jsonobj.getString("data"));
                DatabaseAccess.updateTable("formupload", cv, "form_id = ?", new String[]{formId});
                cv.clear();
                // data must be JSON object text here; a parse failure lands in the catch after url
                // and data were already saved.
                JSONObject json = new JSONObject(jsonobj.getString("data"));
                Iterator<String> iterator = json.keys();
                while (iterator.hasNext()) {
                    String field = iterator.next();
                    if (json.getString(field).contains("file##")) {
                        // uploadFiles later matches files to this form by the "<formId>##" prefix,
                        // and setFileIds splits this id back into form id and field.
                        String upload_id = formId + "##" + field;
                        // expected value layout: "file##<first part>##<second part>"
                        String[] parts = json.getString(field).split("##");
                        if (parts.length <= 2) {
                            // Returning here also skips all fields after the first one with fewer
                            // than three parts.
                            return;
                        }
                        // Example: formId "f1", field "photo" and value "file##a##b" give parts
                        // ["file", "a", "b"], so setAsUploadFile("a", "b", "f1##photo") is called.
                        FileManager.setAsUploadFile(parts[1], parts[2], upload_id);

                    }
                }


            }
        } catch (Exception e) {
            log.logError(" save form data failed " + e.getMessage());
        }
    }

    /**
     * Errors are logged, not thrown.
     */
    public void setDownloadStatus(String status) {

        try {
            ContentValues cv = new ContentValues();
            cv.put("status", status);
            DatabaseAccess.updateTable("form", cv, "form_id = ?", new String[]{formId});
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("setDownloadStatus status" + status + " Error: " + e.getMessage());
        }
    }

    /**
     * Unlike setDownloadStatus, a database error reaches the caller; queueDownload catches it.
     */
    public void setDownloadUrl(String url) {
        ContentValues cv = new ContentValues();
        cv.put("url", url);
        DatabaseAccess.updateTable("form", cv, " form_id = ? ", new String[]{formId});
    }

    /**
     * Posts the form only after uploadFiles returns true, which needs at least one registered
     * file. On OK it shows the optional "notification_message" from the stored data with the
     * stored URL, then deletes both rows and returns true.
     */
    public boolean completeUpload() {
        boolean isReady = false;
        try {
            if (uploadFiles()) {
                HttpResult httpResult = uploadFormData();
                if (httpResult.getCode() == HttpResult.OK) {
                    String msg = null;
                    try {
                        // Details are read again before deleteForm, while the row still exists;
                        // data without notification_message only logs and skips the notification.
                        JSONObject jsonData = new JSONObject(getUploadDetails().getString("data"));
                        msg = jsonData.getString("notification_message");
                    } catch (Exception e) {
                        log.logError("no notification is set for file upload");
                    }
                    if (msg != null) {
                        LoggerHolder.getLogger().getDeviceInfo().showNotification(msg, getUploadDetails().getString("url"), "");
                    }

                    isReady = true;
                    deleteForm();
                    log.logError("all file upload done");
                }
            }

        } catch (Exception e) {
            log.logError("upload file failed" + e.getMessage());
        }
        return isReady;
    }

    /**
     * Replaces one field of the stored upload data with the server file id. Example: id
     * "f1##photo" and fid "9" set field "photo" to "9" in the "formupload" row whose form_id is
     * "f1".
     */
    private void setFileIds(String id, String fid) {

        try {
            JSONObject jsonObject = getUploadDetails();
            if (jsonObject == null) {
                return;
            }
            String upload_ids[] = id.split("##");
            JSONObject jsonData = new JSONObject(jsonObject.getString("data"));
            jsonData.remove(upload_ids[1]);
            jsonData.put(upload_ids[1], fid);
            ContentValues cv = new ContentValues();
            cv.put("data", jsonData.toString());
            DatabaseAccess.updateTable("formupload", cv, " form_id = ? ", new String[]{upload_ids[0]});


        } catch (Exception e) {
            log.logError("set file ids " + e.getMessage());
        }
    }

    /**
     * Uploads each registered file whose upload id starts with "<formId>##" and whose local file
     * exists, marking it "1" first, then writes the returned "fid" into the form data through
     * setFileIds. Returns false when no files are registered; otherwise true if any entry reached
     * the end of the loop body, which counts entries of other forms or with missing files but not
     * failed uploads.
     */
    public boolean uploadFiles() {

        boolean flag = false;
        try {
            JSONArray filesToUpload = FileManager.getFilesToUpload(formId);
            if (filesToUpload.length() == 0) {
                return false;
            }
            for (int i = 0; i < filesToUpload.length(); i++) {
                JSONObject json = (JSONObject) filesToUpload.get(i);
                String url = json.getString("server_url");
                String filePath = json.getString("local_url");
                String uploadId = json.getString("id");
                String form_id = json.getString("upload_id");
                // Only upload ids of the form "<formId>##<field>" belong to this form.
                if (form_id.startsWith(formId + "##")) {

                    if (FileManager.isFileExists(filePath)) {
                        FileManager.updateUploadStatus(uploadId, "1");
                        HttpResult httpResult = FileManager.fetchRemoteFile(url, filePath);
                        if (httpResult.getCode() == HttpResult.OK) {

                            String responseString = httpResult.getMessage();

                            // The response must be a JSON array whose first object has "fid";
                            // anything else throws and ends the whole loop.
                            JSONArray jsonArray = new JSONArray(responseString);
                            setFileIds(form_id, jsonArray.getJSONObject(0).getString("fid"));
                            // The local path is kept when formId contains the first
                            // KEEP_FILE_MARKERS entry.
                            if (!formId.contains(Constants.FormMode.KEEP_FILE_MARKERS[0])) {
                                FileManager.deleteFolder(filePath);
                            }
                            log.logError(tag + " " + url + " file uploaded successfully fro the form id -" + formId);
                        } else {
                            log.logError(tag + " " + url + " file uplaod failed");
                            // a failed upload does not count towards the result
                            continue;
                        }
                    }

                }
                flag = true;
            }
        } catch (Exception e) {
            log.logError(tag + "upload file failed" + e.getMessage());
        }
        return flag;
    }
}
