package app.objects;

import android.content.ContentValues;
import android.database.Cursor;

import app.config.CommonUtils;
import app.database.DatabaseAccess;
import app.sync2.LearningPathSync;

import files.LoggerHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
            LoggerHolder.getLogger().getWriter().logError(" ObjectHandler deleteNotes function error -" + e.getMessage());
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
            LoggerHolder.getLogger().getWriter().logError("Exception in getFilteredObjectByType =" + e.getStackTrace());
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
                    LoggerHolder.getLogger().getWriter().logError("getFilteredObjectByType error filtering by filetype and type" + e.getMessage());
                }finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        }catch (Exception e) {
            LoggerHolder.getLogger().getWriter().logError("getFilteredObjectByType error filtering by filetype and type" + e.getMessage());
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
            LoggerHolder.getLogger().getWriter().logError(logTag + " getUserLearningPath " + e.getMessage());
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
            LoggerHolder.getLogger().getWriter().logError(logTag + "\n updateContestRelation = " + e.getLocalizedMessage());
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
            LoggerHolder.getLogger().getWriter().logError(logTag + " deletePdfHistoryRecord " + e.getMessage());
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
            LoggerHolder.getLogger().getWriter().logError("Exception in getFilteredObjectIDByType =" + e.getStackTrace());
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
                    LoggerHolder.getLogger().getWriter().logError("getFilteredObjectByType error filtering by filetype and type" + e.getMessage());
                }finally {
                    // If rawQuery threw, cursor may still be null here, or may be the one already
                    // closed on an earlier pass.
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        }catch (Exception e) {
            LoggerHolder.getLogger().getWriter().logError("getFilteredObjectByType error filtering by filetype and type" + e.getMessage());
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
            LoggerHolder.getLogger().getWriter().logError(logTag + "\n getUserNotification " + e.getLocalizedMessage());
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
            // updated_time is stored as a long parsed from CommonUtils.getCurrentTime(). A
            // non-numeric value throws, is logged, and the update does not run.
            contentValues.put("updated_time", Long.valueOf(CommonUtils.getCurrentTime()));
            DatabaseAccess.updateTable("usernotification", contentValues, "uid = ? and object_id = ?", whereArgs);
        } catch (Exception e) {
            LoggerHolder.getLogger().getWriter().logError(logTag + "\n updateUserNotification " + e.getLocalizedMessage());
        }
    }

    public static void deleteTestSeries(String tsid) {
        try {
            DatabaseAccess.delete("testserieslog", "test_series_id = ?", new String[]{tsid});
        } catch (Exception e) {
            e.printStackTrace();
            LoggerHolder.getLogger().getWriter().logError(logTag + " deleteTestSeries " + e.getMessage());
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
            LoggerHolder.getLogger().getWriter().logError(logTag + "\n getUserNotification " + e.getLocalizedMessage());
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
            LoggerHolder.getLogger().getWriter().logError("Error updateObjectByID " + e.getMessage());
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
                LoggerHolder.getLogger().getWriter().logError(logTag + "\n deleteUserSubscription  no record to delete");
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getWriter().logError(logTag + "\n deleteUserSubscription " + e.getLocalizedMessage());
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
            LoggerHolder.getLogger().getWriter().logError(" ObjectHandler getLastSyncTime function error -" + e.getMessage());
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
            LoggerHolder.getLogger().getWriter().logError(logTag + "\n getUserSubscription " + e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result.toString();
    }

}
