package app.objects;

import android.content.ContentValues;
import android.database.Cursor;

import app.config.AppConfig;
import app.config.Constants;
import app.database.DatabaseAccess;
import files.LoggerHolder;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class ObjectHandler {

    private static String logTag = "ObjectHandler";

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
                LoggerHolder.getLogger().getErrorLog().log(logTag + "\n updatePDFDuration json object is null");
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

                    LoggerHolder.getLogger().getErrorLog().log(logTag + "\n updatePDFDuration exception  " + e.getMessage());
                }
            }
        }catch (Exception ex){
            LoggerHolder.getLogger().getErrorLog().log(logTag + "\n updatePDFDuration exception  " + ex.getMessage());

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
            LoggerHolder.getLogger().getErrorLog().log("Error in deleteVideoViewHistory"+ex.getMessage());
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
                String resourceStr = AppConfig.getInstance().getConfig("client-constants").getString("OBJECT_RESOURCE");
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
            String categoryStr = AppConfig.getInstance().getConfig("client-constants").getString("OBJECT_CATEGORY");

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
            LoggerHolder.getLogger().getErrorLog().log(logTag + "\n getLastVideoViewedByType JSON object format wrong " + ex.getMessage());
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
            LoggerHolder.getLogger().getErrorLog().log(" ObjectHandler getValueFromObject function error -" + e.getMessage());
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
                LoggerHolder.getLogger().getErrorLog().log(logTag + "\n updateVVHDuration json object is null");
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
                    LoggerHolder.getLogger().getErrorLog().log(logTag + "\n updateVVHDuration exception  " + e.getMessage());

                }
            }
        }catch (Exception ex){
            LoggerHolder.getLogger().getErrorLog().log(logTag + "\n updateVVHDuration exception  " + ex.getMessage());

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

            LoggerHolder.getLogger().getErrorLog().log(logTag + "\n deleteVideoViewHistoryByResourceID " + ex.getLocalizedMessage());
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

            String loggedInUesr = LoggerHolder.getLogger().getUserPreferences().getUserId();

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
            LoggerHolder.getLogger().getErrorLog().log("Error getting logged in users " + ex.getMessage());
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
        String language_qry = LoggerHolder.getLogger().getUserPreferences().getString("lang");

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
            LoggerHolder.getLogger().getErrorLog().log(logTag + "\n getVideoViewHistory " + ex.getLocalizedMessage());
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
                            LoggerHolder.getLogger().getErrorLog().log(logTag + "\n updateVVHEndtime exception " + ex.getMessage());
                        }
                    } while(resourcesCursor.moveToNext());
                }
            }

        }
        catch (Exception ex)
        {
            LoggerHolder.getLogger().getErrorLog().log(logTag + "\n updateVVHEndtime exception " + ex.getMessage());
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

            LoggerHolder.getLogger().getErrorLog().log(logTag + "\n deleteVideoViewHistoryByType" + ex.getLocalizedMessage());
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
            LoggerHolder.getLogger().getErrorLog().log(logTag + " getNotificationUnReadCount " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }
        return "0";

    }

}
