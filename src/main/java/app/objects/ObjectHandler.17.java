package app.objects;

import android.content.ContentValues;
import android.database.Cursor;

import files.LoggerHolder;

import app.database.DatabaseAccess;
import java.util.HashMap;

import app.config.AppConfig;
import app.config.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObjectHandler {

    private static String logTag = "ObjectHandler";


    /**
     * Reads blocked_users as a JSON object keyed by user id, where each value is the message to
     * show; returns false on any error, an empty store or no session user.
     */
    public static boolean isUserBlocked() {
        try {
            String blockedUsersStr = ObjectHandler.getObjectByID("blocked_users");
            JSONObject blockedUsers = new JSONObject();

            if (blockedUsersStr != null && blockedUsersStr.length() > 0) {
                blockedUsers = new JSONObject(blockedUsersStr);

            }

            String uid = LoggerHolder.getInstance().getSessionManager().getUserId();
            if (uid != null && uid.length() != 0) {
                if (blockedUsers.length() > 0 && blockedUsers.has(uid)) {
                    String errorMessage = blockedUsers.getString(uid);

                    // A user listed with an empty message is not treated as blocked, but the error
                    // page message is cleared.
                    if (errorMessage != null && errorMessage.length() > 0) {
                        LoggerHolder.getInstance().getLogger().log(logTag + " checkIsUserBlocked: user " + uid + " is blocked. Showing error page");
                        LoggerHolder.getInstance().getErrorPage().setMessage(errorMessage);

                        return true;
                    } else {
                        LoggerHolder.getInstance().getErrorPage().setMessage("");
                    }
                }
            }

        } catch (Exception e) {
            LoggerHolder.getInstance().getLogger().log(logTag + " checkIsUserBlocked " + e.getMessage());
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
            LoggerHolder.getInstance().getLogger().log(ObjectHandler.logTag + " getCourseStatusToBeUploaded " + e.getMessage());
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
            LoggerHolder.getInstance().getLogger().log(ObjectHandler.logTag + " getSyncItemCount " + e.getMessage());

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
                        LoggerHolder.getInstance().getLogger().log(logTag+"\n Object saved in FTS successfully..");
                    else
                        LoggerHolder.getInstance().getLogger().log(logTag+"\n Object saved in FTS failed..");
                }


        } catch (Exception e) {
            LoggerHolder.getInstance().getLogger().log(logTag + "\n saveObjectforuser = " + e.getLocalizedMessage());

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
            LoggerHolder.getInstance().getLogger().log(logTag +"\n deleteUserSubscription " + e.getLocalizedMessage());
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
            LoggerHolder.getInstance().getLogger().log(logTag + " getDownloadedCategoryTidForCourse " + e.getMessage());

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
        String language = LoggerHolder.getInstance().getSessionManager().getValue("lang");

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



}
