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
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectHandler {
    private static String logTag = "ObjectHandler";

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
            LoggerHolder.getLogger().getLogWriter().error(logTag + " getCompleteVideoViewHistoryOfUser " + ex.getMessage());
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
            LoggerHolder.getLogger().getLogWriter().error("Exception in getRelationObjectCountByType =" + e.getStackTrace());
            return 0;
        }
        try {
            // The first filter entry selects the starting set. Entries from index 1 onward are
            // applied in sequence after it.
            JSONObject filterObject = filterJsonArray.getJSONObject(0);
            String objType = filterObject.getString("object_type");
            String lang = LoggerHolder.getLogger().getPreferences().getString("lang");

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
                    LoggerHolder.getLogger().getLogWriter().warn(logTag + "\n getRelationObjectCount " + ec.getLocalizedMessage());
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
                            LoggerHolder.getLogger().getLogWriter().error(logTag + "json error" + ejson.getMessage());
                        }
                    }
                }
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogWriter().error(logTag + " \n getRelationObjectCount " + e.getMessage());
        }
        return count;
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
            LoggerHolder.getLogger().getLogWriter().error(ObjectHandler.logTag + " removeRelation " + e.getMessage());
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
            LoggerHolder.getLogger().getLogWriter().error(logTag + "\n ADD Or Update User Notification " + e.getLocalizedMessage());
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
}
