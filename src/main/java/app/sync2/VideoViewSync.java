/*
 * Keeps local video view history and video settings in step with the server through static methods
 * that share one logger and a syncing flag. Uploading runs through syncVideoViewHistory: it gives
 * unowned rows to the session user and posts each logged-in user's history. On success it deletes
 * other users' records found in the payload and marks the sent rows uploaded. Downloading runs
 * through updateViewHistory, which pulls each user's records since a stored timestamp and advances
 * that timestamp record by record. Constants.SyncState.stopRequested is checked between steps so
 * that a stop request ends a run early.
 */
package app.sync2;

import android.content.ContentValues;

import app.config.AppConfig;
import app.config.Constants;
import app.config.HttpHelper;
import app.config.HttpResult;
import app.config.Logger;
import app.database.DatabaseAccess;
import app.objects.ObjectHandler;
import files.LoggerHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoViewSync {
    private static String TAG="SyncVideo";
    private static Logger log=LoggerHolder.getLogger().getLogger();
    private static AppConfig config=AppConfig.getInstance();
    /**
     * The flag is only read and written through isSyncing and setSyncing. No method in this class
     * sets it on its own.
     */
    private static boolean syncing=false;

    /**
     * Gives every history row with a null or empty uid to the given user, so rows recorded without
     * a user are tied to one before they are uploaded.
     */
    private static void assignUidToRecords(String uid){
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("uid", uid);
            DatabaseAccess.updateTable("videoviewhistory",contentValues, "uid is null OR uid = ''",
                    new String[] {});
        }catch (Exception ex){
            LoggerHolder.getLogger().getLogger().logError(TAG+" updateVideoViewHistoryUid "+ex.getMessage());
        }
    }

    /**
     * fetching the video view settings from server and storing them locally
     */
    public static void fetchVideoViewSettings() {

        try {
            HttpHelper httpHelper = new HttpHelper();
            String url= Constants.ApiUrls.VIDEO_VIEW_SETTINGS_URL + "&requestfrom=syncservice";

            HttpResult httpResult = httpHelper.get(url);
            // A stop request arriving after the request and before the save discards the response.
            if (Constants.SyncState.stopRequested) return;
            if (httpResult.getCode() == 200 && httpResult.getMessage() != null) {
                String result = httpResult.getMessage();
                JSONObject messageObject=new JSONObject(result);
                JSONObject data=new JSONObject();
                // The setting arrives in one of two shapes: a plain true or false, stored as a
                // boolean, or an object with time_interval, value and user_info. Any other plain
                // value is pushed into the object branch by the thrown JSONException.
                try {

                    String value=messageObject.get("show_user_name").toString();
                    if(value.equalsIgnoreCase("false") || value.equalsIgnoreCase("true")) {
                        data.put("show_user_name", Boolean.parseBoolean(value));
                    }else {
                        LoggerHolder.getLogger().getLogger().logError("getVideoViewSettings data "+value);
                        throw new JSONException("");
                    }
                }catch (JSONException ex){
                    JSONObject messageObject2=messageObject.getJSONObject("show_user_name");
                    data.put("time_interval", messageObject2.getString("time_interval"));
                    data.put("value", messageObject2.get("value"));
                    // server_data, the full response, is kept alongside the extracted fields only
                    // in the object shape.
                    data.put("server_data",messageObject);

                    // A user_info of "1" maps to user_name and "2" maps to user_email. Any other
                    // code leaves user_info out of the saved data.
                    if(messageObject2.getString("user_info").equals("1")) {
                        data.put("user_info", "user_name");
                    }else if(messageObject2.getString("user_info").equals("2")) {
                        data.put("user_info", "user_email");
                    }
                }
                    // The save runs for either shape. If the object branch throws, the outer catch
                    // logs the error and nothing is saved.
                    ObjectHandler.saveObject("video_settings", "video_settings",
                            "content",data.toString());
            }

        } catch (Exception ex) {
          LoggerHolder.getLogger().getLogger().logError(TAG+"\n getVideoViewSettings = "+ex.getMessage());
        }
    }

    /**
     *for each user id, get the view history of videos from server
     * since last time stamp and update the video view history
     */
    public static void updateViewHistory(boolean currentUserOnly) {
        HttpHelper httpHelper = new HttpHelper();

            // currentUserOnly is passed on to SyncManager.getUserIds to choose which users are
            // downloaded.
            String[] users=SyncManager.getUserIds(currentUserOnly);
            for(int  i=0; i<users.length;i++) {
                if (Constants.SyncState.stopRequested) return;
                try {
                    String uid = users[i];
                    // An empty uid ends the whole loop, not just the turn of this one user.
                    if (uid == null || uid.length() <= 0) {
                        log.logError(TAG+"\n updateVideoViewHistory UID is not set ");
                        return;
                    }
                    String ts = SyncHelper.getVideoLastSyncTime(uid);
                    // A missing stored timestamp means the user's full history is requested from
                    // ts 0.
                    if (ts == null || ts.length() <= 0) {
                        ts = "0";
                    }


                    String url = Constants.ApiUrls.VIDEO_VIEW_HISTORY_URL + "&ts=" + ts + "&uid=" + uid + "&requestfrom=syncservice";


                    HttpResult httpResult = httpHelper.get(url);

                    if (httpResult.getCode() == 200 && httpResult.getMessage() != null) {
                        String result = httpResult.getMessage();
                        JSONArray jsonResult = new JSONArray(result);
                        if (jsonResult.length() > 0) {
                            for (int j = 0; j < jsonResult.length(); j++) {
                                if (Constants.SyncState.stopRequested) return;
                                JSONObject jobj = jsonResult.getJSONObject(j);
                                if (jobj != null) {
                                    // The server's duration moves to serverduration and the local
                                    // duration resets to "0.0". markUploaded's query excludes that
                                    // value, so downloaded rows are not marked as local views.
                                    jobj.put("serverduration", jobj.get("duration"));
                                    jobj.put("duration", "0.0");
                                    if (jobj.has("lastseenduration")) {
                                        jobj.put("lastseentime", jobj.get("lastseenduration"));
                                    }

                                    ObjectHandler.addOrUpdateVideoViewHistory(jobj);
                                    // The sync time advances after each stored record. A stop or
                                    // an error partway through therefore leaves it at the last
                                    // record handled, and the next run resumes from there.
                                    SyncHelper.updateVideoLastSyncTime(uid, jobj.getString("timestamp"));
                                }
                            }

                        }
                    }
                } catch (Exception ex) {
                    // A failure skips the rest of this user only; the loop continues with the next
                    // user.
                    log.logError(TAG+"\n updateVideoViewHistory = " + ex.getMessage());
                }
            }
    }

    /**
     * checking and delete local record if any id is not the owner of that
     * @param response the uploaded video view history
     */
    public static void deleteUnownedRecords(String response){
        try {
            JSONObject videoviewedObj=new JSONObject(response);
            JSONArray jsonResult = new JSONArray(videoviewedObj.getString("videoviewed"));
            if (jsonResult.length() > 0) {
                for(int i=0; i<jsonResult.length(); i++) {
                    JSONObject jobj=jsonResult.getJSONObject(i);
                    if (jobj != null ){
                        // Records are compared case-insensitively with the session's current user
                        // id. Any record with a different uid is deleted locally by its resource
                        // id and uid.
                        if(! LoggerHolder.getLogger().getSession().getUserId().equalsIgnoreCase(jobj.getString("uid"))){
                           // delete this object from the db
                            ObjectHandler.deleteVideoViewHistoryByResourceId(jobj.getString("resourceid"), jobj.getString("uid"));
                        }
                    }
                }
            }
        }catch (Exception ex){
            log.logError(TAG+"\n deleteVideoViewHistoryRecord "+ex.getLocalizedMessage());
        }
    }

    /**
     * Marks as uploaded the user's rows that have an empty server_time, a duration other than
     * "0.0" and an updated_time up to that of the last record in the payload. For example, a last
     * updatedtime of 1700 marks rows with updated_time 1700 or less. An empty array makes the
     * index -1 fail, which is logged.
     */
    public static void markUploaded(String response, String uid){
        try{
            JSONObject videoviewedObj=new JSONObject(response);
            JSONArray jsonResult = new JSONArray(videoviewedObj.getString("videoviewed"));
            int size=jsonResult.length();
            JSONObject jobj=jsonResult.getJSONObject(size-1);
            String updatedTime=jobj.getString("updatedtime");

            ContentValues cv=new ContentValues();
            cv.put("server_time","uploaded");
            DatabaseAccess.updateTable("videoviewhistory",cv," uid = ? and server_time = '' and duration != '0.0' and CAST(updated_time AS INTEGER) <= "+updatedTime,new String[] {String.valueOf(uid)});

        }catch (Exception ex){
            log.logError(TAG+"\n setContentAsUploaded "+ex.getLocalizedMessage());
        }
    }

    /**
     * Posts the user's full history wrapped as a string field. Only the status code of the reply
     * is logged, and nothing local changes.
     */
    public static void uploadCompleteHistory(String uid){

        try {
            String jsonArray = ObjectHandler.getVideoViewHistory2(uid).toString();
            // The array goes as a JSON string, its double quotes escaped. For example,
            // [{"a":1}] is sent as {"videoviewed" : "[{\"a\":1}]"}.
            jsonArray = jsonArray.replace("\"", "\\\"");
            jsonArray = "{\"videoviewed\" : \"" + jsonArray + "\"}";
            String url = Constants.ApiUrls.COMPLETE_VIDEO_VIEW_HISTORY_URL + "&uid=" + uid;
            HttpHelper httpHelper = new HttpHelper();
            HttpResult result = httpHelper.post(url, jsonArray);
            LoggerHolder.getLogger().getLogger().logError(TAG + " uploadCompleteVideoViewHistory " + result.getCode());
        }catch (Exception ex){
            LoggerHolder.getLogger().getLogger().logError(TAG + " uploadCompleteVideoViewHistory Error: "+ex.getMessage());
        }
    }

    /**
     *Sync video view history of each user to server.
     */
    public static void syncVideoViewHistory(){
        try {

            // End times are updated and unowned rows are assigned before any history is read, so
            // both changes are part of this upload.
            ObjectHandler.updateVideoEndTimes();
            String uid = LoggerHolder.getLogger().getSession().getUserId();

            assignUidToRecords(uid);
            HttpHelper httpHelper = new HttpHelper();
            String url = Constants.ApiUrls.UPLOAD_VIDEO_VIEW_HISTORY_URL + "&requestfrom=syncservice";
            // Every logged-in user is uploaded, not only the session user, with one POST per user.
            String[] users = ObjectHandler.getLoggedInUsers();
            for(int i=0; i<users.length;i++) {
                if (Constants.SyncState.stopRequested) return;

                String jsonArray = ObjectHandler.getVideoViewHistory(users[i]);
                // A user whose history is empty, whether as an empty videoviewed array or an empty
                // string, sends nothing.
                if(jsonArray.equals("{\"videoviewed\":[]}") || jsonArray.length()<= 0){
                    continue;
                }
                HttpResult result = httpHelper.post(url, jsonArray);
                String response = result.getMessage();
                if (result.getCode() == 200 && response != null) {

                    // Cleanup works on the sent payload, not on the server's reply. Other users'
                    // records in it are deleted first, then this user's rows up to the last sent
                    // updatedtime are marked uploaded.
                    deleteUnownedRecords(jsonArray);
                    markUploaded(jsonArray,users[i]);
                }else {
                    // On failure nothing is marked, so the same rows still have an empty
                    // server_time and are sent again on the next run.
                    log.logInfo(TAG+"\n UpdateVideoViewHistory there is no data in server or some exception ");
                }
            }
        }catch (Exception e) {
            log.logError(TAG+"\n updateVideoViewHistory = "+e.getMessage());
        }
    }

    public static boolean isSyncing() {
        return syncing;
    }

    public static void setSyncing(boolean syncing) {
        VideoViewSync.syncing = syncing;
    }
}
