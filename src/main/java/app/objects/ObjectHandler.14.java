package app.objects;

import android.content.ContentValues;
import android.database.Cursor;

import files.LoggerHolder;

import app.config.AppConfig;
import app.config.CommonUtils;
import app.config.Constants;
import app.database.DatabaseAccess;
import app.database.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class provides some common information about object.
 */

public class  ObjectHandler {

    private static String TAG = "ObjectHandler";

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
            LoggerHolder.getLogger().getWriter().log(TAG+" removeRelationOfType "+e.getMessage());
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
        LoggerHolder.getLogger().getWriter().log(" addOrUpdateVideoViewHistory "+videoHistory.toString());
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
                    LoggerHolder.getLogger().getWriter().log(TAG+" "+ e.getMessage());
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
            // created_time comes from getCreatedTime when serverduration is given, falling back to
            // the current time when that yields null or empty.
            String duration = "";
            if (videoHistory.has("serverduration")) {
                duration = getCreatedTime(videoHistory);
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
                LoggerHolder.getLogger().getWriter().log(TAG + "\n addOrUpdateVideoViewHistory " + e.getLocalizedMessage());
            }
            boolean isStartTimeEqual = isStartTimeEqual(videoHistory);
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
                    if (isCompleted(cursor)) {
                        videoHistory.put("status", "completed");
                    } else if (videoHistory.has("type") && videoHistory.getString("type").equals("scorm")) {
                        if (videoHistory.has("status") && videoHistory.getString("status").equals("completed")) {
                            videoHistory.put("status", "completed");
                            updateStatus(videoHistory, "completed");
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
                            double downloaded = tmpDuration + getViewedDuration(videoHistory);
                            // Completion is declared at 90 percent of totalduration, counting the
                            // new duration plus the previously viewed duration; for example 50 +
                            // 40 viewed of a 100 total gives 90.0 and marks it completed. A
                            // totalduration of "0" divides to infinity or NaN, so any positive
                            // viewing counts as completed and zero viewing does not.
                            if ((downloaded / (Double.parseDouble(totalDuration)) * 100 >= 90.0)) {
                                videoHistory.put("status", "completed");
                                updateStatus(videoHistory, "completed");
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
                values1.put("status", (isCompleted(cursor)) ? "completed" : videoHistory.has("status") ? videoHistory.getString("status") : "inprogress");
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
            LoggerHolder.getLogger().getWriter().log(TAG + "\n addOrUpdateVideoViewHistory " + e.getLocalizedMessage());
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
                LoggerHolder.getLogger().getWriter().log("\n getFileExtension OBJECT_QUIZ not added " + e.getMessage());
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
                                JSONArray videoArray = getResourceList(videoRelationIds,objectType);
                                if(videoArray != null){
                                    for(int i = 0 ; i <videoArray.length();i++){
                                        JSONObject videoJson = videoArray.getJSONObject(i);
                                        // Resources of the assessment type add their url to the
                                        // quiz id list, so their completion is counted by
                                        // getCompletedQuizCount.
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
                int completedCount = getCompletedResourceCount(userId, videoRelationIds, objectType);


                // An empty or "all" status adds quizzes to both total and completed counts; any
                // other value counts resources only.
                if (videoStatus.length() == 0 || videoStatus.equalsIgnoreCase("all")) {
                    int completedQuizCount = getCompletedQuizCount(userId, quizRelationIds);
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
            LoggerHolder.getLogger().getWriter().log(TAG + " getSyncItemCount " + e.getMessage());
        } finally {
            if (cursor1 != null && !cursor1.isClosed()) {
                cursor1.close();
            }
        }
        return preparedResponse.toString();
    }

}
