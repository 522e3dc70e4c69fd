package app.objects;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import app.config.AppConfig;
import app.config.CommonUtils;
import app.config.Constants;
import app.config.Constants.DbType;
import app.config.JsonArrays;
import app.crypto.CryptoUtils;
import app.database.DatabaseAccess;
import app.database.DatabaseManager;
import app.sync2.LearningPathSync;
import app.sync3.CronManager;
import app.sync3.SyncJob;

import files.LoggerHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Object handler - Handles object related functions like reading objects,
 * subscriptions and download status from the database.
 */
public class ObjectHandler {
    private static String logTag = "ObjectHandler";

    /**
     * Returns true only when at least one note row with this nid was removed.
     */
    public static boolean deleteNotes(String noteId) {
        boolean status = false;
        try {
            int numOfRows = DatabaseAccess.delete("usernotes", " nid = ? ", new String[]{noteId});
            if (numOfRows > 0) {
                status = true;
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(" ObjectHandler deleteNotes function error -" + e.getMessage());
            status = false;
        }
        return status;
    }

    /**
     * Counts objects of objectType whose file_type and type differ from those in each filter
     * object in str. Empty str means no filters and a result of 0. Invalid JSON also returns 0.
     */
    public static int countFilteredObjects(String idList, String str, String objectType){
        JSONArray jsonArray = new JSONArray();
        int count = 0;
        String selectQuery = "";
        String[] selectArgs = null;
        try {
            if (str.length() > 0) {
                jsonArray = new JSONArray(str);
            }
        } catch (JSONException e) {
            LoggerHolder.getLogger().getLogger().logError("Exception in getFilteredObjectByType =" + e.getStackTrace());
            return 0;
        }
        try {
            Cursor cursor = null;

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                try {
                    String fileType = "";
                    String type = "";
                    if(jsonObject.has("filetype") && (!jsonObject.isNull("filetype"))){
                        fileType = String.valueOf(jsonObject.get("filetype"));
                    }

                    if(jsonObject.has("type") && !jsonObject.isNull("type")){
                        type = String.valueOf(jsonObject.get("type"));
                    }

                    String filterCondition = "";
                    if(fileType.length() > 0){
                        // The value is embedded in the SQL text with single quotes doubled. Null
                        // and empty columns count as not matching, so they are included in the
                        // count.
                        filterCondition = " AND (file_type IS NULL OR file_type!='"+ fileType.replace("'", "''") +"' OR file_type='') ";
                    }

                    if(type.length() > 0){
                        filterCondition = filterCondition + " AND (type IS NULL OR type!='"+ type.replace("'", "''") +"' OR type='') ";
                    }
                    if(filterCondition.length() > 0) {
                        List<String> ids = splitIdList(idList);
                        // Ids are bound as arguments, but objectType is inlined with quotes
                        // doubled.
                        selectQuery = " Select count(object_id) from objectstore where 1=1 " + filterCondition + " AND object_id in (" + placeholders(ids.size()) + ")  AND object_type = '" + objectType.replace("'", "''") + "' ";
                        selectArgs = ids.toArray(new String[ids.size()]);
                    }
                    // without a new filter the previously built query runs again
                    cursor = DatabaseAccess.rawQuery(selectQuery, selectArgs);
                    if (cursor.moveToFirst()) {
                        count = cursor.getInt(0);
                    }
                }catch (Exception e){
                    LoggerHolder.getLogger().getLogger().logError("getFilteredObjectByType error filtering by filetype and type" + e.getMessage());
                }finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        }catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("getFilteredObjectByType error filtering by filetype and type" + e.getMessage());
        }

        return count;
    }

    /**
     * Groups rows by lp_id into one object per learning path, collecting every chapter_nid in row
     * order. Title, program and uid come from the last row of each group. No rows, or an error,
     * returns "[]".
     */
    public static String getUserLearningPath(String uid) {
        JSONArray result = new JSONArray();
        Cursor cursor = null;
        try {
            JSONObject mainObject = new JSONObject();
            cursor = DatabaseAccess.query("learningpathtable", new String[]{"lp_id", "chapter_nid", "title", "program"}, "uid = ?", new String[]{uid}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String lpId = cursor.getString(0);
                    String chapterId = cursor.getString(1);
                    String title = cursor.getString(2);
                    String program = cursor.getString(3);

                    if (!mainObject.has(lpId)) {
                        JSONObject newLP = new JSONObject();
                        newLP.put("chapter_nid", new JSONArray());
                        mainObject.put(lpId, newLP);
                    }
                    JSONArray chapters = mainObject.getJSONObject(lpId).getJSONArray("chapter_nid");
                    chapters.put(chapterId);
                    mainObject.getJSONObject(lpId).put("chapter_nid", chapters);
                    mainObject.getJSONObject(lpId).put("lp_id", lpId);
                    mainObject.getJSONObject(lpId).put("lp_title", title);
                    mainObject.getJSONObject(lpId).put("uid", uid);
                    mainObject.getJSONObject(lpId).put("program", program);
                } while (cursor.moveToNext());
                // The grouped map is serialized and converted by LearningPathSync.toTitledArray.
                // Its output must parse as a JSON array, or the catch returns "[]".
                result = new JSONArray(LearningPathSync.toTitledArray(mainObject.toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            LoggerHolder.getLogger().getLogger().logError(logTag + " getUserLearningPath " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result.toString();
    }

    public static boolean updateContestRelation(String newRelationId, String oldRelationId) {
        Cursor cursor = null;
        long updatedRow = 0;
        try {
            ContentValues cv = new ContentValues();
            cv.put("relation_object_id", newRelationId);
            cursor = DatabaseAccess.query("userobjectrelation", null, "relation_object_id = ? ", new String[]{oldRelationId}, null, null, null);
            // The lookup only checks that some row exists before updating. Returns true only if at
            // least one row was rewritten.
            if (cursor.moveToFirst()) {
                // The cursor is closed early, and the finally block skips it because isClosed is
                // then true.
                cursor.close();
                updatedRow = DatabaseAccess.updateTable("userobjectrelation", cv, "relation_object_id = ?  ", new String[]{oldRelationId});
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + "\n updateContestRelation = " + e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return updatedRow > 0;
    }

    public static void deletePdfHistoryRecord(String pdfHistoryObject) {
        try {
            JSONObject jsonObject = new JSONObject(pdfHistoryObject);
            String userId = jsonObject.getString("uid");
            // All five keys must be present in the JSON; a missing one throws, is logged, and
            // nothing is deleted.
            DatabaseAccess.delete("pdfviewhistory", "doc_id = ? AND uid = ? AND cat_id = ? AND course_id = ? AND chapter_id = ? ",
                    new String[]{
                            jsonObject.getString("doc_id"),
                            userId,
                            jsonObject.getString("cat_id"),
                            jsonObject.getString("course_id"),
                            jsonObject.getString("chapter_id")
                    }
            );
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + " deletePdfHistoryRecord " + e.getMessage());
        }
    }

    /**
     * Returns the comma-joined distinct object ids from idList that pass the filters in str. Empty
     * str or invalid JSON gives "".
     */
    public static String getFilteredObjectIds(String idList, String str){
        JSONArray jsonArray = new JSONArray();
        String filteredIdList = "";
        try {
            if (str.length() > 0) {
                jsonArray = new JSONArray(str);
            }
        } catch (JSONException e) {
            LoggerHolder.getLogger().getLogger().logError("Exception in getFilteredObjectIDByType =" + e.getStackTrace());
            return "";
        }
        Cursor cursor = null;
        String selectQuery = "";
        String[] selectArgs = null;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                try {
                    String fileType = "";
                    String type = "";
                    if(jsonObject.has("filetype") && (!jsonObject.isNull("filetype"))){
                        fileType = String.valueOf(jsonObject.get("filetype"));
                    }

                    if(jsonObject.has("type") && !jsonObject.isNull("type")){
                        type = String.valueOf(jsonObject.get("type"));
                    }

                    String filterCondition = "";
                    if(fileType.length() > 0){
                        filterCondition = " AND (file_type IS NULL OR file_type!='"+ fileType.replace("'", "''") +"' OR file_type='') ";
                    }

                    if(type.length() > 0){
                        filterCondition = filterCondition + " AND (type IS NULL OR type!='"+ type.replace("'", "''") +"' OR type='') ";
                    }
                    if(filterCondition.length() > 0) {
                        List<String> ids = splitIdList(idList);
                        selectQuery = " Select GROUP_CONCAT(distinct object_id) from objectstore where 1=1 " + filterCondition + " AND object_id in (" + placeholders(ids.size()) + ") ";
                        selectArgs = ids.toArray(new String[ids.size()]);
                    }
                    // without a new filter the previously built query runs again
                    cursor = DatabaseAccess.rawQuery(selectQuery, selectArgs);
                    if (cursor.moveToFirst()) {
                        filteredIdList = cursor.getString(0);
                    }
                }catch (Exception  e){
                    LoggerHolder.getLogger().getLogger().logError("getFilteredObjectByType error filtering by filetype and type" + e.getMessage());
                }finally {
                    // If rawQuery threw, cursor may still be null here, or may be the one already
                    // closed on an earlier pass.
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        }catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("getFilteredObjectByType error filtering by filetype and type" + e.getMessage());
        }finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return filteredIdList;
    }

    private static List<String> splitIdList(String idList) {
        List<String> ids = new ArrayList<>();
        // The input is split on commas only. Blank parts are dropped, so "a,,b" gives two ids. An
        // empty idList gives an empty list, which produces "in ()".
        for (String part : idList.split(",")) {
            String id = part.trim();
            // A single- or double-quoted id has its quotes stripped, and doubled single quotes are
            // collapsed, so "'a''b'" becomes a'b. This lets callers pass an SQL-style quoted list
            // that is then bound as plain arguments.
            if (id.length() >= 2 && ((id.startsWith("'") && id.endsWith("'")) || (id.startsWith("\"") && id.endsWith("\"")))) {
                id = id.substring(1, id.length() - 1).replace("''", "'");
            }
            if (id.length() > 0) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * Builds "?,?,?" for count 3 and returns "" for 0. Its length must match the number of bind
     * arguments.
     */
    private static String placeholders(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(i == 0 ? "?" : ",?");
        }
        return builder.toString();
    }

    /**
     * Builds the {"notification":[...]} wrapper by hand, newest first. Rows whose object_id is
     * null or the text "null" are excluded. A null cursor or an error returns an empty list.
     */
    public static String getUserNotification(String uid) {
        final String SELECT = "{\"notification\":[";
        final String SELECT_END = "]}";
        StringBuilder resultString = new StringBuilder();
        Cursor cursor = null;
        resultString.append(SELECT);
        try {
            cursor = DatabaseAccess.query("usernotification", new String[]{"object_value",
                    "is_read", "server_time"}, "uid = ? and (object_id NOTNULL AND object_id != 'null')", new String[]{uid}, null, null, "server_time desc");
            if (cursor == null) {
                resultString.append(SELECT_END);
                return resultString.toString();
            }
            if (cursor.moveToFirst()) {
                do {
                    // object_value must hold a JSON object. One bad row aborts the whole result,
                    // and the method falls back to the empty list.
                    JSONObject objValueJSONObject = new JSONObject(cursor.getString(0));
                    objValueJSONObject.put("isread", cursor.getString(1));
                    objValueJSONObject.put("servertime", cursor.getString(2));
                    resultString.append(objValueJSONObject.toString());
                    // Commas go between elements only, which keeps the hand-built array valid
                    // JSON.
                    if (!cursor.isLast()) {
                        resultString.append(",");
                    }
                } while (cursor.moveToNext());
            }
            resultString.append(SELECT_END);
            String finalResult = resultString.toString();
            return finalResult;
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + "\n getUserNotification " + e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return "{\"notification\":[]}";
    }

    public static void updateUserNotification(String uid, String objectId, String value) {
        try {
            String[] whereArgs = new String[]{uid, objectId};
            ContentValues contentValues = new ContentValues();
            contentValues.put("is_read", value);
            // updated_time is stored as a long (ms).
            contentValues.put("updated_time", CommonUtils.currentTimeMillis());
            DatabaseAccess.updateTable("usernotification", contentValues, "uid = ? and object_id = ?", whereArgs);
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + "\n updateUserNotification " + e.getLocalizedMessage());
        }
    }

    public static void deleteTestSeries(String tsid) {
        try {
            DatabaseAccess.delete("testserieslog", "test_series_id = ?", new String[]{tsid});
        } catch (Exception e) {
            e.printStackTrace();
            LoggerHolder.getLogger().getLogger().logError(logTag + " deleteTestSeries " + e.getMessage());
        }
    }

    /**
     * Returns "en" for any language not listed, including "English". The comparison ignores case.
     * A null argument throws.
     */
    public static String languageCode(String language) {
        String languageCode = "en";
        if (language.equalsIgnoreCase("English")) {
            languageCode = "en";
        } else if (language.equalsIgnoreCase("Hindi")) {
            languageCode = "hi";
        } else if (language.equalsIgnoreCase("Kannada")) {
            languageCode = "kn";
        } else if (language.equalsIgnoreCase("Orissa")) {
            languageCode = "or";
        } else if (language.equalsIgnoreCase("Tamil")) {
            languageCode = "ta";
        } else if (language.equalsIgnoreCase("Telugu")) {
            languageCode = "te";
        } else if (language.equalsIgnoreCase("French")) {
            languageCode = "fr";
        }
        return languageCode;
    }

    /**
     * Same as getUserNotification but for a single object_id, with is_shown added as "isshown".
     */
    public static String getUserNotificationForObject(String uid, String objectId) {
        final String SELECT = "{\"notification\":[";
        final String SELECT_END = "]}";
        StringBuilder resultString = new StringBuilder();
        Cursor cursor = null;
        resultString.append(SELECT);
        try {
            cursor = DatabaseAccess.query("usernotification", new String[]{"object_value",
                    "is_read", "server_time", "is_shown"}, "uid = ? and object_id = ? ", new String[]{uid, objectId}, null, null, "server_time desc");
            if (cursor == null) {
                resultString.append(SELECT_END);
                return resultString.toString();
            }
            if (cursor.moveToFirst()) {
                do {
                    JSONObject objValueJSONObject = new JSONObject(cursor.getString(0));
                    objValueJSONObject.put("isread", cursor.getString(1));
                    objValueJSONObject.put("servertime", cursor.getString(2));
                    objValueJSONObject.put("isshown", cursor.getString(3));
                    resultString.append(objValueJSONObject.toString());
                    if (!cursor.isLast()) {
                        resultString.append(",");
                    }
                } while (cursor.moveToNext());
            }
            resultString.append(SELECT_END);
            String finalResult = resultString.toString();
            return finalResult;
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + "\n getUserNotification " + e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return "{\"notification\":[]}";
    }

    public static int updateObjectById(String contentId, String contentValue) {
        int updatedRows = 0;
        try {
            ContentValues cv = new ContentValues();
            cv.put("object_value", contentValue);
            String whereClause = "object_id = ? ";
            String[] whereArgs = {contentId};
            updatedRows = DatabaseAccess.updateTable("userobjectstore", cv, whereClause, whereArgs);
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("Error updateObjectByID " + e.getMessage());
        }
        return updatedRows;
    }

    /**
     * Deletes the subscription for uid and nid, but only if the stored copy is not newer. Returns
     * the number of rows deleted.
     */
    public static int deleteUserSubscription(JSONObject userSubscription) {
        Cursor cursor = null;
        int deletedRows = 0;
        try {
            String queryVersion = "select server_time from usersubscription where uid = ? and nid = ?";
            String whereClause = "uid = ? and nid = ?";
            String[] whereArgs = {userSubscription.getString("uid"), userSubscription.getString("nid")};
            cursor = DatabaseAccess.rawQuery(queryVersion, whereArgs);
            if (cursor.moveToFirst()) {
                String serverTime = cursor.getString(0);
                String changed = userSubscription.getString("changed");
                // a newer local record is kept
                if ((changed.length() <= 0 || changed.equalsIgnoreCase("null") || serverTime.length() <= 0 || serverTime.equalsIgnoreCase("null")) || Long.parseLong(serverTime) <= Long.parseLong(changed)) {
                    deletedRows = DatabaseAccess.delete("usersubscription", whereClause, whereArgs);
                }
            } else {
                LoggerHolder.getLogger().getLogger().logError(logTag + "\n deleteUserSubscription  no record to delete");
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + "\n deleteUserSubscription " + e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return deletedRows;
    }

    /**
     * Returns "0" when there is no settings row, when last_sync is null or "null", or on error.
     * Only the first settings row is read.
     */
    public static String getLastSyncTime() {
        String time = "0";
        Cursor cursor = null;
        try {
            String selectQuery = "select last_sync from settings";
            cursor = DatabaseAccess.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                time = cursor.getString(0);
                if(time == null || time.equalsIgnoreCase("null")){
                    time = "0";
                }
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(" ObjectHandler getLastSyncTime function error -" + e.getMessage());
        }finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return time;
    }

    /**
     * uid is required. The other keys add an equality filter only when present, so a key holding
     * JSON null filters on the text "null". Returns a JSON array, which is empty when nothing
     * matches or when reading rows fails.
     */
    public static String getUserSubscription(JSONObject jsonObject) {
        Cursor cursor = null;
        JSONArray result = null;
        try {
            result = new JSONArray();
            String[] columnsToReturn = {"uid", "nid", "category_id", "collection_id", "sku_id", "expiry", "created_time", "server_time", "group_id", "type", "status"};
            String selection = "uid = ? ";
            List<String> arguments = new ArrayList<>();
            arguments.add(jsonObject.getString("uid"));
            if (jsonObject.has("collection_id")) {
                selection += " and collection_id = ? ";
                arguments.add(jsonObject.getString("collection_id"));
            }
            if (jsonObject.has("category_id")) {
                selection += " and category_id = ? ";
                arguments.add(jsonObject.getString("category_id"));
            }
            if (jsonObject.has("group_id")) {
                selection += " and group_id = ? ";
                arguments.add(jsonObject.getString("group_id"));
            }
            if (jsonObject.has("type")) {
                selection += " and type = ? ";
                arguments.add(jsonObject.getString("type"));
            }
            if (jsonObject.has("status")) {
                selection += " and status = ? ";
                arguments.add(jsonObject.getString("status"));
            }
            String[] whereArgs = arguments.toArray(new String[arguments.size()]);
            String sortOrder = null;
            cursor = DatabaseAccess.query("usersubscription", columnsToReturn, selection, whereArgs, null, null, sortOrder);
            if (cursor.moveToFirst()) {
                do {
                    JSONObject subScription = new JSONObject();
                    subScription.put("uid", cursor.getString(0));
                    subScription.put("nid", cursor.getString(1));
                    subScription.put("category_id", cursor.getString(2));
                    subScription.put("collection_id", cursor.getString(3));
                    subScription.put("sku_id", cursor.getString(4));
                    subScription.put("expiry", cursor.getString(5));
                    subScription.put("created_time", cursor.getString(6));
                    subScription.put("server_time", cursor.getString(7));
                    subScription.put("group_id", cursor.getString(8));
                    subScription.put("type", cursor.getString(9));
                    subScription.put("status", cursor.getString(10));
                    result.put(subScription);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + "\n getUserSubscription " + e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result.toString();
    }

    /**
     * Marks the newest still-open PDF view row (end_time zero, null or 'undefined') for this user,
     * category, chapter and document with the given duration. Only that one row is updated. On a
     * null argument this logs, and the following getString then throws into the outer catch, so
     * nothing is written.
     */
    public static void updatePdfDuration(JSONObject jsonObject){
        Cursor cur = null;

        try {

            if (jsonObject == null) {
                LoggerHolder.getLogger().getLogger().logError(logTag + "\n updatePDFDuration json object is null");
            }

            String uid = jsonObject.getString("uid");
            String CatId = jsonObject.getString("categoryid");
            String chapter_id = String.valueOf(jsonObject.get("chapter_id"));
            String doc_id = String.valueOf(jsonObject.get("doc_id"));

            String selection = "uid = ?  and cat_id = ? and chapter_id= ? and doc_id = ? and ( end_time = 0 or end_time = null or end_time = 'undefined' or end_time = 0.0) ";
            String[] selectionArgs = new String[]{ uid,CatId,chapter_id,doc_id };

            // Newest first by created_time cast to integer, limited to one row. Older open rows
            // for the same document keep their duration.
            cur = DatabaseAccess.queryWithLimit("pdfviewhistory", new String[]{"id"}, selection, selectionArgs, null, null, " CAST(created_time as integer) DESC ", "1");

            if(cur.moveToFirst()){

                // The id comes from the row just read, not from the caller. It is joined into the
                // clause directly, which is why the arguments are cleared.
                selection = " id = " + cur.getString(0);
                selectionArgs = null;

                try{

                    ContentValues update_qry = new ContentValues();
                    update_qry.put("duration", jsonObject.getString("duration"));

                    DatabaseAccess.updateTable("pdfviewhistory",update_qry,selection,selectionArgs);

                }catch (Exception e){

                    LoggerHolder.getLogger().getLogger().logError(logTag + "\n updatePDFDuration exception  " + e.getMessage());
                }
            }
        }catch (Exception ex){
            LoggerHolder.getLogger().getLogger().logError(logTag + "\n updatePDFDuration exception  " + ex.getMessage());

        }finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
    }

    /**
     * Returns the latest created_time of the matching video history rows and then deletes those
     * rows. It returns "" when nothing matches or any step fails.
     */
    public static String getLatestCreatedTime(JSONObject resourceObj) {

        Cursor cur = null;
        String createdDate = "";
        String[] selectionArgs = null;
        String where_clause = null;

        try{
            String resource_id = resourceObj.getString("resourceid");
            String uid = String.valueOf(resourceObj.get("uid"));
            String chapter_id = String.valueOf(resourceObj.get("chapterid"));
            String course_id = String.valueOf(resourceObj.get("courseid"));

            selectionArgs = new String[]{uid,resource_id,chapter_id,course_id};
            where_clause = " uid=?  and resource_id=? and chapter_id=? and course_id = ?";

            // The subject filter is added only when categoryid is present and not empty, "null" or
            // "undefined". Otherwise rows of every subject for this resource are read and deleted.
            if(resourceObj.has("categoryid") && resourceObj.get("categoryid") != null && String.valueOf(resourceObj.get("categoryid")).length()>0 && !(String.valueOf(resourceObj.get("categoryid"))).equalsIgnoreCase("null") && !(String.valueOf(resourceObj.get("categoryid"))).equalsIgnoreCase("undefined")) {
                String cateid = String.valueOf(resourceObj.get("categoryid"));
                where_clause = where_clause  + "  and subject_id = ?";
                selectionArgs = new String[]{uid,resource_id,chapter_id,course_id,cateid};
            }


            // MAX is read before the delete below. Swapping the two would always find no rows and
            // return "".
            cur = DatabaseAccess.rawQuery("SELECT MAX(created_time) from videoviewhistory where " + where_clause + " group by resource_id ", selectionArgs);

            if(cur.moveToFirst()){
                createdDate = cur.getString(0);
            }
            // This uses the same clause and arguments as the query, so exactly the rows just
            // measured are removed.
            DatabaseAccess.delete("videoviewhistory", where_clause, selectionArgs);
        }catch (Exception ex){
            LoggerHolder.getLogger().getLogger().logError("Error in deleteVideoViewHistory"+ex.getMessage());
        }finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return createdDate;
    }


    /**
     * Builds a JSON string holding the resource info for the recently watched videos kept by the
     * group filter, plus the category and viewed-ids of the latest row. Any failure returns
     * whatever was collected so far, down to "{}".
     */
    public static String getLastVideoViewedByType(String uid,String groupId,String typeCode) {

        JSONObject resourceObj = new JSONObject();
        try {
            // Only the 25 most recently updated rows of this user are considered.
            Cursor resourceCursor = DatabaseAccess.rawQuery(" select uid, resource_id from  videoviewhistory where uid = ? order by CAST(updated_time as integer) DESC LIMIT 25 ", new String[]{String.valueOf(uid)});

            String resourceList = "";

            if (resourceCursor == null){
                return "";
            }

            while (resourceCursor.moveToNext()) {
                // Each id is prefixed with a comma. For ids 7 and 9 this gives ",7,9", and the
                // substring below turns it into "7,9".
                resourceList = resourceList + "," + resourceCursor.getString(1);
            }

            // With no history the resource key is never set. The query below still runs with an
            // empty list.
            if (resourceList.length() > 0) {
                resourceList = resourceList.substring(1);

                resourceList = getContentFromGroup(groupId,typeCode,resourceList);

                String resourceInfo = getObjectByID(resourceList);
                String resourceStr = AppConfig.getInstance().getJsonObject("client-constants").getString("OBJECT_RESOURCE");
                resourceObj.put(resourceStr, resourceInfo);

            }

            if(resourceCursor!=null){
                resourceCursor.close();
            }

            // get the other IDs from videoviewhistory
            String resourceIds = " vvh.resource_id in (?)";
            String sql = "select  vvh.uid , vvh.group_id , vvh.subject_id , vvh.resource_id, vvh.course_id, vvh.chapter_id   from   videoviewhistory vvh  where " + resourceIds + " order by CAST(updated_time as integer) DESC LIMIT 1 ";


            Cursor cursor = DatabaseAccess.rawQuery(sql, new String[]{resourceList});

            // get category, course, topic and subtopic
            String categoryStr = AppConfig.getInstance().getJsonObject("client-constants").getString("OBJECT_CATEGORY");

            if (cursor.moveToFirst()){
                String subject_idTemp = cursor.getString(2);
                // The category and videoviewed data are added only when this subject belongs to
                // the group.
                if (isCourseBelongsToGroup(groupId,subject_idTemp,categoryStr)) {
                    resourceObj.put(categoryStr, getObjectByID(subject_idTemp));
                    JSONObject videoviewed = new JSONObject();
                    videoviewed.put("group_id", cursor.getString(1));
                    videoviewed.put("course_id", cursor.getString(2));
                    videoviewed.put("resource_id", cursor.getString(3));
                    videoviewed.put("topic_id", cursor.getString(4));
                    videoviewed.put("subtopic_id", cursor.getString(5));

                    resourceObj.put("videoviewed", videoviewed.toString());
                }
            }
            if(cursor!=null){
                cursor.close();
            }

        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(logTag + "\n getLastVideoViewedByType JSON object format wrong " + ex.getMessage());
        }

        return resourceObj.toString();
    }


    // get its string representation
    public static String getValueFromObject(String obj, String key) {

        try {

            if (obj != null && obj.length() > 0 && !obj.equalsIgnoreCase("[]") && obj.trim().length() >= 0) {
                String startChar = String.valueOf(obj.trim().charAt(0));

                // handle json object
                if (!startChar.equalsIgnoreCase("[")) {
                    if (startChar.equalsIgnoreCase("{")) {
                        JSONObject jsonObject = new JSONObject(obj);
                        if (jsonObject.has(key)) {
                            String value = "";

                            // if it is a string return jsonobject string else return json array
                            try {

                                value = jsonObject.getString(key);

                            } catch (Exception ex) {
                                // Used when getString fails, so a value that is neither a string
                                // nor an array also ends up as "".
                                value = String.valueOf(jsonObject.getJSONArray(key));
                            }

                            return value;
                        }
                    }

                    return "";
                }
            }

        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(" ObjectHandler getValueFromObject function error -" + e.getMessage());
        }
        return "";
    }

    /**
     * Same as updatePdfDuration but for video rows. It writes the duration to the newest open row
     * only.
     */
    public static void updateVideoDuration(JSONObject jsonObject){

        Cursor cur = null;

        try {

            if (jsonObject == null) {
                LoggerHolder.getLogger().getLogger().logError(logTag + "\n updateVVHDuration json object is null");
            }

            String uid = jsonObject.getString("uid");
            String res_id = jsonObject.getString("resource_id");
            String course_id = String.valueOf(jsonObject.get("course_id"));
            String chapter_id = String.valueOf(jsonObject.get("chapter_id"));

            String selection = "uid = ? and resource_id = ? and course_id = ? and chapter_id= ? and ( end_time = 0 or end_time = null or end_time = 'undefined' or end_time = 0.0) ";
            String[] selectionArgs = new String[]{ uid,res_id,course_id,chapter_id };

            // Like getLatestCreatedTime, subject_id narrows the match only when category_id holds
            // a real value.
            if(jsonObject.has("category_id") && jsonObject.get("category_id") != null && String.valueOf(jsonObject.get("category_id")).length()>0 && !(String.valueOf(jsonObject.get("category_id"))).equalsIgnoreCase("null") && !(String.valueOf(jsonObject.get("category_id"))).equalsIgnoreCase("undefined")){
                selection  = selection + "  and subject_id = ?";
                selectionArgs = new String[]{jsonObject.getString("uid"), jsonObject.getString("resource_id"), String.valueOf(jsonObject.get("course_id")),String.valueOf(jsonObject.get("chapter_id")),String.valueOf(jsonObject.get("category_id"))};
            }

            cur = DatabaseAccess.queryWithLimit("videoviewhistory", new String[]{"id"}, selection, selectionArgs, null, null, " CAST(created_time as integer) DESC ", "1");

            if(cur.moveToFirst()){

                try{

                            selection = "id=?";
                            selectionArgs = new String[]{cur.getString(0)};
                            ContentValues update_qry = new ContentValues();
                            update_qry.put("duration", jsonObject.getString("duration"));

                            DatabaseAccess.updateTable("videoviewhistory",update_qry,selection,selectionArgs);

                }catch (Exception e){
                    LoggerHolder.getLogger().getLogger().logError(logTag + "\n updateVVHDuration exception  " + e.getMessage());

                }
            }
        }catch (Exception ex){
            LoggerHolder.getLogger().getLogger().logError(logTag + "\n updateVVHDuration exception  " + ex.getMessage());

        }finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
    }

    /**
     * Deletes every history row of this user for the resource. Returns the number of rows deleted,
     * or 0 on error.
     */
    public static int deleteVideoViewHistoryByResourceId(String id,String uid){

        String whereClause = "";
        String[] queryParams = null;
        int isDeleted = 0;
        try{

            whereClause = " 1=1 "
                          + " AND uid = ? AND resource_id = ? ";

            queryParams = new String[]{uid,id};

           isDeleted =  DatabaseAccess.delete("videoviewhistory", whereClause, queryParams);

        }catch (Exception ex){

            LoggerHolder.getLogger().getLogger().logError(logTag + "\n deleteVideoViewHistoryByResourceID " + ex.getLocalizedMessage());
        }
        return isDeleted;
    }

    /**
     * Returns the current user first, followed by every other distinct uid found in
     * usersubscription. It returns an empty array while a sync is in progress or on any error.
     */
    public static String[] getLoggedInUsers(){
        Cursor cur = null;
        List<String> users = new ArrayList<String>();
        try
        {
            if(Constants.SyncState.inProgress) return new String[0];

            String loggedInUesr = LoggerHolder.getLogger().getSession().getUserId();

            cur = DatabaseAccess.rawQuery("select distinct uid from usersubscription", null);

            if(loggedInUesr != null && !loggedInUesr.equals("")){
                users.add(loggedInUesr);
            }

            if (cur.moveToFirst()) { //There are prior logged in users.
                do {
                    String uid = cur.getString(0);
                    //Skip currently logged in user.
                    if(loggedInUesr != null && !loggedInUesr.equals("") && uid.equals(loggedInUesr)){
                        continue;
                    }
                    users.add(uid);
                } while (cur.moveToNext());

            }
        }
        catch (Exception ex)
        {
            LoggerHolder.getLogger().getLogger().logError("Error getting logged in users " + ex.getMessage());
            return new String[0];
        }
        finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
         }
        return users.toArray(new String[users.size()]);
    }
    /**
     * Overwrites the fields of the passed object with the latest matching history row and returns
     * it as a string. If no row matches, the input comes back unchanged.
     */
    public static String getVideoViewHistory(JSONObject json_obj) {
        String language_qry = LoggerHolder.getLogger().getSession().getSetting("lang");

        Cursor cur = null;
        try {
            String qry_string = " Select vvh.uid,vvh.group_id,vvh.subject_id,vvh.resource_id,vvh.start_time,vvh.end_time," +
                    "vvh.agent,vvh.course_id,vvh.chapter_id,vvh.created_time,vvh.updated_time,vvh.server_time," +
                    "vvh.view_count,vvh.duration,vvh.status,vvh.view_mode ,vvh.last_seen_time from videoviewhistory vvh  Where vvh.uid = ?  and vvh.subject_id = ? and vvh.resource_id = ?"

                    + " and vvh.course_id = ? and vvh.chapter_id= ?" ;
            String[] qry_args = new String[]{json_obj.getString("uid"), json_obj.getString("categoryid"), json_obj.getString("resourceid"),
                    json_obj.getString("courseid"), json_obj.getString("chapterid")};

            cur = DatabaseAccess.rawQuery(qry_string + " ORDER BY CAST(vvh.updated_time as integer)   desc limit 1", qry_args);

            List<String> resourceIDs = new ArrayList<>();

            // The query is limited to one row, so this loop runs at most once.
            if (cur.moveToFirst()) {
                do {
                    json_obj.put("uid", cur.getString(0));
                    json_obj.put("categoryid", cur.getString(2));
                    json_obj.put("resourceid", cur.getString(3));
                    json_obj.put("starttime", cur.getString(4));
                    json_obj.put("endtime", cur.getString(5));
                    json_obj.put("agent", cur.getString(6));
                    json_obj.put("courseid", cur.getString(7));
                    json_obj.put("chapterid", cur.getString(8));
                    json_obj.put("createdtime", cur.getString(9));
                    json_obj.put("updatedtime", cur.getString(10));
                    json_obj.put("servertime", cur.getString(11));
                    json_obj.put("viewcount", cur.getString(12));
                    json_obj.put("duration", cur.getString(13));
                    json_obj.put("status", cur.getString(14));
                    json_obj.put("viewmode", cur.getString(15));
                    json_obj.put("lastseenduration", cur.getString(16));
                    resourceIDs.add(cur.getString(3));

                } while (cur.moveToNext());
            }

            // The language filter applies only when a language is set and the object_type is a
            // known type. If the resource is filtered out, the result becomes "{}".
            if(language_qry != null && !language_qry.equals("null") && language_qry.length() > 0 && !language_qry.equalsIgnoreCase("undefined")){
                if (json_obj.has("object_type") && ObjectHandler.isKnownObjectType(json_obj.getString("object_type"))) {
                    //filter based on language
                    List<String> filteredList = filterByLanguage(resourceIDs,language_qry);
                    if (!filteredList.contains(json_obj.getString("resourceid"))) json_obj = new JSONObject();
                }
            }
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(logTag + "\n getVideoViewHistory " + ex.getLocalizedMessage());
        }
        finally{
            if(cur != null && !cur.isClosed()){
                cur.close();
            }
        }
        return json_obj.toString();
    }

    /**
     * Closes open video rows. The reference time is the start_time of the row with the greatest
     * end_time. Every open row that started before it gets end_time = start_time + duration, for
     * example 1000 + 30 = 1030.
     */
    public static void updateVideoEndTimes(){
        Cursor latestTimeCursor = null;
        Cursor resourcesCursor = null;
        try {
            latestTimeCursor = DatabaseAccess.rawQuery("select start_time from videoviewhistory order by end_time desc limit 1 ", null);

            String lastActivityTime = "0";
            if (latestTimeCursor.moveToFirst()) {
                lastActivityTime = latestTimeCursor.getString(0);
                // lastActivityTime is joined into the SQL text rather than bound. With no history
                // the outer check skips this step entirely.
                resourcesCursor = DatabaseAccess.rawQuery("select id, start_time, duration  from videoviewhistory where ( end_time = 0.0 OR end_time = 0 OR end_time = null) and start_time < " + lastActivityTime, null);
                if (resourcesCursor.moveToFirst()) {
                    do {
                        // Each row is updated on its own, so one failure does not stop the rest.
                        try{
                            // Do generic update
                            String selection = "id=?";
                            String[] selectionArgs = new String[]{resourcesCursor.getString(0)};
                            ContentValues values = new ContentValues();
                            values.put("end_time", resourcesCursor.getInt(1) + resourcesCursor.getInt(2));

                            DatabaseAccess.updateTable("videoviewhistory", values, selection, selectionArgs);

                        }catch (Exception ex){
                            LoggerHolder.getLogger().getLogger().logError(logTag + "\n updateVVHEndtime exception " + ex.getMessage());
                        }
                    } while(resourcesCursor.moveToNext());
                }
            }

        }
        catch (Exception ex)
        {
            LoggerHolder.getLogger().getLogger().logError(logTag + "\n updateVVHEndtime exception " + ex.getMessage());
        }
        finally {

            if (latestTimeCursor != null && !latestTimeCursor.isClosed()) {
                latestTimeCursor.close();
            }
            if (resourcesCursor != null && !resourcesCursor.isClosed()) {
                resourcesCursor.close();
            }
        }
    }

    /**
     * Deletes rows by subject, course, chapter or resource id. Any other type keeps " 1=1 " with
     * no arguments, so every row of videoviewhistory is deleted. Returns the count, or 0 on error.
     */
    public static int deleteVideoViewHistoryByType(String id,String type){

        String whereClause = " 1=1 ";
        String[] queryParams = null;
        int isDeleted = 0;
        try{

            if(type.equalsIgnoreCase("subject")){
                whereClause = " 1=1 "
                        + " AND subject_id = ? ";
                queryParams = new String[]{id};

            }else if(type.equalsIgnoreCase("course")){

                whereClause = " 1=1 "
                        + " AND course_id = ? ";
                queryParams = new String[]{id};

            }else if(type.equalsIgnoreCase("chapter")){
                whereClause = " 1=1 "
                        + " AND chapter_id = ? ";
                queryParams = new String[]{id};

            }else if(type.equalsIgnoreCase("resource")){
                whereClause = " 1=1 "
                        + " AND resource_id = ? ";
                queryParams = new String[]{id};

            }else{
                queryParams = new String[0];
            }

            isDeleted =  DatabaseAccess.delete("videoviewhistory", whereClause, queryParams);

        }catch (Exception ex){

            LoggerHolder.getLogger().getLogger().logError(logTag + "\n deleteVideoViewHistoryByType" + ex.getLocalizedMessage());
        }
        return isDeleted;
    }

    /**
     * Counts unread notifications that have an object_id. The grouping by uid means no unread rows
     * give no result row at all, which is why "0" is returned at the end. Errors also give "0".
     */
    public static String getNotificationUnreadCount(String uid) {


        Cursor cursor = null;
        try {
            String selection = " uid = ? and is_read = '0' and (object_id NOTNULL AND object_id != 'null')";
            String[] selectionArgs = new String[]{uid};

            cursor = DatabaseAccess.query("usernotification", new String[]{"count(*)"}, selection, selectionArgs, "uid", null, null);

            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);

            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + " getNotificationUnReadCount " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }
        return "0";

    }

    public static String getVideoViewHistoryByType(String uid, String list, String videosOnPage, String viewtype, String objectType) {
        JSONObject videoObj = new JSONObject();
        Cursor cursor = null;
        Cursor c2 = null;
        String lang = LoggerHolder.getLogger().getSession().getSetting("lang");
        try {
            videoObj.put("videoviewed", new JSONArray());
            List<String> out = new ArrayList<String>();
            List<String> selectionArgs = new ArrayList<String>();
            StringBuilder resourceIdFilter = new StringBuilder();
            resourceIdFilter.append(" uid = ?");
            selectionArgs.add(uid);
            if(viewtype.equalsIgnoreCase("subject")) {
                resourceIdFilter.append(" AND " + "subject_id" + " in (" + inPlaceholders(list.split(","), selectionArgs) + ") ");
            } else if(viewtype.equalsIgnoreCase("course")){
                resourceIdFilter.append(" AND " + "course_id" +" in ("+inPlaceholders(list.split(","), selectionArgs)+") ");
            } else if(viewtype.equalsIgnoreCase("chapter")){
                resourceIdFilter.append(" AND " + "chapter_id" +" in ("+inPlaceholders(list.split(","), selectionArgs)+") ");
            }

            cursor = DatabaseAccess.queryWithLimit("videoviewhistory",new String[]{ "uid", "group_id",
                            "subject_id", "resource_id", "start_time", "end_time", "agent","course_id", "chapter_id",
                            "created_time", "updated_time", "server_time", "view_count", "duration","status","view_mode"},
                    resourceIdFilter.toString(),selectionArgs.toArray(new String[0])," resource_id ",null," CAST(updated_time as integer) ",null);


            JSONArray vvhlocalJson = new JSONArray();
            StringBuilder vidFilter = new StringBuilder();
            if (cursor.moveToFirst()) {
                do {
                    if(CommonUtils.isBlankOrNullString(cursor.getString(3)))
                        continue;

                    JSONObject vvhlocalObj = new JSONObject();
                    vvhlocalObj.put("uid",cursor.getString(0));
                    vvhlocalObj.put("categoryid",cursor.getString(2));
                    vvhlocalObj.put("resourceid",cursor.getString(3));
                    vvhlocalObj.put("starttime",cursor.getString(4));
                    vvhlocalObj.put("endtime",cursor.getString(5));
                    vvhlocalObj.put("agent",cursor.getString(6));
                    vvhlocalObj.put("courseid",cursor.getString(7));
                    vvhlocalObj.put("chapterid",cursor.getString(8));
                    vvhlocalObj.put("createdtime",cursor.getString(9));
                    vvhlocalObj.put("updatedtime",cursor.getString(10));
                    vvhlocalObj.put("servertime",cursor.getString(11));
                    vvhlocalObj.put("viewcount",cursor.getString(12));
                    vvhlocalObj.put("duration",cursor.getString(13));
                    vvhlocalObj.put("status",cursor.getString(14));
                    vvhlocalObj.put("viewmode",cursor.getString(15));

                    vidFilter.append(cursor.getString(3));
                    if(!cursor.isLast())
                        vidFilter.append(",");
                    vvhlocalJson.put(vvhlocalObj);
                } while (cursor.moveToNext());
            }

            if(vvhlocalJson.length() == 0) {
                //If videoviewhistory json array does not contains list then no need to move forward
                return videoObj.toString();
            }
            String objectTypeLCond = objectType.length() > 0 ?"and object_type = ? ": "";
            // Keep only the resources that exist in objectstore
            String objQurey = String.format("select object_id from %s where object_id in (%s) %s",
                    "objectstore", vidFilter.toString(), objectTypeLCond);
            c2 = DatabaseAccess.rawQuery(objQurey, objectType.length() > 0 ? new String[]{objectType} : null);

            List<String> filtered = new ArrayList<String>();
            if (c2!=null && c2.moveToFirst()){
                do{
                    filtered.add(c2.getString(0));
                } while (c2.moveToNext());
            }

            if (lang != null && !lang.equals("null") && lang.length() > 0 &&
                    !lang.equalsIgnoreCase("undefined") && isKnownObjectType(viewtype)
            ) {
                filtered = filterByLanguage(filtered, lang);
            }

            List<Integer> del = new ArrayList<Integer>();
            for (int i = 0; i < vvhlocalJson.length(); i++) {
                if(!filtered.contains(vvhlocalJson.getJSONObject(i).getString("resourceid")))
                    del.add(i);
            }

            // Remove from the highest index down so earlier removals do not shift later ones
            Collections.reverse(del);
            for (Integer integer : del) {
                vvhlocalJson.remove(integer);
            }
            videoObj.put("videoviewed", vvhlocalJson);
        }
        catch (Exception e){
            LoggerHolder.getLogger().getLogger().logError(logTag+"\n getVideoViewHistoryByType "+e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (c2 != null && !c2.isClosed())
                c2.close();
        }

        return videoObj.toString();
    }

    public static void verifyIsCategoryLevelDownloadCompleted(){

        //This is to check if category is completely downloaded or not
        //if download is completed in pending state it will change status to completed

        try
        {

            if (Constants.SyncState.stopRequested)
                return;

            ArrayList<String> catPendingList = getDownloadCategoryIds();
            if(catPendingList.size()>0){
                for(int i=0; i< catPendingList.size(); i++) {

                    if (Constants.SyncState.stopRequested)
                        return;

                    String data[] = catPendingList.get(i).split("##");
                    String downloaded_count = getCategoryDownloadedFileCount(data[0], data[1]);
                    String inqueue_count = getTotalFileAddedForDownload(data[0], data[1]);
                    if(!inqueue_count.equalsIgnoreCase("0")) {
                        if (inqueue_count.equalsIgnoreCase(downloaded_count)) {
                            // updating downloaded status
                            addOrUpdateCategoryDownloadStatus(data[0], data[1], "2");

                            //code for showing notification
                            if(AppConfig.getInstance().getJsonObject("client-constants") != null) {
                                JSONObject clientConstants = AppConfig.getInstance().getJsonObject("client-constants");
                                try {
                                    String categoryTitle = getObjectProperty(
                                            clientConstants.getString("OBJECT_CATEGORY"),
                                            catPendingList.get(i),
                                            "content");

                                    if (categoryTitle != null && categoryTitle.length() > 0) {

                                        JSONObject categoryObj = new JSONObject(categoryTitle);

                                        JSONObject actionObj = new JSONObject();

                                        JSONObject actDataObj = new JSONObject();
                                        actDataObj.put("action_type", "category");
                                        actDataObj.put("cat_id", catPendingList.get(i));
                                        actDataObj.put("download", "true");

                                        actionObj.put("action_data", actDataObj);
                                        LoggerHolder.getLogger().getDeviceInfo().showNotification(categoryObj.getString("title") + " downloaded successfully", actionObj.toString(), "");
                                    }
                                } catch (Exception e) {
                                    LoggerHolder.getLogger().getLogger().logError(logTag+"\n" +
                                            " verifyIsCourseLevelDownloadCompleted OBJECT_COURSE not added " + e.getMessage());
                                }
                            }


                        }
                    } else {
                        LoggerHolder.getLogger().getLogger().logInfo(" Zero file is added for Category level download");
                    }
                }
            } else {
                LoggerHolder.getLogger().getLogger().logInfo(" No pending download for Category level ");
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(" ObjectHandler verifyIsCategoryLevelDownloadCompleted function error -"+e.getMessage());
        }
    }

    public static void deleteWebinarRecordsForVideo(String videoId){
        Cursor cursor = null;
        try{
            cursor = DatabaseAccess.query("userobjectrelation",new String[]{"object_id"},"object_type = ? AND relation_object_id = ? AND relation_object_type = ?",new String[]{"webinar_record", videoId, Constants.ObjectTypes.VIDEO},null,null,null);

            if (cursor.moveToFirst()){
                do{
                    String objectId = cursor.getString(0);
                    removeObject("webinar_record", objectId);
                    removeAllRelation("webinar_record", objectId);
                }while (cursor.moveToNext());
            }

        }catch(Exception e){
            LoggerHolder.getLogger().getLogger().logError(logTag+" deleteWebinarRecordsForVideo "+e.getMessage());
        }finally{
            if(cursor!=null && !cursor.isClosed())
                cursor.close();
        }
    }


    public static String getObjectByID(String id) {
        Cursor cursor = null;
        String contentstr = "";
        try {
            String selection = " object_id = ? ";

            String[] whereParams = { id };

            cursor = DatabaseAccess.query("objectstore",
                    new String[] { "object_value" }, selection, whereParams,
                    null, null, null);

            if (cursor.moveToFirst()) {
                contentstr = cursor.getString(0);
            }
            if(cursor!=null && !cursor.isClosed())
                cursor.close();

        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag+" getObjectByID "+e.getMessage());
            contentstr = "";
        }finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return contentstr;
    }


    public static String getVideoViewHistory(String uid) {

        JSONObject videoObj = new JSONObject();
        JSONArray jsonarray = new JSONArray();
        List<String> out = new ArrayList<String>();
        Cursor cursor = null;
        try {
            videoObj.put("videoviewed", new JSONArray());
            String lang = LoggerHolder.getLogger().getSession().getSetting("lang");
            String vvhSelectQuery = "select vvh.uid,vvh.group_id,vvh.subject_id,vvh.resource_id,vvh.start_time," +
                    "vvh.end_time,vvh.agent,vvh.course_id,vvh.chapter_id,vvh.created_time,vvh.updated_time,vvh.server_time," +
                    "vvh.view_count,vvh.duration,vvh.status,vvh.view_mode,vvh.last_seen_time from videoviewhistory vvh "+
                    " where " +
                    " vvh.server_time = ''" +

                    " and vvh.duration != '0.0'" +
                    " and (vvh.end_time != '0.0' and vvh.end_time != '0' )" +

                    " and vvh.uid = ?";
            cursor = DatabaseAccess.rawQuery(vvhSelectQuery
                    + " "+" order by CAST(vvh.updated_time as integer)" ,
                    new String[]{uid});


            if (cursor.moveToFirst()) {
                do {
                    try {
                      JSONObject vvhlocalObj = new JSONObject();
                        if(CommonUtils.isBlankOrNullString(cursor.getString(3)))
                            continue;
                        vvhlocalObj.put("uid",cursor.getString(0));
                      vvhlocalObj.put("categoryid",cursor.getString(2));
                      vvhlocalObj.put("resourceid",cursor.getString(3));
                      vvhlocalObj.put("starttime",cursor.getString(4));
                      vvhlocalObj.put("endtime",cursor.getString(5));
                      vvhlocalObj.put("agent",cursor.getString(6));
                      vvhlocalObj.put("courseid",cursor.getString(7));
                      vvhlocalObj.put("chapterid",cursor.getString(8));
                      vvhlocalObj.put("createdtime",cursor.getString(9));
                      vvhlocalObj.put("updatedtime",cursor.getString(10));
                      vvhlocalObj.put("servertime",cursor.getString(11));
                      vvhlocalObj.put("viewcount",cursor.getString(12));
                      vvhlocalObj.put("duration",cursor.getString(13));
                      vvhlocalObj.put("status",cursor.getString(14));
                      vvhlocalObj.put("viewmode",cursor.getString(15));
                      vvhlocalObj.put("lastseenduration",cursor.getString(16));
                      out.add(cursor.getString(3));
                      jsonarray.put(vvhlocalObj);
                  } catch (Exception e){
                        LoggerHolder.getLogger().getLogger().logError(logTag+"\n reading one of the vvh failed "+e.getLocalizedMessage());
                  }
              } while (cursor.moveToNext());
                if(cursor!=null && !cursor.isClosed())
                  cursor.close();
          }
          

            if (lang != null && !lang.equals("null") && lang.length() > 0 && !lang.equalsIgnoreCase("undefined")) {
              out = filterByLanguage(out, lang);
          }

            List<Integer> del = new ArrayList<Integer>();
            for (int i = 0; i < jsonarray.length(); i++) {
              if(!out.contains(jsonarray.getJSONObject(i).getString("resourceid")))
                  del.add(i);
          }

            // Remove from the highest index down so earlier removals do not shift later ones
            Collections.reverse(del);
            for (Integer integer : del) {
              jsonarray.remove(integer);
          }
            
            videoObj.put("videoviewed", jsonarray);
        } catch (Exception e) {

            LoggerHolder.getLogger().getLogger().logError(logTag+"\n getVideoViewHistory "+e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return videoObj.toString();
    }

    private static JSONArray filterCategoriesByGroup(JSONArray categories,String groups){
        if(groups != null){
            Cursor cursor = null;
            try {
                if(groups.length() == 0) return categories;
                String lang = LoggerHolder.getLogger().getSession().getSetting("lang");
                List<String> groupArray = JsonArrays.parseToList(groups);
                List<String> groupIds = new ArrayList<String>();
                for (String s :groupArray){
                    groupIds.add(s);
                }
                List<String> categoryIds = new ArrayList<String>();
                for(int index = 0;index < categories.length();index++){
                    categoryIds.add(categories.optJSONObject(index).getString("nid"));
                }
                String groupIdsCsv = CommonUtils.quoteAndJoin(groupIds);
                String categoryIdsCsv = CommonUtils.quoteAndJoin(categoryIds);
                String getCategories = String.format("select ost.object_value from %s ost " +
                                "INNER JOIN %s orn on(orn.relation_object_id = ost.object_id and orn.relation_object_type = ost.object_type ) " +
                                "where orn.relation_object_id in (%s) and orn.object_id in (%s) and orn.relation_object_type in (%s)",
                        "objectstore", "objectrelation", categoryIdsCsv, groupIdsCsv,
                        "\"" + Constants.ObjectTypes.CATEGORY + "\"");
                cursor = DatabaseAccess.rawQuery(getCategories, new String[]{});
                JSONArray out = new JSONArray();
                if(cursor.moveToFirst()){
                    do{
                        String content = CommonUtils.replaceLangSpecificData(cursor.getString(0),lang);
                        out.put(new JSONObject(content));
                    }while(cursor.moveToNext());
                }
                return out;
            } catch (Exception e) {
                LoggerHolder.getLogger().getLogger().logError(logTag+" filterCategoriesByGroup "+e.getMessage());
            }finally {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            }
        }
        return categories;
    }

    public static Map<String, String> getObjectMapById(
            String object_id, String object_type) {
        Cursor cursor = null;
        Map<String, String> objlsit = new HashMap<>();

        try {
            String allObjSelectQuery = "select distinct object_id , object_value from objectstore where object_id in ('"
                    + object_id + "')" + "and object_type NOT IN" + " ('"
                    + object_type + "')";

            cursor = DatabaseAccess.rawQuery(allObjSelectQuery, null);

            if (cursor== null)
                return  new HashMap<>();

            if (cursor!=null && cursor.moveToFirst()){
                do {
                    objlsit.put(cursor.getString(0),cursor.getString(1));
                } while (cursor.moveToNext());
            }

            if(cursor!=null && !cursor.isClosed())
                cursor.close();

        } catch (Exception e) {

            LoggerHolder.getLogger().getLogger().logError(logTag+" getObjectById "+e.getMessage());

        }
        return objlsit;

    }

    public static void verifyIsCourseLevelDownloadCompleted(){

        //This is to check if course is completely downloaded or not
        //if download is completed in pending state it will change status to completed

        try
        {
            if (Constants.SyncState.stopRequested)
                return;

            ArrayList<String> coursePendingList = getDownloadedCourseIds();

            if(coursePendingList.size()>0){
                for(int i=0; i< coursePendingList.size(); i++) {

                    if (Constants.SyncState.stopRequested)
                        return;

                    String downloaded_count = getDownloadedFileCount(coursePendingList.get(i));
                    String inqueue_count = getTotalFileAddedForDownloadByCourse(coursePendingList.get(i));
                    if(!inqueue_count.equalsIgnoreCase("0")) {
                        if (inqueue_count.equalsIgnoreCase(downloaded_count)) {
                            // updating downloaded status
                            addOrUpdateCourseDownloadStatus(coursePendingList.get(i),"2");

                            //code for showing notification
                            if(AppConfig.getInstance().getJsonObject("client-constants") != null) {
                                JSONObject clientConstants = AppConfig.getInstance().getJsonObject("client-constants");
                                try {
                                    String courseTitle = getObjectProperty(
                                            clientConstants.getString("OBJECT_COURSE"),
                                            coursePendingList.get(i),
                                            "content");

                                    String categoryId = getDownloadedCategoryTidForCourse(coursePendingList.get(i));

                                    if (courseTitle != null && courseTitle.length() > 0 && categoryId.length() > 0) {

                                        JSONObject courseObj = new JSONObject(courseTitle);

                                        JSONObject actionObj = new JSONObject();
                                        actionObj.put("action_type", "course");

                                        JSONObject actDataObj = new JSONObject();
                                        actDataObj.put("tid", categoryId);
                                        actDataObj.put("courseid", coursePendingList.get(i));
                                        actDataObj.put("download", "true");

                                        actionObj.put("action_data", actDataObj);
                                        LoggerHolder.getLogger().getDeviceInfo().showNotification(courseObj.getString("title") + " downloaded successfully", actionObj.toString(), "");
                                    }
                                } catch (Exception e) {
                                    LoggerHolder.getLogger().getLogger().logError(logTag+"\n" +
                                            " verifyIsCourseLevelDownloadCompleted OBJECT_COURSE not added " + e.getMessage());
                                }
                            }

                        }
                    } else {
                        LoggerHolder.getLogger().getLogger().logInfo(" Zero file is added for course level download");
                    }
                }
            } else {
                LoggerHolder.getLogger().getLogger().logInfo(" No pending download for course level ");
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(" ObjectHandler verifyIsCourseLevelDownloadCompleted function error -"+e.getMessage());
        }

    }
    public static String getLastSyncTime2(){
        try{
            return CommonUtils.daysBetweenTimestamps(getLastSyncTime(), String.valueOf(CommonUtils.currentTimeMillis()));
        }catch(Exception e){
            LoggerHolder.getLogger().getLogger().logError(" ObjectHandler getLastSyncTime function error -"+e.getMessage());
            return "";
        }
    }

    private static String inPlaceholders(String[] values, List<String> args) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0)
                sb.append(",");
            sb.append("?");
            args.add(values[i]);
        }
        return sb.toString();
    }

    private static List<String> filterByLanguage(List<String> resourceIds, String lang) {
        List<String> filtered = new ArrayList<String>();
        Cursor c2 = null;
        try {
            List<String> args = new ArrayList<String>(resourceIds);
            args.add(lang);
            String objectLanguageQuery = String.format("select object_id from %s where object_id IN (%s) and lang = ?",
                    "objectlanguage", placeholders(resourceIds.size()));
            c2 = DatabaseAccess.rawQuery(objectLanguageQuery, args.toArray(new String[0]));
            if (c2!=null && c2.moveToFirst()){
                do{
                    filtered.add(c2.getString(0));
                } while (c2.moveToNext());
            }
        } finally {
            if (c2 != null && !c2.isClosed())
                c2.close();
        }
        return filtered;
    }

    public static int getCompletedViewCountByResourceId(String uid, String resource_ids, String objectType){
        Cursor cursor = null;
        List<String> completedResourceIds = new ArrayList<String>();
        try {
            String lang = LoggerHolder.getLogger().getSession().getSetting("lang");
            cursor = DatabaseAccess.rawQuery(" select distinct vvh.uid, vvh.resource_id, vvh.view_count from videoviewhistory vvh INNER JOIN " +
                    "userobjectstore ost on (ost.object_id = vvh.resource_id)" +
                    " where vvh.uid = ?" +
                    " AND vvh.status = 'completed'" +
                    " AND vvh.resource_id in (" + resource_ids + ")" +
                    " and ost.type != '"+ Constants.ObjectTypes.UNCOUNTED_TYPE+"'"+" and ost.object_type NOT IN ("+objectType+")"
                    , new String[]{uid});

            if (cursor.moveToFirst()) {
                do {
                    completedResourceIds.add(cursor.getString(1));
                } while (cursor.moveToNext());
            }


            if (lang != null && !lang.equals("null") && lang.length() > 0 && !lang.equalsIgnoreCase("undefined")) {
                completedResourceIds = filterByLanguage(completedResourceIds, lang);
            }


            if(cursor!=null && !cursor.isClosed())
                cursor.close();

        } catch (Exception e){
            LoggerHolder.getLogger().getLogger().logError(logTag+"\n getVideoViewHistoryCompletedCountByResourceID "+e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return completedResourceIds.size();
    }

    private static String TAG = "ObjectHandler";

    /**
     * returns ordered string json object, it finds the related object of given type first and then other
     */
    public static String getRelatedObjects(String objectType, String objectId, String relationObjectType) {

        String objectReturnString = "";
        String sql = "";
        String langCondition = "";
        String[] params = new String[2];
        params[0] = objectType;
        params[1] = objectId;
        Cursor c = null;
        StringBuilder sqlQuery = null;
        String lang = LoggerHolder.getLogger().getSession().getSetting("lang");
        JSONArray jsonArray = new JSONArray();

        try {

            sql = "select orn.object_type,orn.object_id from objectrelation orn ";

            // The language join is added only when the "lang" preference is non-empty, is not the
            // literal text "null" or "undefined", and the object type passes isKnownObjectType.
            // Otherwise every relation row is returned, whatever its language.
            if (lang != null && !lang.equals("null") && lang.length() > 0 && !lang.equalsIgnoreCase("undefined") && isKnownObjectType(objectType)) {

                sql = "select orn.object_type,orn.object_id from objectrelation orn " + " LEFT Join " + "objectlanguage"
                        + " ol on ( ol.object_id = orn.object_id )";
                langCondition = " and ol.lang = ?";

            }


            // The where clause is appended after the optional join, so both forms of the select
            // share the same filter text.
            sql = sql + " where " +
                    "orn.relation_object_type = ? and " + "orn.relation_object_id = ? ";
            sql = sql + langCondition;
            // A boolean comparison sorts as 1 or 0, so with DESC the rows whose object_type equals
            // the last bound value come first. The rest follow, each group ordered by object_id.
            sql = sql + " order by ( orn.object_type = ?) DESC,orn.object_id";
            List<String> args = new ArrayList<>();
            Collections.addAll(args, params);
            // Placeholders bind by their position in the SQL text. The language value must
            // therefore be added after the two where arguments and before the order-by argument.
            if (langCondition.length() > 0) {
                args.add(lang);
            }
            args.add(relationObjectType);
            c = DatabaseAccess.rawQuery(sql, args.toArray(new String[0]));
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("objecttype", c.getString(0));
                            json.put("objectid", c.getString(1));
                            jsonArray.put(json);
                        } catch (JSONException je) {
                            LoggerHolder.getLogger().getLogger().logError(TAG + "\n" + je.getLocalizedMessage());
                        }

                    } while (c.moveToNext());

                    // The result has the form
                    // {"<relationObjectType>":[{"objecttype":"...","objectid":"..."}, ...]}. It is
                    // built only when at least one row came back, so a query with no rows returns
                    // "" rather than an empty array.
                    sqlQuery = new StringBuilder("{\"" + relationObjectType + "\":" + jsonArray.toString() + "}");

                }
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(TAG + " getObjectFromRelations " + e.getMessage());
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            // The result string is assigned in finally, so an exception after the JSON was built
            // still returns it. An exception before that point leaves "".
            if (sqlQuery != null)
                objectReturnString = sqlQuery.toString();
        }

        return objectReturnString;
    }

    /**
     * returns viewed content count after searching in db limited to given learning type
     */
    public static int countViewedContent(String userId, String objectType, String objectTypeId, String learningType, String journeyType) {

        Cursor c = null, info1 = null;
        String whereCause = " uid = ? AND " +
                "status = 'completed' ";
        List<String> whereArgs = new ArrayList<>();
        whereArgs.add(userId);
        int contentCount = 0;

        try {
            // The learningType match ignores case. Any value other than subject, course or chapter
            // adds no id filter, so every completed view of the user is counted.
            if (learningType.equalsIgnoreCase("subject")) {
                whereCause = whereCause + " AND subject_id in (" + bindIdList(objectTypeId, whereArgs) + ") ";
            } else if (learningType.equalsIgnoreCase("course")) {
                whereCause = whereCause + " AND course_id in (" + bindIdList(objectTypeId, whereArgs) + ") ";
            } else if (learningType.equalsIgnoreCase("chapter")) {
                whereCause = whereCause + " AND chapter_id in (" + bindIdList(objectTypeId, whereArgs) + ") ";
            }

            String lang = LoggerHolder.getLogger().getSession().getSetting("lang");
            String langCondition = "";
            String sql = "";

            info1 = DatabaseAccess.queryDistinct(true, "videoviewhistory",
                    new String[]{"resource_id"}, whereCause, whereArgs.toArray(new String[0]), null, null, null, null);


            List<String> resourceIdList = new ArrayList<>();
            String[] resourceIdArray = null;

            if (info1 != null && info1.moveToFirst()) {
                do {
                    resourceIdList.add(info1.getString(0));
                } while (info1.moveToNext());
            }

            // With no completed views the method returns 0 before the second query runs, and the
            // finally block still closes the first cursor.
            if (resourceIdList.size() == 0)
                return 0;

            // The first cursor is released here because its ids have already been copied into
            // resourceIdList.
            if (info1 != null && !info1.isClosed()) {
                info1.close();
            }


            resourceIdArray = new String[resourceIdList.size()];
            resourceIdList.toArray(resourceIdArray);

            sql = "select count(ost.object_id) from " + "objectstore" + " ost";

            // The resource ids are written into the SQL text, and only object rows of type content
            // are counted.
            whereCause = " where ost.object_id in (" +
                    CommonUtils.joinArray(resourceIdArray, ",") + ") " +
                    "AND ost.object_type = '" + "content" + "' ";

            if (lang != null && !lang.equals("null") && lang.length() > 0 && !lang.equalsIgnoreCase("undefined") && isKnownObjectType(learningType)) {

                sql = "select count(ost.object_id) from " + "objectstore" + " ost" +
                        " LEFT JOIN " + "objectlanguage" + " ol on ( ol.object_id = ost.object_id ) ";
                langCondition = " and ol.lang = ?";

            }

            sql = sql + whereCause;
            sql = sql + langCondition;

            // Only the language value is bound. When no language condition applies, the query runs
            // with no arguments.
            c = DatabaseAccess.rawQuery(sql, langCondition.length() > 0 ? new String[]{lang} : null);

            if (c != null && c.moveToFirst()) {
                contentCount = c.getInt(0);
            }

        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(TAG + "\n getVideoViewHistoryCount " + e.getLocalizedMessage());
        } finally {
            if (info1 != null && !info1.isClosed()) {
                info1.close();
            }
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return contentCount;
    }

    /**
     * builds the WHEN ... THEN branches of a CASE expression that ranks each id by its position, closed with END
     */
    private static String buildOrderByCase(String idsString, String orderByField) {
        // Each id is ranked by its position, starting at 1. For ids "a,b" and field f this gives "
        // WHEN f = 'a' THEN 1 WHEN f = 'b' THEN 2 END ". The caller must supply the leading CASE.
        String sql = "";
        // String.split on an empty string returns one empty element, so even "" produces one WHEN
        // branch followed by END.
        String[] idsArray = idsString.split(",");
        for (int i = 0; i < idsArray.length; i++) {
            String id = idsArray[i];
            sql = sql + " WHEN " + orderByField + " = '" + id + "' THEN " + (i + 1);
        }
        if (sql.length() > 0)
            sql = sql + " END ";
        return sql;
    }

    /**
     * adds each id of a comma separated list to args and returns the matching placeholders
     */
    private static String bindIdList(String ids, List<String> args) {
        // For "3, 5" this returns "?,?" and adds "3" and "5", trimmed, to args. An empty string
        // yields one "?" bound to "".
        String[] idsArray = ids.split(",");
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < idsArray.length; i++) {
            if (i > 0)
                marks.append(",");
            marks.append("?");
            // The ids are appended after anything already in args, so placeholders for the id list
            // must come after the earlier ones in the SQL.
            args.add(idsArray[i].trim());
        }
        return marks.toString();
    }

    private static String quoteIdentifier(String name) {
        // Embedded double quotes are doubled inside the quotes, so ab"c becomes "ab""c" and the
        // name is read as one identifier.
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * returns ordered string json object, it finds the related object of given type first and then other
     */
    public static String getRelatedObjectsOfType(String objectType, String objectId, String relationObjectType) {

        String objectReturnString = "";
        String sql = "";
        String langCondition = "";
        String[] params = new String[3];
        params[0] = objectType;
        params[1] = objectId;
        params[2] = relationObjectType;
        Cursor c = null;
        StringBuilder sqlQuery = null;

        String lang = LoggerHolder.getLogger().getSession().getSetting("lang");

        JSONArray jsonArray = new JSONArray();

        try {

            sql = "select orn.object_type,orn.object_id from objectrelation orn ";

            if (lang != null && !lang.equals("null") && lang.length() > 0 && !lang.equalsIgnoreCase("undefined") && isKnownObjectType(objectType)) {

                sql = "select orn.object_type,orn.object_id from objectrelation orn " + " LEFT Join " + "objectlanguage"
                        + " ol on ( ol.object_id = orn.object_id )";
                langCondition = " and ol.lang = ?";

            }


            sql = sql + " where " +
                    "orn.relation_object_type = ? and " + "orn.relation_object_id = ? and orn.object_type = ? ";
            sql = sql + langCondition;
            sql = sql + " order by ( orn.object_type = ?) DESC,orn.object_id";
            List<String> args = new ArrayList<>();
            // The bound values follow the placeholder order: the three where values, then the
            // optional language, then the value for the order-by.
            Collections.addAll(args, params);
            if (langCondition.length() > 0) {
                args.add(lang);
            }
            args.add(relationObjectType);
            c = DatabaseAccess.rawQuery(sql, args.toArray(new String[0]));
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("objecttype", c.getString(0));
                            json.put("objectid", c.getString(1));
                            jsonArray.put(json);
                        } catch (JSONException je) {
                            LoggerHolder.getLogger().getLogger().logError(TAG + "\n" + je.getLocalizedMessage());
                        }

                    } while (c.moveToNext());

                    sqlQuery = new StringBuilder("{\"" + relationObjectType + "\":" + jsonArray.toString() + "}");

                }
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(TAG + " getObjectFromRelations " + e.getMessage());
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            if (sqlQuery != null)
                objectReturnString = sqlQuery.toString();

        }

        return objectReturnString;
    }

    /**
     * returns completed content count for given user id
     */
    public static int countCompletedByUserId(String userId) {

        Cursor info = null;
        List<String> idList = new ArrayList<>();
        try {
            String lang = LoggerHolder.getLogger().getSession().getSetting("lang");

            String sql = " select distinct " +
                    "vvh.uid, " +
                    "vvh.resource_id, " +
                    "vvh.view_count " +
                    "from videoviewhistory vvh " + " where " +
                    "vvh.uid = ? AND " +
                    "vvh.status = 'completed' ";

            info = DatabaseAccess.rawQuery(sql, new String[]{userId});

            if (info.moveToFirst()) {
                do {
                    idList.add(info.getString(1));
                } while (info.moveToNext());
            }

            // The language filter is applied in memory by filterByLanguage rather than in SQL.
            if (lang != null && !lang.equals("null") && lang.length() > 0 && !lang.equalsIgnoreCase("undefined")) {
                idList = filterByLanguage(idList, lang);
            }

        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(TAG + "\n getVideoViewHistoryCompletedCountByUserID " + e.getLocalizedMessage());
        } finally {
            if (info != null && !info.isClosed()) {
                info.close();
            }
        }

        // If an exception occurs, the count of ids collected up to that point is still returned.
        return idList.size();
    }

    /**
     * will return objects of given object type in String json array format.
     * If relationObjectType parameter has value, which means we have to find objects whose relation is with given value
     */
    public static String getObjectIdsByType(String objectType, String relationObjectType) {
        String sql;
        String[] args;
        Cursor info = null;

        try {

            JSONArray array = new JSONArray();

            // A non-empty relationObjectType switches to the joined query, which binds
            // relationObjectType to objrel.object_id and objectType to
            // objrel.relation_object_type.
            if (relationObjectType.length() > 0) {

                sql = "select objst.object_id ,objst.object_value, objst.object_type from objectstore objst " +
                        "inner join objectrelation objrel on (objst.object_id = objrel.relation_object_id) " +
                        "where objrel.object_id = ? and objrel.object_type = 'group' " +
                        "and objrel.relation_object_type= ? ";
                args = new String[]{relationObjectType, objectType};
            } else {
                sql = "select object_id, object_value from objectstore where object_type= ? ";
                args = new String[]{objectType};
            }

            info = DatabaseAccess.rawQuery(sql, args);

            if (info != null) {
                if (info.moveToFirst()) {
                    do {
                        array.put(info.getString(1));
                    } while (info.moveToNext());
                }
                // An empty JSON array string is returned when no rows match. "" is returned only
                // if the cursor is null, and "[]" is returned after an exception.
                return array.toString();
            }

            return "";

        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(" ObjectHandler getAllCatagory function error -" + e.getMessage());
        } finally {
            if (info != null && !info.isClosed()) {
                info.close();
            }
        }

        return "[]";
    }

    public static JSONObject findObjectOfTypeContaining(String objectType, String value) {
        Cursor cursor = null;
        String sql = "";

        try {
            // The value is bound between % wildcards, so it matches anywhere inside object_value.
            // Only the first matching row is parsed as JSON.
            sql = "SELECT object_value FROM objectstore where object_value LIKE '%' || ? || '%' and object_type= ?";
            cursor = DatabaseAccess.rawQuery(sql, new String[]{value, objectType});
            if (cursor != null && cursor.moveToFirst()) {
                return new JSONObject(cursor.getString(0));
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(TAG + " getObjectOfTypeContaining type: " + objectType + " containing: " + value + " err: " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // This empty object is returned both when nothing matches and when the stored value is not
        // valid JSON.
        return new JSONObject();
    }

    /**
     * gives count of viewed contents for given relation type
     */
    public static int countViewedContentInRelation(String userId, String relationObjectType, String objectIds, String objectType) {

        int contentCount = 0;

        Cursor c = null;

        try {

            List<String> whereArgs = new ArrayList<>();
            whereArgs.add(userId);
            // The column name is derived from the type, so "course" filters on the course_id
            // column. The name is quoted so it is read as an identifier.
            String whereCause = " uid = ? AND " +
                    quoteIdentifier(objectType + "_id") + " in (" + bindIdList(objectIds, whereArgs) + ")";

            String[] selectParams = whereArgs.toArray(new String[0]);

            String lang = LoggerHolder.getLogger().getSession().getSetting("lang");

            // The distinct keyword is passed inside the column name, and grouping by resource_id
            // also keeps one row per resource.
            c = DatabaseAccess.query("videoviewhistory", new String[]{"distinct resource_id"}, whereCause, selectParams,
                    "resource_id", null, null);

            List<String> idsList = new ArrayList<>();

            StringBuilder idsString = new StringBuilder();

            if (c.moveToFirst()) {
                do {
                    idsString.append(c.getString(0));
                    idsString.append(",");
                } while (c.moveToNext());
            }

            // Each id was followed by a comma, so the trailing comma is removed. For example,
            // "4,7," becomes "4,7".
            objectIds = idsString.toString();

            if (objectIds.length() > 0) {
                objectIds = objectIds.substring(0, objectIds.length() - 1);
            }

            String sql = "";
            String[] sqlArgs = null;

            if (lang != null && !lang.equals("null") && lang.length() > 0 && !lang.equalsIgnoreCase("undefined") && isKnownObjectType(objectType)) {

                sql = "Select ost.object_id from objectstore ost inner join objectlanguage ol on (ol.object_id = ost.object_id ) where " +
                        "ost.object_id in (" + objectIds + ") and ost.object_type = 'content' and ol.lang = ?";
                sqlArgs = new String[]{lang};

            } else {

                sql = "Select object_id from objectstore ost where object_id in (" + objectIds + ") and object_type = 'content'";

            }

            // sqlArgs stays null when there is no language condition, so the query then runs
            // without bound arguments.
            c = DatabaseAccess.rawQuery(sql, sqlArgs);

            if (c != null) {

                if (c.moveToFirst()) {
                    do {
                        idsList.add(c.getString(0));
                    } while (c.moveToNext());
                }

            }

            // The result is the number of viewed resources that exist as content objects,
            // restricted to the current language when that filter applies.
            contentCount = idsList.size();

        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(TAG + "\n getVideoViewHistoryCount " + e.getLocalizedMessage());
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return contentCount;
    }

    /**
     * fetches all course statuses of the given user
     */
    public static String getAllCourseStatus(String objectId) {
        Cursor c = null;
        try {
            String[] selectArgs = {objectId};
            c = DatabaseAccess.query(
                    "coursestatus",
                    new String[]{"uid", "nid", "status", "faculty_id"}, "uid = ?", selectArgs, null, null, null);
            JSONArray array = new JSONArray();
            if (c != null && c.moveToFirst()) {
                do {
                    JSONObject json = new JSONObject();
                    json.put("uid", c.getString(0));
                    json.put("nid", c.getString(1));
                    json.put("status", c.getString(2));
                    json.put("faculty_id", c.getString(3));
                    array.put(json);
                } while (c.moveToNext());
            }
            // A user with no course rows gets "[]". The same text is returned after an exception.
            return array.toString();
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(TAG + " getAllCourseStatus " + e.getMessage());
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return new JSONArray().toString();

    }


    /**
     * returns object property from stored object in database
     */
    public static String getObjectProperty(String objectType, String objectId, String property) {
        Cursor info = null;
        String objectValue = "";

        String tableName = "objectstore";

        // Object types that the DatabaseManager maps to the user database are read from
        // userobjectstore, and all others from objectstore.
        if (DatabaseManager.getInstance().getDbType(objectType) == Constants.DbType.USER_DB) {
            tableName = "userobjectstore";
        }

        try {
            info = DatabaseAccess.rawQuery(" select ost.object_value from " + tableName + " ost " +
                    " Where ost.object_type = ? and " +
                    "ost.object_id = ? and " +
                    "ost.object_name = ?", new String[]{objectType, objectId, property});
            if (info != null) {
                if (info.moveToFirst()) {
                    String lang = LoggerHolder.getLogger().getSession().getSetting("lang");
                    // The raw stored value is passed through CommonUtils.replaceLangSpecificData
                    // with the current language before it is returned. When no row matches, "" is
                    // returned.
                    objectValue = CommonUtils.replaceLangSpecificData(info.getString(0), lang);
                }
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(TAG + "\n getObjectProperty = " + e.getLocalizedMessage());
        } finally {
            if (info != null && !info.isClosed()) {
                info.close();
            }
        }
        return objectValue;
    }

    /**
     * returns viewed content count for given user id
     */
    public static int getVideoViewHistoryCount(String userId) {

        Cursor info = null;
        List<String> idList = new ArrayList<>();

        try {

            String lang = LoggerHolder.getLogger().getSession().getSetting("lang");

            String sql = " select distinct " +
                    "vvh.uid," +
                    "vvh.resource_id," +
                    "vvh.view_count from videoviewhistory vvh" + " where " +
                    "vvh.uid = ? group by vvh.resource_id ";

            info = DatabaseAccess.rawQuery(sql, new String[]{userId});

            if (info.moveToFirst()) {
                do {
                    idList.add(info.getString(1));
                } while (info.moveToNext());
            }

            if (lang != null && !lang.equals("null") && lang.length() > 0 && !lang.equalsIgnoreCase("undefined")) {
                idList = filterByLanguage(idList, lang);
            }

        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(TAG + "\n getVideoViewHistoryCount " + e.getLocalizedMessage());
        } finally {
            if (info != null && !info.isClosed()) {
                info.close();
            }
        }

        return idList.size();
    }

    /**
     * fetch Category Ids of download File
     */

    public static ArrayList<String> getDownloadCategoryIds() {
        Cursor info = null;
        ArrayList<String> categoryIdList = new ArrayList<>();

        try {
            info = DatabaseAccess.rawQuery("select groupid,categoryid from categorydownload " +
                    "where status = 1 ", null);
            if (info.moveToFirst()) {
                do {
                    // Each entry joins group id and category id with "##", for example "12##40".
                    // Callers split on that separator.
                    categoryIdList.add(info.getString(0) + "##" + info.getString(1));
                } while (info.moveToNext());
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(" ObjectHandler getDownloadCategoryID function error -" + e.getMessage());
        } finally {
            if (info != null && !info.isClosed()) {
                info.close();
            }
        }

        return categoryIdList;
    }

    /**
     * gets object type of the stored object
     */
    public static String getObjectType(String objectId) {
        Cursor info = null;
        String objectType = "";
        String sql = "select object_type from objectstore where object_id = ?";

        try {
            info = DatabaseAccess.rawQuery(sql, new String[]{objectId});
            if (info != null) {
                if (info.moveToFirst()) {
                    // Only the first matching row is used. An unknown id returns "".
                    objectType = info.getString(0);
                }
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(TAG + "\n getObjectType = " + e.getLocalizedMessage());
        } finally {
            if (info != null && !info.isClosed()) {
                info.close();
            }
        }
        return objectType;
    }

	/**
	 * Log tag
	 */

	/**
	 * get subtopic and resources list
	 *
	 * @param mainTopic comma separated main topic ids
	 * @param subTopic comma separated subtopic ids
	 * @return JSONArray
	 */
	public static JSONArray getSubtopicDetails(String mainTopic, String subTopic) {
		JSONArray subtopicResArr = new JSONArray();
		try {
			String[] mainTopicArr = escapeSql(mainTopic).split(",");
			String[] subTopicArr = escapeSql(subTopic).split(",");
			/**
			 * This query returns subtopic details along with resources related
			 * to it.
			 */
			String query = "select subtopiccontent.object_id, subtopicstore.object_value, contentstore.object_value  "
					+ " from objectrelation groupcontent "
					+ "inner JOIN objectrelation subtopiccontent on subtopiccontent.object_id = groupcontent.relation_object_id "
					+ "inner join objectstore subtopicstore on subtopicstore.object_id = subtopiccontent.object_id "
					+ "inner join objectstore contentstore on contentstore.object_id = subtopiccontent.relation_object_id "
					+ "where groupcontent.object_id in ('"
					+ CommonUtils.joinDelimited("','", mainTopicArr)
					+ "') " + " and subtopiccontent.object_id in ('"
					+ CommonUtils.joinDelimited("','", subTopicArr) + "')";

			Cursor cursor = DatabaseAccess.rawQuery(query + "", null);
			JSONObject parent = new JSONObject();
			JSONArray resArr = new JSONArray();
			HashMap<String, JSONObject> outerMap = new HashMap<>();

			/**
			 * Restructure the data.
			 */
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String id = cursor.getString(0);
					if (!outerMap.containsKey(id)) {
						parent = new JSONObject(cursor.getString(1));
						outerMap.put(id, parent);
						resArr = new JSONArray();
					} else {
						parent = outerMap.get(id);
						resArr = parent.getJSONArray(AppConfig.getInstance()
								.getJsonObject("client-constants")
								.getString("OBJECT_RESOURCE"));
					}
					JSONObject resObj = new JSONObject(cursor.getString(2));
					resArr.put(resObj);
					parent.put(AppConfig.getInstance()
							.getJsonObject("client-constants")
							.getString("OBJECT_RESOURCE"), resArr);
					outerMap.put(id, parent);
					if (cursor.isLast()) {
						for (Map.Entry<String, JSONObject> entry : outerMap
								.entrySet()) {
							subtopicResArr.put(entry.getValue());
						}
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger().logError(logTag + " getsubtopicdetails " + e.getMessage());
		}

		return subtopicResArr;
	}

	/**
	 * get the viewed status of a video resource for a user
	 *
	 * @param uid user id
	 * @param rid resource id
	 * @return String
	 */
	public static String getVideoViewedStatus(String uid, String rid) {

		Cursor cursor = null;
		String status = "";

		try {
			String selectionAgs[] = {uid,rid};
			cursor = DatabaseAccess.query("videoviewhistory",new String[]{"status"}, " uid = ? AND resource_id = ?",selectionAgs,null,null,null);
			if(cursor.moveToFirst()){
				status = cursor.getString(0);
			}

		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger().logError(logTag + "\n getVideoViewedStatus " + e.getLocalizedMessage());

		}
		finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return  status;
	}

	/**
	 * get the downloaded course id list
	 *
	 * @return ArrayList<String>
	 */
	public static ArrayList<String> getDownloadedCourseIds() {


		Cursor cursor = null;
		ArrayList<String> list = new ArrayList<String>();
		try {
			cursor = DatabaseAccess.rawQuery("select courseid from coursedownload where status = 1 ", null);

			if (cursor.moveToFirst()){
				do{
					list.add(cursor.getString(0));
				}
				while(cursor.moveToNext());
			}

		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger().logError(" ObjectHandler getDownloadCourseID function error -"+e.getMessage());
		}
		finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;

	}

	/** Json format for get bundle Objects. */
	public static String getObjects(String objectType, String objectIds, String objectName) {

		String json = "";
		String queryset = "";
		Cursor cursor = null;
		StringBuilder jsonStrBuilder = null;
		String language = "";
		try {
			String objectIds_n = "";
			objectIds = escapeSql(objectIds).replace("[", "");
			objectIds = objectIds.replace("]", "");
			objectIds = objectIds.replace(" ", "");
			objectIds = objectIds.replace(",", "','");
			objectIds_n = "'" + objectIds + "'";
			String whereClouser = "";

			String select = "select ost.object_type,ost.object_id,ost.object_value from objectstore ost";
			String where = " where ost.object_type = '" + escapeSql(objectType) + "' and  ost.object_name = '" + escapeSql(objectName) + "' and ost.object_id in (" + objectIds_n + ")";

			language = LoggerHolder.getLogger().getSession().getSetting("lang");
			if (language != null && !language.equals("null") && language.length() > 0 && !language.equalsIgnoreCase("undefined")
					&& isKnownObjectType(objectType)) {
				select = "select ost.object_type,ost.object_id,ost.object_value from objectstore ost" + " LEFT Join " + "objectlanguage"
						+ " ol on ( ol.object_id = ost.object_id )";
				where = where + " and ol.lang = '" + escapeSql(language) + "'";

			}
			whereClouser = " order by ost.object_id ";

			queryset = select + where + whereClouser;
			jsonStrBuilder = new StringBuilder();
			jsonStrBuilder.append("{\"" + objectType + "\":[");

			cursor = DatabaseAccess.rawQuery(queryset, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						try {
							jsonStrBuilder.append(cursor.getString(2));
							if (!cursor.isLast()) {
								jsonStrBuilder.append(",");
							}
						} catch (Exception e) {
							LoggerHolder.getLogger().getLogger().logVerbose(logTag + "\n getObjects = " + e.getLocalizedMessage());
							if (cursor != null && !cursor.isClosed()) {
								cursor.close();
							}
							break;
						}
					} while (cursor.moveToNext());

				}

				jsonStrBuilder.append("]}");

				json = jsonStrBuilder.toString();
			} else {
				json = "";
			}

		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger().logError(logTag + " getObjects " + e.getMessage());

			json = "{[]}";

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return json;
	}

	/**
	 * Get all object values of the given type from the user or meta object
	 * store as json keyed by the type.
	 *
	 * @param objectType
	 * @return String
	 */
	public static String getObjectsByType(String objectType) {

		String tableName = DatabaseManager.getInstance().getDbType(objectType) == Constants.DbType.USER_DB ? "userobjectstore" : "objectstore";
		Cursor cursor = null;
		String json = "";
		try {
			JSONObject main_obj = new JSONObject();
			JSONArray json_arr = new JSONArray();
			cursor = DatabaseAccess.query(tableName, new String[]{"object_value"}, "object_type = ?", new String[]{objectType}, null, null,
					null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						json_arr.put(new JSONObject(cursor.getString(0)));
					} while (cursor.moveToNext());
				}
				if (!cursor.isClosed()) {
					cursor.close();
				}
				main_obj.put(objectType, json_arr);
				json = main_obj.toString();
			}
		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger().logError(logTag + " getObjectsByType " + e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return json;
	}

	/**
	 * get the downloaded file id list of a course
	 *
	 * @param courseid
	 * @return  ArrayList<String>
	 */
	public static ArrayList<String> getAllFileDownloadPathByCourse(String courseid) {

		ArrayList<String> list = new ArrayList<String>();
		Cursor cursor = null;

		try {

			 cursor = DatabaseAccess.rawQuery("select objectid from fileexpirytable where courseid = '" + escapeSql(courseid) + "' ", null);

			if (cursor.moveToFirst()){
				do{
					list.add(cursor.getString(0));


				}
				while(cursor.moveToNext());
			}

		} catch (Exception e) {
		LoggerHolder.getLogger().getLogger().logError(" ObjectHandler getAllFileDownloadPathByCourse function error -"+e.getMessage());
		}
		finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;

	}

	/**
	 * get the downloaded file id list of a category
	 *
	 * @param categoryid
	 * @return ArrayList<String>
	 */
	public static ArrayList<String> getDownloadedFileIdsByCategory(String categoryid) {


		Cursor cursor = null;
		ArrayList<String> list = new ArrayList<String>();
		try {
			 cursor = DatabaseAccess.rawQuery("select objectid from fileexpirytable where categoryid = '" + escapeSql(categoryid) + "' ", null);

			if (cursor.moveToFirst()){
				do{
					list.add(cursor.getString(0));
				}
				while(cursor.moveToNext());
			}


		} catch (Exception e) {
		LoggerHolder.getLogger().getLogger().logError(" ObjectHandler getAllDownloadedFileIDByCategory function error -"+e.getMessage());
		}
		finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;

	}

	/**
	 * get the download status of all categories
	 *
	 * @return String json array
	 */
	public static String getAllDownloadStatusByCategory() {

		Cursor cursor = null;
		JSONObject jsonObj ;
		JSONArray jsonarr = new JSONArray();
		try {

			cursor = DatabaseAccess.rawQuery("select " +
					"categoryid,status,groupid " +
					"from categorydownload ", null);

			if (cursor.moveToFirst()){
				do{
					jsonObj = new JSONObject();
					jsonObj.put("categoryid", cursor.getString(0));
					jsonObj.put("status", cursor.getString(1));
					jsonObj.put("groupid", cursor.getString(2));
					jsonObj.put("totalfiledownloaded", getCategoryDownloadedFileCount(cursor.getString(2),cursor.getString(0)));
					jsonObj.put("totalfileAdded", getTotalFileAddedForDownload(cursor.getString(2),cursor.getString(0)));
					jsonarr.put(jsonObj);
				}
				while(cursor.moveToNext());
			}

		} catch (Exception e) {
		LoggerHolder.getLogger().getLogger().logError(" ObjectHandler getAllDownloadStatusByCategory function error -"+e.getMessage());
		}
		finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return jsonarr.toString();

	}

	/**
	 * get the download status of all courses
	 *
	 * @return String json array
	 */
	public static String getAllDownloadStatusByCourse() {

		Cursor cursor = null;
		JSONObject jsonObj;
		JSONArray jsonarr = new JSONArray();
		try {
			 cursor = DatabaseAccess.rawQuery("select courseid,status from coursedownload ", null);

			if (cursor.moveToFirst()){
				do{
					jsonObj = new JSONObject();
					jsonObj.put("courseid", cursor.getString(0));
					jsonObj.put("status", cursor.getString(1));
					jsonObj.put("totalfiledownloaded", getDownloadedFileCount(cursor.getString(0)));
					jsonObj.put("totalfileAdded", getTotalFileAddedForDownloadByCourse(cursor.getString(0)));
					jsonarr.put(jsonObj);
				}
				while(cursor.moveToNext());
			}

		} catch (Exception e) {
		LoggerHolder.getLogger().getLogger().logError(" ObjectHandler getAllDownloadStatusByCourse function error -"+e.getMessage());
		}
		finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return jsonarr.toString();

	}

	/**
	 * get the object values for the given object ids, optionally filtered by type
	 *
	 * @param objectIds object ids already joined with ','
	 * @param type comma separated types or a scorm type prefix
	 * @return JSONArray
	 */
	public static JSONArray getObjectById(String objectIds, String type) {
		JSONArray objArr = new JSONArray();
		try {

			/**
			 * Append objectids and get objects.
			 */
			String[] idArr = objectIds.split("','", -1);
			for (int i = 0; i < idArr.length; i++) {
				idArr[i] = escapeSql(idArr[i]);
			}
			String query = "select distinct object_id , object_value from objectstore where object_id in ('"
					+ CommonUtils.joinDelimited("','", idArr) + "')";
			if(type.length()>0 && !type.toLowerCase().startsWith("scorm")){
				query = query + " and type IN ('"+CommonUtils.joinDelimited("','", escapeSql(type).split(","))+"')";
			} else if(type.length()>0 && type.toLowerCase().startsWith("scorm")){
				query = query + " and type LIKE '"+escapeSql(type.trim())+"%'";
			}
			Cursor cursor = DatabaseAccess.rawQuery(query, null);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					objArr.put(cursor.getString(1));

				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger().logError(logTag + " getObjectById " + e.getMessage());
		}

		return objArr;
	}

	/**
	 * Look up the relation of an object to a group. Returns true only when
	 * the relation is stored.
	 * @param objectid
	 * @param groupId
	 * @param groupType
	 * @return boolean
	 */
	private static boolean isCourseBelongsToGroup(String objectid, String groupId,
            String groupType) {
		boolean found = false;
		try {
			
			String query = "select relation_object_id from objectrelation where object_id = '"
					+ escapeSql(objectid)
					+ "' and  relation_object_type = '"
					+ escapeSql(groupType) + "' and relation_object_id = '" + escapeSql(groupId) + "'";
						Cursor cursor = DatabaseAccess.rawQuery(query, null);
		if(cursor == null){
			return false;
		}
		if (cursor.moveToFirst()) {
			found = true;
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger().logError(logTag + " isCourseBelongsToGroup " + e.getMessage());
		}
		
		return found;
	}

	/**
	 * Check whether the object is subscribed by user or not
	 * @param objectId
	 * @param userId
	 * @return boolean
	 */
	public static boolean isChapterSubscribed(String objectId, String userId) {
		
		boolean isSubscribed = false;
		if (!CommonUtils.isEmptyString(objectId) && !CommonUtils.isEmptyString(userId)) {
			Cursor cursor = null;
			try {
				String groupType = AppConfig.getInstance().getConfig("OBJECT_GROUP");
				String categoryType = AppConfig.getInstance().getJsonObject("client-constants").getString("OBJECT_CATEGORY");
				/**
				 * This query returns true if the topicid is subscribed by user
				 * directly. If false it will check at group and category level
				 * whether the topic is subscribed or not.
				 */
				try {
					String query = "select collection_id from usersubscription where collection_id = '"
							+ escapeSql(objectId) + "' and uid = '" + escapeSql(userId) + "'";
					cursor = DatabaseAccess.rawQuery(query, null);
					if (cursor.moveToFirst()) {
						if (cursor != null && !cursor.isClosed()) {
							cursor.close();
						}
						return true;
					}
				} catch (Exception e) {
					LoggerHolder.getLogger().getLogger().logError(logTag + " isChapterSubrcibed " + e.getMessage());
				}

				/** check chapter belongs to any of the user's groups **/
				try {
					String query =  "select group_concat(group_id) from usersubscription where group_id != '' and uid = '"
							+ escapeSql(userId) + "'";
					cursor = DatabaseAccess.rawQuery(query, null);

					if (cursor.moveToFirst()) {
						isSubscribed = isRelatedToObjects(objectId,groupType,cursor.getString(0));
						if(isSubscribed) {
							if (cursor != null && !cursor.isClosed()) {
								cursor.close();
							}
							return isSubscribed;
						}
					}
				} catch (Exception e) {
					LoggerHolder.getLogger().getLogger().logError(logTag + " isChapterSubrcibed " + e.getMessage());
				}

				/** check chapter belongs to any of the user categories **/
				try {
					String query =  "select group_concat(category_nid) from usersubscription where category_nid != '' and uid = '"
							+ escapeSql(userId) + "'";
					cursor = DatabaseAccess.rawQuery(query, null);

					if (cursor.moveToFirst()) {
						isSubscribed = isRelatedToObjects(objectId,categoryType,cursor.getString(0));
						if(isSubscribed) {
							if (cursor != null && !cursor.isClosed()) {
								cursor.close();
							}
							return isSubscribed;
						}
					}
				} catch (Exception e) {
					LoggerHolder.getLogger().getLogger().logError(logTag + " isChapterSubrcibed " + e.getMessage());
				}

			} catch (Exception e) {
				LoggerHolder.getLogger().getLogger().logError(logTag + " isChapterSubrcibed " + e.getMessage());
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}

		/**
		 * Not subscribed directly, through a group or through a category.
		 */
		return false;
	}

	/**
	 * check relationObjectId objecttype object is parent of objectId or not with in objectIds
	 * @param relationid
	 * @param objecttype
	 * @param objects
	 * @return boolean
	 */
	private static boolean isRelatedToObjects(String relationid, String objecttype, String objects){

		boolean result = false;
		Cursor cursor = null;
		try {
			cursor = DatabaseAccess.rawQuery("select relation_object_id from objectrelation " +
							"where object_id in ("+ objects +") and relation_object_id = '" +
							escapeSql(relationid) + "' and object_type ='" + escapeSql(objecttype) + "'", null);

			if (cursor.moveToFirst()) {
				result = true;
			}

		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger().logError(logTag + " isChapterSubrcibed " + e.getMessage());
		}finally {
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * Get all the object details by object type and then restructure the data
	 * into json.
	 */
	public static String getObjectsOfType(String objectType) {

		String json = "";
		Cursor cursor = null;
		List<String> objects = new ArrayList<String>();
		try {
			Constants.DbType column = DatabaseManager.getInstance().getDbType(objectType);
			String tableName = "objectstore";
			if(column == Constants.DbType.USER_DB) {
				tableName = "userobjectstore";
			}
			String whereClouser = "";
			JSONArray json_arr = new JSONArray();
			JSONObject main_obj = new JSONObject();

			String language = LoggerHolder.getLogger().getSession().getSetting("lang");
			String select = "select ost.object_type,ost.object_id,ost.object_name,ost.object_value from "+tableName+" ost";
			if (column == Constants.DbType.META_DB && language != null && !language.equals("null") && language.length() > 0 && !language.equalsIgnoreCase("undefined") && isKnownObjectType(objectType)) {
				select = select + " LEFT Join " + "objectlanguage"
						+ " ol on ( ol.object_id = ost.object_id )";
				whereClouser = " and ol.lang = '" + escapeSql(language) + "'";

			}
			String query = select + " where ost.object_type = '" + escapeSql(objectType)
					+ "'" + whereClouser;
			cursor = DatabaseAccess.rawQuery(query, null);
			if (cursor != null) {
				 if (cursor.moveToFirst()) {
					JSONObject jsonObject = new JSONObject();
					do {
						try {
							String id = cursor.getString(1);
							String objval = cursor.getString(3);
							objects.add(id);
							String obj = CommonUtils.replaceLangSpecificData(objval, language);
							jsonObject = new JSONObject(obj);
							json_arr.put(jsonObject);
						} catch (Exception e) {
							LoggerHolder.getLogger().getLogger().logError("getObjectsOfType error: " + e.getMessage());
						}
					} while (cursor.moveToNext());

				}

				main_obj.put(objectType, json_arr);

				json = main_obj.toString();
			} else {
				json = "";
			}

		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger().logError(logTag + " getObjectsOfType " + e.getMessage());

			json = "{[]}";
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}


		return json;
	}

	/**
	 * Escapes single quotes so the value can be placed inside a SQL string
	 * literal; null stays null.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

    /**
     * Groups pdf view rows by doc_id into one object per document, each with a "pages" array
     * holding one entry per row in cursor order. The result is empty when there are no rows or the
     * query fails.
     */
    public static JSONObject getPdfViewHistory() {
        Cursor c1 = null;
        JSONObject resultJSON = new JSONObject();
        try {
            String query = "select uid, cat_id, doc_id, course_id, chapter_id, page_number, action, mode, start_time, end_time, group_id , duration from pdfviewhistory where 1=1 ";
            c1 = DatabaseAccess.rawQuery(query, null);
            if (c1 != null && c1.moveToFirst()) {
                while (true) {
                    // A failure on one row is caught here, so one bad row does not stop the
                    // remaining rows from being read.
                    try {
                        String uid = c1.getString(0);
                        String catid = c1.getString(1);
                        String docid = c1.getString(2);
                        String courseId = c1.getString(3);
                        String chapterId = c1.getString(4);
                        String page = c1.getString(5);
                        String action = c1.getString(6);
                        String mode = c1.getString(7);
                        String startTime = c1.getString(8);
                        String endTime = c1.getString(9);
                        String durantion = c1.getString(11);
                        // A missing end time is derived from the start time and the duration
                        if (CommonUtils.isEmptyString(endTime) || "0".equals(endTime)) {
                            int sTime = Integer.parseInt(startTime);
                            int dur = Integer.parseInt(durantion);
                            endTime = String.valueOf(sTime + dur);
                        }

                        // The document header is filled from the first row seen for each doc_id.
                        // Later rows for the same document only add pages, so their uid, cat_id,
                        // course_id and chapter_id are not kept.
                        if (!resultJSON.has(docid)) {
                            JSONObject pdfViewHistoryJO = new JSONObject();
                            pdfViewHistoryJO.put("doc_id", docid);
                            pdfViewHistoryJO.put("cat_id", catid);
                            pdfViewHistoryJO.put("uid", uid);
                            pdfViewHistoryJO.put("course_id", courseId);
                            pdfViewHistoryJO.put("chapter_id", chapterId);
                            pdfViewHistoryJO.put("pages", new org.json.JSONArray());
                            resultJSON.put(docid, pdfViewHistoryJO);
                        }
                        JSONObject json = new JSONObject();
                        json.put("page_number", page);
                        json.put("action", action);
                        json.put("mode", mode);
                        json.put("start_time", startTime);
                        json.put("end_time", endTime);
                        (resultJSON.getJSONObject(docid)).getJSONArray("pages").put(json);
                    } catch (Exception e) {
                        LoggerHolder.getLogger().getLogger().logError(logTag + " Reading pdf history failed for " + e.getMessage());
                    }
                    // The cursor advances after the per-row try block, so the loop still moves
                    // forward when a row throws.
                    if (!c1.moveToNext()) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + " getPdfViewHistory " + e.getMessage());
        } finally {
            if (c1 != null && !c1.isClosed()) {
                c1.close();
            }
        }
        return resultJSON;
    }

    /**
     * True only when objectType is one of the seven OBJECT_* values under client-constants. When
     * that config block is missing, or one of its keys is missing, the list stays short or empty
     * and the answer falls to false.
     */
    public static boolean isKnownObjectType(String objectType) {
        boolean result = false;
        try {
            AppConfig config = AppConfig.getInstance();

            ArrayList<String> stringArrayList = new ArrayList<>();
            if (config.getJsonObject("client-constants") != null) {
                JSONObject objectConstans = config.getJsonObject("client-constants");
                try {
                    stringArrayList.add(objectConstans.getString("OBJECT_CATEGORY"));
                    stringArrayList.add(objectConstans.getString("OBJECT_COURSE"));
                    stringArrayList.add(objectConstans.getString("OBJECT_CHAPTER"));
                    stringArrayList.add(objectConstans.getString("OBJECT_RESOURCE"));
                    stringArrayList.add(objectConstans.getString("OBJECT_BOOK"));
                    stringArrayList.add(objectConstans.getString("OBJECT_SUPPORT_DOCS"));
                    stringArrayList.add(objectConstans.getString("OBJECT_QUIZ"));
                } catch (Exception e) {
                    LoggerHolder.getLogger().getLogger().logError(logTag + " " + e.getMessage());
                }
            }
            if (objectType != null && objectType.length() > 0 && !objectType.equalsIgnoreCase("[]")
                    && objectType.trim().length() >= 0 && stringArrayList.contains(objectType)) {
                result = true;
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(" ObjectHandler getValueFromObject function error -"
                    + e.getMessage());
        }

        return result;
    }

    /**
     * Builds the JSON text by hand as {"notes":[...]}, leaving out notes marked deleted and
     * ordering them by duration read as an integer. On a query error the output still closes, with
     * whatever notes were added before the failure.
     */
    public static String getAllNotesByUserId(String uid, String ids) {
        Cursor c1 = null;
        StringBuilder notesetails = new StringBuilder();
        notesetails.append("{\"notes\":[");
        try {
            String whereCondition = " uid = ? AND delete_note = '0' ";
            String[] selectionArg = {uid};

            // Each id of the comma-separated list is bound to its own placeholder.
            if(ids.length()>0) {
                List<String> args = new ArrayList<>(Arrays.asList(selectionArg));
                whereCondition = whereCondition + " AND resource_id in ( " + bindList(ids, args) + " )";
                selectionArg = args.toArray(new String[0]);
            }
            c1 = DatabaseAccess.query("usernotes", new String[]{"uid", "nid", "resource_id", "created_time", "updated_time",
                            "server_time", "duration", "note", "delete_note"}, whereCondition, selectionArg,
                    null, null, " CAST(duration as integer) ");
            if (c1.moveToFirst()) {
                do {
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("uid", c1.getString(0));
                    jsonObject.put("nid", c1.getString(1));
                    jsonObject.put("resourceid", c1.getString(2));
                    jsonObject.put("createdtime", c1.getString(3));
                    jsonObject.put("updatedtime", c1.getString(4));
                    jsonObject.put("servertime", c1.getString(5));
                    jsonObject.put("duration", c1.getString(6));
                    jsonObject.put("note", c1.getString(7));
                    jsonObject.put("delete", c1.getString(8));
                    notesetails.append(jsonObject.toString());

                    // isLast() decides whether a comma is written, so the hand-built array has no
                    // trailing comma.
                    if (!c1.isLast()) {
                        notesetails.append(",");
                    }
                } while (c1.moveToNext());
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + "\n getAllNotesByUserID " + e.getLocalizedMessage());
        } finally {
            if (c1 != null && !c1.isClosed()) {
                c1.close();
            }
        }
        // The closing brackets are added outside the try block, so the returned text is always
        // closed, even after an exception.
        notesetails.append("]}");
        return notesetails.toString();
    }

    /**
     * Reads the first settings row and decrypts product_expiry with the app key and a 256 size
     * argument. An empty or null stored value is returned as it is, without decryption. Any
     * failure returns "".
     */
    public static String getProductExpiry() {
        String expiry = "";
        Cursor c1 = null;
        try {
            c1 = DatabaseAccess.query("settings", new String[]{"product_expiry"}, null, null, null, null, null);
            if (c1.moveToFirst()) {
                expiry = c1.getString(0);
                if (expiry != null && expiry.length() > 0) {
                    expiry = CryptoUtils.decryptString(CryptoUtils.getKey(), 256, expiry);
                }
            }

            c1.close();
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("Get Product expiry failed " + e.getMessage());
            expiry = "";
        } finally {
            if (c1 != null && !c1.isClosed()) {
                c1.close();
            }
        }
        return expiry;
    }

    /**
     * Stores the product expiry date encrypted the way getProductExpiry reads it, adding the
     * settings row when there is none.
     */
    public static boolean addOrUpdateProductExpiry(String expiryDate) {
        long result = 0;
        try {
            ContentValues values = new ContentValues();
            values.put("product_expiry", CryptoUtils.encryptString(CryptoUtils.getKey(), 256, expiryDate));
            result = DatabaseAccess.updateTable("settings", values, null, null);
            if (result <= 0) {
                result = DatabaseAccess.insertQuietly("settings", null, values);
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("Add or update Product expiry failed " + e.getMessage());
        }
        return result > 0;
    }

    public static boolean isNoteAdded(String uid, String nid) {
        boolean result = false;
        Cursor c1 = null;
        try {
            String[] selectArg = {uid, nid};
            c1 = DatabaseAccess.query("usernotes", new String[]{"uid", "nid", "resource_id", "duration", "note"}, " uid = ? AND nid = ?", selectArg, null, null, null);
            if (c1.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(" ObjectHandler isNotesAdded function error -"
                    + e.getMessage());
        } finally {
            if (c1 != null && !c1.isClosed()) {
                c1.close();
            }
        }
        return result;
    }

    /**
     * Lists notes that exist only on the device: the nid has the temp_note_ prefix and the note is
     * not deleted. They are ordered by updated_time read as an integer and returned as a JSON
     * array string.
     */
    public static String getAllNotesToCreate(String uid) {
        Cursor c1 = null;
        StringBuilder nodeArray = new StringBuilder();
        nodeArray.append("[");
        try {
            String whereCondition = " uid = ? AND delete_note = '0' AND nid like 'temp_note_%' ";
            String[] selectionArg = {uid};
            c1 = DatabaseAccess.query("usernotes", new String[]{"uid", "nid", "resource_id", "duration", "note"}, whereCondition, selectionArg,
                    null, null, " CAST(updated_time as integer) ");
            if (c1.moveToFirst()) {
                do {
                    JSONObject temp = new JSONObject();
                    temp.put("uid", c1.getString(0));
                    temp.put("nid", c1.getString(1));
                    temp.put("resourceid", c1.getString(2));
                    temp.put("duration", c1.getString(3));
                    temp.put("note", c1.getString(4));
                    nodeArray.append(temp.toString());
                    if (!c1.isLast()) {
                        nodeArray.append(",");
                    }
                } while (c1.moveToNext());
                if (c1 != null && !c1.isClosed()) {
                    c1.close();
                }
            }
            if (c1 != null && !c1.isClosed()) {
                c1.close();
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + "\n getAllNotesToCreate " + e.getLocalizedMessage());
        } finally {
            if (c1 != null && !c1.isClosed()) {
                c1.close();
            }
        }
        nodeArray.append("]");
        return nodeArray.toString();
    }

    /**
     * Returns the quiz objects related to the course rid. When uid is given, only quizzes tagged
     * to that user's group are kept. When uid is null or empty, all of them are returned.
     */
    public static JSONArray getQuizDetails(String uid, String rid) {
        Cursor c1 = null;
        JSONArray quizArray = new JSONArray();
        String lang = LoggerHolder.getLogger().getSession().getSetting("lang");
        try {
            List<String> args = new ArrayList<>();
            // Each "?" is matched by an args.add placed right after the clause that introduces it.
            // Keep the adds in the same order as the placeholders: relation type, object type,
            // rid, and then lang.
            String query = "select os.object_id, os.object_value , os.object_type from objectstore os " +
                    "inner join objectrelation orn on(orn.relation_object_id = os.object_id and orn.relation_object_type = ?)";
            args.add(AppConfig.getInstance().getJsonObject("client-constants").getString("OBJECT_QUIZ"));
            String whereCondition = " where orn.object_type = ? " +
                    "and orn.object_id = ? ";
            args.add(AppConfig.getInstance().getJsonObject("client-constants").getString("OBJECT_COURSE"));
            args.add(rid);

            // The language join and its filter are added only when a real lang value is set,
            // meaning it is not null, not "null", not empty and not "undefined".
            if (lang != null && !lang.equals("null") && lang.length() > 0 && !lang.equalsIgnoreCase("undefined") &&
                    isKnownObjectType((AppConfig.getInstance()).getJsonObject("client-constants").getString("OBJECT_COURSE"))) {

                query = query + "LEFT JOIN objectlanguage ol on ( ol.object_id = os.object_id )  ";
                whereCondition = whereCondition + " and ol.lang = ?";
                args.add(lang);
            }

            c1 = DatabaseAccess.rawQuery(query + whereCondition, args.toArray(new String[0]));
            if (c1 != null && c1.moveToFirst()) {

                do {

                    if (CommonUtils.isBlankOrNullString(uid) || ObjectHandler.isResourceTaggedToGroup(uid, c1.getString(0)))
                        quizArray.put(new JSONObject(c1.getString(1)));
                } while (c1.moveToNext());
            }

        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + " getQuizDetails " + e.getMessage());
        } finally {
            if (c1 != null && !c1.isClosed()) {
                c1.close();
            }
        }
        return quizArray;
    }

    /**
     * Returns the "isshown" value of the first notification for the user and resource. It falls
     * back to "0" when there are none or on any error.
     */
    public static String isNotificationShown(String uid, String resourceid) {
        String isShown = "0";
        try {
            JSONObject userNotificationObj = new JSONObject(ObjectHandler.getUserNotificationForObject(uid, resourceid));
            JSONArray userNotificationArr = userNotificationObj.getJSONArray("notification");
            isShown = userNotificationArr.getJSONObject(0).getString("isshown");
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + " isNotificationShown " + e.getMessage());
        }
        return isShown;
    }

    /**
     * Lists notes marked deleted whose nid is not a temp one. These are notes that already have a
     * server id. They are ordered by updated_time as an integer.
     */
    public static String getAllNotesToDelete(String uid) {
        Cursor c1 = null;
        StringBuilder nodeArray = new StringBuilder();
        nodeArray.append("[");
        try {
            String whereCondition = " uid = ? AND delete_note = '1'  AND nid not like 'temp_note_%' ";
            String[] selectionArg = {uid};
            c1 = DatabaseAccess.query("usernotes", new String[]{"uid", "nid", "resource_id", "duration", "note"}, whereCondition, selectionArg,
                    null, null, " CAST(updated_time as integer) ");
            if (c1.moveToFirst()) {
                do {
                    JSONObject temp = new JSONObject();
                    temp.put("uid", c1.getString(0));
                    temp.put("nid", c1.getString(1));
                    temp.put("resourceid", c1.getString(2));
                    temp.put("duration", c1.getString(3));
                    temp.put("note", c1.getString(4));
                    nodeArray.append(temp.toString());
                    if (!c1.isLast()) {
                        nodeArray.append(",");
                    }
                } while (c1.moveToNext());
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + "\n getAllNotesToDelete " + e.getLocalizedMessage());
        } finally {
            if (c1 != null && !c1.isClosed()) {
                c1.close();
            }
        }
        nodeArray.append("]");
        return nodeArray.toString();
    }

    /**
     * Returns the stored quiz_result objects whose JSON contains "uid":"<uid>", optionally limited
     * to the given ids. An empty uid returns an empty array without running a query.
     */
    public static JSONArray getQuizResultsByID(String ids, String uid) {
        Cursor c1 = null;
        JSONArray result = new JSONArray();
        try {
            if (uid == null || uid.length() == 0 ) {
                return result;
            }
            List<String> args = new ArrayList<>();
            String whereCondition = " where ";
            if (ids != null && ids.length() > 0) {
                whereCondition = whereCondition + " orn.object_id in(" + bindList(ids, args) + ") and ";
            }
            whereCondition = whereCondition + " ost.object_type = 'quiz_result' and ost.object_value like ?";
            // The uid is matched as a substring of the stored JSON text, so it relies on that
            // exact key/value spelling, with no spaces around the colon.
            args.add("%\"uid\":\"" + uid + "\"%");
            c1 = DatabaseAccess.rawQuery("select ost.object_value from userobjectstore ost Inner join userobjectrelation orn on(ost.object_id = orn.relation_object_id and orn.relation_object_type = 'quiz_result') "
                    + whereCondition, args.toArray(new String[0]));
            if (c1.moveToFirst()) {
                do {
                    result.put(new JSONObject(c1.getString(0)));
                } while (c1.moveToNext());
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("ObjectHandler getQuizResultsByID uid: " + uid + " err: " + e.getMessage());
        } finally {
            if (c1 != null && !c1.isClosed()) {
                c1.close();
            }
        }
        return result;
    }

    /**
     * Scans from the cursor's current row forward and is true once column 4 equals "completed".
     * The cursor is always closed here, so the caller must not use it afterwards.
     */
    private static boolean isPrevCompleted(Cursor c1) {
        boolean result = false;
        try {
            if (c1 == null) {
                return result;
            }

            do {
                if (c1.getString(4).equals("completed")) {
                    result = true;
                    break;
                }
            } while (c1.moveToNext());
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logVerbose(logTag + "\n isPrevCompleted " + e.getLocalizedMessage());
        } finally {
            if (c1 != null && !c1.isClosed()) {
                c1.close();
            }
        }

        return result;
    }

    /**
     * Lists notes with an empty server_time whose nid is not temp. The delete_note flag is passed
     * along as "op" so the receiver can tell an edit from a delete.
     */
    public static String getAllNotesToUpdate(String uid) {
        Cursor c1 = null;
        StringBuilder nodeArray = new StringBuilder();
        nodeArray.append("[");
        try {
            String whereCondition = " uid = ? AND server_time == '' AND nid not like 'temp_note_%' ";
            String[] selectionArg = {uid};
            c1 = DatabaseAccess.query("usernotes", new String[]{"uid", "nid", "resource_id", "duration", "note", "delete_note"},
                     whereCondition, selectionArg, null, null, " CAST(updated_time as integer) ");
            if (c1.moveToFirst()) {
                do {
                    JSONObject temp = new JSONObject();
                    temp.put("uid", c1.getString(0));
                    temp.put("nid", c1.getString(1));
                    temp.put("resourceid", c1.getString(2));
                    temp.put("duration", c1.getString(3));
                    temp.put("note", c1.getString(4));
                    temp.put("op" , c1.getString(5));
                    nodeArray.append(temp.toString());
                    if (!c1.isLast()) {
                        nodeArray.append(",");
                    }
                } while (c1.moveToNext());
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + "\n getAllNotesToUpdate " + e.getLocalizedMessage());
        } finally {
            if (c1 != null && !c1.isClosed()) {
                c1.close();
            }
        }
        nodeArray.append("]");
        return nodeArray.toString();
    }

    /**
     * Counts the distinct object ids that have a quiz_result for the uid. It returns 0 when uid or
     * ids is empty. Only the last row read is kept, and the count query yields one row.
     */
    public static int getQuizResultsCountByUid(String uid, String ids) {
        Cursor c1 = null;
        int countUid = 0;
        try {
            if (CommonUtils.isBlankOrNullString(uid) || CommonUtils.isBlankOrNullString(ids)) {
                return countUid;
            }
            List<String> args = new ArrayList<>();
            String whereCondition = " where ";
            if (ids != null && ids.length() > 0) {
                whereCondition = whereCondition + " orn.object_id in(" + bindList(ids, args) + ") and ";
            }
            whereCondition = whereCondition + " ost.object_type = 'quiz_result' and ost.object_value like ?";
            args.add("%\"uid\":\"" + uid + "\"%");
            c1 = DatabaseAccess.rawQuery("select count(distinct orn.object_id) from objectstore ost  Inner join objectrelation orn on(ost.object_id = orn.relation_object_id and orn.relation_object_type = 'quiz_result') "
                    + whereCondition, args.toArray(new String[0]));
            if (c1.moveToFirst()) {
                do {
                    countUid = c1.getInt(0);
                } while (c1.moveToNext());
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("ObjectHandler getQuizResultsCountByUid uid: " + uid + " err: " + e.getMessage());
        } finally {
            if (c1 != null && !c1.isClosed()) {
                c1.close();
            }
        }
        return countUid;
    }

    /**
     * Compares the given starttime with the start_time of the newest matching video view row,
     * ordered by created_time descending with a limit of 1. With no prior row the result is false.
     */
    private static boolean isStartTimeSame(JSONObject jsonObject) {
        boolean result = false;
        Cursor c1 = null;
        try {
            String prestartTime = "";
            String newstartTime = jsonObject.getString("starttime");
            c1 = DatabaseAccess.queryWithLimit("videoviewhistory", new String[]{"duration,view_count,group_id,subject_id,status,start_time"},

                    "uid = ?  and resource_id = ? and course_id = ? and chapter_id= ?",


                    new String[]{jsonObject.getString("uid"), jsonObject.getString("resourceid"), String.valueOf(jsonObject.get("courseid")),
                            String.valueOf(jsonObject.get("chapterid"))}, null, null, " CAST(created_time as integer) DESC ", "1");
            if (c1.moveToFirst()) {
                prestartTime = c1.getString(5);
            }
            if (prestartTime != null && newstartTime != null && prestartTime.equals(newstartTime)) {
                result = true;
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + "\n StartTime Check is failed " + e.getLocalizedMessage());
        } finally {
            if (c1 != null && !c1.isClosed()) {
                c1.close();
            }
        }

        return result;
    }

    /**
     * Returns the distinct localized object values for the given ids, leaving out objectType when
     * it is given. It returns null on a query error, but an empty array when there are simply no
     * rows.
     */
    public static JSONArray getObjectByID(String ids, String objectType) {

        Cursor c1 = null;
        JSONArray resultArray = new JSONArray();

        try {
            List<String> args = new ArrayList<>();
            String query = "select distinct object_value from objectstore where object_id in (" + bindList(ids, args) + ")";

            if (!CommonUtils.isEmptyString(objectType)) {
                query = query + " and object_type NOT IN (?)";
                args.add(objectType);
            }

            String lang = LoggerHolder.getLogger().getSession().getSetting("lang");

            c1 = DatabaseAccess.rawQuery(query, args.toArray(new String[0]));

            if (c1.moveToFirst()) {
                resultArray = new JSONArray();
                do {
                    try {
                        String rawObjectValue = c1.getString(0);
                        // The raw value is localized before it is parsed, so the parse runs on the
                        // text for the current lang. A row that fails to parse is logged and
                        // skipped.
                        String objectValueJsonText = CommonUtils.replaceLangSpecificData(rawObjectValue, lang);
                        JSONObject tempJson = new JSONObject(objectValueJsonText);

                        resultArray.put(tempJson);
                    } catch (Exception ex) {
                        LoggerHolder.getLogger().getLogger().logError(logTag + "\n" + ex.getLocalizedMessage());
                    }
                } while (c1.moveToNext());
            }

            if (c1 != null && !c1.isClosed()) {
                c1.close();
            }
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(logTag + " getObjectByID " + ex.getMessage());
            return null;
        } finally {
            if (c1 != null && !c1.isClosed()) {
                c1.close();
            }
        }

        return resultArray;
    }

    /**
     * Turns a comma-separated id list into "?" placeholders and appends each value to args in the
     * same order, so the returned text and args stay aligned. For example, " 'a', \"b\" ,,c" gives
     * "?,?,?" and adds a, b and c. A null list gives "" and adds nothing.
     */
    private static String bindList(String ids, List<String> args) {
        StringBuilder placeholders = new StringBuilder();
        if (ids == null) {
            return "";
        }
        for (String id : ids.split(",")) {
            String value = id.trim();
            // One pair of matching single or double quotes around an id is stripped, so quoted and
            // bare ids bind to the same value. The length check stops a lone quote character from
            // being treated as a pair.
            if (value.length() >= 2 && ((value.startsWith("'") && value.endsWith("'"))
                    || (value.startsWith("\"") && value.endsWith("\"")))) {
                value = value.substring(1, value.length() - 1);
            }
            // Empty entries are skipped before any comma is written, so stray or trailing commas
            // in the input never produce an empty placeholder.
            if (value.length() == 0) {
                continue;
            }
            // A separator goes in only after the first placeholder, so the list never starts with
            // a comma.
            if (placeholders.length() > 0) {
                placeholders.append(",");
            }
            placeholders.append("?");
            args.add(value);
        }
        return placeholders.toString();
    }

    //desc: tag to display log message

    //Get Related object (JSON - Based on offset filter applied) by object ids
    public static String getRelatedObjectByOffset(String objectType, String objectId, String relationObjectType, String relationObjectId,
                                                  String offsetValues) {

        JSONArray offsetFilter = new JSONArray();
        StringBuilder innerObjectData;
        StringBuilder objectData = new StringBuilder();
        try {
            if (offsetValues.length() > 0) {
                offsetFilter = new JSONArray(offsetValues);
            }
        } catch (JSONException e) {
            LoggerHolder.getLogger().getLogger().logError("Exception in getRelatedObjectsFilter =" + e.getStackTrace());
            return "";
        }
        //Get current lang
        String lang = LoggerHolder.getLogger().getSession().getSetting("lang");
        //select of the related objects with their offset
        String selectQuery = "select ost.object_type,ost.object_id,ost.object_value,orn.object_type,orn.offset from objectstore ost INNER JOIN objectrelation orn on(orn.relation_object_id = ost.object_id and orn.relation_object_type = ost.object_type ) ";
        String relationJoins;
        String langFilter;
        boolean isSupportFilterByLang = (lang != null && !lang.equals("null") && lang.length() > 0
                && !lang.equalsIgnoreCase("undefined")) && isKnownObjectType(objectType);

        if (isSupportFilterByLang) {
            //prepare relations joins with the language join
            relationJoins = selectQuery + " LEFT JOIN objectlanguage ol on ( ol.object_id = ost.object_id ) ";
            langFilter = " and ol.lang = ?";
        } else {
            relationJoins = selectQuery;
            langFilter = "";
        }

        //prepare where query
        String relatedObjectString = relationJoins + " where  orn.object_type = ?"
                + " and orn.relation_object_type = ?"
                + " and orn.object_id = ?"
                + " and orn.relation_object_id = ?";
        ArrayList<String> queryArgs = new ArrayList<>();
        queryArgs.add(objectType);
        queryArgs.add(relationObjectType);
        queryArgs.add(objectId);
        queryArgs.add(relationObjectId);
        if (isSupportFilterByLang) {
            queryArgs.add(lang);
        }

        //Append language filter and order
        relatedObjectString += langFilter + " Order by orn.id ";

        Cursor cursor = DatabaseAccess.rawQuery(relatedObjectString, queryArgs.toArray(new String[0]));
        if (cursor.moveToFirst()) {
            String objectValues = "";
            boolean hasNext;
            do {
                try {
                    //get replacedJson Data
                    String responseStr = cursor.getString(2);
                    String replacedJson = CommonUtils.replaceLangSpecificData(responseStr, lang);
                    //populate offset value
                    String offsetValue = cursor.getString(4);
                    String objectData1 = replacedJson.substring(0, replacedJson.lastIndexOf('}'));
                    objectData1 = objectData1 + ",\"offset\":\"" + offsetValue + "\"" + "}";
                    objectValues += cursor.getString(1);
                    objectData.append(objectData1);
                    if (cursor.isLast() != true) {
                        objectData.append(",");
                        objectValues += ",";
                    }
                    hasNext = cursor.moveToNext();
                } catch (Exception ex) {
                    LoggerHolder.getLogger().getLogger().logVerbose(logTag + "\n getRelatedObjectByOffset " + ex.getLocalizedMessage());
                    if (!cursor.isClosed())
                        cursor.close();
                    break;
                }
            } while (hasNext);
            if (objectValues.length() > 0) {
                innerObjectData = new StringBuilder();
                for (int i = 0; i < offsetFilter.length(); i++) {
                    innerObjectData = new StringBuilder();
                    try {
                        JSONObject offsetObject = offsetFilter.getJSONObject(i);
                        //object_type,object_id
                        String offsetObjectType = offsetObject.getString("object_type");
                        String offsetObjectId = String.valueOf(offsetObject.getInt("object_id"));
                        //offsetRelation_object_type,offsetRelation_object_id
                        String offsetRel1ObjectType = offsetObject.getString("relation_object_type");
                        String offsetRel1ObjectID = String.valueOf(offsetObject.getInt("relation_object_id"));
                        //language filter depends on the relation object type of the offset filter
                        String offsetJoins;
                        String offsetLangFilter;
                        boolean isOffsetLangFilter = lang != null && !lang.equals("null") && lang.length() > 0
                                && !lang.equalsIgnoreCase("undefined") && isKnownObjectType(offsetRel1ObjectType);
                        if (isOffsetLangFilter) {
                            offsetJoins = selectQuery + " LEFT JOIN objectlanguage ol on ( ol.object_id = ost.object_id ) ";
                            offsetLangFilter = " and ol.lang = ?";
                        } else {
                            offsetJoins = selectQuery;
                            offsetLangFilter = "";
                        }
                        //prepare string with object_value
                        relatedObjectString = offsetJoins + "where  orn.object_type = ?"
                                + " and orn.relation_object_type = ?"
                                + " and orn.object_id = " + offsetObjectId
                                + " and orn.relation_object_id in (" + objectValues
                                + ") and orn.relation_object_id = '" + offsetRel1ObjectID + "'";
                        relatedObjectString += offsetLangFilter + " Order by orn.id ";
                        ArrayList<String> offsetArgs = new ArrayList<>();
                        offsetArgs.add(offsetObjectType);
                        offsetArgs.add(offsetRel1ObjectType);
                        if (isOffsetLangFilter) {
                            offsetArgs.add(lang);
                        }
                        Cursor cursorRoffsetFilter = DatabaseAccess.rawQuery(relatedObjectString, offsetArgs.toArray(new String[0]));
                        if (cursorRoffsetFilter.moveToFirst()) {
                            do {
                                //put the language specific data to object json
                                String replacedJson = CommonUtils.replaceLangSpecificData(cursorRoffsetFilter.getString(2), lang);
                                //populate offset value
                                String offsetValue = cursorRoffsetFilter.getString(4);
                                String objectData1 = replacedJson.substring(0, replacedJson.lastIndexOf('}'));
                                objectData1 = objectData1 + ",\"offset\":\"" + offsetValue + "\"" + "}";
                                objectValues = objectValues + ",'" + cursorRoffsetFilter.getString(1) + "'";
                                innerObjectData.append(objectData1);
                                if (cursorRoffsetFilter.isLast() != true) {
                                    innerObjectData.append(",");
                                }
                            } while (cursorRoffsetFilter.moveToNext() == true);
                        }
                        if (!cursorRoffsetFilter.isClosed()) {
                            cursorRoffsetFilter.close();
                        }
                    } catch (JSONException je) {
                        LoggerHolder.getLogger().getLogger().logError(logTag + " \n getRelatedObjectByOffset " + je.getMessage());
                        continue;
                    }
                }
                if (innerObjectData.length() > 0) {
                    objectData.delete(0, objectData.length());
                    objectData.append(innerObjectData.toString());
                }
            }

        }
        //close the cursor
        if (!cursor.isClosed()) {
            cursor.close();
        }

        return objectData.toString();
    }

    public static boolean isResourceTaggedToGroup(String resourceIds, String groupId) {

        boolean groupAssigned = false;
        //true if no resource
        if (resourceIds.length() <= 0) {
            return true;
        }
        String[] resourceIdList = resourceIds.split(",");
        String[] queryArgs = new String[resourceIdList.length + 1];
        System.arraycopy(resourceIdList, 0, queryArgs, 0, resourceIdList.length);
        queryArgs[resourceIdList.length] = groupId;
        String query = "select object_id from objectrelation where object_id in (" + placeholders(resourceIdList.length) + ") " +
                "and relation_object_id = ?";
        //check
        Cursor cursor = null;
        try {
            cursor = DatabaseAccess.rawQuery(query, queryArgs);
            if (cursor == null) {
                groupAssigned = false;
            } else {
                if (cursor.moveToFirst()) //group assignment done
                {
                    groupAssigned = true;
                }
            }
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(logTag + " isResourceTaggedToGroup " + ex.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        //return
        return groupAssigned;
    }

    public static JSONArray getObjectsWithRelationOfType(String objTypeToRetrieve, String relObjId, String relObjType) {
        JSONArray objArrayOption = new JSONArray();

        Cursor cursor = null;
        try {
            //prepare the query
            String[] relObjIds = splitIds(relObjId);
            String query = "select distinct ost.object_value from objectstore ost " +
                    " inner JOIN objectrelation orn on (orn.object_id = ost.object_id) " +
                    " where orn.object_type = ? and orn.relation_object_type = ? and orn. " +
                    "relation_object_id in (" + placeholders(relObjIds.length) + ")";
            ArrayList<String> queryArgs = new ArrayList<>();
            queryArgs.add(objTypeToRetrieve);
            queryArgs.add(relObjType);
            for (String id : relObjIds) {
                queryArgs.add(id);
            }
            //execute the query
            cursor = DatabaseAccess.rawQuery(query, queryArgs.toArray(new String[0]));
            String lang = LoggerHolder.getLogger().getSession().getSetting("lang");
            //check for success
            if (cursor != null && cursor.moveToFirst()) {
                //iterate cursor values
                do {
                    //create json object out of object_data
                    String objJsonValue = cursor.getString(0);
                    String replacedJson = CommonUtils.replaceLangSpecificData(objJsonValue, lang);
                    objArrayOption.put(new JSONObject(replacedJson));
                }
                //move to next values
                while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(logTag + " getObjectsWithRelationOfType " + ex.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return objArrayOption;
    }

    public static ArrayList<String> getFilteredRelationIds(String objectType, String objectId, String relation, String filterTypes) {

        ArrayList<String> filteredObjects = new ArrayList<>();
        Cursor cursor = null;

        try {

            //strip quotes and brackets of the JSON id list
            if (objectId.length() > 0 && filterTypes != null) {
                filterTypes = filterTypes.replace("\"", "").replace("[", "").replace("]", "");
            }

            String[] objectIds = splitIds(objectId);
            ArrayList<String> queryArgs = new ArrayList<>();
            queryArgs.add(relation);
            for (String id : objectIds) {
                queryArgs.add(id);
            }

            String query = "select count(distinct orn.relation_object_id) ,GROUP_CONCAT(distinct orn.relation_object_id) from objectrelation orn " +
                    " where " +
                    " orn.relation_object_type = ? and orn.object_id in (" + placeholders(objectIds.length) + ") ";

            if (filterTypes != null && filterTypes.length() > 0) {
                String[] filterIds = splitIds(filterTypes);
                query += " and orn.relation_object_id in (" + placeholders(filterIds.length) + ") ";
                for (String id : filterIds) {
                    queryArgs.add(id);
                }
            }

            cursor = DatabaseAccess.rawQuery(query, queryArgs.toArray(new String[0]));

            if (cursor.moveToFirst()) {
                filteredObjects.add(cursor.getString(0));
                filteredObjects.add(cursor.getString(1));
            }
            if (!cursor.isClosed())
                cursor.close();
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("getFilteredObjectByType error filtering by filetype and type" + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return filteredObjects;
    }

    public static boolean isSyncComplete(String objectId) {

        boolean isSyncComplete = false;
        try {
            String objectData = ObjectHandler.getObjectByID(objectId);
            JSONObject _object = new JSONObject(objectData);
            if (!_object.has("sync_status")) {
                isSyncComplete = true;
            } else {
                String syncStatus = _object.getString("sync_status");
                isSyncComplete = Boolean.parseBoolean(syncStatus);
            }
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(logTag + " isSyncComplete " + ex.getMessage());
        }
        return isSyncComplete;
    }

    //Get Related objects (JSON) by objectType,object Ids with relation Type
    public static String getRelatedObjects2(String objectType,
                                           String objectId,
                                           String relationType) {
        //array of objects
        StringBuilder objectData = new StringBuilder()
                    .append("{\"" + relationType + "\":[");
        //Get current lang
        String lang = LoggerHolder.getLogger().getSession().getSetting("lang");
        //check the objecttype exist in content db or meta db
        Constants.DbType db_client_type = DatabaseManager.getInstance().getDbType(objectType);
        String table_objectstore = (db_client_type == Constants.DbType.USER_DB) ? "userobjectstore" :
                "objectstore";
        String table_objectrelation = (db_client_type == Constants.DbType.USER_DB) ? "userobjectrelation" :
                "objectrelation";
        String relationJoins = "select distinct ost.object_type,ost.object_id,ost.object_value from "
                + table_objectstore + " ost"
                + " INNER JOIN "
                + table_objectrelation + " orn"
                + " on(ost.object_id = orn.relation_object_id and ost.object_type = orn.relation_object_type ) ";

        //append language filter
        boolean isLanguageFilterRequired = (db_client_type == Constants.DbType.META_DB && lang != null && !lang.equals("null") && lang.length() > 0
                && !lang.equalsIgnoreCase("undefined") && isKnownObjectType(objectType)
                && !lang.equalsIgnoreCase("undefined"))
                && !relationType.equalsIgnoreCase("quiz_result");

        if (isLanguageFilterRequired) {
            //prepare only relations joins
            relationJoins += " LEFT JOIN objectlanguage ol on ( ol.object_id = ost.object_id ) ";
        }
        //prepare where query
        String[] objectIds = splitIds(objectId);
        ArrayList<String> queryArgs = new ArrayList<>();
        queryArgs.add(objectType);
        queryArgs.add(relationType);
        for (String id : objectIds) {
            queryArgs.add(id);
        }
        relationJoins += "where  orn.object_type = ?"
                + " and orn.relation_object_type = ?"
                + " and orn.object_id IN ( " + placeholders(objectIds.length) + " )";
        if (isLanguageFilterRequired) {
            //Append language filter with language object type
            relationJoins += " and ol.lang = ?";
            queryArgs.add(lang);
        }

        relationJoins += " Order by orn.id  ";

        //execute query
        Cursor cursor = DatabaseAccess.rawQuery(relationJoins, queryArgs.toArray(new String[0]));

        //check for success
        if (cursor == null)
            return "";
        if (cursor.moveToFirst()) {
            boolean hasNext;
            do {
                try {
                    //get replacedJson Data
                    String objectValue = CommonUtils.replaceLangSpecificData(cursor.getString(2), lang);
                    objectData.append(objectValue);

                    //we need to add "," to every next json object
                    if (cursor.isLast() != true)
                        objectData.append(",");
                    hasNext = cursor.moveToNext();
                } catch (Exception ex) {
                    LoggerHolder.getLogger().getLogger().logError(logTag + "\n getRelatedObjects " + ex.getLocalizedMessage());
                    break;
                }
            }
            while (hasNext);
        }
        //completing array of objects
        objectData.append("]}");
        if (!cursor.isClosed())
            cursor.close();
        //return
        return objectData.toString();
    }

    //Get Related objects (JSON - Array) by objectType,object Ids with relation Type
    public static String getRelatedObjectsByIds(String objectType,
                                                String objectIds,
                                                String relationType) {
        //array of objects
        JSONObject objectDataObj = new JSONObject();
        try {
            JSONArray innerObject = new JSONArray();
            objectDataObj.put(relationType, innerObject);
            String[] ids = objectIds.split(",");
            for (int j = 0; j < ids.length; j++) {
                String objectId = ids[j].trim();
                String objects = getRelatedObjectsWithLang(objectType, objectId, relationType);
                JSONObject obj = new JSONObject(objects);
                JSONArray replacedEventsArray = obj.optJSONArray(relationType);
                CommonUtils.appendAll(innerObject, replacedEventsArray);
            }
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(logTag + " getRelatedObjects " + ex.getMessage());
            ex.printStackTrace();
        }
        return objectDataObj.toString();
    }

    public static boolean isSystemDateChanged() {
        boolean isDateChanged = false;
        Cursor cursor = null;
        try {
            String currentTime = String.valueOf(CommonUtils.currentTimeMillis());
            String[] selectArg = {currentTime};
            cursor = DatabaseAccess.query("videoviewhistory",
                    new String[]{"uid", "group_id"}, " created_time > ?", selectArg, null, null, null);
            if (cursor.moveToFirst()) {
                isDateChanged = true;
                if(!cursor.isClosed()) {
                    cursor.close();
                }
            }else{
                isDateChanged =  false;
            }
            if(!cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + "\n isSystemDateChanged " + e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return isDateChanged;
    }

    public static boolean addRelations(String intObjectRel) {
        boolean result = false;
        try {
            JSONArray jArray = new JSONArray(intObjectRel);
            if (jArray.length() > 0) {
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject intObjectRelObj = jArray.getJSONObject(i);
                    String offset = "";
                    if (intObjectRelObj.has("offset")) {
                        offset = String.valueOf(intObjectRelObj.get("offset"));
                    }
                    result = addRelation(intObjectRelObj.getString("objecttype"), intObjectRelObj.getString("objectid"),
                            intObjectRelObj.getString("relobjecttype"), intObjectRelObj.getString("relobjectid"),
                            offset);
                    if (!result) {
                        LoggerHolder.getLogger().getLogger().logError(logTag + " Add relation failed" + intObjectRelObj.getString("objecttype") +
                                intObjectRelObj.getString("objectid") + intObjectRelObj.getString("relobjecttype") + intObjectRelObj.getString("relobjectid") + offset);
                    }
                }
            }
            result = true;
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + " Add relation failed " + e.getMessage());
            result = false;
        }
        return result;
    }

    private static String[] splitIds(String ids) {
        if (ids == null || ids.trim().length() == 0) {
            return new String[0];
        }
        String[] parts = ids.split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
            // a quoted id, as GROUP_CONCAT(QUOTE(..)) gives it, is bound without its quotes
            if (parts[i].length() >= 2 && parts[i].startsWith("'") && parts[i].endsWith("'")) {
                parts[i] = parts[i].substring(1, parts[i].length() - 1);
            }
        }
        return parts;
    }

    public static String fetchRelatedObjectsWithFilter(String source_obj_type, String parent_obj_id, String filter_child_type,
                                                       String arrJson) {
        JSONArray arrFilter = new JSONArray();
        String queryToFetchRelatedObjects;

        try {
            // An empty arrJson means no filter levels. Malformed JSON returns "" rather than a
            // JSON document, so callers parsing the result must expect that.
            arrFilter = (arrJson.length() > 0) ? new JSONArray(arrJson) : arrFilter;

        } catch (JSONException je) {
            LoggerHolder.getLogger().getLogger().logError("Exception in getRelatedObjectsFilter =" + je.getStackTrace());

            return "";
        }


        StringBuilder str_ids = new StringBuilder();
        StringBuilder sbWhereIds = new StringBuilder();
        StringBuilder sbRelatedObjects = new StringBuilder();

        String sqlSelect = "select ost.object_type,ost.object_id,ost.object_value,orn.object_type,orn.offset from objectstore ost INNER JOIN objectrelation orn on(orn.relation_object_id = ost.object_id and orn.relation_object_type = ost.object_type ) ";

        String arrUserLanguage = LoggerHolder.getLogger().getSession().getSetting("lang");
        boolean filterByLanguage = false;
        // The language join is added only when the "lang" preference holds a real value (not null,
        // not the literal strings "null" or "undefined", not empty) and the source type is known.
        if (arrUserLanguage != null && !arrUserLanguage.equals("null") && arrUserLanguage.length() > 0 && !arrUserLanguage.equalsIgnoreCase("undefined") && isKnownObjectType(source_obj_type)) {
            sqlSelect = sqlSelect + " LEFT JOIN objectlanguage ol on ( ol.object_id = ost.object_id ) ";
            // This placeholder lands after the object_id clause, so the language argument must be
            // added to queryArgs last.
            sbWhereIds.append(" and ol.lang = ?");
            filterByLanguage = true;
        }

        queryToFetchRelatedObjects = sqlSelect + " where "
                + " orn.object_type = ?"
                + " and orn.relation_object_type = ?"   //for child filter
                + " and orn.object_id = ?";

        queryToFetchRelatedObjects += sbWhereIds + " Order by orn.id  ";

        List<String> queryArgs = new ArrayList<>();
        // The argument order must match the placeholders: source type, child type, parent id, then
        // language if used.
        queryArgs.add(String.valueOf(source_obj_type));
        queryArgs.add(String.valueOf(filter_child_type));
        queryArgs.add(String.valueOf(parent_obj_id));
        if (filterByLanguage) {
            queryArgs.add(arrUserLanguage);
        }

        // The opening is written before querying, so a query with no rows still yields
        // {"<filter_child_type>":[]}.
        sbRelatedObjects.append("{\"" + filter_child_type + "\":[");

        Cursor cursor = DatabaseAccess.rawQuery(queryToFetchRelatedObjects, queryArgs.toArray(new String[0]));

        // A null cursor returns "" instead of an empty JSON object.
        if (cursor == null) {
            return "";
        }

        if (cursor.moveToFirst()) {
            String object_id;
            String object_value;
            String offset;

            do {
                try {
                    object_id = cursor.getString(1);

                    // Ids are quoted here because str_ids is pasted into an IN (...) list by the
                    // first filter level.
                    str_ids.append("'").append(object_id).append("'");

                    object_value = cursor.getString(2);
                    offset = cursor.getString(4);

                    // remove }
                    int endIndex = object_value.lastIndexOf('}');
                    object_value = object_value.substring(0, endIndex);

                    sbRelatedObjects.append(object_value)
                            .append(",\"offset\":\"" + offset + "\"}");

                    // Separators go only between rows, so the array and the id list never end with
                    // a comma.
                    if (!cursor.isLast()) {
                        sbRelatedObjects.append(",");
                        str_ids.append(",");
                    }

                } catch (Exception e) {
                    LoggerHolder.getLogger().getLogger().logVerbose(logTag + "\n getRelatedObjectsFilter " + e.getLocalizedMessage());

                    if (!cursor.isClosed())
                        cursor.close();
                    break;
                }
            }
            while (cursor.moveToNext());

            // The filter chain runs only when the first query found ids. Otherwise the first
            // query's result is returned unchanged.
            if (str_ids.length() > 0) {
                // each filter level narrows to the ids found by the previous one; only the last level's objects are returned
                StringBuilder sb_child_result = new StringBuilder();
                StringBuilder sb_sql_child_where;
                String child_object_type, where_child_object_id, where_child_relation_object_id;
                String resultObjectType = filter_child_type;

                JSONObject json_child_object_filter;
                String part_1_sql_child = "select ost.object_type,ost.object_id,ost.object_value,orn.object_type,orn.offset from objectstore ost INNER JOIN objectrelation orn on(orn.relation_object_id = ost.object_id and orn.relation_object_type = ost.object_type ) ";

                // Each level's query uses the ids found by the level before it, so the order of
                // the filter entries matters.
                for (int i = 0; i < arrFilter.length(); i++) {
                    StringBuilder sb_level_result = new StringBuilder();
                    try {
                        sb_sql_child_where = new StringBuilder();
                        String part_sql_child = "";
                        List<String> childQueryArgs = new ArrayList<>();
                        boolean childFilterByLanguage = false;

                        json_child_object_filter = arrFilter.getJSONObject(i);
                        child_object_type = json_child_object_filter.getString("object_type").toString();
                        // object_id is read as an int. A non-numeric value throws JSONException,
                        // which leaves this level's result empty.
                        where_child_object_id = json_child_object_filter.has("object_id") ? String.valueOf(json_child_object_filter.getInt("object_id")) : "";
                        where_child_relation_object_id = json_child_object_filter.getString("relation_object_type").toString();

                        // The language condition here checks the level's relation_object_type, not
                        // its object_type.
                        if (arrUserLanguage != null && !arrUserLanguage.equals("null") && arrUserLanguage.length() > 0 && !arrUserLanguage.equalsIgnoreCase("undefined") && isKnownObjectType(where_child_relation_object_id)) {
                            part_sql_child = part_1_sql_child + " LEFT JOIN objectlanguage ol on ( ol.object_id = ost.object_id ) ";
                            sb_sql_child_where = sb_sql_child_where.append(" and ol.lang = ?");
                            childFilterByLanguage = true;
                        } else {
                            part_sql_child = part_1_sql_child;
                        }

                        String queryToFetchChildRelatedObjects = part_sql_child
                                + "where  orn.object_type = ?"
                                + " and orn.relation_object_type = ?";
                        childQueryArgs.add(child_object_type);
                        childQueryArgs.add(where_child_relation_object_id);

                        StringBuilder str = new StringBuilder();
                        // An explicit object_id matches on relation_object_id. Otherwise "type"
                        // chooses whether the previous ids match object_id ("main") or
                        // relation_object_id ("relation"). With none of these, no id restriction
                        // is applied.
                        if (where_child_object_id.length() > 0) {
                            str = str.append(" and orn.object_id = ?");
                            childQueryArgs.add(where_child_object_id);

                            str = str.append(" and orn.relation_object_id in (" + str_ids + ")");

                        } else if (json_child_object_filter.has("type") && json_child_object_filter.getString("type").equalsIgnoreCase("main")) {
                            str = str.append(" and orn.object_id in (" + str_ids + ")");
                        } else if (json_child_object_filter.has("type") && json_child_object_filter.getString("type").equalsIgnoreCase("relation")) {
                            str = str.append(" and orn.relation_object_id in (" + str_ids + ")");
                        }

                        if (childFilterByLanguage) {
                            childQueryArgs.add(arrUserLanguage);
                        }

                        // The language clause comes after the id clauses, matching the order of
                        // childQueryArgs.
                        queryToFetchChildRelatedObjects += str + "" + sb_sql_child_where + " Order by orn.id " + "";

                        Cursor ci = DatabaseAccess.rawQuery(queryToFetchChildRelatedObjects, childQueryArgs.toArray(new String[0]));

                        String child_object_value, json_child, child_object_id;
                        if (ci.moveToFirst()) {
                            // From here on the id list holds this level's ids, unquoted, and
                            // replaces the previous level's list.
                            str_ids = new StringBuilder();


                            do {


                                child_object_value = ci.getString(2);
                                offset = ci.getString(4);
                                // remove }
                                int msg_end_index = child_object_value.toString().lastIndexOf('}');
                                child_object_value = child_object_value.substring(0, msg_end_index);
                                json_child = child_object_value + ", \"offset\":\"" + offset + "\"}";
                                child_object_id = ci.getString(1);

                                str_ids.append(child_object_id);

                                sb_level_result.append(json_child);

                                if (!ci.isLast()) {
                                    sb_level_result.append(",");
                                    str_ids.append(",");
                                }

                            } while (ci.moveToNext());
                        } else {
                            // A level with no rows clears the id list, so every later level is
                            // given an empty IN list.
                            str_ids = new StringBuilder();
                        }

                        if (!ci.isClosed())
                            ci.close();

                        // The output key becomes the relation_object_type of the last level that
                        // parsed without a JSON error.
                        resultObjectType = where_child_relation_object_id;
                    } catch (JSONException e) {

                        LoggerHolder.getLogger().getLogger().logError(logTag + "json error" + e.getMessage());
                    }
                    // This is overwritten on every level, so only the last level's objects
                    // survive, including an empty result from a failed level.
                    sb_child_result = sb_level_result;
                }

                // When the last level returned rows, the whole first-level result is replaced by
                // them under the last level's key.
                if (sb_child_result.length() > 0) {
                    sbRelatedObjects.delete(0, sbRelatedObjects.length());
                    sbRelatedObjects.append("{\"" + resultObjectType + "\":[");
                    sbRelatedObjects.append(sb_child_result.toString());
                } else if (arrFilter.length() != 0) {
                    sbRelatedObjects.delete(0, sbRelatedObjects.length());
                    sbRelatedObjects.append("{\"" + resultObjectType + "\":[");
                }

            }
        }

        // This closes the array and object opened on either path above.
        sbRelatedObjects.append("]}");

        if (!cursor.isClosed())
            cursor.close();

        return sbRelatedObjects.toString();
    }


    public static String getRelatedObjects(String obj_ids, String obj_type, String rel_obj_type, String key_name) {

        JSONObject json_result = new JSONObject();
        JSONArray jsonArr = new JSONArray();

        String[] arrObjIds = new String[0];
        try {
            // The key is present even when nothing is found, so callers always get
            // {"<key_name>":[...]}.
            json_result.put(key_name, jsonArr);

            // Empty obj_ids means the loops below do nothing and the result is an empty array.
            if (!CommonUtils.isEmptyString(obj_ids)) {
                arrObjIds = obj_ids.split(",");
            }

            String[] arrRelTypeIds = rel_obj_type.split(",");

            for (String relObjType : arrRelTypeIds) {
                for (String obj_id : arrObjIds) {
                    // Only the relation type is trimmed. Object ids are passed as split, including
                    // any spaces.
                    relObjType = relObjType.trim();
                    String result = getGroupRelatedObjects(obj_id, obj_type, relObjType, key_name);

                    JSONObject json_obj_result = new JSONObject(result);
                    JSONArray json_obj_arr_result = json_obj_result.optJSONArray(key_name);
                    CommonUtils.appendAll(jsonArr, json_obj_arr_result);
                }
            }

        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + " getRelatedObjects " + e.getMessage());
            e.printStackTrace();
        }

        return json_result.toString();
    }


    public static String getRelatedObjectsFilter(String obj_type, String obj_ids, String rel_obj_type, String filterJson) {

        JSONObject json_result = new JSONObject();
        JSONArray jsonArr = new JSONArray();

        try {
            json_result.put(rel_obj_type, jsonArr);

            // There is no empty check here. An empty obj_ids splits to a single "" id that is
            // still queried.
            String[] arrObjIds = obj_ids.split(",");

            for (String obj_id : arrObjIds) {
                String trimmedObjId = obj_id.trim();
                // Each id is trimmed before querying. All results are merged into one array under
                // rel_obj_type.
                String result = getRelatedObjectsFilter2(obj_type, trimmedObjId, rel_obj_type, filterJson);

                JSONObject json_obj_result = new JSONObject(result);
                CommonUtils.appendAll(jsonArr, json_obj_result.optJSONArray(rel_obj_type));
            }

        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + " getRelatedObjectsFilter " + e.getMessage());
        }

        return json_result.toString();
    }




    public static void markTestSeriesAttempted(String quiz_id) {

        try {
            ContentValues cv_test_series_log = new ContentValues();

            cv_test_series_log.put("attempt", true);

            DatabaseAccess.updateTable("testserieslog", cv_test_series_log, "quiz_id= ?",
                    new String[]{quiz_id});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    public static void markTestSeriesSynced(String quiz_id){
        try{
            ContentValues cv_test_series_log = new ContentValues();

            cv_test_series_log.put("is_synced", true);
            DatabaseAccess.updateTable("testserieslog", cv_test_series_log, "quiz_id= ?", new String[]{quiz_id});

        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds the quiz's testserieslog row that markTestSeriesAttempted/Synced update, or sets the test
     * series of the row already there. An empty testSeriesId leaves the stored one.
     */
    public static void addOrUpdateTestSeries(JSONObject quiz, String testSeriesId) {
        Cursor cur = null;
        try {
            String quizId = quiz.getString("nid");
            ContentValues cv_test_series_log = new ContentValues();
            if (testSeriesId != null && testSeriesId.length() > 0) {
                cv_test_series_log.put("test_series_id", testSeriesId);
            }
            cur = DatabaseAccess.query("testserieslog", new String[]{"quiz_id"}, "quiz_id = ?", new String[]{quizId}, null, null, null);
            if (cur != null && cur.moveToFirst()) {
                if (cv_test_series_log.size() > 0) {
                    DatabaseAccess.updateTable("testserieslog", cv_test_series_log, "quiz_id= ?", new String[]{quizId});
                }
            } else {
                cv_test_series_log.put("quiz_id", quizId);
                DatabaseAccess.insertQuietly("testserieslog", null, cv_test_series_log);
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + "\n addOrUpdateTestSeries = " + e.getLocalizedMessage());
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
    }




    public static void addOrUpdateCategoryDownloadStatus(String groupId, String categoryId, String status) {
        Cursor cur = null;
        try {
            ContentValues cv = new ContentValues();
            cv.put("groupid", groupId);
            cv.put("categoryid", categoryId);
            cv.put("status", status);
            // This is an upsert done as a select followed by an update or insert, keyed on
            // categoryid and groupid.
            cur = DatabaseAccess.query("categorydownload", new String[]{"categoryid"}, " categoryid = ? and groupid = ? ",
                    new String[]{categoryId, groupId}, null, null, null);
            // The cursor is closed before writing, and the finally block only closes it if still
            // open.
            if (cur.moveToFirst()) {
                cur.close();
                DatabaseAccess.updateTable("categorydownload", cv, " categoryid = ? and groupid = ? ", new String[]{categoryId, groupId});
            } else {
                cur.close();
                DatabaseAccess.insertQuietly("categorydownload", null, cv);
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + "\n addOrUpdateCategoryDownloadStatus = " + e.getLocalizedMessage());
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
    }

    public static void addOrUpdateCourseDownloadStatus(String courseid, String status) {
        Cursor cur = null;
        try {
            ContentValues cv = new ContentValues();
            cv.put("courseid", courseid);
            cv.put("status", status);
            // Same upsert pattern, keyed on courseid alone.
            cur = DatabaseAccess.query("coursedownload", new String[]{"courseid"}, " courseid = ?",
                    new String[]{courseid}, null, null, null);
            if (cur.moveToFirst()) {
                cur.close();
                DatabaseAccess.updateTable("coursedownload", cv, " courseid = ?", new String[]{courseid});
            } else {
                cur.close();
                DatabaseAccess.insertQuietly("coursedownload", null, cv);
            }
            if (!cur.isClosed())
                cur.close();
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + "\n addOrUpdateCourseDownloadStatus = " + e.getLocalizedMessage());
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
    }

    public static JSONArray getAllUnsubmittedQuestions() {
        JSONArray array = new JSONArray();
        Cursor cur = null;
        try {
            String objectType = "forum_topic";
            String[] arr = {objectType};
            // In LIKE, '_' matches any single character, so this matches ids starting with "temp"
            // plus any one character. Only forum_topic rows are returned.
            cur = DatabaseAccess.query("userobjectstore", new String[]{"object_id", "object_value"}, "object_id like 'temp_%' and object_type = ?", arr, null, null, null);
            // The null check lets an absent cursor give an empty array.
            while (cur != null && cur.moveToNext()) {
                JSONObject json = new JSONObject();
                json.put("object_id", cur.getString(0));
                json.put("object_value", cur.getString(1));
                array.put(json);
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + " getAllUnsubmittedQuestions " + e.getMessage());
        } finally {
            if (cur != null && !cur.isClosed())
                cur.close();
        }
        return array;
    }



    public static JSONArray getAllUserGroups() {
        JSONArray jsonArr = new JSONArray();

        try {
            String userObjType = "user";

            // All "user" objects are read and their "groups" arrays are unioned into one.
            String str_user = getObjectsByType(userObjType);
            JSONObject jsonObj = new JSONObject(str_user);

            JSONArray arrUser = jsonObj.getJSONArray(userObjType);

            for (int i = 0; i < arrUser.length(); i++) {
                JSONObject jsonUser = arrUser.getJSONObject(i);
                // A user without a "groups" array throws. The loop stops, and the groups gathered
                // so far are returned.
                JSONArray userGroups = jsonUser.getJSONArray("groups");

                jsonArr = CommonUtils.unionJsonArrays(userGroups, jsonArr);
            }

        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + " getAllUserGroups " + e.getMessage());
        }

        return jsonArr;
    }

    /**
     * Returns the objects of the given relation type related to an object as
     * {"relationType":[...]}, each with its relation offset. When filters are given, only the
     * related objects matched by the filter relations are kept.
     */
    public static String getRelatedObjectsFilter(String objectType, String objectId, String relationType, JSONArray filters) {
        String lang = LoggerHolder.getLogger().getSession().getSetting("lang");
        String selectQuery;
        String langClause;
        if (lang != null && !lang.equals("null") && lang.length() > 0 && !lang.equalsIgnoreCase("undefined") && isKnownObjectType(objectType)) {
            selectQuery = "select ost.object_type,ost.object_id,ost.object_value,orn.object_type,orn.offset from objectstore ost INNER JOIN objectrelation orn on(orn.relation_object_id = ost.object_id and orn.relation_object_type = ost.object_type ) "
                    + " LEFT JOIN " + "objectlanguage" + " ol on ( ol.object_id = ost.object_id ) ";
            langClause = " and ol.lang = ?";
        } else {
            selectQuery = "select ost.object_type,ost.object_id,ost.object_value,orn.object_type,orn.offset from objectstore ost INNER JOIN objectrelation orn on(orn.relation_object_id = ost.object_id and orn.relation_object_type = ost.object_type ) ";
            langClause = "";
        }
        String whereQuery = selectQuery + " where  orn.object_type = ? and orn.relation_object_type = ? and orn.object_id = ?";
        List<String> queryArgs = new ArrayList<String>();
        queryArgs.add(String.valueOf(objectType));
        queryArgs.add(String.valueOf(relationType));
        queryArgs.add(String.valueOf(objectId));
        if (langClause.length() > 0) {
            queryArgs.add(lang);
        }
        String query = whereQuery + langClause + " Order by orn.id  ";
        StringBuilder builder = new StringBuilder("{\"" + relationType + "\":[");
        Cursor cursor = DatabaseAccess.rawQuery(query, queryArgs.toArray(new String[0]));
        if (cursor.moveToFirst()) {
            String relatedIds = "";
            try {
                do {
                    relatedIds = relatedIds + "'" + cursor.getString(1) + "'";
                    String objectValue = cursor.getString(2);
                    String offset = cursor.getString(4);
                    // insert the offset before the closing brace of the stored json object
                    builder.append(objectValue.substring(0, objectValue.lastIndexOf('}')) + ",\"offset\":\"" + offset + "\"}");
                    if (!cursor.isLast()) {
                        builder.append(",");
                        relatedIds = relatedIds + ",";
                    }
                } while (cursor.moveToNext());
            } catch (Exception e) {
                LoggerHolder.getLogger().getLogger().logVerbose(logTag + "\n getRelatedObjectsFilter " + e.getLocalizedMessage());
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            if (relatedIds.length() > 0) {
                StringBuilder filteredBuilder = new StringBuilder();
                for (int i = 0; i < filters.length(); i++) {
                    filteredBuilder = new StringBuilder();
                    try {
                        JSONObject filter = filters.getJSONObject(i);
                        String filterObjectType = filter.getString("object_type");
                        String filterObjectId = filter.getString("object_id");
                        String filterRelationType = filter.getString("relation_object_type");
                        String filterSelectQuery;
                        String filterLangClause;
                        if (lang == null || lang.equals("null") || lang.length() <= 0
                                || lang.equalsIgnoreCase("undefined") || !isKnownObjectType(filterRelationType)) {
                            filterSelectQuery = "select ost.object_type,ost.object_id,ost.object_value,orn.object_type,orn.offset from objectstore ost INNER JOIN objectrelation orn on(orn.relation_object_id = ost.object_id and orn.relation_object_type = ost.object_type ) ";
                            filterLangClause = "";
                        } else {
                            filterSelectQuery = "select ost.object_type,ost.object_id,ost.object_value,orn.object_type,orn.offset from objectstore ost INNER JOIN objectrelation orn on(orn.relation_object_id = ost.object_id and orn.relation_object_type = ost.object_type ) "
                                    + " LEFT JOIN " + "objectlanguage" + " ol on ( ol.object_id = ost.object_id ) ";
                            filterLangClause = " and ol.lang = ?";
                        }
                        String filterQuery = filterSelectQuery + "where  orn.object_type = ?"
                                + " and orn.relation_object_type = ?"
                                + " and orn.object_id = ?"
                                + " and relation_object_id in (" + relatedIds + ")";
                        List<String> filterArgs = new ArrayList<String>();
                        filterArgs.add(filterObjectType);
                        filterArgs.add(filterRelationType);
                        filterArgs.add(filterObjectId);
                        if (filterLangClause.length() > 0) {
                            filterArgs.add(lang);
                        }
                        Cursor filterCursor = DatabaseAccess.rawQuery(filterQuery + filterLangClause + " Order by orn.id  ",
                                filterArgs.toArray(new String[0]));
                        if (filterCursor.moveToFirst()) {
                            do {
                                String objectValue = filterCursor.getString(2);
                                String offset = filterCursor.getString(4);
                                String item = objectValue.substring(0, objectValue.lastIndexOf('}')) + ", \"offset\":\""
                                        + offset + "\"}";
                                relatedIds = relatedIds + ",'" + filterCursor.getString(1) + "'";
                                filteredBuilder.append(item);
                                if (!filterCursor.isLast()) {
                                    filteredBuilder.append(",");
                                }
                            } while (filterCursor.moveToNext());
                        }
                        if (!filterCursor.isClosed()) {
                            filterCursor.close();
                        }
                    } catch (JSONException e) {
                        LoggerHolder.getLogger().getLogger().logError(logTag + "json error" + e.getMessage());
                    }
                }
                if (filteredBuilder.length() > 0) {
                    builder.delete(0, builder.length());
                    builder = new StringBuilder("{\"" + relationType + "\":[");
                    builder.append(filteredBuilder.toString());
                } else if (filters.length() != 0) {
                    builder.delete(0, builder.length());
                    builder = new StringBuilder("{\"" + relationType + "\":[");
                }
            }
        }
        StringBuilder resultBuilder = builder.append("]}");
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return resultBuilder.toString();
    }

    public static int modifyContestResultId(String resultId, String contestId) {

        try {
            String jsonStr = getObjectProperty("quiz_result", resultId, "content");
            JSONObject jsonObject = new JSONObject(jsonStr);
            jsonObject.put("resultid", contestId);
            int intCount = updateObjectById(resultId, jsonObject.toString());
            return intCount;
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + "\n modifyContestResultID " + e.getLocalizedMessage());
        }
        return 0;
    }

    /**
     * Insert or update record for last sync time
     *
     */
    public static void addOrUpdateLastSyncTime(long lastSyncTime) {

        try {
            ContentValues value = new ContentValues();
            value.put("last_sync", lastSyncTime);

            DatabaseAccess.updateTable("settings", value, null, null);
        } catch (Exception e) {

            LoggerHolder.getLogger().getLogger().logError(" ObjectHandler addOrUpdateLastSyncTime function error -" + e.getMessage());
        }
    }

    /**
     * Get all user's subscription category
     * The provided list of object type string of usersubscription table should be filtered and categories returned
     * for the subscription per type
     * This function should also return categories of existing group if there was group subscription
     * It will be provided with userid, grouplist if available
     *
     * @return json array
     */
    public static String getAllUserSubscribedCategory(String allowSubscriptions, String groupList, String guid) {
        Cursor cursor = null;

        JSONArray jsonArray = new JSONArray();
        JSONArray resultJsonArray = new JSONArray();

        try {
            String selectQuery = "select type," +
                    "GROUP_CONCAT(QUOTE(DISTINCT collection_id))," +
                    "GROUP_CONCAT(QUOTE(DISTINCT group_id))," +
                    "GROUP_CONCAT(QUOTE(DISTINCT category_nid))" +
                    " from usersubscription";

            String whereClause = " 1 = 1 ";
            List<String> selectArgs = new ArrayList<String>();
            if (!CommonUtils.isBlankOrNullString(guid)) {
                whereClause += " AND uid = ?";
                selectArgs.add(guid);
            }

            if (allowSubscriptions.length() > 0) {
                whereClause += " AND type = ?";
                selectArgs.add(allowSubscriptions);
            }

            if (groupList.length() > 0 && allowSubscriptions.length() > 0 && allowSubscriptions.equalsIgnoreCase("group")) {
                groupList = CommonUtils.getCommaSeperatedString(groupList);
                whereClause += " AND group_id in (" + groupList + ")";
            }

            if (whereClause.length() > 0) {
                selectQuery += " where " + whereClause;
            }

            selectQuery += " group by type";

            cursor = DatabaseAccess.rawQuery(selectQuery, selectArgs.toArray(new String[0]));
            if (cursor.moveToFirst()) {
                do {
                    JSONArray categoriesJsonArray = null;
                    if (cursor.getString(0).equalsIgnoreCase("group")) {
                        String relationType = Constants.ObjectTypes.CATEGORY;
                        String groupJson = getRelatedObjects2("group", cursor.getString(2), relationType);
                        JSONArray grJsonArray = new JSONObject(groupJson).getJSONArray(relationType);
                        for (int i = 0; i < grJsonArray.length(); i++) {
                            jsonArray.put(grJsonArray.getJSONObject(i));
                        }
                    } else if (cursor.getString(0).equalsIgnoreCase("collection")) {
                        JSONArray collJsonArray = getObjectsWithRelationOfType(Constants.ObjectTypes.CATEGORY, cursor.getString(1), Constants.ObjectTypes.COLLECTION);

                        for (int i = 0; i < collJsonArray.length(); i++) {
                            jsonArray.put(collJsonArray.getJSONObject(i));
                        }
                    } else if (cursor.getString(0).equalsIgnoreCase("category")) {

                        categoriesJsonArray = getObjectByID(cursor.getString(3), "");

                        if (categoriesJsonArray != null) {
                            for (int i = 0; i < categoriesJsonArray.length(); i++) {
                                jsonArray.put(categoriesJsonArray.getJSONObject(i));
                            }
                        }

                    }

                } while (cursor.moveToNext());
                if (!cursor.isClosed()) {
                    cursor.close();
                }

            }

            resultJsonArray = CommonUtils.removeDuplicatesByNid(filterCategoriesByGroup(jsonArray, groupList));
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + "\n getAllUserSubscribedCategory " + e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return resultJsonArray.toString();
    }

    public static String getRelatedObjectsFilter2(String objType, String objIds, String relationType, String filter) {
        // add child realtion type to parent string
        StringBuilder JO = new StringBuilder("{\"" + relationType + "\":[");
        String intVal = objType;
        JSONArray js = new JSONArray();

        Cursor c = null;
        String localObjectId;

        List<String> relatedObjects = new ArrayList<String>();
        String query = "";
        String language = "";
        try {
            if (filter.length() > 0) {
                try {
                    js = new JSONArray(filter);
                } catch (JSONException e) {
                    LoggerHolder.getLogger().getLogger().logError("Exception in getRelatedObjectsFilter =" + e.getStackTrace());
                    return "";
                }
            }
            Constants.DbType objTypeDbType = DatabaseManager.getInstance().getDbType(objType);
            String relTable, objTable;

            objTable = (objTypeDbType == Constants.DbType.USER_DB ? "userobjectstore" : "objectstore");
            relTable = (objTypeDbType == Constants.DbType.USER_DB ? "userobjectrelation" : "objectrelation");

            query = "select distinct ost.object_type,ost.object_id,ost.object_value,orn.object_type,orn.offset from " + objTable
                    + " ost INNER JOIN "
                    + relTable
                    + " orn on(orn.relation_object_id = ost.object_id and orn.relation_object_type = ost.object_type ) ";
            String localendLangCode = LoggerHolder.getLogger().getSession().getSetting("lang");
            if (objTypeDbType == Constants.DbType.META_DB && localendLangCode != null
                    && !(localendLangCode.equals("null")) && localendLangCode.length() > 0
                    && !(localendLangCode.equalsIgnoreCase("undefined")) && isKnownObjectType(objType)
            ) {
                // join with object language table if lang param passed
                query += "LEFT JOIN objectlanguage ol on ( ol.object_id = ost.object_id )  ";
                language = " and ol.lang = ? ";
            }
            query += "where  orn.object_type = ? and orn.relation_object_type = ? "
                    + "and orn.object_id in ( " + objIds + ")";
            query += language + " Order by orn.id  ";
            String[] queryArgs = language.length() > 0
                    ? new String[]{objType, relationType, localendLangCode}
                    : new String[]{objType, relationType};
            JSONArray omarr;
            omarr = new JSONArray();
            c = DatabaseAccess.rawQuery(query, queryArgs);
            if (c != null) {
                String x1 = "";
                if (c.moveToFirst()) {
                    String id = "";
                    while (true) {
                        try {
                            id += quoteSqlLiteral(c.getString(1));
                            relatedObjects.add(c.getString(1));
                            x1 = CommonUtils.replaceLangSpecificData(c.getString(2),
                                    localendLangCode);
                            String offset = c.getString(4);
                            JO.append(x1.substring(0, x1.lastIndexOf('}')) + "," + "\"offset\":" +
                                    "\"" + offset + "\"}");
                            if (!c.isLast()) {
                                JO.append(",");
                                id += ",";
                            }
                            if (!c.moveToNext()) {
                                break;
                            }
                        } catch (Exception e) {
                            LoggerHolder.getLogger().getLogger().logInfo(logTag + "\n getRelatedObjectsFilter " + e.getLocalizedMessage());
                            if (!c.isClosed()) {
                                c.close();
                            }
                            break;
                        }
                    }
                    if (id.length() > 0) {
                        String query1;
                        // only the rows found for the last filter entry end up in the result
                        String remv_redund = "";

                        for (int i = 0; i < js.length(); i++) {
                            remv_redund = "";
                            String previousRelationType = relationType;
                            try {
                                JSONObject obj = js.getJSONObject(i);
                                String objectType = obj.getString("object_type").toString();

                                intVal = objectType;
                                localObjectId = String.valueOf(obj.getInt("object_id"));
                                String relation_object_type = obj.getString("relation_object_type").toString();

                                relationType = relation_object_type;

                                query1 = "select distinct ost.object_type,ost.object_id,ost.object_value,orn.object_type,orn.offset from " + objTable + " ost INNER JOIN " +
                                        relTable + " orn on(orn.relation_object_id = ost.object_id" + " and orn.relation_object_type = ost.object_type ) ";
                                if (objTypeDbType == Constants.DbType.META_DB && localendLangCode != null
                                        && !(localendLangCode.equals("null")) && localendLangCode.length() > 0 && !(localendLangCode.equalsIgnoreCase("undefined"))
                                        && isKnownObjectType(relationType)
                                ) {
                                    query1 += "LEFT Join objectlanguage ol on ( ol.object_id = ost.object_id ) ";
                                    language = " and ol.lang = ? ";
                                } else {
                                    language = "";
                                }

                                query1 += "where  orn.object_type = ? and orn.relation_object_type = ? and orn.object_id" +
                                        " = " + localObjectId + " " + "and orn.relation_object_id in (" + id + ")";
                                query1 += language + "group by ost.object_id " + "ORDER " +
                                        " BY CASE WHEN orn.offset = '' or orn.offset is NULL then orn.id else orn.OFFSET END";
                                String[] query1Args = language.length() > 0
                                        ? new String[]{objectType, relationType, localendLangCode}
                                        : new String[]{objectType, relationType};

                                Cursor c1 = DatabaseAccess.rawQuery(query1, query1Args);
                                if (c1.moveToFirst()) {
                                    String sksk = "";
                                    while (true) {
                                        String x11 = CommonUtils.replaceLangSpecificData(c1.getString(2), localendLangCode);

                                        String string = c1.getString(4);
                                        x11 = x11.substring(0, x11.lastIndexOf('}'));
                                        sksk = x11 + ", \"offset\":\"" + string + "\"}";
                                        id += "," + quoteSqlLiteral(c1.getString(1));
                                        // taking all child's and iterate all parent
                                        // json array and remove not selected nids..
                                        relatedObjects.add(c1.getString(1));

                                        remv_redund += sksk;
                                        if (!c1.isLast()) {
                                            remv_redund += ",";
                                        }
                                        if (!c1.moveToNext()) {
                                            break;
                                        }
                                    }
                                } else {
                                    // nothing found: the result stays keyed by the previous relation type
                                    relationType = previousRelationType;
                                }
                                if (!c1.isClosed()) {
                                    c1.close();
                                }
                            } catch (JSONException e) {
                                LoggerHolder.getLogger().getLogger().logError(logTag + "json error" + e.getMessage());
                            }
                        }
                        if (remv_redund.length() > 0) {
                            int lent = JO.length();
                            JO.delete(0, lent);
                            JO.append("{" + "\"" + relationType + "\":" + "[");
                            JO.append(remv_redund);
                        } else if (js.length() != 0) {
                            int len = JO.length();
                            JO.delete(0, len);
                            JO.append("{" + "\"" + relationType + "\":" + "[");
                        }
                    }
                }
                JO.append("]" + "}");
                JSONObject jm = new JSONObject(JO.toString());
                JSONArray jsarr = jm.getJSONArray(relationType);
                //remove redudant rows from all js
                if (localendLangCode != null && !(localendLangCode.equals("null")) && localendLangCode.length() > 0 && !(localendLangCode.equalsIgnoreCase("undefined"))
                    && isKnownObjectType(intVal)) {
                    relatedObjects = filterByLanguage(relatedObjects, localendLangCode);
                }
                List<Integer> objectsToRemove = new ArrayList<Integer>();
                for (int i = 0; i < jsarr.length(); i++) {
                    if (!relatedObjects.contains(jsarr.getJSONObject(i).getString("nid"))) {
                        objectsToRemove.add(i);
                    }
                }
                // removed from the highest index down, so the indexes still to remove stay valid
                for (int i = objectsToRemove.size() - 1; i >= 0; i--) {
                    jsarr.remove(objectsToRemove.get(i).intValue());
                }
                JO.setLength(0);
                JO.append(jm.toString());
            } else {
                return "";
            }

        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + " getRelatedObjectsFilterSingleObj " + e.getMessage());
        } finally {
            if (c != null)
                if (!c.isClosed())
                    c.close();
            c = null;
        }
        return JO.toString();
    }

    private static String quoteSqlLiteral(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    // replaces all pending cron jobs by one modified-objects job starting at the oldest pending timestamp
    public static void scheduleModifiedObjectsSync(String uid) {
        long minTimestamp = 0;
        try {
            List<SyncJob> allJobs = CronManager.getAllCronJobs();
            if(allJobs == null || allJobs.size() == 0)
                return;
            for (SyncJob syncJob : allJobs) {
                try {
                    Long timestamp = Long.valueOf(syncJob.getTimestamp());
                    if (minTimestamp ==  0 || minTimestamp > timestamp)
                        minTimestamp = timestamp;

                } catch (Exception excep) {
                    LoggerHolder.getLogger().getLogger().logError(logTag + " registerCronJOB " + excep.getMessage());
                }
            }
            CronManager.removeAllCronJobs();
            String eventTitle = "objectsmodified-" + uid;
            String url = Constants.ApiUrls.MODIFIED_OBJECTS_URL + "&timestamp=" + minTimestamp + "&uid=" + uid + "&version=" + AppConfig.getInstance().getConfig("API_VERSION");

            CronManager.addCron(new SyncJob(url, eventTitle));
        } catch (Exception excep) {
            LoggerHolder.getLogger().getLogger().logError("Exception in registerCronJOB = " + excep.getMessage());
        }
    }

	public static void addOrUpdateLearningPath(String jsonData, String uid) {
		try {
			JSONArray dataArray = new JSONArray(jsonData);
			// All existing paths for uid are deleted before parsing the entries. If a later entry
			// fails, the rows already deleted stay deleted and the insert stops partway.
			deleteLearningPaths(uid);
			for (int u = 0; u < dataArray.length(); u++) {
				JSONObject data = dataArray.getJSONObject(u);
				ContentValues values = new ContentValues();
				// The stored uid comes from each entry, not from the uid parameter.
				String uid1 = data.getString("uid");
				String lpId = data.getString("lp_id");
				String lpTitle = data.getString("lp_title");
				String program = data.getString("program");
				JSONArray chapterNids = data.getJSONArray("chapter_nid");
				values.put("uid", uid1);
				values.put("lp_id", lpId);
				values.put("title", lpTitle);
				values.put("program", program);
				// One row is written per chapter nid. The same values object is reused, with only
				// chapter_nid overwritten each time. For example, a path with chapter_nid [1,2]
				// gives two rows.
				for (int i = 0; i < chapterNids.length(); i++) {
					values.put("chapter_nid", chapterNids.getString(i));
					DatabaseAccess.insertQuietly("learningpathtable",
							null, values);
				}

			}
		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger().logError(logTag + " addOrUpdateLearningPath " + e.getMessage());
			e.printStackTrace();
		}
	}

	// Collects the distinct objects of the rows that follow while column obj_type still holds topicid;
	// the cursor is left on the last row of that topic.
	public static JSONArray getChapterObjects(Cursor c, int obj_type, String topicid, JSONObject obj){
		try {
			JSONArray quizArray = new JSONArray();
			// "0" is only a starting marker, so the first row always differs from it. Duplicates
			// are dropped only when they come on consecutive rows.
			String quizid = "0";
			if(c!=null){
				do {
					if(topicid.equals(c.getString(obj_type)))
					{
						if(!quizid.equals(c.getString(obj_type+2))){
							quizid = c.getString(obj_type+2);
							// Column obj_type+3 must hold a JSON object string. A parse failure
							// leaves the loop and returns an empty array, dropping what was
							// collected.
							quizArray.put(new JSONObject(c.getString(obj_type+3)));
						}
					}
					else
						{
						// Step back one row so the caller's moveToNext() lands on the first row of
						// the next topic instead of skipping it.
						c.moveToPrevious();
						break;
						}
				}
				while (c.moveToNext());
			}
			return quizArray;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new JSONArray();
		
	}
	
	public static String getRelatedObjectsWithLang(String objectType, String objectId,
			String relationObjectType) {
		String userDb  = "", relationDb = "";
		DbType dbtype = DatabaseManager.getInstance().getCombinedDbType( objectType, relationObjectType);
		userDb = (dbtype == DbType.USER_DB) ? "userobjectstore" : "objectstore";
		relationDb = (dbtype == DbType.USER_DB) ? "userobjectrelation" : "objectrelation";

		String query = "select distinct  ost.object_type,ost.object_id,ost.object_value from "+ userDb + " ost INNER JOIN "+
				relationDb +" orn on(ost.object_id = orn.relation_object_id and ost.object_type = orn.relation_object_type ) ";
		String langQuery = "";

		// selected language
		String language = LoggerHolder.getLogger().getSession().getSetting("lang");
		if(dbtype == DbType.META_DB && language != null && !language.equals("null") 
				&& language.length() > 0 && !language.equalsIgnoreCase("undefined")
				&& isKnownObjectType(objectType)){

			// quiz_result relations are never filtered by language.
			if(!relationObjectType.equalsIgnoreCase("quiz_result"))
			{
				query+=" LEFT JOIN objectlanguage ol on ( ol.object_id = ost.object_id ) ";
				langQuery = " and ol.lang = ?";
			}
		}
		List<String> queryArgs = new ArrayList<String>();
		query+="where  orn.object_type = ?"
				+" and orn.relation_object_type = ?"
				+" and orn.object_id = ?";
		queryArgs.add(String.valueOf(objectType));
		queryArgs.add(String.valueOf(relationObjectType));
		queryArgs.add(String.valueOf(objectId));
		// The language argument goes last because " and ol.lang = ?" is appended after the three
		// where placeholders.
		if (langQuery.length() > 0) {
			queryArgs.add(language);
		}
		query += langQuery+ " Order by orn.id  ";

		StringBuilder tempBuilder = new StringBuilder("{\"" + relationObjectType + "\":[");
		Cursor c = DatabaseAccess.rawQuery(query, queryArgs.toArray(new String[0]));
		if (c == null) {
			// A null cursor returns "", not an empty JSON wrapper.
			return "";
		}
		if (c.moveToFirst()) {
			do {
				try {
					String objectValue = c.getString(2);
					objectValue = CommonUtils.replaceLangSpecificData(objectValue, language);
					tempBuilder.append(objectValue);
					// Objects are joined with commas, so the result is {"type":[v1,v2]}. Each
					// object_value is inserted as raw text.
					if(!c.isLast()){
						tempBuilder.append(",");
					}
				} catch (Exception e) {
					LoggerHolder.getLogger().getLogger().logError(logTag + " getRelatedObjectsSingleObj " +e.getLocalizedMessage());
					if (!c.isClosed()) {
						c.close();
					}
					// After a failure the cursor is closed and the loop stops. The partial list is
					// still closed with "]}" and returned.
					break;
				}
			} while (c.moveToNext());
		}
		tempBuilder.append("]}");
		if (!c.isClosed()) {
			c.close();
		}
		return tempBuilder.toString();
	}
	
	public static void deleteUserRelation(String objectType,
			String objectId, String relationObjectType) {
		try {
			if (objectType != null && objectType.length() != 0
					&& relationObjectType != null
					&& relationObjectType.length() != 0) {

				// An empty objectId is ignored, even when both types are given.
				if (objectId == null || objectId.length() == 0)
					return;
				
				String[] relationArgs = new String[] { objectType, objectId, relationObjectType };

				// objectId is matched against relation_object_id, so this removes relations that
				// point at the object.
				String whereClause = "object_type=? and relation_object_id=? and relation_object_type=?";
				
				DatabaseAccess.delete("userobjectrelation", whereClause,
						relationArgs);
				
			}

		} catch (Exception e){
			e.printStackTrace();
		}
		
	}

	public static boolean addOrUpdateNotes(String jsonData) {

		Cursor c = null;
		try {
			long insertVal = 0;
			String yourNote = "";
			// An empty string returns false without touching the table. A null input throws, is
			// caught, and also returns false.
			if (jsonData.length() > 0) {
				JSONObject data = new JSONObject(jsonData);
				try {
					ContentValues values = new ContentValues();
					values.put("nid", data.getString("nid"));
					values.put("uid", data.getString("uid"));
					values.put("resource_id",
							String.valueOf(data.get("resourceid")));
					yourNote = data.getString("note");
					values.put("note", yourNote);
					values.put("duration", data.getString("duration"));
					if (data.has("delete"))
						values.put("delete_note", data.getString("delete"));
					values.put("server_time",
							data.has("changed") ? data.getString("changed")
									: "");

					// Which row to update, based on the ID

					String selection = " uid = ? and nid = ? and resource_id = ? and duration = ? ";
					// The lookup and the update use the same four key columns, so a match is
					// always updated and never duplicated.
					String[] selectionArgs = { data.getString("uid"),
							data.getString("nid"),
							data.getString("resourceid"),
							data.getString("duration") };

					String selectQuery = "select uid,nid"
							+ ",resource_id,duration" + " from "
							+ "usernotes" + " where uid = ?"
							+ " and nid = ?"
							+ " and resource_id = ?"
							+ " and duration = ?";

					c = DatabaseAccess.rawQuery(selectQuery, selectionArgs);
					if (c.moveToFirst()) {
						values.put("updated_time",
								CommonUtils.currentTimeMillis());
						// A locally created note whose nid starts with "temp_notes" takes the
						// server nid. The row is still matched by the old nid in selection.
						if (c.getString(1).startsWith("temp_notes")
								&& data.has("server_nid"))
							values.put("nid", data.getString("server_nid"));

						insertVal = DatabaseAccess.updateTable(
								"usernotes", values, selection,
								selectionArgs);
					} else {
						values.put("created_time",
								CommonUtils.currentTimeMillis());
						values.put("updated_time",
								CommonUtils.currentTimeMillis());
						insertVal = DatabaseAccess.insertQuietly(
								"usernotes", null, values);

					}
				} catch (Exception e) {
					LoggerHolder.getLogger().getLogger().logError(logTag +"\n addOrUpdateNotes = "+ e.getLocalizedMessage());
					insertVal = 0;

				}
			}
			// True only when the update changed rows or the insert returned a row id greater than
			// 0.
			return insertVal > 0 ? true : false;

		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger().logError(" ObjectHandler addOrUpdateNotes function error -" + e.getMessage());
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return false;
	}

	public static String getTopicsWithQuizzes(
			String contents, String quizzes) {
		Cursor c = null;
		JSONObject topicObject = new JSONObject();
		String language = LoggerHolder.getLogger().getSession().getSetting("lang");
		JSONArray topicArray = new JSONArray();
		try {
			// Splitting an empty string yields one empty id, so one "?" is still bound to "".
			String[] contentIds = contents.split(",");
			String[] quizIds = quizzes.split(",");
			// The argument order must match the placeholder order in the query: content ids first,
			// then quiz ids. For example, contents "a,b" and quizzes "q" bind a, b, q.
			List<String> queryArgs = new ArrayList<String>();
			for (String contentId : contentIds) {
				queryArgs.add(contentId);
			}
			for (String quizId : quizIds) {
				queryArgs.add(quizId);
			}
			String query =  " where groupmod.object_id in ("+placeholders(contentIds.length)+")"
							+" and groupmod.relation_object_type ='"+AppConfig.getInstance().getJsonObject("client-constants").getString("OBJECT_COURSE")+"'"
							+"  and groupmod.relation_object_id in ("+placeholders(quizIds.length)+")"
							+"  and topsubtopic.relation_object_type ='"+AppConfig.getInstance().getJsonObject("client-constants").getString("OBJECT_QUIZ")+"'";
							
			String rawQuery = " select DISTINCT topsubtopic.object_id as topicid, topicstore.object_value as topicmeta, "
								+" topsubtopic.relation_object_id as contentid, contentstore.object_value as contentmeta, groupmod.offset from " 
								+"objectrelation"+" groupmod "
								+" inner join "+"objectrelation"+" topsubtopic on topsubtopic.object_id = groupmod.relation_object_id "
								+" inner join "+"objectstore"+" contentstore on contentstore.object_id = topsubtopic.relation_object_id "
								+" inner join "+"objectstore"+" topicstore on topicstore.object_id = topsubtopic.object_id ";
			
			if(language != null && !language.equals("null") && language.length() > 0
					&& !language.equalsIgnoreCase("undefined") && isKnownObjectType(AppConfig.getInstance().getJsonObject("client-constants").getString("OBJECT_COURSE"))){
				
				rawQuery +=" LEFT JOIN "+"objectlanguage"+" ol on ( ol.object_id = topicstore.object_id )  ";
			}
		
			rawQuery += query;
			rawQuery += " order by groupmod.offset";
			
			c = DatabaseAccess.rawQuery(rawQuery, queryArgs.toArray(new String[0]));
			String topicid = "0";
			if (c != null && c.moveToFirst()) {
				do {
					// A new topic starts when column 0 changes. Since the cursor skips the topic's
					// rows, each topic appears once in the array.
					if (!topicid.equals(c.getString(0))) {
						topicid = c.getString(0);
						topicObject = new JSONObject(c.getString(1));
						new HashMap<String, String>();
						String str=AppConfig.getInstance().getJsonObject("client-constants").getString("OBJECT_QUIZ");
						// getChapterObjects moves this same cursor forward through every row of
						// the topic. The loop's moveToNext() then continues from the last of those
						// rows.
						topicObject.put(str, getChapterObjects(c, 0, topicid, topicObject));
						topicArray.put(topicObject);
					}
				} while (c.moveToNext());
			}

			
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure returns "", not an empty JSON array.
			return "";
		}
		return topicArray.toString();
	
	}

	public static String getGroupRelatedObjects(String groupId,
			String objectType, String objectId, String relationObjectType) {
		String query = "";
		String relationDb;
		String userDb;
		Cursor c = null;
		JSONObject tempJson = new JSONObject();
		try {
			JSONArray tempArray = new JSONArray();
			tempJson.put(relationObjectType,tempArray);
			List<String> groupMap = new ArrayList<String>();
			DbType dbtype = DatabaseManager.getInstance()
					.getCombinedDbType(objectType, relationObjectType);
			userDb = (dbtype == DbType.USER_DB) ? "userobjectstore"
					: "objectstore";
			relationDb = (dbtype == DbType.USER_DB) ? "userobjectrelation"
					: "objectrelation";

			query = "select distinct ost.object_type,ost.object_id" + ","
					+ "ost.object_value from " + userDb + " ost INNER JOIN "
					+ relationDb + " orn on"
					+ "(ost.object_id = orn.relation_object_id"
					+ " and ost.object_type = orn.relation_object_type ) ";

			String language = LoggerHolder.getLogger().getSession().getSetting("lang");
			String langQuery = "";
			if (dbtype == DbType.META_DB && language != null
					&& !language.equals("null") && language.length() > 0
					&& !language.equalsIgnoreCase("undefined")
					&& isKnownObjectType(objectType)) {

				if (!relationObjectType.equalsIgnoreCase("quiz_result")) {
					query += " LEFT JOIN " + "objectlanguage"
							+ " ol on ( ol.object_id = ost.object_id ) ";
					langQuery = " and ol.lang = ?";
				}
			}
			List<String> queryArgs = new ArrayList<String>();
			queryArgs.add(String.valueOf(objectType));
			queryArgs.add(String.valueOf(relationObjectType));
			queryArgs.add(String.valueOf(objectId));
			query += "where  orn.object_type = ?"
					+ " and orn.relation_object_type = ?"
					+ " and orn.object_id = ?";
			// A null groupId throws here. The catch then returns the wrapper with an empty array.
			if (groupId.length() > 0) {
				query += " and orn.relation_object_id in "
						+ "(select distinct relation_object_id from "
						+ relationDb + " where object_id = ?"
						+ " and object_type = 'group' and relation_object_type = ? ) ";
				// The group subquery's two arguments come before the language argument, matching
				// the order in which the clauses are appended.
				queryArgs.add(groupId);
				queryArgs.add(String.valueOf(relationObjectType));
			}
			if (langQuery.length() > 0) {
				queryArgs.add(language);
			}
			query += langQuery + " Order by orn.id";
			c = DatabaseAccess.rawQuery(query, queryArgs.toArray(new String[0]));
			if (c == null)
				return "";
			if (c.moveToFirst()) {

				do {
					try {
						groupMap.add(c.getString(1));
						String objectValue = c.getString(2);
						objectValue = CommonUtils.replaceLangSpecificData(objectValue, language);
						JSONObject tempObj = new JSONObject(objectValue);
						tempArray.put(tempObj);
					} catch (Exception e) {
						LoggerHolder.getLogger().getLogger().logError(logTag + " getRelatedObjectsSingleObj " +e.getLocalizedMessage());
						if (!c.isClosed()) {
							c.close();
						}
						break;
					}					
				} while (c.moveToNext());
			}
			
			if(language != null && !language.equals("null")
					&& language.length() > 0 && !language.equalsIgnoreCase("undefined") && isKnownObjectType(objectType)){
				// groupMap is narrowed to the ids kept by the language filter. Objects whose "nid"
				// is not in the result are removed below.
				groupMap = filterByLanguage(groupMap, language);
			}
			// drop the objects whose nid is not in the id list
			List<Integer> restrictList = new ArrayList<Integer>();
			for(int obj =0;obj<tempArray.length();obj++){
				JSONObject json = new JSONObject(tempArray.get(obj).toString());
				// Every object must carry a "nid" key. A missing key ends processing, and the
				// array is left as filtered so far.
				if(!groupMap.contains(json.getString("nid"))){
					restrictList.add(obj);
				}
			}
			// remove from the end so the remaining indexes stay valid
			for (int k = restrictList.size() - 1; k >= 0; k--) {
				// Passes the int index, which removes by position.
				tempArray.remove(restrictList.get(k));
			}
			
		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger().logError(logTag +" getRelatedObjectsSingleObj "+e.getMessage());
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return tempJson.toString();
	
	}
	
	public static boolean removeAllRelation(String objectType, String objectId) {
		int delVal = 0;
		try{
					
					// Relations are cleared from the user or meta table according to the object's
					// type. Language rows and user relations that point at the object are cleared
					// as well.
					delVal = DatabaseAccess.delete(DatabaseManager.getInstance().getDbType(objectType) == DbType.USER_DB ? "userobjectrelation" : "objectrelation", " "
							+ "object_type" + " = ? and "
							+ "object_id" + " = ?", new String[] {
							objectType, objectId });
					
					DatabaseAccess.delete("objectlanguage", " "
							+ "object_type" + " = ? and "
							+ "object_id" + " = ?", new String[] {
							objectType, objectId });
					
					delVal += DatabaseAccess.delete("userobjectrelation", " "
							+ "relation_object_type" + " = ? and "
							+ "relation_object_id" + " = ?", new String[] {
							objectType, objectId });
			
			
		} catch (Exception e){
			LoggerHolder.getLogger().getLogger().logError(logTag +" removeAllRelation "+ e.getMessage());
		}
		// delVal counts the relations removed from both deletes, so true means at least one
		// relation of or to the object was removed.
		return delVal == 0 ? false : true;
	}
	
	public static void addOrUpdatePdfViewHistory(String jsonData) {
		try {
			JSONObject data = new JSONObject(jsonData);			
			String uid=data.getString("uid");
			String category_id=data.getString("categoryid");
			String doc_id=data.getString("doc_id");
			String page_number=data.getString("page_number");
			String action=data.getString("action");
			String mode=data.getString("mode");
			String start_time=data.getString("start_time");
			String course_id=data.getString("course_id");
			String chapter_id=data.getString("chapter_id");
			// end_time is optional and is stored as "" when absent.
			String end_time=data.has("end_time")?data.getString("end_time"):"";
			
			String millis = String.valueOf(System.currentTimeMillis());							
			
			ContentValues values = new ContentValues();
			values.put("uid",uid);
			values.put("cat_id", category_id);
			values.put("doc_id",doc_id);
			values.put("course_id",course_id);
			values.put("page_number",page_number);
			values.put("action",action);
			values.put("mode",mode);
			values.put("start_time",start_time);
			values.put("end_time",end_time);
			values.put("chapter_id",chapter_id);
			values.put("created_time",millis);
		    values.put("updated_time",millis);
		    
		    // The update matches on the session key columns (uid, category, doc, course, chapter,
		    // page, start time). A row is inserted only when none matched.
		    int count = DatabaseAccess.updateTable("pdfviewhistory", values, "uid = ? AND "+
		    		                "cat_id =? AND "+
		    						"doc_id = ? AND "+
		    		                "course_id = ? AND "+
		    						"chapter_id = ? AND "+
		    		                "page_number = ? AND "+
		    						"start_time = ?", new String[] {uid,category_id,doc_id,course_id,chapter_id,page_number,start_time});
		    
		    if (count == 0) {
		    	long resultvalues = DatabaseAccess.insertQuietly("pdfviewhistory", null, values);
                System.out.println(resultvalues);
		    }
		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger().logError(logTag +" addOrUpdatePdfViewHistory "+ e.getMessage());			
		}
		
	}
	
	public static String getCacheDetails(String cache_id) {
        Cursor c = null;
        String result="";
        try {
        	String query = "select "+
							"cache_id"+", "+
							"cache_value"+
							" from "+"objectcache" +
							" where "+ "cache_id" +" = ?";
        	
            c = DatabaseAccess.rawQuery(query, new String[] { cache_id });
            if (c != null && c.moveToFirst()) {                        
                do {                    
                	// If several rows share the id, the last one read wins. With none, "" is
                	// returned.
                	result = c.getString(1);
                    
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag +" getCachedetails "+ e.getMessage());
        }finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return result;
    }
	
	public static String getRelatedObjectsRaw(String objectType, String objectId,
			String relationObjectType) {
		
		String query = "select ost.object_type"
						+ ",ost.object_id,ost.object_value from "+"objectstore"
			+ " ost INNER JOIN "+"objectrelation" +" orn on"
			+"(ost.object_id = orn.relation_object_id"
			+" and ost.object_type = orn.relation_object_type"
			+" ) "
			+"where  orn.object_type = ?"
			+" and orn.relation_object_type = ?"
			+" and orn.object_id = ?";
		
		query += " Order by orn.id  ";
	
		StringBuilder tempBuilder = new StringBuilder("{\"" + relationObjectType + "\":[");
		
		Cursor c = DatabaseAccess.rawQuery(query, new String[] {
				String.valueOf(objectType), String.valueOf(relationObjectType), String.valueOf(objectId) });
		if (c == null) {
			return "";
		}

		if (c.moveToFirst()) {
			do {
				try {
					tempBuilder.append(c.getString(2));
					if(!c.isLast()){
						tempBuilder.append(",");
					}
				} catch (Exception e) {
					LoggerHolder.getLogger().getLogger().logInfo(logTag + "\n getRelatedObjects "+e.getLocalizedMessage());
					if (!c.isClosed()) {
						c.close();
					}
					break;
				}
			} while (c.moveToNext());
		}
		tempBuilder.append("]}");
		if (!c.isClosed()) {
			c.close();
		}
		return tempBuilder.toString();
	}

	public static boolean removeRelation(String objectsData) {
		String objType, objId, relObjType, relObjId;
		try {
			JSONArray dataArray = new JSONArray(objectsData);
			JSONObject data;
			if (dataArray.length() > 0) {
				for (int u = 0; u < dataArray.length(); u++) {
					data = dataArray.getJSONObject(u);
					relObjType = data.has("relobjecttype") ? data
							.getString("relobjecttype") : "";
					relObjId = data.has("relobjectid") ? data
							.getString("relobjectid") : "";
					// Without a relobjecttype or relobjectid, every relation of the object is
					// removed. A type alone removes that type. Both together remove one relation.
					// An id without a type does nothing.
					if (relObjId.length() <= 0 && relObjType.length() <= 0) {
						objType = data.getString("objecttype");
						objId = data.getString("objectid");
						if (!removeAllRelation(objType, objId)) {
							// The log line reads all four keys, so a missing key throws here. The
							// loop then ends and false is returned.
							LoggerHolder.getLogger().getLogger().logError(logTag + " Remove relation failed"
									+ data.getString("objecttype")
									+ data.getString("objectid")
									+ data.getString("relobjecttype")
									+ data.getString("relobjectid"));
						}
					} else if (relObjId.length() <= 0 && relObjType.length() > 0) {
						objType = data.getString("objecttype");
						objId = data.getString("objectid");
						if (!removeRelationOfType(objType, objId, relObjType)) {
							LoggerHolder.getLogger().getLogger().logError(logTag + " Remove relation failed"
									+ data.getString("objecttype")
									+ data.getString("objectid")
									+ data.getString("relobjecttype")
									+ data.getString("relobjectid"));
						}
					} else if (relObjId.length() > 0 && relObjType.length() > 0) {
						objType = data.getString("objecttype");
						objId = data.getString("objectid");
						if (!removeRelation(objType, objId, relObjType, relObjId)) {
							LoggerHolder.getLogger().getLogger().logError(logTag + " Remove relation failed"
									+ data.getString("objecttype")
									+ data.getString("objectid")
									+ data.getString("relobjecttype")
									+ data.getString("relobjectid"));
						}
					}
				}
			}

		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger().logError(logTag + " removeRelation relation failed");
			return false;
		}
		return true;
	}

    /**
     * Returns an empty array for a null or empty uid, and on any error. A partially built array is
     * kept if an error occurs midway.
     */
    public static JSONArray getVideoViewHistory2(String uid) {
        Cursor cursor = null;
        JSONArray videoViewHistoryArr = new JSONArray();
        try {
            if (uid != null && uid.length() != 0) {

                cursor = DatabaseAccess.query("videoviewhistory",
                        new String[]{
                                "id",
                                "uid",
                                "group_id",
                                "subject_id",
                                "resource_id",
                                "start_time",
                                "end_time",
                                "agent",
                                "course_id",
                                "chapter_id",
                                "created_time",
                                "updated_time",
                                "view_count",
                                "server_time",
                                "duration",
                                "server_duration",
                                "status",
                                "view_mode"
                        },
                        "uid=?", new String[]{uid}, null, null, null);
                // collect all videoview history records
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            JSONObject videoViewHistoryObj = new JSONObject();
                            // Indexes follow the projection order above. Columns 0 (id), 2
                            // (group_id) and 15 (server_duration) are queried but not copied;
                            // subject_id (3) is exposed as "categoryid".
                            videoViewHistoryObj.put("uid", cursor.getString(1));
                            videoViewHistoryObj.put("categoryid", cursor.getString(3));
                            videoViewHistoryObj.put("resourceid", cursor.getString(4));
                            videoViewHistoryObj.put("starttime", cursor.getString(5));
                            videoViewHistoryObj.put("endtime", cursor.getString(6));
                            videoViewHistoryObj.put("agent", cursor.getString(7));
                            videoViewHistoryObj.put("courseid", cursor.getString(8));
                            videoViewHistoryObj.put("chapterid", cursor.getString(9));
                            videoViewHistoryObj.put("createdtime", cursor.getString(10));
                            videoViewHistoryObj.put("updatedtime", cursor.getString(11));
                            videoViewHistoryObj.put("servertime", cursor.getString(13));
                            videoViewHistoryObj.put("viewcount", cursor.getString(12));
                            videoViewHistoryObj.put("duration", cursor.getString(14));
                            videoViewHistoryObj.put("status", cursor.getString(16));
                            videoViewHistoryObj.put("viewmode", cursor.getString(17));
                            videoViewHistoryArr.put(videoViewHistoryObj);
                        } while (cursor.moveToNext());
                    }
                }
            }

        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(logTag + " getCompleteVideoViewHistoryOfUser " + ex.getMessage());
        } finally {
            // Closed in finally so the cursor is released on both the normal and the error path.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return videoViewHistoryArr;
    }

    /**
     * Returns the number of distinct related objects that remain after applying every filter step,
     * or 0 when parsing or a query fails.
     */
    public static int getRelationObjectCount(String objectType, String objectId, String filter) {
        Cursor cursor = null;
        String idsCollection = null;
        int count = 0;
        JSONArray filterJsonArray = new JSONArray();
        try {
            // An empty filter leaves the array empty. getJSONObject(0) then throws, and the outer
            // catch returns 0.
            if (filter.length() > 0) {
                filterJsonArray = new JSONArray(filter);
            }
        } catch (JSONException e) {
            LoggerHolder.getLogger().getLogger().logError("Exception in getRelationObjectCountByType =" + e.getStackTrace());
            return 0;
        }
        try {
            // The first filter entry selects the starting set. Entries from index 1 onward are
            // applied in sequence after it.
            JSONObject filterObject = filterJsonArray.getJSONObject(0);
            String objType = filterObject.getString("object_type");
            String lang = LoggerHolder.getLogger().getSession().getSetting("lang");

            String objId = "";
            if (filterObject.has("object_id")) {
                // getInt forces the id to be numeric, so only digits are concatenated into the IN
                // clause.
                objId = String.valueOf(filterObject.getInt("object_id"));
            }
            // created count sql
            String sqlCount = "select count(distinct orn.relation_object_id),GROUP_CONCAT(distinct orn.relation_object_id) from objectrelation orn ";
            String joinStr = "";
            List<String> args = new ArrayList<>();
            // The language join is used only when a usable "lang" preference is set and the object
            // type is known. Otherwise counts ignore language.
            if (!(lang == null || lang.equals("null") || lang.length() <= 0 || lang.equalsIgnoreCase("undefined")) && isKnownObjectType(objectType)) {
                sqlCount = sqlCount
                        + " LEFT JOIN "
                        + "objectlanguage" + " ol on ( ol.object_id = orn.relation_object_id ) ";
                String lang_condition = " and ol.lang = ?";
                joinStr = lang_condition;
            }

            if (objId.length() > 0) {
                sqlCount = sqlCount
                        + " where orn.relation_object_id in (" + objId
                        + ") ";
            } else {
                sqlCount = sqlCount
                        + " where orn.relation_object_id in " + " (select distinct orns.relation_object_id from objectrelation orns where orns.object_id = ?"
                        + "  and orns.relation_object_type = ?)";
                args.add(String.valueOf(objectId));
                args.add(objType);
            }

            // Bind order must follow placeholder order. The subquery's object_id and type come
            // first (when present), then this relation type, then the lang appended by joinStr at
            // the end.
            sqlCount = sqlCount
                    + " and  orn.relation_object_type = ?";
            args.add(objType);
            // lang is bound only when its placeholder was added, so the argument count always
            // matches the "?" count.
            if (joinStr.length() > 0) {
                args.add(lang);
            }
            sqlCount = sqlCount + joinStr + " order by orn.id  ";
            cursor = DatabaseAccess.rawQuery(sqlCount, args.toArray(new String[0]));
            // The count query always yields one row. Column 0 is the distinct count and column 1
            // the concatenated ids.
            if (cursor.moveToFirst()) {
                try {
                    count = cursor.getInt(0);
                    idsCollection = cursor.getString(1);
                } catch (Exception ec) {
                    LoggerHolder.getLogger().getLogger().logVerbose(logTag + "\n getRelationObjectCount " + ec.getLocalizedMessage());
                    // Closing here still leaves the later isClosed check consistent, because that
                    // check skips an already closed cursor.
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                    idsCollection = "";
                }
                if (idsCollection.length() > 0) {
                    // further filters?
                    for (int i = 1; i < filterJsonArray.length(); ++i) {
                        try {
                            JSONObject filterObj = filterJsonArray.getJSONObject(i);
                            objType = filterObj.getString("object_type");
                            objId = "";
                            if (filterObj.has("object_id")) {
                                objId = String.valueOf(filterObj.getInt("object_id"));
                            }
                            // Each further filter narrows the result. It looks for relations of
                            // the filter's type whose owning object_id is among the ids matched by
                            // the previous step.
                            sqlCount = "select count(distinct orn.relation_object_id) ,GROUP_CONCAT(distinct orn.relation_object_id) from objectrelation orn ";
                            joinStr = "";
                            List<String> innerArgs = new ArrayList<>();
                            if (!(lang == null || lang.equals("null") || lang.length() <= 0 || lang.equalsIgnoreCase("undefined")) && isKnownObjectType(objType)) {
                                sqlCount = sqlCount
                                        + " LEFT JOIN "
                                        + "objectlanguage" + " ol on ( ol.object_id = orn.relation_object_id ) ";
                                String lang_condition = " and ol.lang = ?";
                                joinStr = lang_condition;
                            }
                            sqlCount = sqlCount
                                    + " where  orn.relation_object_type = ?" + " and orn.object_id in (" + idsCollection + ") ";
                            innerArgs.add(objType);
                            if (objId.length() > 0) {
                                sqlCount = sqlCount + " and orn.relation_object_id in (" + objId + ") ";
                            }
                            if (joinStr.length() > 0) {
                                innerArgs.add(lang);
                            }
                            sqlCount += joinStr + " order by orn.id  ";
                            // Reset before querying so that a step with no matching row leaves
                            // count 0 and an empty id list. The returned count is therefore the
                            // one from the last filter step.
                            idsCollection = "";
                            count = 0;
                            Cursor innerCursor = DatabaseAccess.rawQuery(sqlCount, innerArgs.toArray(new String[0]));
                            if (innerCursor.moveToFirst()) {
                                count = innerCursor.getInt(0);
                                idsCollection = innerCursor.getString(1);
                            }
                            // The inner cursor is closed at the end of each step, before the next
                            // filter opens a new one.
                            if (!innerCursor.isClosed()) {
                                innerCursor.close();
                            }
                        } catch (JSONException ejson) {
                            LoggerHolder.getLogger().getLogger().logError(logTag + "json error" + ejson.getMessage());
                        }
                    }
                }
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + " \n getRelationObjectCount " + e.getMessage());
        }
        return count;
    }

    /**
     * Counts the ids getRelationObjectIds finds for the same arguments.
     */
    public static int getRelationObjectCount(String object_id, String relation_object_type, String relationobjectid, String _filtered_object_ids, String devId) {
        String relationObjectIds = getRelationObjectIds(object_id, relation_object_type, relationobjectid, _filtered_object_ids, devId);
        if (relationObjectIds == null || relationObjectIds.length() == 0) {
            return 0;
        }
        return relationObjectIds.split(",").length;
    }

    public static boolean removeRelation(String objectType, String objectId, String relationObjectType, String relationObjectId) {
        int deletedCount = 0;
        try {
            String relationTable = "objectrelation";
            // Objects stored in the user database keep their relations in a separate table, so the
            // delete targets whichever table matches the owning type.
            Constants.DbType dbtype = DatabaseManager.getInstance().getDbType(objectType);
            if (dbtype == Constants.DbType.USER_DB) {
                relationTable = "userobjectrelation";
            }
            deletedCount = DatabaseAccess.delete(relationTable,
                    " object_type = ? "
                            + " and "
                            + "object_id = ?"
                            + " and "
                            + "relation_object_type = ?"
                            + " and "
                            + "relation_object_id = ?",
                    new String[]{objectType, objectId, relationObjectType, relationObjectId});
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(ObjectHandler.logTag + " removeRelation " + e.getMessage());
        }
        // True only when at least one row was removed. A failed delete also returns false.
        return deletedCount != 0;
    }

    public static boolean addOrUpdateUserNotification(String uId, String objId, String objValue, String sTime, String is_shown) {

        Cursor localCursor = null;
        long insertid = 0;
        try {
            ContentValues newNotification = new ContentValues();
            newNotification.put("uid", uId);
            newNotification.put("object_id", objId);
            newNotification.put("object_value", objValue);
            // Every add or update marks the notification unread again.
            newNotification.put("is_read", "0");
            newNotification.put("server_time", sTime);
            newNotification.put("updated_time", CommonUtils.currentTimeMillis());
            newNotification.put("is_shown", is_shown);

            String sql = "select uid,object_id,object_value from "
                    + "usernotification"
                    + " where uid = ?"
                    + " and object_id = ?";
            String[] params = new String[]{uId, objId};
            localCursor = DatabaseAccess.rawQuery(sql, new String[]{String.valueOf(uId), String.valueOf(objId)});
            // An existing row for this uid and object is updated in place, keeping its
            // created_time. A null cursor also takes the update path.
            if (localCursor == null || localCursor.moveToFirst()) {
                insertid = DatabaseAccess.updateTable("usernotification", newNotification, " uid = ? and object_id = ?", params);
            } else {
                // created_time is set only on insert, so later updates keep the original creation
                // time.
                newNotification.put("created_time", CommonUtils.currentTimeMillis());
                insertid = DatabaseAccess.insertQuietly("usernotification", null, newNotification);
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + "\n ADD Or Update User Notification " + e.getLocalizedMessage());
        } finally {
            if (localCursor != null && !localCursor.isClosed()) {
                localCursor.close();
            }
        }
        // Covers both paths: the number of updated rows, or the new row id on insert.
        return insertid > 0;

    }

    /**
     * Returns this chapter's content objects and appends new ones to the course's
     * "all_<course>_contents" array. Any error yields an empty array.
     */
    public static JSONArray appendChapterContents(Cursor chaptercontentCursor, int getChapterContentCursor, String prevChapterId, JSONObject courseObject, HashMap<String, String> resourceidExist) {
        try {
            JSONArray chapterContent = new JSONArray();
            if (chaptercontentCursor != null) {
                do {
                    // Column offsets are relative to getChapterContentCursor: +0 is the chapter
                    // id, +2 the resource id and +3 the content JSON. A row from another chapter
                    // ends this chapter's run.
                    if (prevChapterId.equals(chaptercontentCursor.getString(getChapterContentCursor))) {
                        JSONObject chapterContentObject = new JSONObject(
                                chaptercontentCursor
                                        .getString(getChapterContentCursor + 3));
                        chapterContentObject.put(AppConfig.getInstance().getJsonObject("client-constants").getString("OBJECT_COURSE")
                                + "_id", courseObject.getString("nid"));
                        chapterContentObject.put(AppConfig.getInstance().getJsonObject("client-constants").getString("OBJECT_CHAPTER")
                                + "_id", prevChapterId);
                        chapterContent.put(chapterContentObject);

                        // append chapter to all chapters content of
                        // course
                        String courseResourcekey = courseObject.getString("nid")
                                + "_" + chaptercontentCursor.getString(getChapterContentCursor + 2);
                        // The key is "<course nid>_<resource id>", for example "42_7". The map is
                        // shared across calls, so a resource that appears in several chapters is
                        // added only once to the course-wide list.
                        if (!resourceidExist.containsKey(courseResourcekey)) {
                            JSONArray tempCourseContentsArr = courseObject
                                    .getJSONArray("all_"
                                            + AppConfig.getInstance().getJsonObject("client-constants").getString("OBJECT_COURSE")
                                            + "_contents");
                            JSONArray courseContentsArr = tempCourseContentsArr
                                    .put(chapterContentObject);
                            courseObject.put("all_"
                                    + AppConfig.getInstance().getJsonObject("client-constants").getString("OBJECT_COURSE")
                                    + "_contents", courseContentsArr);
                            // Only the key matters here; the value is never read.
                            resourceidExist.put(courseResourcekey, "");
                        }
                    } else {
                        // Step back one row before leaving so the caller's next moveToNext lands
                        // on the first row of the following chapter rather than skipping it. Rows
                        // must therefore arrive grouped by chapter id, and the cursor must already
                        // sit on a row when this method is called.
                        chaptercontentCursor.moveToPrevious();
                        break;
                    }
                } while (chaptercontentCursor.moveToNext());
            }
            return chapterContent;
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }

    //gets all the relation Object ID's of the particular object id
    public static String getRelationObjectIds(String object_id, String relation_object_type, String relationobjectid, String _filtered_object_ids, String devId) {
        String relationObjectIds = "";

        JSONArray jArrayRelation = new JSONArray();
        JSONObject jObject = null;

        try {
            if (_filtered_object_ids.length() > 0)
                jArrayRelation = new JSONArray(_filtered_object_ids);
        } catch (JSONException e) {

            LoggerHolder.getLogger().getLogger().logError("Exception in getRelationObjectID =" + e.getStackTrace());
            // An unparsable filter returns "" without querying. An empty filter string skips
            // parsing, so only the first query runs.
            return relationObjectIds;
        }


        String cntQuery = null;
        String langtable = "objectlanguage";
        String langQueryString = "";
        Cursor cnt_cursor = null;

        try {

            String uLang = LoggerHolder.getLogger().getSession().getSetting("lang");
            ArrayList<String> queryArgs = new ArrayList<String>();
            cntQuery = "select count(distinct orn.relation_object_id),GROUP_CONCAT(distinct orn.relation_object_id) from objectrelation orn ";
            // The language join and filter apply only when a usable lang setting exists. Values
            // like "null" or "undefined" count as unset.
            if (uLang != null && !uLang.equals("null") && uLang.length() > 0 && !uLang.equalsIgnoreCase("undefined") && isKnownObjectType(relation_object_type)) {
                cntQuery = cntQuery + " LEFT JOIN " + langtable + " ol on ( ol.object_id = orn.relation_object_id ) ";
                langQueryString = " and ol.lang = ?";
            }

            cntQuery = cntQuery + " where  orn.relation_object_type = ?";
            queryArgs.add(relation_object_type);

            // The placeholder order in the SQL is relation type, then object ids, then relation
            // ids or the subquery ids and type, then lang last. Each queryArgs.add must happen at
            // that same position, or the binds shift.
            if (object_id.length() > 0) {
                cntQuery += " and ( orn.object_id in (" + bindIdList(object_id, queryArgs) + ") and orn.object_type ='group') ";
            }

            if (relationobjectid.length() > 0) {
                cntQuery = cntQuery + " and orn.relation_object_id in (" + bindIdList(relationobjectid, queryArgs) + ") ";
            } else {
                // With no relation ids given, the candidates come from a subquery over the same
                // object ids. object_id is bound a second time here even if it is empty, so both
                // bindIdList and the extra type arg must stay in this order.
                cntQuery = cntQuery + " and orn.relation_object_id in  (select distinct orns.relation_object_id from objectrelation orns where  orns.object_id in (" + bindIdList(object_id, queryArgs) + ") " + " and orns.relation_object_type = ?)";
                queryArgs.add(relation_object_type);
            }
            // lang is always the last bound value, because langQueryString is appended after every
            // other condition.
            if (langQueryString.length() > 0)
                queryArgs.add(uLang);
            cntQuery = cntQuery + langQueryString + " order by orn.id  ";


            cnt_cursor = DatabaseAccess.rawQuery(cntQuery, queryArgs.toArray(new String[0]));

            if (cnt_cursor.moveToFirst()) {
                try {
                    // Column 1 is the GROUP_CONCAT list of distinct ids. On no match it can be
                    // null, which the null checks below treat as empty.
                    relationObjectIds = cnt_cursor.getString(1);
                } catch (Exception e) {
                    LoggerHolder.getLogger().getLogger().logVerbose(logTag + "\n getRelationObjectCount " + e.getLocalizedMessage());
                    relationObjectIds = "";
                }
            }

            if (!cnt_cursor.isClosed())
                cnt_cursor.close();

            // Follow each relation step of the filter while ids remain
            if (relationObjectIds != null && relationObjectIds.length() > 0) {
                // Each filter step narrows the ids from the previous step. The loop stops early
                // once a step leaves no ids.
                for (int i = 0; i < jArrayRelation.length() && relationObjectIds != null && relationObjectIds.length() > 0; i++) {

                    try {
                        jObject = jArrayRelation.getJSONObject(i);
                        String relation_object_type_from_play = jObject.getString("object_type");

                        String relation_object_id = "";
                        if (jObject.has("object_id")) {
                            relation_object_id = String.valueOf(jObject.get("object_id"));
                        }

                        // The language join is decided again for each step, from that step's
                        // object type, not from the outer one.
                        if (uLang != null && !uLang.equals("null") && uLang.length() > 0 && !uLang.equalsIgnoreCase("undefined") && isKnownObjectType(relation_object_type_from_play)) {
                            cntQuery = "select count(distinct orn.relation_object_id) ,GROUP_CONCAT(distinct orn.relation_object_id) from objectrelation orn ";
                            cntQuery = cntQuery + " LEFT JOIN " + langtable + " ol on ( ol.object_id = orn.relation_object_id ) ";
                            langQueryString = " and ol.lang = ?";
                        } else {
                            cntQuery = "select count(distinct orn.relation_object_id) ,GROUP_CONCAT(distinct orn.relation_object_id) from objectrelation orn ";
                            langQueryString = "";
                        }


                        // Build query for get relations
                        queryArgs.clear();
                        cntQuery += " where  orn.relation_object_type = ?";
                        queryArgs.add(relation_object_type_from_play);

                        cntQuery += " and orn.object_id in (" + bindIdList(relationObjectIds, queryArgs) + ") ";
						
                        if (relation_object_id.length() > 0) {
                            cntQuery = cntQuery + " and orn.relation_object_id in (" + bindIdList(relation_object_id, queryArgs) + ") ";
                        }
						
                        if (langQueryString.length() > 0)
                            queryArgs.add(uLang);
                        cntQuery += langQueryString +" order by orn.id  ";

                        try {
                            cnt_cursor = DatabaseAccess.rawQuery(cntQuery, queryArgs.toArray(new String[0]));

                            if (cnt_cursor.moveToFirst()) {
                                relationObjectIds = cnt_cursor.getString(1);
                            } else {
                                relationObjectIds = "";
                            }
                        } catch (Exception e) {
                            // A failed relation query leaves no ids
                            relationObjectIds = "";
                            // The rethrow leaves the step loop for the outer catch. The method
                            // then returns the cleared (empty) result.
                            throw e;
                        }

                        if (!cnt_cursor.isClosed())
                            cnt_cursor.close();

                        // A step only keeps ids when an object_id was given. Without one the
                        // result is emptied here, so filters with no group always yield "".
                        if (object_id.length() > 0 && (relationObjectIds != null && relationObjectIds.length() > 0)) {
                            ArrayList<String> returnRelationObjectIDList = getFilteredRelationIds("group", object_id, relation_object_type_from_play, relationObjectIds);
                            // The helper's result is used only when it has exactly two entries.
                            // Index 1 holds the id list, and any other size empties the result.
                            if (returnRelationObjectIDList != null && returnRelationObjectIDList.size() == 2) {
                                relationObjectIds = returnRelationObjectIDList.get(1);
                            } else {
                                relationObjectIds = "";
                            }
                        } else {
                            relationObjectIds = "";
                        }

                    } catch (JSONException e) {

                        LoggerHolder.getLogger().getLogger().logError(logTag + "json error" + e.getMessage());
                    }
                }
            }

            // Filter the result ids by devId
            if (devId != null && devId.length() > 0 && (relationObjectIds != null && relationObjectIds.length() > 0)) {
                relationObjectIds = getFilteredObjectIds(relationObjectIds, devId);
            }

        } catch (Exception ex) {

            LoggerHolder.getLogger().getLogger().logError(logTag + " \n getRelationObjectCount " + ex.getMessage());
        }

        // Closes the cursor if an exception left it open after the earlier closes.
        if (cnt_cursor != null && !cnt_cursor.isClosed())
            cnt_cursor.close();

        return relationObjectIds;
    }

    public static void removeRelationByType(String relation_id, String relation_type) {
        try {
            // Define 'where' part of query.
            String selection = "relation_object_id = ? " + "AND relation_object_type = ?";
            String[] args = {relation_id, relation_type};
            // Specify arguments in placeholder order.

            DatabaseAccess.delete("objectrelation", selection, args);
        } catch (Exception e) {

            LoggerHolder.getLogger().getLogger().logError(logTag + " removeRelationByRelationType " + e.getMessage());
        }
    }

    public static boolean addOrUpdateUserSubscription(JSONObject jObject) {
        Cursor cursor = null;
        long rowID = 0;
        try {
            // Missing or null optional keys are set to "" so that the later getString calls do not
            // throw.
            if (jObject.isNull("collection_id"))
                jObject.put("collection_id", "");
            if (jObject.isNull("category_id"))
                jObject.put("category_id", "");
            if (jObject.isNull("category_nid"))
                jObject.put("category_nid", "");
            if (jObject.isNull("sku_id"))
                jObject.put("sku_id", "");
            if (jObject.isNull("expiry"))
                jObject.put("expiry", "");
            if (jObject.isNull("group_id"))
                jObject.put("group_id", "");
            if (jObject.isNull("type"))
                jObject.put("type", "");
            if (jObject.isNull("status"))
                jObject.put("status", "");

            ContentValues values = new ContentValues();
            values.put("uid", jObject.getString("uid"));
            values.put("nid", jObject.getString("nid"));
            values.put("category_id", String.valueOf(jObject.get("category_id")));
            values.put("category_nid", String.valueOf(jObject.get("category_nid")));
            values.put("collection_id", String.valueOf(jObject.get("collection_id")));
            values.put("sku_id", jObject.getString("sku_id"));
            values.put("expiry", String.valueOf(jObject.get("expiry")));
            values.put("created_time", CommonUtils.currentTimeMillis());
            values.put("server_time", jObject.getString("changed"));
            values.put("group_id", String.valueOf(jObject.getString("group_id")));
            values.put("type", jObject.getString("type"));
            values.put("status", jObject.getString("status"));

            // Existence is checked by uid, nid and collection_id only. sku_id is not part of this
            // check.
            String query = "select uid,nid,category_id,collection_id,sku_id from usersubscription where uid = ? and nid = ? and collection_id = ?";
            cursor = DatabaseAccess.rawQuery(query, new String[]{jObject.getString("uid"), jObject.getString("nid"), jObject.getString("collection_id")});
            String selection = " uid = ? and nid = ? and collection_id = ? ";

            // For types other than category and group, the update also matches sku_id. For those
            // two types, only the first three args are bound.
            if (jObject.has("type") && !jObject.getString("type").equalsIgnoreCase("category") && !jObject.getString("type").equalsIgnoreCase("group"))
                selection = selection + " and sku_id = ? ";

            // args holds one value per placeholder of the selection.
            String[] args = selection.contains("sku_id") ? new String[]{jObject.getString("uid"), jObject.getString("nid"), jObject.getString("collection_id"), jObject.getString("sku_id")}
                    : new String[]{jObject.getString("uid"), jObject.getString("nid"), jObject.getString("collection_id")};
            // Inserts when no matching row exists, and updates otherwise. Success means
            // insertQuietly gave a row id above 0 or updateTable reported above 0.
            if (!cursor.moveToFirst()) {
                rowID = DatabaseAccess.insertQuietly("usersubscription", null, values);
            } else {
                rowID = DatabaseAccess.updateTable("usersubscription", values, selection, args);
            }
            if (!cursor.isClosed())
                cursor.close();

            if (rowID > 0) {
                return true;
            }

        } catch (Exception e) {

            LoggerHolder.getLogger().getLogger().logError(logTag + "\n addOrUpdate User Subscription = " + e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return false;
    }

    public static String getContentFromGroup(String play, String relationObject, String filterCollectionIds) {
        Cursor cursor;
        String relationobjectid = "";
        try {
            ArrayList<String> queryArgs = new ArrayList<String>();
            queryArgs.add(play);
            // The play id is bound first, then the filter ids, then the object type, matching the
            // placeholder order in the SQL.
            String query = "select orn.relation_object_id, os.type from objectrelation orn " + "inner join objectstore  os on (os.object_id = relation_object_id ) " + "where orn.object_id = ? and orn.relation_object_type = 'content' " + " and orn.relation_object_id in (" + bindIdList(filterCollectionIds, queryArgs) + ") and os.type = ?";
            queryArgs.add(relationObject);

            // Rows are ordered by their position in filterCollectionIds, and only the first is
            // kept. So the earliest listed id that matches wins.
            query += " Order by CASE " + buildOrderByCase(filterCollectionIds, "orn.relation_object_id") + " LIMIT 1 ";

            cursor = DatabaseAccess.rawQuery(query, queryArgs.toArray(new String[0]));

            if (cursor == null)
                return "";
            if (cursor.moveToFirst()) {
                relationobjectid = cursor.getString(0);
            }
            if (!cursor.isClosed())
                cursor.close();
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(logTag + " getContentFromGroup " + ex.getMessage());
        }
        return relationobjectid;
    }

    public static String getRelationsJson(String object_type, String object_id) {

        Cursor cursor = null;
        JSONObject jsonRelations = null;
        try {
            String query = " Select orn.relation_object_type, orn.relation_object_id from objectrelation orn ";
            String langtable = "objectlanguage";
            String langQueryString = "";
            String uLang = LoggerHolder.getLogger().getSession().getSetting("lang");
            if (uLang != null && !uLang.equals("null") && uLang.length() > 0 && !uLang.equalsIgnoreCase("undefined") && isKnownObjectType(object_type)) {
                query = query + " LEFT JOIN " + langtable + " ol on ( ol.object_id = orn.object_id )";
                langQueryString = " and ol.lang = ?";
            }
            query += " where orn.object_type = ? and orn.object_id = ?" + langQueryString;
            // The args array must match the number of "?" placeholders. lang is included only when
            // the lang condition was appended.
            String[] queryArgs = langQueryString.length() > 0 ? new String[]{object_type, object_id, uLang} : new String[]{object_type, object_id};

            cursor = DatabaseAccess.rawQuery(query, queryArgs);

            if (cursor == null)
                return "";
            if (cursor.moveToFirst()) {
                String relation_object_type = "";
                jsonRelations = new JSONObject();
                do {
                    try {
                        relation_object_type = cursor.getString(1);
                        // Keys are the relation id and values are the relation object type, so
                        // every related id is kept.
                        jsonRelations.put(relation_object_type, cursor.getString(0));
                    } catch (JSONException e) {

                        LoggerHolder.getLogger().getLogger().logError(logTag + "\n" + e.getLocalizedMessage());

                    }
                }
                while (cursor.moveToNext());

            }
            if (!cursor.isClosed())
                cursor.close();
        } catch (Exception ex) {

            LoggerHolder.getLogger().getLogger().logError(logTag + "getRelations" + ex.getMessage());
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        String strJSONRel = "";
        if (jsonRelations != null)
            strJSONRel = jsonRelations.toString();
        // Returns "" when there were no rows or the query failed, otherwise the JSON object as a
        // string.
        return strJSONRel;

    }

    // Adds each id of a comma separated list to args and returns the matching placeholders
    private static String bindIdList(String ids, ArrayList<String> args) {
        // Builds one "?" per non-empty trimmed id and appends the ids to args in the same order,
        // so the caller must add its own args in the order the placeholders appear in the SQL.
        // Example: " 4, ,7" adds "4" and "7" and returns "?,?". An all-blank list returns "",
        // which leaves "in ()" in the query.
        StringBuilder placeholders = new StringBuilder();
        for (String id : ids.split(",")) {
            String value = id.trim();
            if (value.length() == 0)
                continue;
            if (placeholders.length() > 0)
                placeholders.append(",");
            placeholders.append("?");
            args.add(value);
        }
        return placeholders.toString();
    }

    /**
     * This method removes the relation(s) of a given object with given type of object.
     * @param objectType - Object type
     * @param objectId - Object Id
     * @param relationObjectType - Relation object type
     * @return boolean - status of operation:true in case of success and false otherwise
     */
    public static boolean removeRelationOfType(String objectType, String objectId,String relationObjectType) {
        try {
            String table;
            if(DatabaseManager.getInstance().getDbType(objectType) == Constants.DbType.USER_DB){
                table = "userobjectrelation";
            }else {
                table = "objectrelation";
            }
           int count = DatabaseAccess.delete(table,
                    "object_type = ? and object_id = ?and relation_object_type = ?",
                    new String[]{objectType,objectId,relationObjectType});
           if(count != 0){
               return true;
           }else {
               return false;
           }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(TAG+" removeRelationOfType "+e.getMessage());
        }
        return false;
    }

    /**
     * This method inserts or updates the given video view history in the database.
     *
     * @param videoHistory - Video history entry
     * @return boolean - status of operation:true in case of success and false otherwise
     */
    public static boolean addOrUpdateVideoViewHistory(JSONObject videoHistory) {
        long result = 0;
        // Filled from client-constants but not read later in this method.
        List<String> testCollectionType = new ArrayList<>();
        Cursor cursor = null;
        LoggerHolder.getLogger().getLogger().logInfo(" addOrUpdateVideoViewHistory "+videoHistory.toString());
        try {
            AppConfig appConfig = AppConfig.getInstance();
            if(appConfig.getJsonObject("client-constants") != null) {
                JSONObject objectTypes = appConfig.getJsonObject("client-constants");
                try {
                    if(objectTypes.has("OBJECT_QUIZ") ){
                        testCollectionType.add(objectTypes.getString("OBJECT_QUIZ"));
                    }
                    if (objectTypes.has("OBJECT_TEST_COLLECTION")) {
                        testCollectionType.add(objectTypes.getString("OBJECT_TEST_COLLECTION"));
                    }
                } catch (Exception e) {
                    LoggerHolder.getLogger().getLogger().logError(TAG+" "+ e.getMessage());
                }
            }
            String durationSelect = "uid = ? and resource_id = ? and course_id = ? and chapter_id= ?";
            String values[] = new String[]{videoHistory.getString("uid"),
                    videoHistory.getString("resourceid"),
                    String.valueOf(videoHistory.get("courseid")),
                    String.valueOf(videoHistory.get("chapterid")),
            };
            // The subject filter is added only when categoryid holds a real value; JSON nulls and
            // the literal strings "null" and "undefined" are treated as absent so they do not
            // narrow the lookup to a nonexistent subject.
            if(videoHistory.has("categoryid") && videoHistory.get("categoryid") != null && (String.valueOf(videoHistory.get("categoryid"))).length() > 0 && !(String.valueOf(videoHistory.get("categoryid"))).equalsIgnoreCase("null") && !(String.valueOf(videoHistory.get("categoryid"))).equalsIgnoreCase("undefined")){
                durationSelect = "uid = ? and resource_id = ? and course_id = ? and chapter_id= ?"+"  and subject_id = ?";
                values = new String[]{videoHistory.getString("uid"),
                        videoHistory.getString("resourceid"),
                        String.valueOf(videoHistory.get("courseid")),
                        String.valueOf(videoHistory.get("chapterid")),
                        String.valueOf(videoHistory.get("categoryid"))
                };
            }
            // Only the newest row by numeric created_time is read; CAST keeps string timestamps
            // from sorting lexically, where "999" would rank above "1000".
            cursor = DatabaseAccess.queryWithLimit("videoviewhistory",
                    new String[]{"duration,view_count,group_id,subject_id,status,start_time"},
                    durationSelect,
                    values,
                    null, null, " CAST(created_time as integer) DESC ", "1");
            // created_time comes from getLatestCreatedTime when serverduration is given, falling back to
            // the current time when that yields null or empty.
            String duration = "";
            if (videoHistory.has("serverduration")) {
                duration = getLatestCreatedTime(videoHistory);
            }
            if (duration == null || duration.length() <= 0) {
                duration = String.valueOf(CommonUtils.currentTimeMillis());
            }
            double tmpDuration = 0.0;
            int viewCount = 0;
            ContentValues values1 = new ContentValues();

            try {
                // A missing or non-numeric endtime leaves tmpDuration at 0.0, which on its own
                // steers the call toward inserting a new row.
                tmpDuration = Double.parseDouble(String.valueOf(videoHistory.get("endtime")));
            } catch (Exception e) {
                LoggerHolder.getLogger().getLogger().logError(TAG + "\n addOrUpdateVideoViewHistory " + e.getLocalizedMessage());
            }
            boolean isStartTimeEqual = isStartTimeSame(videoHistory);
            // An existing row is updated only when the newest matching row exists and either
            // endtime parses to a non-zero number or isStartTimeEqual holds; otherwise a new row
            // is inserted, so an endtime of 0 with a differing start time always starts a fresh
            // history row.
            if (cursor.moveToFirst() && (tmpDuration != 0.0 || isStartTimeEqual)) {

                String totalDuration = "";
                viewCount = cursor.getInt(1);
              // subject_id is filled in only when the stored row lacks one, so an existing subject
              // is never replaced by a later categoryid.
              if ((cursor.getString(3) == null
                    || cursor.getString(3).equals("null") || cursor.getString(3).length() == 0)) {

                    values1.put("subject_id", videoHistory.getString("categoryid"));
                }
                values1.put("updated_time", CommonUtils.currentTimeMillis());
                if (!videoHistory.has("duration")) {
                    values1.put("duration", "0.0");
                } else if (String.valueOf(videoHistory.get("duration")).length() > 0 && !videoHistory.has("serverduration")) {
                    String status = "";
                    tmpDuration = Double.parseDouble(String.valueOf(videoHistory.get("duration")));
                    values1.put("duration", tmpDuration);
                    status = cursor.getString(4);
                    if (isPrevCompleted(cursor)) {
                        videoHistory.put("status", "completed");
                    } else if (videoHistory.has("type") && videoHistory.getString("type").equals("scorm")) {
                        if (videoHistory.has("status") && videoHistory.getString("status").equals("completed")) {
                            videoHistory.put("status", "completed");
                            updateVideoViewStatus(videoHistory, "completed");
                        }
                    } else {
                        // Progress is computed only when the caller sent no explicit status and
                        // the stored status is empty, viewed or inprogress, so a row already
                        // completed or in another state keeps it.
                        if (videoHistory.has("totalduration")
                                && !videoHistory.has("status")
                                && (status == null || status.length() <= 0 || status.equalsIgnoreCase("null")
                                || status.equalsIgnoreCase("viewed") || status.equalsIgnoreCase("inprogress"))) {

                            totalDuration = videoHistory.isNull("totalduration")?"0":String.valueOf(videoHistory.get("totalduration"));
                            double downloaded = tmpDuration + getTotalVideoDuration(videoHistory);
                            // Completion is declared at 90 percent of totalduration, counting the
                            // new duration plus the previously viewed duration; for example 50 +
                            // 40 viewed of a 100 total gives 90.0 and marks it completed. A
                            // totalduration of "0" divides to infinity or NaN, so any positive
                            // viewing counts as completed and zero viewing does not.
                            if ((downloaded / (Double.parseDouble(totalDuration)) * 100 >= 90.0)) {
                                videoHistory.put("status", "completed");
                                updateVideoViewStatus(videoHistory, "completed");
                            }else {
                                values1.put("status", "inprogress");
                            }
                        }
                    }
                }else {
                    values1.put("duration", "0.0");
                }
                values1.put("start_time", videoHistory.getString("starttime"));
                values1.put("end_time", String.valueOf(videoHistory.get("endtime")));
                values1.put("server_time", videoHistory.getString("timestamp"));
                values1.put("view_count", String.valueOf(viewCount));
                if(!videoHistory.has("viewmode")){
                    values1.put("view_mode","");
                }else {
                    values1.put("view_mode", String.valueOf(videoHistory.get("viewmode")));
                }
                if (!videoHistory.has("lastseentime")) {
                    values1.put("last_seen_time","");
                } else {
                    values1.put("last_seen_time", String.valueOf(videoHistory.get("lastseentime")));
                }
                if(videoHistory.has("status")&& videoHistory.getString("status")!=null && !videoHistory.getString("status").equalsIgnoreCase("null")) {
                    values1.put("status", videoHistory.getString("status"));
                }
                if(videoHistory.has("serverduration")) {
                    if (!videoHistory.isNull("serverduration")) {
                        values1.put("server_duration", videoHistory.getString("serverduration"));
                    }else {
                        values1.put("server_duration", "0.0");
                    }
                }
                // The update touches only the row with the same start_time that has no server_time
                // yet, so rows already stamped by the server are never overwritten and a zero
                // return count makes the method report false.
                result = DatabaseAccess.updateTable("videoviewhistory", values1,
                        "uid = ? and resource_id = ? and course_id = ? and chapter_id= ? and start_time= ? and (server_time = '' OR server_time IS NULL )",
                        new String[]{videoHistory.getString("uid"),
                                videoHistory.getString("resourceid"),
                                String.valueOf(videoHistory.get("courseid")),
                                String.valueOf(videoHistory.get("chapterid")),
                                String.valueOf(videoHistory.get("starttime"))
                        });
            } else {
                values1.put("uid", videoHistory.getString("uid"));
                values1.put("subject_id", String.valueOf(videoHistory.get("categoryid")));
                values1.put("resource_id", videoHistory.getString("resourceid"));
                values1.put("start_time", videoHistory.getString("starttime"));
                values1.put("end_time", String.valueOf(videoHistory.get("endtime")));
                values1.put("agent", "");
                values1.put("course_id", String.valueOf(videoHistory.get("courseid")));
                values1.put("chapter_id", String.valueOf(videoHistory.get("chapterid")));
                values1.put("created_time", duration);
                values1.put("updated_time", CommonUtils.currentTimeMillis());
                values1.put("server_time", videoHistory.getString("timestamp"));
                values1.put("view_count", videoHistory.getString("count"));
                if(!videoHistory.has("viewmode")){
                    values1.put("view_mode","");
                }else {
                    values1.put("view_mode", String.valueOf(videoHistory.get("viewmode")));
                }
                if (!videoHistory.has("lastseentime")) {
                    values1.put("last_seen_time","");
                } else {
                    values1.put("last_seen_time", String.valueOf(videoHistory.get("lastseentime")));
                }
                // A new row inherits "completed" when the previous newest row was completed, even
                // though the update branch was not taken, so completion survives a restart of
                // viewing.
                values1.put("status", (isPrevCompleted(cursor)) ? "completed" : videoHistory.has("status") ? videoHistory.getString("status") : "inprogress");
                if (videoHistory.has("duration") && (String.valueOf(videoHistory.get("duration"))).length() > 0) {
                    values1.put("duration", Double.parseDouble(String.valueOf(videoHistory.get("duration"))));
                } else {
                    values1.put("duration", "0.0");
                }
                if(videoHistory.has("serverduration")) {
                    if (!videoHistory.isNull("serverduration")) {
                        values1.put("server_duration", videoHistory.getString("serverduration"));
                    }else {
                        values1.put("server_duration", "0.0");
                    }
                }
                // The cursor is closed before the insert so the read handle is released before
                // writing; the checks below and in finally skip an already closed cursor.
                cursor.close();
                result = DatabaseAccess.insertQuietly("videoviewhistory", null, values1);
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return result > 0;
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(TAG + "\n addOrUpdateVideoViewHistory " + e.getLocalizedMessage());
            return result > 0;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }


    /**
     * This method gives you the total count of completed and total resource under course and module.
     * @param userId - user id
     * @param moduleIds - not used by this method
     * @param courseIds - course ids
     * @param objectRelationType - relation type object
     * @param objectType - object types to leave out
     * @param videoStatus - resource status filter; empty or "all" also counts quizzes
     * @return  resource count json string
     */
    public static String getSyncItemCount(String userId, String moduleIds, String courseIds,String objectRelationType, String objectType,String videoStatus) {
        int totalResourceCount = 0;
        Cursor cursor1 = null;
        int completedResourcecount = 0;
        JSONObject preparedResponse = new JSONObject();
        String quizRelationIds = "";
        String videoRelationIds = "";
        String quizObjectType = "quiz";
        String courseObjectType = "course";
        String videoObjectType = "video";
        try {
            String[] courseIdArray = courseIds.split(",");
            String[] relationTypeArray = objectRelationType.split(",");
            // Excluded types are inlined into the SQL as a quoted list, while ids and types are
            // bound as parameters.
            objectType = CommonUtils.quoteCommaList(objectType);
            AppConfig appConfig = AppConfig.getInstance();
            JSONObject objectType1 = appConfig.getJsonObject("client-constants");
            try {
                // Falls back to the literal defaults set above when client-constants or a key is
                // missing.
                quizObjectType = objectType1.getString("OBJECT_QUIZ");
                courseObjectType = objectType1.getString("OBJECT_COURSE");
                videoObjectType = objectType1.getString("OBJECT_RESOURCE");
            } catch (Exception e) {
                LoggerHolder.getLogger().getLogger().logError("\n getFileExtension OBJECT_QUIZ not added " + e.getMessage());
            }

            for (String selectedCourseId : courseIdArray) {
                JSONObject courseDetail = new JSONObject();
                int resourcecount = 0;
                int quizcount = 0;
                // Each relation type walks one level down: the ids found at one level become the
                // parent ids for the next, starting from the course id itself.
                videoRelationIds = selectedCourseId;
                quizRelationIds = "";
                for (String relationType : relationTypeArray) {

                    if (cursor1 != null && !cursor1.isClosed()) {
                        cursor1.close();
                    }
                    StringBuilder idPlaceholders = new StringBuilder();
                    List<String> queryArgs = new ArrayList<>();
                    for (String relationId : videoRelationIds.split(",")) {
                        if (idPlaceholders.length() > 0) {
                            idPlaceholders.append(",");
                        }
                        idPlaceholders.append("?");
                        queryArgs.add(relationId.trim());
                    }
                    queryArgs.add(courseObjectType);
                    queryArgs.add(quizObjectType);
                    queryArgs.add(relationType);
                    queryArgs.add(relationType);
                    // For course rows, both quizzes and the current relation type are collected;
                    // for other rows, only the current relation type. Results are grouped per
                    // related type so quizzes and resources are counted apart.
                    cursor1 = DatabaseAccess.rawQuery("select count(distinct relation_object_id) AS objectcount" +
                            ", GROUP_CONCAT(distinct relation_object_id) as relation_object_id, relation_object_type" +
                            " from objectrelation" +
                            " where object_id in (" + idPlaceholders + ")" +
                            " and relation_object_type not in (" + objectType + ")" +
                            " and CASE object_type" +
                            "  WHEN ?" +
                            " THEN relation_object_type in ( ?, ?" +
                            ") ELSE  relation_object_type in (?" +
                            ") " + "END " +
                            " GROUP BY relation_object_type ", queryArgs.toArray(new String[0]));
                    if (cursor1 != null && cursor1.moveToFirst()) {
                        do {
                            if (cursor1.getString(2).equalsIgnoreCase(quizObjectType)) {
                                quizRelationIds = cursor1.getString(1);
                                quizcount = cursor1.getInt(0);
                            } else {
                                // A non-quiz group replaces the parent ids for the next level, so
                                // after the loop videoRelationIds holds the deepest level found.
                                // If a level returns nothing, the previous ids stay.
                                videoRelationIds = cursor1.getString(1);
                                resourcecount = cursor1.getInt(0);
                            }
                            if(cursor1.getString(2).equalsIgnoreCase(videoObjectType)){
                                JSONArray videoArray = getObjectByID(videoRelationIds,objectType);
                                if(videoArray != null){
                                    for(int i = 0 ; i <videoArray.length();i++){
                                        JSONObject videoJson = videoArray.getJSONObject(i);
                                        // Resources of the assessment type add their url to the
                                        // quiz id list, so their completion is counted by
                                        // getQuizResultsCountByUid.
                                        if(CommonUtils.jsonValueEquals(videoJson,"type", AppConfig.getInstance().getConfig("RESOURCE_TYPE_ASSESSMENT"))){
                                            if(quizRelationIds.length() == 0){
                                                quizRelationIds = videoJson.getString("url");
                                            }else {
                                                quizRelationIds = quizRelationIds+","+videoJson.getString("url");
                                            }
                                        }
                                    }
                                }
                            }
                        } while (cursor1.moveToNext());
                    }
                }
                int completedCount = getCompletedViewCountByResourceId(userId, videoRelationIds, objectType);


                // An empty or "all" status adds quizzes to both total and completed counts; any
                // other value counts resources only.
                if (videoStatus.length() == 0 || videoStatus.equalsIgnoreCase("all")) {
                    int completedQuizCount = getQuizResultsCountByUid(userId, quizRelationIds);
                    totalResourceCount = totalResourceCount + resourcecount + quizcount;
                    completedResourcecount = completedResourcecount + completedCount + completedQuizCount;
                    courseDetail.put("resourcecount", resourcecount+quizcount);
                    courseDetail.put("resourcecompletedcount", completedCount + completedQuizCount);
                }else {
                    totalResourceCount = totalResourceCount + resourcecount;
                    completedResourcecount = completedResourcecount + completedCount;
                    courseDetail.put("resourcecount", resourcecount);
                    courseDetail.put("resourcecompletedcount", completedCount);
                }

                preparedResponse.put(selectedCourseId, courseDetail);
                // Totals are rewritten after every course, so they always reflect all courses
                // processed so far.
                preparedResponse.put("totalresourcecount", totalResourceCount);
                preparedResponse.put("totalresourcecompletedcount", completedResourcecount);
            }
            if (cursor1 != null && !cursor1.isClosed()) {
                cursor1.close();
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(TAG + " getSyncItemCount " + e.getMessage());
        } finally {
            if (cursor1 != null && !cursor1.isClosed()) {
                cursor1.close();
            }
        }
        return preparedResponse.toString();
    }

    /**
     * Used as the prefix of every error line this class logs.
     */

    /**
     * Returns the relation ids as a bracketed list with all spaces removed, in offset order; for
     * ids "a" and "b" the result is "[a,b]", and for no matches it is "[]". It returns "" only
     * when the query gives no cursor.
     */
    public static String getRelationsOfType(String objectType, String objectId,
                                            String relationObjectType) {
        String returnValue = "";
        List<String> tmpList = new ArrayList<String>();
        // The literal strings "null" and "undefined", as well as null and "", all mean no language
        // is set, so no language filtering is done.
        String lang = LoggerHolder.getLogger().getSession().getSetting("lang");
        Cursor cursor = null;
        try {
            // The table is chosen from both object types together, so a relation is read from the
            // same store addRelation writes it to.
            Constants.DbType dbType = DatabaseManager.getInstance().getCombinedDbType(objectType, relationObjectType);
            String tableName = (dbType == Constants.DbType.USER_DB) ? "userobjectrelation" : "objectrelation";
            String joinWhereCondition = "", whereClause = "orn.object_type = ? and " +
                    "orn.object_id = ? and " +
                    "orn.relation_object_type = ?";
            List<String> queryArgs = new ArrayList<String>();
            queryArgs.add(objectType);
            queryArgs.add(objectId);
            queryArgs.add(relationObjectType);
            String query = "select orn.relation_object_id from " + tableName + " orn ";
            // In the meta store the language filter is a join on objectlanguage. Only rows whose
            // object has an entry for the current language are kept, because the ol.lang condition
            // drops the rows the left join leaves unmatched.
            if (dbType == Constants.DbType.META_DB && lang != null && !lang.equals("null") && lang.length() > 0 && !lang.equalsIgnoreCase("undefined") && ObjectHandler.isKnownObjectType(objectType)) {
                query += " LEFT Join objectlanguage ol on ( ol.object_id = orn.object_id )";
                joinWhereCondition = " and ol.lang = ?";
                queryArgs.add(lang);
            }
            query += " where " + whereClause + joinWhereCondition + " order by orn.offset";
            cursor = DatabaseAccess.rawQuery(query, queryArgs.toArray(new String[0]));
            if (cursor == null) {
                return "";
            }
            if (cursor.moveToFirst()) {
                do {
                    tmpList.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }

            // The user store has no language join, so its ids are filtered in memory after the
            // query instead.
            if (dbType == Constants.DbType.USER_DB && lang != null && !lang.equals("null") && lang.length() > 0 && !lang.equalsIgnoreCase("undefined")) {
                tmpList = filterByLanguage(tmpList, lang);
            }

        } catch (Exception ex) {
            // On any failure the ids collected so far are still returned, not an error value.
            LoggerHolder.getLogger().getLogger().logError(logTag + " getRelationsOfType " + ex.getMessage());

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        if (tmpList.size() >= 0) {
            returnValue = tmpList.toString();
            returnValue = returnValue.replace(" ", "");
        }
        return returnValue;
    }

    /**
     * Lists the objects of objectType related to relationObjectId of relationObjectType as JSON
     * array text of {"object_id": id}; "[]" when there are none or on error.
     */
    public static String getRelationObject(String objectType, String relationObjectId, String relationObjectType) {
        JSONArray relations = new JSONArray();
        Cursor cursor = null;
        try {
            Constants.DbType dbType = DatabaseManager.getInstance().getCombinedDbType(objectType, relationObjectType);
            String tableName = (dbType == Constants.DbType.USER_DB) ? "userobjectrelation" : "objectrelation";
            cursor = DatabaseAccess.query(tableName, new String[]{"object_id"}, "object_type = ? and relation_object_id = ? and relation_object_type = ?",
                    new String[]{objectType, relationObjectId, relationObjectType}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    relations.put(new JSONObject().put("object_id", cursor.getString(0)));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(logTag + " getRelationObject " + ex.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return relations.toString();
    }


    /**
     * Starts from the relation ids of (objectType, objectId, relationObjectType). Each JSON entry
     * then narrows that list. An empty objJsonStr means no narrowing, and malformed JSON returns
     * "".
     */
    public static String getRelationsOfTypeEx(String objectType, String objectId, String relationObjectType, String objJsonStr) {
        Cursor cursor = null;
        JSONArray objJsonArr = new JSONArray();
        try {
            if (objJsonStr.length() > 0) {
                objJsonArr = new JSONArray(objJsonStr);
            }
        } catch (JSONException e) {
            LoggerHolder.getLogger().getLogger().logError("Exception in getRelationsOfTypeEx =" + e.getStackTrace());
            return "";
        }
        List<String> tmpList = new ArrayList<String>();
        String lang = LoggerHolder.getLogger().getSession().getSetting("lang");
        try {
            // Unlike getRelationsOfType, the table here is chosen from objectType alone.
            Constants.DbType dbType = DatabaseManager.getInstance().getDbType(objectType);
            String tableName = (dbType == Constants.DbType.USER_DB) ? "userobjectrelation" : "objectrelation";
            String joinWhereCondition = "", whereClause = "orn.object_type = ? and " +
                    "orn.object_id = ? and " +
                    "orn.relation_object_type = ?";
            String relationIdWhereCondition = "";
            List<String> queryArgs = new ArrayList<String>();
            queryArgs.add(objectType);
            queryArgs.add(objectId);
            queryArgs.add(relationObjectType);

            String query = "select orn.relation_object_id from " + tableName + " orn ";

            if (dbType == Constants.DbType.META_DB && lang != null && !lang.equals("null") && lang.length() > 0 && !lang.equalsIgnoreCase("undefined") && ObjectHandler.isKnownObjectType(objectType)) {
                query += " LEFT Join objectlanguage ol on ( ol.object_id = orn.object_id )";
                joinWhereCondition = " and ol.lang = ?";
                queryArgs.add(lang);
            }

            // relationIdWhereCondition is always empty for this first query. It is only filled for
            // the narrowing queries below.
            query += " where " + whereClause + relationIdWhereCondition + joinWhereCondition + " order by orn.id";
            cursor = DatabaseAccess.rawQuery(query, queryArgs.toArray(new String[0]));
            if (cursor == null) {
                return "";
            }
            if (cursor.moveToFirst()) {
                do {
                    tmpList.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }

            // Closed here because the cursor variable is reused for each narrowing query.
            if (!cursor.isClosed()) {
                cursor.close();
            }
            if (tmpList.size() > 0) {
                // Each entry of the array narrows the ids found so far to those related by that entry
                for (int i = 0; i < objJsonArr.length(); i++) {
                    // Each entry must have object_type, object_id and relation_object_type. If one
                    // is missing, getString throws before tmpList is replaced, so that entry is
                    // skipped and the list is left as it was.
                    String query1, objTypeMain, objIdMain, relObjTypeMain;
                    try {
                        JSONObject objInfo = objJsonArr.getJSONObject(i);
                        objTypeMain = objInfo.getString("object_type");
                        objIdMain = objInfo.getString("object_id");
                        relObjTypeMain = objInfo.getString("relation_object_type");
                        StringBuilder relationIdPlaceholders = new StringBuilder();
                        joinWhereCondition = "";
                        whereClause = "orn.object_type = ? and " +
                                "orn.object_id = ? and " +
                                "orn.relation_object_type = ?";
                        List<String> relationQueryArgs = new ArrayList<String>();
                        relationQueryArgs.add(objTypeMain);
                        relationQueryArgs.add(objIdMain);
                        relationQueryArgs.add(relObjTypeMain);
                        // One "?" is added per non-null id, so ids are passed as bound arguments
                        // rather than spliced into the SQL. For two ids the condition becomes "in
                        // (?,?)".
                        for (String relationId : tmpList) {
                            if (relationId == null) {
                                continue;
                            }
                            if (relationIdPlaceholders.length() > 0) {
                                relationIdPlaceholders.append(",");
                            }
                            relationIdPlaceholders.append("?");
                            relationQueryArgs.add(relationId);
                        }
                        relationIdWhereCondition = " and orn.relation_object_id in (" + relationIdPlaceholders + ") ";
                        query1 = "select orn.relation_object_id from " + tableName + " orn ";

                        // The language join depends on the entry's relation type here, not on
                        // objectType.
                        if ((dbType == Constants.DbType.META_DB) && lang != null && !lang.equals("null") && lang.length() > 0 && !lang.equalsIgnoreCase("undefined") && ObjectHandler.isKnownObjectType(relObjTypeMain)) {
                            query1 += " LEFT Join objectlanguage ol on ( ol.object_id = orn.object_id )";
                            joinWhereCondition = " and ol.lang = ?";
                            relationQueryArgs.add(lang);
                        }

                        query1 += " where " + whereClause + relationIdWhereCondition + joinWhereCondition + "order by orn.id ";

                        // The result of this entry replaces the running list. The ids kept are
                        // those that this entry relates to and that were also in the previous
                        // list, ordered by id.
                        tmpList = new ArrayList<String>();
                        cursor = DatabaseAccess.rawQuery(query1, relationQueryArgs.toArray(new String[0]));

                        if (cursor.moveToFirst()) {
                            do {
                                tmpList.add(cursor.getString(0));
                            } while (cursor.moveToNext());
                        }
                    } catch (JSONException ex) {
                        LoggerHolder.getLogger().getLogger().logError(logTag + "getRelationsOfTypeEx" + ex.getMessage());
                    } finally {
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                }
            }
            // This runs once, after all narrowing, on whatever ids remain.
            if (dbType == Constants.DbType.USER_DB && lang != null && !lang.equals("null") && lang.length() > 0 && !lang.equalsIgnoreCase("undefined")) {
                tmpList = filterByLanguage(tmpList, lang);
            }
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(logTag + " getRelationsOfTypeEx " + ex.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        if (tmpList.size() < 0) {
            return "";
        } else {
            // Uses the same format as getRelationsOfType: for example "[a,b]", or "[]" when
            // nothing matched.
            String relationIds = tmpList.toString();
            relationIds = relationIds.replace(" ", "");
            return relationIds;
        }
    }
    /**
     * The steps run in order. An exception in one step logs and skips all later steps, leaving the
     * earlier removals in place.
     */
    public static void removeTestCollection(String subjectId) {
        try {
            removeObject("test_collection", subjectId);
            String condStr = AppConfig.getInstance().getConfig("OBJECT_GROUP");
            deleteUserRelation(condStr, subjectId, "test_collection");
            removeRelationOfType("test_collection", subjectId, "quiz");
            deleteTestSeries(subjectId);
        }catch (Exception ex){
            LoggerHolder.getLogger().getLogger().logError(logTag + " removeTestCollection " + ex.getMessage());
            ex.printStackTrace();
        }
    }
    /**
     * A relation counts as a duplicate only when all five columns match, offset included, so the
     * same pair at a different offset is inserted again. Returns true only when a new row was
     * inserted.
     */
    public static boolean addRelation(String objectType, String objectId, String relationObjectType, String relationObjectId, String offSet) {
        Cursor cursor = null;
        ContentValues values = new ContentValues();
        long rowInserted = 0;
        try {
            Constants.DbType dbType = DatabaseManager.getInstance().getCombinedDbType(objectType, relationObjectType);
            String tableName = (dbType == Constants.DbType.USER_DB) ? "userobjectrelation" : "objectrelation";
            values.put("object_type", objectType);
            values.put("object_id", objectId);
            values.put("relation_object_type", relationObjectType);
            values.put("relation_object_id", relationObjectId);
            values.put("offset", offSet);
            String where = "object_type = ? and object_id = ? and relation_object_type = ? and relation_object_id= ? and offset = ?";
            String whereArgs[] = {objectType, objectId, relationObjectType, relationObjectId, offSet};
            // The same where clause and argument order serve both as the existence check and as
            // the values for the insert.
            cursor = DatabaseAccess.query(tableName, null, where, whereArgs, null, null, null);
            // If the query returns no cursor, nothing is inserted and the method returns false.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return false;
                }
                rowInserted = DatabaseAccess.insertQuietly(tableName, null, values);
                cursor.close();
            }
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(logTag + "\n addRelations = " + ex.getLocalizedMessage());
            LoggerHolder.getLogger().getLogger().logError(logTag + "\n addRelations = " + values.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        if (rowInserted <= 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the values of content objects whose value contains the quoted keyword.
     */
    public static List<String> findObjectValuesContaining(String keyword) {
        List<String> objects = new ArrayList<String>();
        Cursor cursor = null;
        try {
            final String SQL = "SELECT object_value from %s where object_type = 'content'" +
                    " and object_value like ?";
            // The keyword is wrapped in double quotes so it matches a whole quoted string inside
            // the stored value. For the keyword abc, the LIKE pattern is %"abc"%. Any % or _
            // inside the keyword still acts as a wildcard.
            String condition = '"' + keyword + '"';
            String querySQL = String.format(SQL, "objectstore");
            cursor = DatabaseAccess.rawQuery(querySQL, new String[]{"%" + condition + "%"});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        objects.add(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return objects;
    }

    /**
     * Upserts by the pair (uid, nid). Only one of updated_time or created_time is written,
     * depending on whether a row already exists, and both are in seconds.
     */
    public static void saveCourseStatus(String nid, String uid, String status, String facultyId, String serverTimeStamp) {
        ContentValues values = new ContentValues();
        Cursor cursor = null;
        try {
            String whereClause = "uid = ? and nid = ?";
            String[] whereArgs = new String[2];
            whereArgs[0] = uid;
            whereArgs[1] = nid;
            String[] projection = {"status", "servertimestamp"};
            cursor = DatabaseAccess.query("coursestatus", projection, whereClause, whereArgs, null, null, null);
            values.put("uid", uid);
            values.put("nid", nid);
            values.put("status", status);
            values.put("faculty_id", facultyId);

            // A missing timestamp is stored as "" rather than null, so the column is always
            // written.
            if (serverTimeStamp != null && (serverTimeStamp.length() != 0)) {
                values.put("servertimestamp", serverTimeStamp);
            } else {
                values.put("servertimestamp", "");
            }

            if ((cursor != null) && cursor.moveToFirst()) {
                values.put("updated_time", Long.valueOf(CommonUtils.unixTimeSeconds()));
                DatabaseAccess.updateTable("coursestatus", values, whereClause, whereArgs);
            } else {
                values.put("created_time", Long.valueOf(CommonUtils.unixTimeSeconds()));
                DatabaseAccess.insertQuietly("coursestatus", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * The response must contain cacheid and cachedata, or it is logged and ignored. expire_at
     * defaults to "0" when expiry is absent.
     */
    public static void addOrUpdateCache(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String cacheid = jsonObject.getString("cacheid");
            String cachedata = jsonObject.getString("cachedata");
            String expiryTime = "0";
            if (jsonObject.has("expiry")) {
                expiryTime = jsonObject.getString("expiry");
            }
            // These times are in milliseconds, unlike the seconds used by saveCourseStatus.
            String createdTime = "" + System.currentTimeMillis();
            String updatedTime = "" + System.currentTimeMillis();

            ContentValues cacheValues = new ContentValues();
            cacheValues.put("cache_id", cacheid);
            cacheValues.put("cache_value", cachedata);
            cacheValues.put("expire_at", expiryTime);
            cacheValues.put("updated_time", updatedTime);

            String selection = "cache_id = ?";
            String[] selectionArgs = {cacheid};

            // The update is tried first, and the insert only happens when no row matched. This way
            // created_time is set once and kept on later updates.
            int rowAffected = DatabaseAccess.updateTable("objectcache", cacheValues, selection, selectionArgs);
            if (rowAffected == 0) {
                cacheValues.put("created_time", createdTime);
                DatabaseAccess.insertQuietly("objectcache", null, cacheValues);
            }

        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(logTag + " addorUpdateCache " + ex.getMessage());
        }

    }

    /**
     * Returns "" when there is no row for uid, when the stored value is null, or when it is the
     * literal string "null".
     */
    public static String getContestLastSyncTime(String uid) {
        String returnValue = "";
        Cursor cursor = null;
        String value = "";
        try {
            String SQL = "SELECT contest_last_sync_time FROM syncsettings where uid = ?";
            cursor = DatabaseAccess.rawQuery(SQL, new String[]{uid});
            if (cursor.moveToFirst()) {
                value = cursor.getString(0);
                if (value != null) {
                    if (!value.equalsIgnoreCase("null"))
                        returnValue = value;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return returnValue;
    }

    public static JSONObject getRelationCounts(String objectType,String relationObjectType,String objectIds)
    {
        JSONObject relationCount=new JSONObject();
        try{
            // Each comma-separated id gets its own entry in the result, keyed by that id; a
            // repeated id overwrites its earlier entry, and an empty input yields one entry under
            // the empty string.
            String[] ids=objectIds.split(",");
            for (String contentID : ids
                    ) {
                int content=0;
                int book=0;
                int question=0;
                JSONObject objectContent=new JSONObject();
                objectContent.put("object_type", Constants.ObjectTypes.CHAPTER_TYPE);
                objectContent.put("object_id",contentID);

                JSONObject objectQuestion=new JSONObject();
                objectQuestion.put("object_type", Constants.ObjectTypes.TOPIC_TYPE);
                JSONObject objectVideo=new JSONObject();
                objectVideo.put("object_type", Constants.ObjectTypes.CONTENT_TYPE);
                JSONObject objectBook=new JSONObject();
                objectBook.put("object_type",Constants.ObjectTypes.BOOK_TYPE);
                JSONObject objectPdf=new JSONObject();
                objectPdf.put("object_type",Constants.ObjectTypes.QUIZ_TYPE);
                JSONArray relObjects =new JSONArray();
                relObjects.put(objectContent);
                relObjects.put(objectQuestion);
                relObjects.put(objectVideo);
                // Each relation path starts with the chapter object carrying the current id,
                // followed by the related types; the three JSON strings differ only in their tail.
                String videoRelations=relObjects.toString();
                relObjects=new JSONArray();
                relObjects.put(objectContent);
                relObjects.put(objectBook);
                String bookRelations=relObjects.toString();
                relObjects=new JSONArray();
                relObjects.put(objectContent);
                relObjects.put(objectPdf);
                String pdfRelations=relObjects.toString();
                content=getRelationObjectCount(objectType, Constants.ObjectTypes.RELATION_TYPE,relationObjectType,videoRelations,"");
                book=getRelationObjectCount(objectType, Constants.ObjectTypes.RELATION_TYPE,relationObjectType,bookRelations,"");
                // The quiz path is stored under QUIZ_TYPE while video and book counts use
                // CONTENT_TYPE and BOOK_TYPE, so callers read the keys from those constants.
                question=getRelationObjectCount(objectType, Constants.ObjectTypes.RELATION_TYPE,relationObjectType,pdfRelations,"");

                JSONObject counts=new JSONObject();
                counts.put(Constants.ObjectTypes.CONTENT_TYPE,content);
                counts.put(Constants.ObjectTypes.BOOK_TYPE,book);
                counts.put(Constants.ObjectTypes.QUIZ_TYPE,question);
                relationCount.put(contentID,counts);
            }
        }catch(Exception e){
            LoggerHolder.getLogger().getLogger().logError("getRelationObjectCount ="+e.getMessage());
        }
        return relationCount;
    }
    public static void saveEncryptedObject(String type, String object_id,String object_name,String content) {
        try {
            String encContent=CryptoUtils.encryptString(CryptoUtils.getKey(), 256, content);
            saveObject(type, object_id, object_name, encContent);
        }catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag+" saveEncryptedObject "+e.getMessage());
        }
    }
    public static boolean checkSyncLimit()
    {
        int noOfDaysFromLastSync=0;
        try {
            // The whole check runs only while the callback reports sync checking enabled;
            // otherwise the method falls through to false.
            if(!LoggerHolder.getLogger().getDeviceInfo().isSyncCheckDisabled()) {
                String lastSyncDate = getLastSyncTime2();
                String objectSyncSettings = getObjectProperty("syncsettings", "syncsettings-123", "content");
                // The sync settings object is stored encrypted under the same key and key size
                // used by saveEncryptedObject, so it must be written through that method for this
                // decrypt to succeed.
                String decryptedsettings = CryptoUtils.decryptString(CryptoUtils.getKey(), 256, objectSyncSettings);
                JSONObject syncSettingsObject = new JSONObject(decryptedsettings);
                String syncReminderDaysLimit = syncSettingsObject.getString("sync_reminder_days");
                int syncForceLoginDaysLimit = Integer.parseInt(syncSettingsObject.getString("sync_forcelogin_days"));

                int syncReminderDays = Integer.parseInt(syncReminderDaysLimit);
                // An empty last-sync value skips both limits and returns false, so a device with
                // no recorded sync is never warned or blocked.
                if (lastSyncDate.length() > 0) {
                    //Using Diff from Last Sync Date
                    noOfDaysFromLastSync = Integer.parseInt(lastSyncDate);
                    String err = AppConfig.getInstance().getConfig("COMMON_ERROR");
                    // The force-login limit is tested before the reminder limit, so when both are
                    // exceeded only the blocking URL is dispatched. With force-login 30 and
                    // reminder 7, a count of 31 blocks, 8 to 30 warns, and 7 or less returns
                    // false.
                    if (noOfDaysFromLastSync > syncForceLoginDaysLimit) {
                        String loggerPath = Constants.ApiUrls2.getBaseUrl() + err + "?block=true&warn=false&days=" + noOfDaysFromLastSync;
                        LoggerHolder.getLogger().getDeviceInfo().loadUrl(loggerPath);
                        return true;
                    } else if (noOfDaysFromLastSync > syncReminderDays) {
                        String loggerPath = Constants.ApiUrls2.getBaseUrl() + err + "?block=false&warn=true&days=" + noOfDaysFromLastSync;
                        LoggerHolder.getLogger().getDeviceInfo().loadUrl(loggerPath);
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(" ObjectHandler getLastSyncTime function error -"+e.getMessage());
        }

        return false;
    }
    public static String getObjectsByIdPrefix(String idPrefix){
        JSONArray objectArray=new JSONArray();
        Cursor cursor = null;
        try {
            cursor = DatabaseAccess.rawQuery( "select object_id, object_value from userobjectstore where object_id like ? " +
                    "AND object_value not like ?", new String[]{idPrefix + "%", "%" + idPrefix + "%"});
            if(cursor.moveToFirst()){
                do{
                    try{
                        JSONObject singleObject=new JSONObject();
                        singleObject.put("object_id",cursor.getString(0));
                        singleObject.put("object_value",cursor.getString(1));
                        objectArray.put(singleObject);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }while(cursor.moveToNext());
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + " getContestToBeSynced " + e.getMessage());
            // On a query failure the caller gets an empty JSON array string rather than a partial
            // list.
            return new JSONArray().toString();
        }finally{
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return objectArray.toString();

    }
    public static JSONObject getChapterRelationCounts(String objectType,String objectIds)
    {
        JSONObject relationCount=new JSONObject();
        try{
            int content=0;
            int book=0;
            int question=0;

            // These paths are unquoted JSON-like strings passed through unchanged; unlike
            // getRelationCounts, all ids are given in one call, so the counts cover the whole list
            // together.
            String videoRelations="[{\"object_type\":chapter},{\"object_type\":topic},{\"object_type\":content}]";
            String bookRelations="[{\"object_type\":chapter},{\"object_type\":book}]";
            String pdfRelations="[{\"object_type\":chapter},{\"object_type\":quiz}]";
            content=getRelationObjectCount(objectType, Constants.ObjectTypes.RELATION_TYPE,objectIds,videoRelations,"");
            book=getRelationObjectCount(objectType, Constants.ObjectTypes.RELATION_TYPE,objectIds,bookRelations,"");
            question=getRelationObjectCount(objectType, Constants.ObjectTypes.RELATION_TYPE,objectIds,pdfRelations,"");

            relationCount.put(Constants.ObjectTypes.CONTENT_TYPE,content);
            relationCount.put(Constants.ObjectTypes.BOOK_TYPE,book);
            relationCount.put(Constants.ObjectTypes.QUIZ_TYPE,question);
        }catch(Exception e){
            LoggerHolder.getLogger().getLogger().logError("getRelationObjectCount ="+e.getMessage());
        }
        return relationCount;
    }
    public static boolean saveFtsObject(String type,String object_id,String object_name,String object_content) {

        boolean saved = true;
        Cursor cursor=null;
        try {
            JSONObject contentObject = new JSONObject(object_content);
            String titlevalue=contentObject.getString("title");
            String nid=contentObject.getString("nid");
            // The FTS row keeps only title and nid, built by string concatenation, so quotes in
            // either value are not escaped in the stored text.
            String ftsobjectcontent= "{\"title\":\""+titlevalue+"\",\"nid\" : \""+nid+"\"}";
            String objectStoreTableName = "objectstorefts";
            ContentValues values = new ContentValues();
            values.put("object_name", object_name);
            values.put("object_value", ftsobjectcontent);
            values.put("timestamp", CommonUtils.currentTimeMillis());
            cursor = DatabaseAccess.query(objectStoreTableName, null, "object_type = ? and object_id =? ",
                    new String[]{type, object_id}, null, null, null);
            if (cursor != null) {
                long result = 0;
                if (cursor.moveToFirst()) {
                    // value exists.  update
                    cursor.close(); // close cursor before updating or inserting value.
                    result = DatabaseAccess.updateTable(objectStoreTableName, values, "object_type = ? and object_id =? ",
                            new String[]{type,object_id});

                } else {
                    // no value, insert the value
                    cursor.close(); // close cursor before updating or inserting value.
                    values.put("object_type", type);
                    values.put("object_id", object_id);
                    result = DatabaseAccess.insertQuietly(objectStoreTableName, null, values);
                }

                // An update that matches no row or an insert that returns -1 both count as not
                // saved.
                if (result <= 0) {
                    saved = false;
                }
            } else {
                saved = false; // not saved
            }
        } catch (Exception e) {
            saved = false;// not saved , error
            LoggerHolder.getLogger().getLogger().logError(logTag + "\n saveFTSObject = " + e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return saved;
    }
    public static void blockUser(String error_time,String user){
        try {
            String commonerrors=ObjectHandler.getObjectProperty("blocked_users", "blocked_users", "content");
            JSONObject errorText=new JSONObject();
            if(commonerrors!= null && commonerrors.length()>0) {
               errorText = new JSONObject(commonerrors);
            }
            // Entries are keyed by error_time, so a second block with the same time replaces the
            // earlier user.
            errorText.put(error_time,user);
            saveObject("blocked_users", "blocked_users", "content", errorText.toString());
            LoggerHolder.getLogger().getDeviceInfo().loadUrl(user);
        }catch (Exception e1){
            LoggerHolder.getLogger().getLogger().logError(logTag+" blockUser "+e1.getMessage());
        }
    }
    public static String getCourseObjectsWithTopics(String groupId,String topicIds,boolean hasTopic){
        String query="";
        JSONObject nullJObject=new JSONObject();
        LoggerHolder.getLogger().getLogger().logInfo("lang");
        try{
            String[] groupIdList = groupId.split(",");
            String[] topicIdList = topicIds.split(",");
            query += "select coursestore.object_id,coursestore.object_value, group_concat(coursemod.relation_object_id) as topicid   from objectrelation groupcourse ";
            query += " inner join objectrelation coursemod on coursemod.object_id = groupcourse.relation_object_id ";
            query += " inner join objectstore coursestore on coursestore.object_id = coursemod.object_id";
            // One placeholder is generated per group id and per topic id, and the arguments are
            // added in the same order: group ids, the course type, then topic ids.
            query += " where groupcourse.object_id in (" + TextUtils.join(",", Collections.nCopies(groupIdList.length, "?")) + ") and " +
                    "coursemod.relation_object_type = ? " +
                    "  and coursemod.object_id in (" + TextUtils.join(",", Collections.nCopies(topicIdList.length, "?")) + ")";
            ArrayList<String> queryArgs = new ArrayList<>(Arrays.asList(groupIdList));
            queryArgs.add(AppConfig.getInstance().getJsonObject("client-constants").getString("OBJECT_COURSE"));
            queryArgs.addAll(Arrays.asList(topicIdList));
            Cursor cursor=DatabaseAccess.rawQuery(query,queryArgs.toArray(new String[0]));
            JSONArray contentSet = new JSONArray();
            String str="0";
            if(cursor!= null && cursor.moveToFirst()){
                do {
                    // Rows for the same course are assumed adjacent; only the first row of each
                    // run is turned into an object, so non-adjacent duplicates would appear twice.
                    if(!str.equals(cursor.getString(0))){
                        str=cursor.getString(0);
                        JSONObject jobject=new JSONObject(cursor.getString(1));
                        String courseText=getCourseHierarchy(groupId,cursor.getString(2));
                        JSONArray jsonArray=new JSONArray(courseText);
                        jobject.put(AppConfig.getInstance().getJsonObject("client-constants").getString("OBJECT_COURSE"),
                                jsonArray);
                        contentSet.put(jobject);
                    }
                }while(cursor.moveToNext());
            }
            return contentSet.toString();
        }catch (Exception e){
            e.printStackTrace();


        }
        // An empty string, not an empty array, is returned on error, so callers parsing the result
        // as JSON must handle it.
        return "";
    }
    public static JSONObject getSavedLanguages(){
        JSONObject getDistinctLang=new JSONObject();
        Cursor cursor=null;
        try{
            String getLangQuery="select distinct  object_value  from userobjectstore where object_type = 'lang'";
            cursor= DatabaseAccess.rawQuery(getLangQuery,null);

            if(cursor == null){
                return new JSONObject();
            }
            if(cursor.moveToFirst()){
                do{
                    JSONObject getName=new JSONObject(cursor.getString(0));
                    String stringName="";

                    // Each stored language value must be JSON with "name" and "tid"; one malformed
                    // row discards every language collected so far.
                    stringName=languageCode(getName.getString("name"));
                    getDistinctLang.put(getName.getString("tid"),stringName);

                }while(cursor.moveToNext());
            }
        }catch (Exception e){
            e.printStackTrace();
            LoggerHolder.getLogger().getLogger().logError(logTag+" getSavedLanguage "+e.getMessage());
            getDistinctLang = new JSONObject();
        }finally{
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return getDistinctLang;


    }

    public static void saveObjectLanguages(String nid, String objectType, String json){
        String[] langarray;
        Cursor cursor = null;
        try {
            // Existing language rows are removed first so the saved set matches the new content
            // exactly, including when it now lists no languages.
            deleteLanguagesForObject(nid, objectType);
            String str = getValueFromObject(json, "language");
            if (str.length() > 0) {
                // The language array is flattened by stripping brackets and quotes, so values that
                // contain commas, brackets or quotes would be split or altered.
                langarray = str.replace("[", "").replace("]", "").replace("\"", "").split(",");
                for (int j = 0; j < langarray.length; j++) {

                    try {
                        ContentValues values = new ContentValues();
                        values.put("object_id", nid);
                        values.put("object_type", objectType);
                        values.put("lang", langarray[j]);
                        values.put("timestamp", CommonUtils.currentTimeMillis());
                        cursor = DatabaseAccess.query("objectlanguage", null, "object_type = ? and object_id =? and lang = ? ",
                                new String[]{objectType, nid, langarray[j]}, null, null, null);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                // value exists.  update
                                cursor.close(); // close cursor before updating or inserting value.
                                DatabaseAccess.updateTable("objectlanguage", values, "object_type = ? and object_id =? and lang = ?",
                                        new String[]{objectType, nid, langarray[j]});

                            } else {
                                // no value, insert the value
                                cursor.close(); // close cursor before updating or inserting value.
                                DatabaseAccess.insertQuietly("objectlanguage", null, values);
                            }


                        } else {
                            // no cursor, the remaining languages are not saved
                            return;
                        }
                    }catch (Exception e) {
                        LoggerHolder.getLogger().getLogger().logError("saveLang: " + e.getMessage());
                    }
                }

            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag+"\n save OBJECT_LANGUAGE = "+e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }
    }
    public static void checkQuizAttemptSync(JSONObject json){
        Cursor cursor = null;
        try{
            String nid=json.getString("nid");
            String [] column={"relation_object_id"};
            String [] selArgs={nid,"quiz","quiz_result"};
            boolean attempted=false;
            boolean synced=false;
            cursor=DatabaseAccess.query("userobjectrelation",column,"object_id = ? and object_type = ? and relation_object_type = ?",selArgs,null,null,null);
            if(cursor.moveToFirst()){
                do{
                    // Ids that do not start with "temp_" are results already synced, so one is
                    // enough to mark both attempted and synced and stop scanning.
                    if(!cursor.getString(0).startsWith("temp_")) {
                        // a synced result also counts as attempted
                        synced=true;
                        attempted=true;
                        break;
                    }
                    // A temporary result counts as attempted only when its is_evaluated field
                    // reads 1, whether stored as number or string.
                    if(cursor.getString(0).startsWith("temp_") && !attempted){
                        String result= getObjectProperty("quiz_result", cursor.getString(0), "content");
                        JSONObject jresult = new JSONObject(result);
                        if(jresult.has("is_evaluated")) {
                            if(String.valueOf(jresult.get("is_evaluated")).equals("1"))
                                attempted = true;
                        }
                    }
                }while(cursor.moveToNext());
            }
            if(attempted)
                markTestSeriesAttempted(nid);
            if(synced)
                markTestSeriesSynced(nid);

        }catch (Exception e){
            LoggerHolder.getLogger().getLogger().logError(logTag+" checkIsQuizAttemptedAndSynced "+e.getMessage());
        }finally {
            if(cursor!=null && !cursor.isClosed())
                cursor.close();
        }
    }


    public static String getDownloadedFileCount(String groupid){
        Cursor cursor=null;
        String filecount="0";
        try{
            String query  = "select count(objectid) from fileexpirytable where courseid = ? and status = 2 ";
            cursor=DatabaseAccess.rawQuery(query,new String[]{String.valueOf(groupid)});
            if(cursor.moveToFirst()){
                String count=cursor.getString(0);
                // A null count or the literal text "null" keeps the default of "0".
                if(count!=null && !count.equalsIgnoreCase("null"))
                    filecount=count;
            }
        }catch (Exception e){
            LoggerHolder.getLogger().getLogger().logError(" ObjectHandler getCourseDownloadedFileCount function error -"+e.getMessage());
        }finally {
            if(cursor!=null && !cursor.isClosed())
                cursor.close();
        }
        return filecount;
    }

    /**
     * Counts the finished downloads (status 2) of a category in a group; "0" when none or on error.
     */
    public static String getCategoryDownloadedFileCount(String groupId, String categoryId) {
        Cursor cursor = null;
        String filecount = "0";
        try {
            cursor = DatabaseAccess.rawQuery("select count(objectid) from fileexpirytable where categoryid = ? and groupid = ? and status = 2",
                    new String[]{String.valueOf(categoryId), String.valueOf(groupId)});
            if (cursor.moveToFirst()) {
                String count = cursor.getString(0);
                if (count != null && !count.equalsIgnoreCase("null"))
                    filecount = count;
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(" ObjectHandler getCategoryDownloadedFileCount function error -" + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return filecount;
    }
    public static JSONArray buildContentArray(Cursor cursor, int k, String topicName, JSONObject jTopic, HashMap<String, String>  v){
        try {
            JSONArray videoSet = new JSONArray();
            String videoId="0";
            if(cursor!=null) {
                // The cursor must already be positioned on a row; this loop does not move it to
                // the first row.
                do {
                    String str = cursor.getString(k);
                    if (topicName.equals(str)){
                        // Columns are read relative to k: k is the topic name, k+2 the content id
                        // and k+3 its JSON; consecutive rows with the same content id are merged
                        // into one entry.
                        if (!videoId.equals(cursor.getString(k + 2))){
                            videoId = cursor.getString(k + 2);
                            JSONObject contentMap = new JSONObject((cursor.getString(k + 3)));
                            JSONArray contentAnswerSet=appendChapterContents(cursor,k+2,videoId,jTopic,v);
                            contentMap.put("content",contentAnswerSet);
                            videoSet.put(contentMap);
                        }
                    }
                    else{
                        cursor.moveToPrevious();
                        return videoSet;
                    }
                } while (cursor.moveToNext());

            }
            return videoSet;
        }catch (Exception e){
            e.printStackTrace();
            return new JSONArray();
        }
    }
    public static boolean saveObject(String type, String object_id, String object_name, String object_content) {
        String objectStoreTableName = "";
        long result = 0;
        Cursor cursor=null;
        // The table is chosen by the database type registered for the object type, so user data
        // and shared content with the same id are kept apart.
        if (DatabaseManager.getInstance().getDbType(type) == Constants.DbType.USER_DB) {
            objectStoreTableName = "userobjectstore";
        } else {
            objectStoreTableName = "objectstore";
        }
        try {
            ContentValues values = new ContentValues();
            values.put("object_name", object_name);
            values.put("object_value", object_content);
            values.put("timestamp", CommonUtils.currentTimeMillis());
            String file_type = "";
            String type_base_64 = "";
            // File type and type fields are taken from the content only for video and subtitle
            // objects; every other object stores empty strings in those columns.
            if(type.equals(AppConfig.getInstance().getConfig("OBJECT_VIDEO")) || type.equals(AppConfig.getInstance().getConfig("CONTENT_SUBTITLE"))) {
                JSONObject jObject = new JSONObject(object_content);
                if (jObject.has("filetype") && !jObject.isNull("filetype")) {
                    file_type = jObject.getString("filetype");
                }
                if (jObject.has("type") && !jObject.isNull("type")) {
                    type_base_64 = jObject.getString("type");
                }
            }
            values.put("file_type", file_type);
            values.put("type", type_base_64);
            cursor = DatabaseAccess.query(objectStoreTableName, null, "object_type = ? and object_id =? ",
                        new String[]{type, object_id}, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // value exists.  update
                    cursor.close(); // close cursor before updating or inserting value.
                    result = DatabaseAccess.updateTable(objectStoreTableName, values, "object_type = ? and object_id =? ",
                            new String[]{type,object_id});

                } else {
                    // no value, insert the value
                    cursor.close(); // close cursor before updating or inserting value.
                    values.put("object_type", type);
                    values.put("object_id", object_id);
                    result = DatabaseAccess.insertQuietly(objectStoreTableName, null, values);
                }

                // Languages and the FTS row are refreshed even when the main write affected no
                // row, and only when the query returned a cursor.
                saveObjectLanguages(object_id, type, object_content);
                // Only content with a non-empty title gets a full-text row, since saveFtsObject
                // requires both title and nid.
                if (getValueFromObject(object_content, "title").length() > 0)
                    saveFtsObject(type, object_id, object_name, object_content);
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag+"\n saveObject = "+e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }

        // saved only when the update or insert touched a row
        return result > 0;
    }

    /**
     * Deletes the object from the store its type maps to, as saveObject chooses it; true when a
     * row was deleted.
     */
    public static boolean removeObject(String type, String object_id) {
        int result = 0;
        try {
            String objectStoreTableName = DatabaseManager.getInstance().getDbType(type) == Constants.DbType.USER_DB ? "userobjectstore" : "objectstore";
            result = DatabaseAccess.delete(objectStoreTableName, "object_type = ? and object_id = ?", new String[]{type, object_id});
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + "\n removeObject = " + e.getLocalizedMessage());
        }
        return result > 0;
    }

    /**
     * Deletes every object of the type from the store its type maps to.
     */
    public static void removeObjectByType(String type) {
        try {
            String objectStoreTableName = DatabaseManager.getInstance().getDbType(type) == Constants.DbType.USER_DB ? "userobjectstore" : "objectstore";
            DatabaseAccess.delete(objectStoreTableName, "object_type = ?", new String[]{type});
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + "\n removeObjectByType = " + e.getLocalizedMessage());
        }
    }

    /**
     * Reads blocked_users as a JSON object keyed by user id, where each value is the message to
     * show; returns false on any error, an empty store or no session user.
     */
    public static boolean isUserBlocked() {
        try {
            String blockedUsersStr = ObjectHandler.getObjectProperty("blocked_users", "blocked_users", "content");
            JSONObject blockedUsers = new JSONObject();

            if (blockedUsersStr != null && blockedUsersStr.length() > 0) {
                blockedUsers = new JSONObject(blockedUsersStr);

            }

            String uid = LoggerHolder.getLogger().getSession().getUserId();
            if (uid != null && uid.length() != 0) {
                if (blockedUsers.length() > 0 && blockedUsers.has(uid)) {
                    String errorMessage = blockedUsers.getString(uid);

                    // A user listed with an empty message is not treated as blocked, but the error
                    // page message is cleared.
                    if (errorMessage != null && errorMessage.length() > 0) {
                        LoggerHolder.getLogger().getLogger().logInfo(logTag + " checkIsUserBlocked: user " + uid + " is blocked. Showing error page");
                        LoggerHolder.getLogger().getDeviceInfo().setDeviceToken(errorMessage);

                        return true;
                    } else {
                        LoggerHolder.getLogger().getDeviceInfo().setDeviceToken("");
                    }
                }
            }

        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + " checkIsUserBlocked " + e.getMessage());
        }
        return false;
    }


    public static JSONArray getCourseStatusToUpload() {
        JSONArray courseStatus = new JSONArray();
        Cursor c = null;
        try {
            // Rows count as not uploaded when servertimestamp is either an empty string or NULL;
            // both forms must be matched.
            String condition = "servertimestamp = '' or servertimestamp is NULL";
            String str[] = {};
            c = DatabaseAccess.query("coursestatus", new String[]{"uid", "nid",
                            "status", "servertimestamp", "faculty_id", "updated_time"}, condition, str,
                    null, null, null);
            courseStatus = new JSONArray();
            if (c != null && c.moveToFirst()) {
                do {

                    JSONObject course_obj = new JSONObject();
                    course_obj.put("uid", c.getString(0));
                    course_obj.put("nid", c.getString(1));
                    course_obj.put("status", c.getString(2));
                    course_obj.put("faculty_id", c.getString(4));

                    String updated_time = "";
                    updated_time = c.getString(5);

                    // millisecond timestamps are converted to seconds
                    if (updated_time != null) {
                        // A 13-digit value is taken as milliseconds and divided down to seconds,
                        // e.g. 1700000000123 becomes 1700000000; values of any other length pass
                        // through unchanged.
                        if (updated_time.length() == 13) {
                            updated_time = String.valueOf(Long.parseLong(updated_time) / 1000) + "";
                        }
                    }

                    course_obj.put("timestamp", updated_time);
                    courseStatus.put(course_obj);

                } while (c.moveToNext());
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(ObjectHandler.logTag + " getCourseStatusToBeUploaded " + e.getMessage());
            e.printStackTrace();
            // Any failure while reading a row discards rows already collected, so the caller gets
            // either every pending row or none.
            return new JSONArray();
        } finally {
            if (c != null)
                if (!c.isClosed())
                    c.close();
        }
        return courseStatus;
    }


    public static String getSyncItemCount() {
        JSONObject syncItems = new JSONObject();
        Cursor cursor = null;
        try {
            String[] projection = {"object_type"};
            String selection = "object_type NOTNULL";
            String[] selectionArg = {};

            cursor = DatabaseAccess.query("pending_event", projection, selection, selectionArg, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String objectType = cursor.getString(0);
                    // Each pending_event row adds one to the count for its object_type, e.g. rows
                    // "video", "quiz", "video" give {"video":2,"quiz":1}.
                    int currCount = 1;
                    if (syncItems.has(objectType)) {
                        currCount += syncItems.getInt(objectType);
                    }
                    syncItems.put(objectType, currCount);

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(ObjectHandler.logTag + " getSyncItemCount " + e.getMessage());

        } finally {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        // On a query failure the counts gathered so far are still returned, so the result may be
        // partial rather than empty.
        return syncItems.toString();
    }


    /**
     * Saves an object for a user in userobjectstore, updating the row when it already exists,
     * and stores it in the full-text search index when its value has a title.
     *
     * @param object     object type
     * @param object_id  object id
     * @param value      object name
     * @param json_value object value as JSON
     * @param timeStamp  timestamp
     * @param uid        user id
     * @return true if a row was inserted or updated
     */
    public static boolean saveObjectForUser(String object, String object_id, String value, String json_value, String timeStamp, String uid) {
        long rowInserted = 0;
        Cursor resultET = null;
        String fileType = "", videoUrl = "";
        boolean attrVariable = false;
        try {
            ContentValues usrObjnewValue = new ContentValues();

            // Only video and subtitle objects carry file_type and type from their JSON; every
            // other object stores empty strings in those columns.
            if (object.equals(AppConfig.getInstance().getConfig("OBJECT_VIDEO")) || object.equals(AppConfig.getInstance().getConfig("CONTENT_SUBTITLE"))) {

                // A json_value that is not valid JSON throws here, so no row is written and the
                // method returns false.
                JSONObject jsonData = new JSONObject(json_value);
                if (jsonData.has("filetype") && !jsonData.isNull("filetype")) {
                    fileType = jsonData.getString("filetype");
                }
                if (jsonData.has("type") && !jsonData.isNull("type")) {
                    videoUrl = jsonData.getString("type");
                }

            }

            usrObjnewValue.put("object_name", value);
            usrObjnewValue.put("object_value", json_value);
            usrObjnewValue.put("timestamp", timeStamp);
            usrObjnewValue.put("uid", uid);

            usrObjnewValue.put("file_type", fileType);
            usrObjnewValue.put("type", videoUrl);

            // Query for check record already exist or not.
            String obStorCheckQuery = "object_type = ? and object_id =? and timestamp = ? and uid = ?";
            String obStorCheckQuery_Arg[] = {object, object_id, timeStamp, uid};

            resultET = DatabaseAccess.query("userobjectstore", null, obStorCheckQuery, obStorCheckQuery_Arg, null, null, null);
            // A null cursor is taken as a failed lookup and nothing is written.
            if (resultET == null) {
                return false;
            }

            getValueFromObject(json_value, "title");

            if (resultET.moveToFirst()) {
                // record found in SQLite, update it
                resultET.close();
                // The update values carry no object_type or object_id; those are only set on
                // insert, where no matching row exists yet.
                rowInserted = DatabaseAccess.updateTable(
                        "userobjectstore",
                        usrObjnewValue,
                        obStorCheckQuery,
                        obStorCheckQuery_Arg);

            } else {
                // insert record
                resultET.close();
                usrObjnewValue.put("object_type", object);
                usrObjnewValue.put("object_id", object_id);
                usrObjnewValue.put("timestamp", timeStamp);
                usrObjnewValue.put("uid", uid);

                rowInserted = DatabaseAccess.insertQuietly("userobjectstore", null, usrObjnewValue);
            }

            // The FTS save happens after the row is written and does not affect the return value.
            JSONObject jsonData = new JSONObject(json_value);
            boolean hasTitle = jsonData.has("title");
                if (hasTitle) {
                    attrVariable = saveFtsObject(object, object_id, value, json_value);
                    if(attrVariable)
                        LoggerHolder.getLogger().getLogger().logInfo(logTag+"\n Object saved in FTS successfully..");
                    else
                        LoggerHolder.getLogger().getLogger().logError(logTag+"\n Object saved in FTS failed..");
                }


        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + "\n saveObjectforuser = " + e.getLocalizedMessage());

        } finally {
            if (resultET != null) {
                if (!resultET.isClosed()) {
                    resultET.close();
                }
            }
        }
        // The result reflects only the userobjectstore insert or update, not the FTS save.
        return rowInserted > 0;
    }

    public static int deleteUserSubscription(String uid) {
        int deletedColumns = 0;
        try{
            deletedColumns = DatabaseAccess.delete("usersubscription", "uid = ? ", new String[] {uid });
        }catch (Exception e){
            LoggerHolder.getLogger().getLogger().logError(logTag +"\n deleteUserSubscription " + e.getLocalizedMessage());
        }

        // This holds the number of deleted rows, or 0 when the delete throws.
        return deletedColumns;

    }

    /**
     * Returns "" when the course has no fileexpirytable row or its category object cannot be read
     * or lacks tid; only the first matching row is used.
     */
    private static String getDownloadedCategoryTidForCourse(String nid) {
        String downloadedCategory = "";
        Cursor cursor = null;
        try {
            cursor = DatabaseAccess.queryWithLimit("fileexpirytable",
                    new String[]{"categoryid"}, "courseid=?", new String[]{nid}, null, null, null, "1");
            if (cursor != null && cursor.moveToFirst()) {
                String categoryId = cursor.getString(0);

                JSONObject taxonomyRef = new JSONObject(getObjectByID(categoryId));
                downloadedCategory = taxonomyRef.getString("tid");
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + " getDownloadedCategoryTidForCourse " + e.getMessage());

        } finally {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return downloadedCategory;
    }

    /**
     * cid and tid are comma-separated id lists; each id becomes a quoted item in an IN list, e.g.
     * "a,b" becomes 'a','b'.
     */
    public static String getCourseHierarchy(String cid, String tid) {

        JSONObject genObj = new JSONObject();
        String selectQuery = "";
        String language = LoggerHolder.getLogger().getSession().getSetting("lang");

        try {


            // single quotes are doubled so the ids stay inside the SQL string literals
            String cidList = "'" + CommonUtils.joinDelimited("','", cid.replace("'", "''").split(",")) + "'";
            String selectQ1 = " select groupmod.relation_object_id as topicid, topicstore.object_value as topicmeta  " +
                    ",groupsubtopic.relation_object_id as subtopicid, subtopicstore.object_value as subtopicmeta " +
                    ",groupcontent.relation_object_id, contentstore.object_value  " +
                    ",groupmod.offset, topsubtopic.offset, subtopiccontent.offset  " +
                    "from objectrelation groupmod  " +
                    "inner join objectrelation topsubtopic on topsubtopic.object_id = groupmod.relation_object_id  " +
                    "inner join objectrelation groupsubtopic on groupsubtopic.relation_object_id = topsubtopic.relation_object_id and groupsubtopic.object_id in (" + cidList + ")  " +
                    "and groupsubtopic.relation_object_type ='" + AppConfig.getInstance().getJsonObject("client-constants").getString("OBJECT_CHAPTER") +
                    "' inner join objectrelation subtopiccontent on subtopiccontent.object_id = groupsubtopic.relation_object_id " +
                    "inner join objectrelation groupcontent on groupcontent.relation_object_id = subtopiccontent.relation_object_id and groupcontent.object_id in (" + cidList + ")  " +
                    "and groupcontent.relation_object_type ='" + AppConfig.getInstance().getJsonObject("client-constants").getString("OBJECT_RESOURCE") + "' " +
                    "inner join objectstore topicstore on topicstore.object_id = topsubtopic.object_id  " +
                    "inner join objectstore subtopicstore on subtopicstore.object_id = groupsubtopic.relation_object_id " +
                    "inner join objectstore contentstore on contentstore.object_id = groupcontent.relation_object_id";

            // Quotes in tid are doubled the same way as in cid, since both lists are placed
            // straight into the SQL text.
            String selectQ2 = " where groupmod.object_id in (" + cidList + ")  " +
                    "and groupmod.relation_object_id in ('" + CommonUtils.joinDelimited("','", tid.replace("'", "''").split(",")) + "') ";

            selectQuery = selectQ1;
            // join the language table when a language is set
            if (language != null && !language.equals("null") && language.length() > 0 && !language.equalsIgnoreCase("undefined") && isKnownObjectType(AppConfig.getInstance().getJsonObject("client-constants").getString("OBJECT_COURSE"))) {
                selectQuery += " LEFT JOIN objectlanguage ol on ( ol.object_id = topicstore.object_id )  ";
            }

            selectQuery += selectQ2;

            // Ordering by the topic offset and then the topic id keeps all rows of one topic
            // together, which the grouping loop below depends on.
            selectQuery += " order by groupmod.offset,groupmod.relation_object_id, topsubtopic.offset,subtopiccontent.offset ";

            // This cursor is never closed in the method, including on the exception path.
            Cursor cursor = DatabaseAccess.rawQuery(selectQuery, null);

            JSONArray topicJSONArray = new JSONArray();
            // "0" stands for "no topic yet", so the first row always starts a new topic unless a
            // topic id is itself "0".
            String old_group_tid = "0";
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (!old_group_tid.equals(cursor.getString(0))) {
                        // first row of a new topic: build its JSON
                        old_group_tid = cursor.getString(0);
                        JSONObject topicObject = new JSONObject(cursor.getString(1));
                        HashMap<String, String> mediafile = new HashMap<>();
                        topicObject.put("all_" + AppConfig.getInstance().getJsonObject("client-constants").getString("OBJECT_COURSE") + "_contents", new JSONArray());
                        topicObject.put(AppConfig.getInstance().getJsonObject("client-constants").getString("OBJECT_BOOK"), getEBookDetails(cid, old_group_tid));
                        topicObject.put(AppConfig.getInstance().getJsonObject("client-constants").getString("OBJECT_QUIZ"), getQuizDetails(cid, old_group_tid));
                        // buildContentArray receives the cursor at the first row of the topic, so
                        // how far it moves the cursor decides where the loop's moveToNext resumes.
                        topicObject.put(AppConfig.getInstance().getJsonObject("client-constants").getString("OBJECT_CHAPTER"), buildContentArray(cursor, 0, old_group_tid, topicObject, mediafile));
                        topicJSONArray.put(topicObject);
                    }
                }
                while (cursor.moveToNext());
            }

            return topicJSONArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns an empty string rather than an empty JSON array, so callers must
            // handle both.
            return "";
        }
    }

    /**
     * @param strKey           search text
     * @param strType          object type filter, all course object types when empty
     * @param strLimit         max items needed
     * @param strOffset        paging offset
     * @param strUserId        user id
     * @param strObjectId      comma separated ids matched against the relation's object id
     * @param strRelationType  used to resolve the related object ids
     * @param strObjectType    used to resolve the related object ids
     * @param strRelationValue related object ids are resolved only when not empty
     * @param strCategoryId    category Id
     * @return search result as {"search":[...]}; every search is also added to the search history
     */
    public static String searchObjects(String strKey, String strType, String strLimit, String strOffset, String strUserId, String strObjectId, String strRelationType, String strObjectType, String strRelationValue, String strCategoryId) {
        // An empty key returns "" rather than {"search":[]}, and nothing is recorded in the search
        // history.
        if (strKey.length() <= 0) {
            return "";
        }

        // When a relation value is given, it is replaced by the ids it resolves to. Otherwise it
        // is reset to "", which skips the ost.object_id filter.
        if (strRelationValue.length() > 0) {
            strRelationValue = getRelationObjectIds(strObjectId, strRelationType, strObjectType, strRelationValue, strCategoryId);
        } else {
            strRelationValue = "";
        }

        Cursor cur = null;
        StringBuilder returnContent = null;
        try {
            returnContent = new StringBuilder("{\"search\":[");
            String sql_objectstore = "select ost.object_type, ost.object_id, ost.object_name, ost.object_value, ost.timestamp from objectstorefts ost INNER JOIN objectrelation orn on(orn.relation_object_id = ost.object_id and orn.relation_object_type = ost.object_type ) ";
            List<String> selectionArgs = new ArrayList<>();
            StringBuilder sbSearchCriteria = new StringBuilder();

            sbSearchCriteria.append(" where ost.object_value MATCH ?");
            selectionArgs.add(CommonUtils.toSearchTerms(strKey));

            if (strType.length() > 0) {
                sbSearchCriteria.append("  AND ost.object_type = ? ");
                selectionArgs.add(strType);
            } else {
                // With no type filter, results are limited to the four object types read from the
                // client constants. Those values are quoted straight into the SQL instead of being
                // bound.
                JSONObject clientData = AppConfig.getInstance().getJsonObject("client-constants");
                String criteria = "'" + clientData.getString("OBJECT_COURSE") + "', '"
                        + clientData.getString("OBJECT_CHAPTER") + "', '"
                        + clientData.getString("OBJECT_RESOURCE") + "','"
                        + clientData.getString("OBJECT_QUIZ") + "'";
                sbSearchCriteria.append("  AND ost.object_type in (").append(criteria).append(") ");
            }
            if (strRelationValue != null && strRelationValue.length() > 0) {
                // The values must be added to selectionArgs in the order their placeholders
                // appear. The relation ids are bound before the object ids and before the language
                // value.
                sbSearchCriteria.append("  AND ost.object_id in ( " + addInClauseArgs(strRelationValue, selectionArgs) + ")");
            }
            if (strObjectId != null && strObjectId.length() > 0) {
                sbSearchCriteria.append("  AND orn.object_id in ( " + addInClauseArgs(strObjectId, selectionArgs) + ")");
            }

            String sql_order = " order by ost.object_id ";
            String clause_language = "";
            String language = LoggerHolder.getLogger().getSession().getSetting("lang");
            if (language != null && !language.equals("null") && language.length() > 0 && !language.equalsIgnoreCase("undefined")) {
                // The language join and its bound value are added together. Adding one without the
                // other would misalign the placeholders with selectionArgs.
                if (isKnownObjectType(strType)) {
                    sql_objectstore += " LEFT JOIN objectlanguage ol on ( ol.object_id = ost.object_id )";
                    clause_language = " and ol.lang = ?";
                    selectionArgs.add(language);
                }
            }

            // An offset is read as a page number and needs a limit too. A limit alone returns the
            // first page.
            if (strOffset.length() > 0 || strLimit.length() > 0) {
                if (strOffset.length() > 0) {
                    int intLimit = Integer.parseInt(strLimit);
                    int intOffset = Integer.parseInt(strOffset);
                    // Converts a page number into a row offset, e.g. limit 20 and page 3 skip 60
                    // rows. A non-numeric or empty limit throws here, which makes the whole search
                    // return an empty result list.
                    int pageSize = intLimit * intOffset;
                    strOffset = " order by ost.object_id  limit " + intLimit + " OFFSET " + pageSize;

                } else {
                    strOffset = " order by ost.object_id  limit " + Integer.parseInt(strLimit);
                }
            } else {
                strOffset = sql_order;
            }

            // Clauses are concatenated in a fixed order: the language condition goes after the
            // other conditions, and the grouping comes before the ordering and paging. The bound
            // values are added in that same order.
            String strMySql = sql_objectstore + sbSearchCriteria + clause_language + " group by ost.object_id" + strOffset;
            System.out.println(strMySql);
            String str = "";
            cur = DatabaseAccess.rawQuery(strMySql, selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[0]));
            // A null cursor is reported as an empty result list, not as an error.
            if (cur == null) {
                returnContent.append("]}");
                return returnContent.toString();
            }

            if (cur.moveToFirst()) {
                do {
                    try {
                        // Column 3 is object_value. It is localised for the session language and
                        // must then parse as a JSON object, which gets the row's object_type added
                        // under "type".
                        str = CommonUtils.replaceLangSpecificData(cur.getString(3), language);
                        JSONObject typeInfo = new JSONObject(str);
                        typeInfo.put("type", cur.getString(0));
                        returnContent.append(typeInfo.toString());
                        // A comma is written only when another row follows. If a later row fails
                        // to parse, the output is left with a trailing comma and is no longer
                        // valid JSON.
                        if (!cur.isLast()) {
                            returnContent.append(",");
                        }

                    } catch (Exception e) {
                        LoggerHolder.getLogger().getLogger().logError(new StringBuilder().append(logTag).append("\n searchObject = ").append(e.getLocalizedMessage()).toString());
                    }

                } while (cur.moveToNext());
            }
            returnContent.append("]}");
            return returnContent.toString();
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(new StringBuilder().append(logTag).append("\n searchObject = ").append(ex.getLocalizedMessage()).toString());
            return "{\"search\":[]}";

        } finally {

            if (cur != null && !cur.isClosed()) {
                cur.close();
            }

            // record the search in the search history
            try {
                if (strUserId == null || strUserId.length() == 0) {
                    LoggerHolder.getLogger().getSession().getUserId();
                }
                String strExistingSearch = getObjectProperty("search", "searchObject", "content");

                JSONArray jsArry = new JSONArray();

                if (strExistingSearch != null && strExistingSearch.length() > 0) {
                    jsArry = new JSONArray(strExistingSearch);
                }

                JSONObject jsSearch = new JSONObject();
                jsSearch.put("text", strKey);
                jsSearch.put("uid", LoggerHolder.getLogger().getSession().getUserId());
                jsSearch.put("time", CommonUtils.currentSeconds());
                jsSearch.put("type", strType);

                JSONArray jsonArraySearch = new JSONArray();
                // Invalid result JSON is caught and leaves the count at zero, so the history entry
                // is still written.
                if (returnContent != null && returnContent.length() > 0) {
                    try {
                        JSONObject jsSearchReslt = new JSONObject(returnContent.toString().replace("\n", ""));
                        jsonArraySearch = jsSearchReslt.getJSONArray("search");
                    } catch (Exception ignored) {
                        // an unfinished result is counted as empty
                    }
                }

                jsSearch.put("count", jsonArraySearch.length());

                jsArry.put(jsSearch);
                ObjectHandler.saveObject("search", "searchObject", "content", jsArry.toString());
            } catch (Exception jsex) {

                jsex.printStackTrace();
            }
        }
    }


    private static String addInClauseArgs(String csv, List<String> selectionArgs) {
        StringBuilder placeholders = new StringBuilder();
        // The -1 keeps trailing empty entries, so "a,b," binds three values including an empty id.
        // Every id gets its own placeholder, keeping the values out of the SQL text.
        for (String id : csv.split(",", -1)) {
            if (placeholders.length() > 0) {
                placeholders.append(",");
            }
            placeholders.append("?");
            selectionArgs.add(id);
        }
        return placeholders.toString();
    }


    public static void deleteDownloadsByCategory(String categoryId) {
        try {

            int status = DatabaseAccess.delete("categorydownload", " categoryid = ? ", new String[]{categoryId});
            // Logged through logError even when the delete succeeds. status is the number of rows
            // removed.
            LoggerHolder.getLogger().getLogger().logError(" ObjectHandler deleteAllDownloadedFileEntryByCategory status -" + status);

        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(" ObjectHandler deleteAllDownloadedFileEntryByCategory function error -" + ex.getMessage());
        }
    }


    /**
     * @param fileExpiryYear to filter the downloads by their download time
     * @param offlineData    search text; when given, the downloaded contents are searched for it
     * @return downloaded content details and the search result, or "" on error
     */
    public static String getDownloadedContentDetails(String fileExpiryYear, String offlineData) {

        JSONArray jsArray = null;
        Cursor cur = null;

        JSONArray jsonArray = new JSONArray();

        try {

            String jsonDownloadedContainers = "select objectid , strftime('%s',download_timestamp) as time_stamp from fileexpirytable" +
                    " where time_stamp >= ?" +
                    "  order by time_stamp desc";

            // Only downloads whose epoch-second time is at or after the computed cutoff are
            // listed, newest first.
            cur = DatabaseAccess.rawQuery(jsonDownloadedContainers, new String[]{String.valueOf(CommonUtils.timestampDaysAgo(fileExpiryYear))});

            // The downloaded object ids are joined into one comma separated string for the
            // metadata lookup. When no rows match, jsArray stays null.
            if (cur.moveToFirst()) {
                String downloadObjectid = "";
                do {

                    downloadObjectid += cur.getString(0);
                    if (!cur.isLast()) {

                        downloadObjectid += ",";
                    }

                } while (cur.moveToNext());

                jsArray = new JSONArray(getDownloadedContentMeta(downloadObjectid));
                // The "download" entry is added only when no search text is given, so the output
                // holds either downloads or search results.
                if (CommonUtils.isBlankOrNullString(offlineData)) {
                    jsonArray.put(new JSONObject().put("download", jsArray));
                }

            }

            // When no rows matched, jsArray is null, and the search step's error handling yields
            // "". That "" then fails to parse here, so the method returns "".
            if (!CommonUtils.isEmptyString(offlineData)) {
                jsonArray.put(new JSONObject().put("search", new JSONArray(searchTextInContents(offlineData, jsArray))));
            }

        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(logTag + " getDownloadedContentDetails " + ex.getMessage());
            return "";
        } finally {

            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return jsonArray.toString();
    }

    private static double getTotalVideoDuration(JSONObject section) {
        double totalDuration = 0.0;
        Cursor cursor = null;
        try {
            String resourceId = section.getString("resourceid");
            String[] selectionArgs = {section.getString("uid"),
                    resourceId,
                    section.getString("chapterid")};

            String sum = "SELECT SUM(duration) from videoviewhistory" +
                    " where uid=? and resource_id=? and chapter_id=?";
            cursor = DatabaseAccess.rawQuery(sum, selectionArgs);

            // SUM gives NULL when there are no matching rows, and getDouble then reads it as 0.0.
            if (cursor.moveToFirst()) {
                totalDuration = cursor.getDouble(0);
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("Error getting total duration " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return totalDuration;
    }

    /**
     * @param strType    search text
     * @param strContent downloaded contents
     * @return the downloaded contents found by the search, or "" on error
     */
    private static String searchTextInContents(String strType, JSONArray strContent) {
        JSONArray jsArrAllSearchItems = new JSONArray();
        try {
            // Runs a full search with no filters. As a side effect this also appends an entry to
            // the search history.
            String allSearchItems = ObjectHandler.searchObjects(strType, "", "", "", "", "", "", "", "", "");
            JSONObject jsObjAllSearchItems = new JSONObject(allSearchItems);
            JSONArray jsArrAllSearch = jsObjAllSearchItems.optJSONArray("search");
            JSONObject jsDownloadedObj;
            JSONObject jsSearchObj;

            // Keeps each downloaded item whose "nid" equals the nid of a search hit. One item can
            // be added more than once if several hits share its nid.
            for (int i = 0; i < strContent.length(); i++) {

                // If the search response has no "search" array, jsArrAllSearch is null and this
                // throws. The method then returns "".
                for (int j = 0; j < jsArrAllSearch.length(); j++) {
                    jsDownloadedObj = jsArrAllSearch.getJSONObject(j);
                    jsSearchObj = strContent.getJSONObject(i);
                    if (jsDownloadedObj.get("nid").equals(jsSearchObj.get("nid"))) {
                        jsArrAllSearchItems.put(strContent.getJSONObject(i));
                    }
                }
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + " searchTextInContents " + e.getMessage());
            return "";
        }
        return jsArrAllSearchItems.toString();
    }

    public static void deleteDownloadsByCourse(String courseId) {
        try {

            int status = DatabaseAccess.delete("coursedownload", " courseid = ? ", new String[]{courseId});
            LoggerHolder.getLogger().getLogger().logError(" ObjectHandler deleteAllDownloadedFileEntryByCourse status -" + status);


        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(" ObjectHandler deleteAllDownloadedFileEntryByCourse function error -" + ex.getMessage());
        }
    }


    public static String getDownloadedContentsByCategory(String strCategoryId, String strUserId) {
        JSONArray jArray = new JSONArray();
        Cursor curData = null;
        try {

            // Only entries with status '2' in the category are collected, newest first.
            curData = DatabaseAccess.rawQuery("select container_id, strftime('%s',download_timestamp) as time_stamp from fileexpirytable where status = '2' and categoryid = ?" +
                    "  order by time_stamp desc", new String[]{String.valueOf(strCategoryId)});
            String downloadObjectid = "";
            if (curData.moveToFirst()) {
                do {
                    downloadObjectid += curData.getString(0);
                    if (!curData.isLast()) {
                        downloadObjectid += ",";
                    }
                } while (curData.moveToNext());

            }

            // The ids are rejoined with "','" for the lookup, e.g. "a,b" becomes "a','b". With no
            // rows, this is a single empty id.
            downloadObjectid = CommonUtils.joinDelimited("','", downloadObjectid.split(","));

            jArray = getObjectById(downloadObjectid, "");

        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(logTag + " getDownloadedContentDetails " + ex.getMessage());
            return "";

        } finally {

            if (curData != null && !curData.isClosed()) {
                curData.close();
            }
        }
        return jArray.toString();
    }


    public static String getTotalFileAddedForDownload(String groupId, String categoryId) {
        String count = "0";
        Cursor curData = null;
        try {

            curData = DatabaseAccess.rawQuery("select count(objectid) from fileexpirytable where categoryid = ? and groupid = ?",
                    new String[]{String.valueOf(categoryId), String.valueOf(groupId)});

            if (curData.moveToFirst()) {
                String countStr = curData.getString(0);
                // A null count, or the text "null", keeps the default of "0".
                if (countStr != null && !countStr.equalsIgnoreCase("null")) {
                    count = countStr;
                }

            }
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(" ObjectHandler getTotalFileAddedForDownloadByCategory function error -" + ex.getMessage());

        } finally {

            if (curData != null && !curData.isClosed()) {
                curData.close();
            }
        }
        return count;
    }

    public static void blockUser(String user_id) {
        try {
            String blocked = getObjectProperty("blocked_users", "blocked_users", "content");
            JSONObject blockedobj = null;
            // A missing or empty stored value starts from an empty object, so the first call does
            // not fail on parsing.
            if (blocked == null || blocked.length() <= 0) {
                blockedobj = new JSONObject();
            } else {
                blockedobj = new JSONObject (blocked);
            }
            // The entry keyed by user_id is removed, and the whole object is written back under
            // "blocked_users". A user_id that is not present leaves the content unchanged, but the
            // content is still saved.
            blockedobj.remove(user_id);
            LoggerHolder.getLogger().getSession().getSetting("");
            saveObject("blocked_users", "blocked_users", "content", blockedobj.toString());
        } catch (Exception e) {
            // Error occurred
            LoggerHolder.getLogger().getLogger().logError(ObjectHandler.logTag + " blockUser " + e.getMessage());
        }
    }

    /**
     * Deletes all learning paths stored for the given user.
     *
     * @param uid user id
     */
    private static void deleteLearningPaths(String uid) {
        try {
            // Removes every learning path row for uid. Errors are logged, not thrown.
            DatabaseAccess.delete("learningpathtable", "uid = ?", new String[]{uid});
        } catch (Exception e) {
            e.printStackTrace();
            LoggerHolder.getLogger().getLogger().logError(logTag + " deleteAllLearningPathsForUser " + e.getMessage());
        }
    }

    /**
     * Returns meta-data of downloaded content.
     *
     * @param contentIds
     *
     * @return String
     */
    private static String getDownloadedContentMeta(String contentIds) {
        try {
            JSONObject constants = AppConfig.getInstance().getJsonObject("client-constants");
            String tag = constants.getString("OBJECT_QUIZ");
            // The ids are joined with "','" for a quoted IN list. For example, "1,2" becomes
            // "1','2", so the callee is expected to add the outer quotes.
            Map<String, String> quizIdsMap = ObjectHandler.getObjectMapById(CommonUtils
                                                .joinDelimited("','", contentIds.split(",")), tag);
            JSONArray contentArr = new JSONArray();
            // The split ids are walked again, not the map, so the output keeps the caller's order.
            // Ids with no stored quiz are skipped. A repeated id is added once for each time it
            // appears.
            for (String id : contentIds.split(",")) {
                if (quizIdsMap.containsKey(id)) {
                    contentArr.put(new JSONObject(quizIdsMap.get(id)));
                }
            }
            return contentArr.toString();
        } catch (Exception exc) {
            LoggerHolder.getLogger().getLogger().logError(logTag + " getDownloadedContentMeta " + exc.getMessage());
            return "";
        }
    }

    /**
     * This method is used to return the count of files added for download in a course.
     *
     * @param courseId .
     *
     * @return count of files, "0" when none are found.
     */
    public static String getTotalFileAddedForDownloadByCourse(String courseId) {
        String fileCount = "0";
        String query;
        Cursor cursor = null;
        try {
            query = "select count(objectid) from fileexpirytable where courseid = ? " ;
            cursor = DatabaseAccess.rawQuery(query,new String[]{courseId});
            // count() always returns one row. The checks on null and on the text "null" guard
            // against a driver giving back a null value.
            if(cursor.moveToFirst()) {
                fileCount = cursor.getString(0);
                if (fileCount != null && !fileCount.equalsIgnoreCase("null")) {
                    return fileCount;
                }
            }
        }catch (Exception e){
            LoggerHolder.getLogger().getLogger().logError(" ObjectHandler getTotalFileAddedForDownloadByCourse function error -" + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // Every path other than a valid count, including errors, ends with "0".
        return "0";
    }

    /**
     * Method to update video view status in database.
     *
     * @param intentData JSON object holding the uid, resourceid and chapterid of the viewed video.
     * @param status     new status to store.
     */
    private static void updateVideoViewStatus(JSONObject intentData, String status) {
        try {
            String resourceId = intentData.getString("resourceid");
            // The arg order must match the where clause: uid, resource_id, chapter_id. A missing
            // key throws, and then nothing is updated.
            String[] args = new String[]{intentData.getString("uid"), resourceId,
                    intentData.getString("chapterid")};

            String where = "uid=? and resource_id=? and chapter_id=?";
            ContentValues data = new ContentValues();
            data.put("status", status);
            DatabaseAccess.updateTable("videoviewhistory", data, where, args);
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("Error updating database "+ e.getMessage());
        }
    }

    /**
     * Delete user subscription available in database for particular user
     *
     * @param uid
     */
    public static void deleteUserSubscriptions(String uid) {
        try {
            // Removes every subscription row for uid. Errors are logged, not thrown.
            DatabaseAccess.delete("usersubscription", "uid = ?", new String[]{uid});
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + " deleteAllUserSubscription " + e.getMessage());
        }
    }

    /**
     * Get EBook details from database.
     */
    public static JSONArray getEBookDetails(String tid,String cid) {
        JSONArray result = new JSONArray();
        String lang = LoggerHolder.getLogger().getSession().getSetting("lang");
        Cursor cursor = null;
        try {
            String query = "select distinct os.object_id, os.object_value , os.object_type from objectstore os inner join objectrelation orn on( orn.relation_object_id = os.object_id and orn.relation_object_type = os.object_type )";
            String joinTable = "";
            String whereCondition = " where orn.object_type = '"+ AppConfig.getInstance().getJsonObject("client-constants").getString("OBJECT_COURSE") +"'  and os.object_type = '"+ AppConfig.getInstance().getJsonObject("client-constants").getString("OBJECT_BOOK") +"'  and orn.object_id = ? ";
            String[] args = new String[]{cid};
            // The language join and its extra "?" are added only for a usable lang value. The args
            // array grows to two entries only in this case, so the placeholder count always
            // matches the args.
            if (lang != null && !lang.equals("null") && lang.length() > 0 && !lang.equalsIgnoreCase("undefined")) {
                if (ObjectHandler.isKnownObjectType(AppConfig.getInstance().getJsonObject("client-constants").getString("OBJECT_COURSE"))) {
                    query += " LEFT JOIN " + "objectlanguage" + " ol on ( ol.object_id = os.object_id )  ";
                    joinTable = " and ol.lang = ?";
                    args = new String[]{cid, lang};
                }
            }
            query = query + whereCondition + joinTable;
            cursor = DatabaseAccess.rawQuery(query, args);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // With a blank tid, every book is returned. Otherwise a book is kept only if
                    // it is tagged to that group.
                    if (CommonUtils.isBlankOrNullString(tid) || isResourceTaggedToGroup(tid, cursor.getString(0))) {
                        JSONObject jo = new JSONObject(cursor.getString(1));
                        result.put(jo);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + " getEBookDetails " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * This method is used to get the total video watched duration of a user.
     *
     * @param uid user id.
     *
     * @return String
     */
    public static String getTotalVideoWatchedDuration(String uid) {
        String selectQuery;
        Cursor cursor = null;
        int durationTime = 0;
        try {
            String lang = LoggerHolder.getLogger().getSession().getSetting("lang");
            selectQuery = " select vvh.server_duration, vvh.duration, vvh.resource_id from " + "videoviewhistory" + " vvh " +
                    " Where vvh.uid = ?";
            cursor = DatabaseAccess.rawQuery(selectQuery,new String[]{uid});
            List<String> totalResources = new ArrayList<>();
            JSONArray filterBasedOnResourceId = new JSONArray();
            if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String duration = cursor.getString(0);
                        String localDuration = cursor.getString(1);
                        String resourceId = cursor.getString(2);
                        int server_duration = 0;
                        int local_duration = 0;
                        if (duration != null && duration.length() > 0) {
                            // Durations are stored as decimals ("60.0"); whole seconds are summed.
                            server_duration = (int) Double.parseDouble(duration);
                        }
                        if (localDuration != null && localDuration.length() > 0) {
                            local_duration = (int) Double.parseDouble(localDuration);
                        }
                        JSONObject json = new JSONObject();
                        json.put("resourceId", resourceId);
                        json.put("serverDuration", server_duration);
                        json.put("localduration", local_duration);
                        filterBasedOnResourceId.put(json);
                        totalResources.add(resourceId);
                    } while (cursor.moveToNext());
                }

                if (lang != null && !lang.equals("null") && lang.length() > 0 && !lang.equalsIgnoreCase("undefined")) {
                    totalResources = ObjectHandler.filterByLanguage(totalResources, lang);
                }

            List<String> watchedResource = new ArrayList<>();
                for (int i = 0; i < filterBasedOnResourceId.length(); i++) {
                    // Only rows whose resource id is in totalResources count toward the sum.
                    // Server and local durations are added together, so 30 and 15 give 45.
                    if (totalResources.contains(filterBasedOnResourceId.getJSONObject(i).getString("resourceId"))) {
                        durationTime = durationTime + filterBasedOnResourceId.getJSONObject(i).getInt("serverDuration") + filterBasedOnResourceId.getJSONObject(i).getInt("localduration");
                    }
                }

        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(logTag + "\n getTotalVideoWatchedDuration "+ ex.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return String.valueOf(durationTime);
    }

    public static boolean updateUserObject(String id, String objectId, String type, String value, String uid){
        Cursor cursor = null;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("object_type", id);
            contentValues.put("object_id", objectId);
            contentValues.put("object_name", type);
            contentValues.put("object_value", value);
            contentValues.put("timestamp", Calendar.getInstance().getTimeInMillis());
            long success = 0;
            // The lookup matches object_id against uid, not against objectId, while the update
            // writes objectId. The update runs only if a row already exists. With no match,
            // nothing is inserted and false is returned.
            cursor = DatabaseAccess.query("userobjectstore",null,"object_type = ? and object_id =? ",new String[]{id,uid},null,null,null);
            if (cursor.moveToFirst()){
                // The cursor is closed before the update. The finally block checks isClosed, so it
                // does not close it a second time.
                cursor.close();
                success = DatabaseAccess.updateTable("userobjectstore",contentValues,"object_type = ? and object_id =? ",new String[]{id,uid});
            }

            return success>0;
        }catch (Exception e){
            LoggerHolder.getLogger().getLogger().logError(logTag+"\n updateContest = "+e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * This Method is used to delete the details of the Cache available in the database.
     * A blank cache id deletes every cache entry.
     * @param cacheId .
     */
    public static void deleteCacheDetails(String cacheId){
        try {
            String whereClause = null;
            String[] whereArgs = null;
            // A null whereClause and null args make the delete match every row in objectcache.
            if (!CommonUtils.isBlankOrNullString(cacheId)) {
                whereClause = "cache_id = ?";
                whereArgs = new String[]{cacheId};
            }

            DatabaseAccess.delete("objectcache", whereClause, whereArgs);
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(ObjectHandler.logTag + " deleteCacheDetails " + e.getMessage());
        }
    }

    /**
     * Gets the meta data for top subtopics content under the category of courses
     * based on contentTid and tid.
     *
     * @param contentTid comma separated ids of the grouping objects
     * @param tid        comma separated ids of the courses
     * @return json array of top subtopics as a string
     */
    public static String getTopSubtopicMeta(String contentTid, String tid) {
        JSONArray result = new JSONArray();
        JSONObject meta = new JSONObject();
        String lang = LoggerHolder.getLogger().getSession().getSetting("lang");
        Cursor cursor = null;
        try {
            String selectQuery;
            String joinTable = " LEFT JOIN objectlanguage ol on ( ol.object_id = topicstore.object_id )  ";
            String[] contentIds = contentTid.split(",");
            String[] courseIds = tid.split(",");
            // Each id is bound through a "?" and not spliced into the SQL. Only the config
            // constants are spliced in. An empty contentTid or tid still splits to one empty id,
            // so the list is never "in ()".
            String whereCondition = " where groupmod.object_id in (" +
                    placeholders(contentIds.length)
                    + ") and groupmod.relation_object_type ='" +
                    AppConfig.getInstance().getJsonObject("client-constants").getString("OBJECT_COURSE") + "' "
                    + " and groupmod.relation_object_id in (" +
                    placeholders(courseIds.length) + ") " +
                    " and topsubtopic.relation_object_type ='" + AppConfig.getInstance().getJsonObject("client-constants").getString("OBJECT_BOOK") + "'";
            // The args must follow the order of the placeholders: all content ids first, then all
            // course ids. For example, contentTid "a,b" and tid "c" give {"a","b","c"} for "in
            // (?,?)" and "in (?)".
            String[] args = new String[contentIds.length + courseIds.length];
            System.arraycopy(contentIds, 0, args, 0, contentIds.length);
            System.arraycopy(courseIds, 0, args, contentIds.length, courseIds.length);

            selectQuery =   " select DISTINCT topsubtopic.object_id as topicid, topicstore.object_value as "
                    + "topicmeta,  topsubtopic.relation_object_id as contentid, contentstore.object_value as contentmeta, "
                    + "groupmod.offset from objectrelation groupmod  inner join objectrelation topsubtopic on "
                    + "topsubtopic.object_id = groupmod.relation_object_id  inner join objectstore contentstore on "
                    + "contentstore.object_id = topsubtopic.relation_object_id  "
                    + "inner join objectstore topicstore on topicstore.object_id = topsubtopic.object_id ";

            if (lang != null && !lang.equals("null") && lang.length() > 0 && !lang.equalsIgnoreCase("undefined")) {
                if (ObjectHandler.isKnownObjectType(AppConfig.getInstance().getJsonObject("client-constants").getString("OBJECT_COURSE"))) {
                    selectQuery += joinTable;
                }
            }

            selectQuery += whereCondition + " order by groupmod.offset";
            cursor = DatabaseAccess.rawQuery(selectQuery, args);
            String topicTid = "0";
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // The query is ordered by offset, and a topic's rows are taken to arrive
                    // together, so only the first row of each new topic id builds a meta object.
                    // The start value "0" is taken never to match a real topic id.
                    if (!topicTid.equals(cursor.getString(0))){
                        topicTid = cursor.getString(0);
                        meta = new JSONObject(cursor.getString(1));
                        // This map is built for each new topic but never read in this method.
                        Map<String, String> contentInTopic = new HashMap<>();
                        // This call gets the cursor at the first row of the topic. It may move the
                        // cursor forward. The loop's moveToNext then carries on from wherever this
                        // call left it.
                        JSONArray contentArr = getChapterObjects(cursor, 0, topicTid, meta);
                        meta.put(AppConfig.getInstance().getJsonObject("client-constants").getString("OBJECT_BOOK"),contentArr);
                        result.put(meta);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result.toString();
    }

    /**
     * To get groups for user.
     *
     * @param uid : User id
     * @return : Groups
     */
    public static String getUserGroups(String uid) {
        try {
            String groups = getObjectProperty("user", uid, "content");
            // The user object's "content" must be JSON with a "groups" array. Any other shape
            // returns an empty string.
            JSONObject obj = new JSONObject(groups);
            return CommonUtils.toCommaSeparatedString(obj.getJSONArray("groups"));
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + " getUserGroups " + e.getMessage());
            return "";
        }
    }

    /**
     * Updates the contest last sync time of the user.
     */
    public static String updateContestLastSyncTime(String uid, String contestLastSyncTime){
        if (uid == null || uid.length() == 0) {
            return "";
        }
        int success = 0;
        try {
            // No write happens while a sync is in progress. Both this case and a blank uid return
            // an empty string, unlike "0" for an update that matched no row.
            if(Constants.SyncState.inProgress){
                return "";
            }
            ContentValues contentValues = new ContentValues();
            String []whereArgs = new String[]{uid};
            String whereClause = "uid=? ";
            contentValues.put("contest_last_sync_time",contestLastSyncTime);
            success = DatabaseAccess.updateTable("syncsettings",contentValues,whereClause,whereArgs);
        }catch (Exception e){
            LoggerHolder.getLogger().getLogger().logError(logTag+"\n updatecontestLastSyncTime = "+e.getMessage());
        }
        // Returns the number of rows updated, as text.
        return String.valueOf(success);
    }

    /**
     * Method for deleting languages for a objects
     * */
    private static void deleteLanguagesForObject(String objectId, String objectType) {
        try {
            // Removes language rows only where both the id and the type match.
            DatabaseAccess.delete("objectlanguage","object_id=? and object_type=?",new String[]{objectId,objectType});
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(ObjectHandler.logTag + " deleteLanguagesForObject object_id: " + objectId + " Error: " + e.getMessage());
        }
    }

    /**
     * Gets the user objects that match the type, keyed by the type.
     *
     * @param objectType
     * @return String, empty when nothing is found and "{[]}" on error
     */
    public static String getObjectsOfType2(String objectType) {
        Cursor cursor = null;
        try {
            String langParam = LoggerHolder.getLogger().getSession().getSetting("lang");
            String query = "select object_type,object_id,object_name,object_value from userobjectstore ost";
            String joinTable = "";
            String[] args = new String[]{objectType};
            // As in the other queries, the language filter and its second bind value are added
            // together, so the "?" count stays in step with the args.
            if (langParam != null && !langParam.equals("null") && langParam.length() > 0 && !langParam.equalsIgnoreCase("undefined")) {
                if (ObjectHandler.isKnownObjectType(objectType)) {
                    query += " LEFT Join " + "objectlanguage" + " ol on ( ol.object_id = ost.object_id )";
                    joinTable = " and ol.lang = ?";
                    args = new String[]{objectType, langParam};
                }
            }
            query += " where ost.object_type = ?" + joinTable;
            cursor = DatabaseAccess.rawQuery(query, args);
            JSONArray jsArr = null;
            JSONObject result = null;
            // With no rows, result stays null and the method returns an empty string, not an empty
            // JSON object.
            if(cursor != null && cursor.moveToFirst()) {
                jsArr = new JSONArray();
                result = new JSONObject();
                do {
                    String encrptedvalue = cursor.getString(3);
                    // Every stored value is decrypted before it is parsed. A row that fails to
                    // decrypt or parse makes the whole call return "{[]}", not just skip that row.
                    String decryptedvalue = CryptoUtils.decryptString(CryptoUtils.getKey(),256,encrptedvalue);
                    jsArr.put(new JSONObject(decryptedvalue));
                } while(cursor.moveToNext());
                // This second JSONObject replaces the one made before the loop, so the output
                // holds only the objectType key.
                result = new JSONObject();
                result.put(objectType, jsArr);
            }
            return (result != null) ? result.toString() : "";
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(ObjectHandler.logTag + " getObjectsOfType "+ex.getMessage());
            return "{[]}";
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Get String for User languages based on the user installed languages
     *
     * @return languages Separated By ","
     */
    public static String getUserLanguages() {
        // Languages are returned only when the append_user_lang config is "true". In every other
        // case the result is an empty string.
        String appendLang = AppConfig.getInstance().getConfig("append_user_lang");
        if(appendLang != null && appendLang.equalsIgnoreCase("true")) {
            // The cached "userLang" preference takes priority. The object store is read only when
            // that preference is empty.
            String language = LoggerHolder.getLogger().getSession().getSetting("userLang");
            if (language != null && language.length() > 0) {
                return language;
            } else {
                Cursor cursor = null;
                StringBuilder languageList = new StringBuilder();
                try {
                    cursor = DatabaseAccess.query("objectstore",new String[]{"object_value"},"object_type = ?",new String[]{"lang"},null,null,null);
                    if (cursor.moveToFirst()){
                        do {
                            // Each stored language's "tid" is appended with a trailing comma. For
                            // example, two rows give "en,hi," before the trim below. A row that
                            // fails to parse stops the loop, but the tids gathered so far are
                            // kept.
                            languageList.append(new JSONObject(cursor.getString(0)).getString("tid"));
                            languageList.append(",");
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    LoggerHolder.getLogger().getLogger().logError("ObjectHandler getUserLanguages " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
                String languages = languageList.toString();
                if (languages.endsWith(",")) {
                    languages = languages.substring(0, languages.length() - 1);
                }
                // An empty result is not cached, so the store is read again on the next call.
                if(languages.length() > 0) {
                    LoggerHolder.getLogger().getSession().setValue("userLang", languages);
                }
                return languages;
            }
        } else {
            return "";
        }
    }

    public static boolean updateContestObjectId(String objectTid, String uid){
        Cursor cursor = null;
        long status = 0;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("object_id", objectTid);
            // The row is found and updated by its old object_id (uid) and given objectTid. If no
            // row has that id, nothing changes and false is returned.
            cursor = DatabaseAccess.query("userobjectrelation",null,"object_id = ? ",new String[]{uid},null,null,null);
            if (cursor.moveToFirst()){
                cursor.close();
                status = DatabaseAccess.updateTable("userobjectrelation",contentValues,"object_id = ?  ",new String[]{uid});
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag + "\n updateContestObjectID = " + e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return (status>0);
    }

}
