package app.objects;

import android.content.ContentValues;
import android.database.Cursor;

import app.config.AppConfig;
import app.config.CommonUtils;
import app.config.Constants;
import app.crypto.CryptoUtils;
import app.database.DatabaseAccess;

import files.LoggerHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObjectHandler {

    private static String logTag = "ObjectHandler";

    public static void blockUser(String user_id) {
        try {
            String blocked = getObjectByID("blocked_users");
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
            LoggerHolder.getLogger().getUserPreferences().getString("");
            saveObject("blocked_users", "blocked_users", "content", blockedobj.toString());
        } catch (Exception e) {
            // Error occurred
            LoggerHolder.getLogger().getLog().error(ObjectHandler.logTag + " blockUser " + e.getMessage());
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
            LoggerHolder.getLogger().getLog().error(logTag + " deleteAllLearningPathsForUser " + e.getMessage());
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
            LoggerHolder.getLogger().getLog().error(logTag + " getDownloadedContentMeta " + exc.getMessage());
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
            LoggerHolder.getLogger().getLog().error(" ObjectHandler getTotalFileAddedForDownloadByCourse function error -" + e.getMessage());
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
            LoggerHolder.getLogger().getLog().error("Error updating database "+ e.getMessage());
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
            LoggerHolder.getLogger().getLog().error(logTag + " deleteAllUserSubscription " + e.getMessage());
        }
    }

    /**
     * Get EBook details from database.
     */
    public static JSONArray getEBookDetails(String tid,String cid) {
        JSONArray result = new JSONArray();
        String lang = LoggerHolder.getLogger().getPreferences().getString("lang");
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
            LoggerHolder.getLogger().getLog().error(logTag + " getEBookDetails " + e.getMessage());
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
            String lang = LoggerHolder.getLogger().getPreferences().getString("lang");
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
                            // A non-numeric duration throws here. The catch then returns whatever
                            // was summed so far, which is "0" at this stage because summing
                            // happens later.
                            server_duration = Integer.parseInt(duration);
                        }
                        if (localDuration != null && localDuration.length() > 0) {
                            local_duration = Integer.parseInt(localDuration);
                        }
                        JSONObject json = new JSONObject();
                        json.put("resourceId", resourceId);
                        json.put("serverDuration", server_duration);
                        json.put("localduration", local_duration);
                        filterBasedOnResourceId.put(json);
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
            LoggerHolder.getLogger().getLog().error(logTag + "\n getTotalVideoWatchedDuration "+ ex.getLocalizedMessage());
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
            LoggerHolder.getLogger().getLog().error(logTag+"\n updateContest = "+e.getLocalizedMessage());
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
            LoggerHolder.getLogger().getLog().error(ObjectHandler.logTag + " deleteCacheDetails " + e.getMessage());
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
        String lang = LoggerHolder.getLogger().getPreferences().getString("lang");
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
            return CommonUtils.jsonArrayToCsv(obj.getJSONArray("groups"));
        } catch (Exception e) {
            LoggerHolder.getLogger().getLog().error(logTag + " getUserGroups " + e.getMessage());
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
            LoggerHolder.getLogger().getLog().error(logTag+"\n updatecontestLastSyncTime = "+e.getMessage());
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
            LoggerHolder.getLogger().getLog().error(ObjectHandler.logTag + " deleteLanguagesForObject object_id: " + objectId + " Error: " + e.getMessage());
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
            String langParam = LoggerHolder.getLogger().getPreferences().getString("lang");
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
            LoggerHolder.getLogger().getLog().error(ObjectHandler.logTag + " getObjectsOfType "+ex.getMessage());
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
            String language = LoggerHolder.getLogger().getPreferences().getString("userLang");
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
                    LoggerHolder.getLogger().getLog().error("ObjectHandler getUserLanguages " + e.getMessage());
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
                    LoggerHolder.getLogger().getPreferences().putString("userLang", languages);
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
            LoggerHolder.getLogger().getLog().error(logTag + "\n updateContestObjectID = " + e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return (status>0);
    }

    /**
     * Builds a comma-separated list of "?" marks for an SQL IN clause. For example, 3 gives
     * "?,?,?". A count of 0 gives an empty string, which leaves "in ()".
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.toString();
    }

}
