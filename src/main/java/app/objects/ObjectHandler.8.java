package app.objects;

import android.content.ContentValues;
import android.database.Cursor;

import app.config.CommonUtils;

import app.database.DatabaseAccess;

import files.LoggerHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectHandler {

    private static String logTag = "ObjectHandler";

    public static String fetchRelatedObjectsWithFilter(String source_obj_type, String parent_obj_id, String filter_child_type,
                                                       String arrJson) {
        JSONArray arrFilter = new JSONArray();
        String queryToFetchRelatedObjects;

        try {
            // An empty arrJson means no filter levels. Malformed JSON returns "" rather than a
            // JSON document, so callers parsing the result must expect that.
            arrFilter = (arrJson.length() > 0) ? new JSONArray(arrJson) : arrFilter;

        } catch (JSONException je) {
            LoggerHolder.getLogger().getErrorLog().error("Exception in getRelatedObjectsFilter =" + je.getStackTrace());

            return "";
        }


        StringBuilder str_ids = new StringBuilder();
        StringBuilder sbWhereIds = new StringBuilder();
        StringBuilder sbRelatedObjects = new StringBuilder();

        String sqlSelect = "select ost.object_type,ost.object_id,ost.object_value,orn.object_type,orn.offset from objectstore ost INNER JOIN objectrelation orn on(orn.relation_object_id = ost.object_id and orn.relation_object_type = ost.object_type ) ";

        String arrUserLanguage = LoggerHolder.getLogger().getPrefs().getString("lang");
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
                    LoggerHolder.getLogger().getErrorLog().debug(logTag + "\n getRelatedObjectsFilter " + e.getLocalizedMessage());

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
                String part_1_sql_child = "select ost.object_type,ost.object_id,ost.object_value,orn.object_type,orn.offset from objectstore ost INNER JOIN objectstore orn on(orn.relation_object_id = ost.object_id and orn.relation_object_type = ost.object_type ) ";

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

                        LoggerHolder.getLogger().getErrorLog().error(logTag + "json error" + e.getMessage());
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
            LoggerHolder.getLogger().getErrorLog().error(logTag + " getRelatedObjects " + e.getMessage());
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
                String result = getRelatedObjectsFilterForId(obj_type, trimmedObjId, rel_obj_type, filterJson);

                JSONObject json_obj_result = new JSONObject(result);
                CommonUtils.appendAll(jsonArr, json_obj_result.optJSONArray(rel_obj_type));
            }

        } catch (Exception e) {
            LoggerHolder.getLogger().getErrorLog().error(logTag + " getRelatedObjectsFilter " + e.getMessage());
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
            LoggerHolder.getLogger().getErrorLog().error(logTag + "\n addOrUpdateCategoryDownloadStatus = " + e.getLocalizedMessage());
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
            LoggerHolder.getLogger().getErrorLog().error(logTag + "\n addOrUpdateCourseDownloadStatus = " + e.getLocalizedMessage());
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
            LoggerHolder.getLogger().getErrorLog().error(logTag + " getAllUnsubmittedQuestions " + e.getMessage());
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
            LoggerHolder.getLogger().getErrorLog().error(logTag + " getAllUserGroups " + e.getMessage());
        }

        return jsonArr;
    }

}
