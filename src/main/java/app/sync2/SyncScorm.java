/*
 * Syncs SCORM results with the server. syncScormResultsFromServer pages through each user's
 * results by their updated time, storing each result under its nid with a content relation and
 * saving the time as it goes. uploadScormResults posts each local result whose id begins with
 * temp_scorm and, after a 200, renames that local row to the uploaded nid through
 * updateScormResult. Each method checks Constants.SyncState.stopped and returns early once it is
 * set.
 */
package app.sync2;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config.Constants;
import app.config.HttpHelper;
import app.config.HttpResult;
import app.database.DatabaseAccess;
import app.objects.ObjectHandler;
import files.LoggerHolder;

public class SyncScorm {

    private static String TAG = "SyncScorm";

    public static void syncScormResultsFromServer(boolean IDS) {
        HttpHelper hh = new HttpHelper();
        String[] parts = SyncManager.getUserIds(IDS);

        String uid = "";
        String updated = "";
        for (String part : parts) {
            if (Constants.SyncState.stopped) {
                return;
            }
            try {
                uid = part;
                // A null or empty user id ends the whole method, not just that user. An exception
                // from one user is logged, and the loop moves on to the next user.
                if (uid == null || uid.length() <= 0) {
                    LoggerHolder.getLogger().getLogger().logError(TAG + "\n getScormResultsFromServer UID is not set ");
                    return;
                }

                // timestamp starts from the user's stored sync time and moves forward to each
                // saved result's updated value, so the next page request starts from there.
                String timestamp = SyncHelper.getScormLastSyncTime(uid);

                if (updated == null || updated.length() <= 0) {
                    updated = "";
                }

                boolean loop = true;
                while(loop) {
                    if(Constants.SyncState.stopped){
                        return;
                    }
                    String url = Constants.ApiUrls.scormFetchUrl + "&updated=" + timestamp + "&requestfrom=syncservice";

                    JSONObject data = new JSONObject();
                    data.put("uid", uid);
                    HttpResult rc = hh.post(url, data.toString());
                    // Only a 200 or 201 with a body is processed, and any other code ends paging
                    // for this user. Example: responses 201, 201, 200 make three requests, each
                    // starting from the last updated value.
                    if ((rc.getCode() == 200 || rc.getCode() == 201) && (rc.getMessage() != null)) {
                        // a 201 response keeps fetching from the last updated time
                        if (rc.getCode() == 200) {
                            loop = false;
                        }

                        String results = rc.getMessage();
                        JSONArray all_results = new JSONArray(results);
                        if (all_results.length() > 0) {

                            for (int i = 0; i < all_results.length(); i++) {
                                if(Constants.SyncState.stopped){
                                    return;
                                }
                                JSONObject obj = all_results.getJSONObject(i);
                                if (obj == null) {
                                    continue;
                                }

                                String nid = obj.getString("nid");
                                // updated is saved and used as the next page's cursor after each
                                // result; a page with no results ends the loop for this user.
                                updated = obj.getString("updated");
                                // The result is stored under its nid, and a relation links the
                                // content with that same nid to it.
                                ObjectHandler.saveObject("scorm_result", nid, "content", obj.toString());
                                ObjectHandler.addRelation("content", obj.getString("nid"), "scorm_result", nid, "");
                                SyncHelper.updateScormLastSyncTime(uid, updated);
                                timestamp = updated;
                            }
                        } else {
                            loop = false;
                        }
                    } else {
                        loop = false;
                    }
                }
            } catch (Exception e) {
                LoggerHolder.getLogger().getLogger().logError(TAG + "\n getScormResultsFromServer = " + e.getMessage());
            }
        }
    }

    /**
     * Returns a JSON array of the raw object_value strings for rows whose id starts with
     * temp_scorm. It returns an empty string when there are none, on error, or when syncing stops.
     */
    private static String getScormResultsToBeSynced() {
        if (Constants.SyncState.stopped) {
            return "";
        }
        Cursor cur = null;
        try {
            String sql = "SELECT object_value from userobjectstore";
            sql += " where object_id like 'temp_scorm%'";

            cur = DatabaseAccess.rawQuery(sql,null);
            if ((cur != null) && cur.moveToFirst()) {
                JSONArray data = new JSONArray();
                do {
                    if(Constants.SyncState.stopped){
                        return "";
                    }
                    data.put(cur.getString(0));
                }
                while (cur.moveToNext());

                return data.toString();
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }

        }
        return "";
    }


    /**
     * Renames a stored row. Among rows of objectType whose id starts with objectId, the shortest
     * id wins, and that row's object_id becomes timeStamp with the new value and the current time.
     * Example: objectId temp_scorm_5 matches temp_scorm_5 before temp_scorm_50. The method returns
     * true when a row was updated.
     */
    private static boolean updateScormResult(String objectType, String objectId, String objectName, String objectValue, String timeStamp) {
        Cursor cur = null;
        long id = 0L;
        try {
                if(Constants.SyncState.stopped){
                    return false;
                }
                ContentValues values = new ContentValues();
                values.put("object_type", objectType);
                values.put("object_id", timeStamp);
                values.put("object_name", objectName);
                values.put("object_value", objectValue);
                values.put("timestamp", Calendar.getInstance().getTimeInMillis());

                String sql = "Select object_id from userobjectstore where object_type = ?";
                sql += " and object_id LIKE ? ORDER BY length(object_id)";

                String[] selectionArg = new String[]{objectType, objectId + "%"};
                cur = DatabaseAccess.rawQuery(sql,selectionArg);
                // With no matching row the store is left alone and the method returns false.
                if(cur.moveToFirst()){
                    id = DatabaseAccess.updateTable("userobjectstore", values, "object_type = ? and object_id =? ",
                            new String[]{objectType, cur.getString(0)});
                    cur.close();
                }else{
                    id = 0L;
                }

        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(TAG + "\n updateScormResult = " + e.getMessage());
        } finally {

            if (cur != null && !cur.isClosed()) {
                cur.close();
            }

        }
        return id > 0;
    }

    /**
     * Returns true if at least one upload got a 200. It returns false when nothing is pending,
     * when syncing stops, or when an exception ends the loop early.
     */
    public static boolean uploadScormResults() {
        try {
            String data = getScormResultsToBeSynced();
            if (data == null || data.length() <= 0) {
                return false;
            }
            JSONArray jdata = new JSONArray(data);
            if (jdata.length() <= 0) {
                return false;
            }
            boolean ok = false;
            for (int i = 0; i < jdata.length(); i++) {
                if(Constants.SyncState.stopped){
                    return false;
                }
                // Each array element is a JSON string, so it is parsed again into an object. Its
                // uid and nid go into the upload URL.
                JSONObject obj = new JSONObject(jdata.getString(i));
                String uid = obj.getString("uid");
                String oid = obj.getString("nid");
                String url = Constants.ApiUrls.scormUploadUrl + "&uid=" + uid + "&nid=" + oid + "&requestfrom=syncservice";
                HttpResult rc = new HttpHelper().post(url, obj.toString());
                if (rc.getCode() == 200) {
                    // the response has to be a JSON object
                    new JSONObject(rc.getMessage());
                    // Reaching this line means the body parsed. A body that is not an object
                    // throws to the outer catch instead, which ends the loop and returns false.
                    String nid = oid;
                    // The row keyed temp_scorm_ plus the nid is renamed to the plain nid. A nid
                    // holding the text null skips the rename, but the upload still counts as ok.
                    if (nid != null && !"null".equalsIgnoreCase(nid)) {
                        obj.put("nid", nid);
                        updateScormResult("scorm_result", "temp_scorm_" + oid,
                                "content", obj.toString(), nid);
                    }
                    ok = true;
                }
            }
            return ok;
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logInfo(TAG + "\n uploadScormResults " + e.getMessage());
        }
        return false;
    }
}
