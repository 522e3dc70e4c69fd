package app.objects;

import android.database.Cursor;

import files.LoggerHolder;

import app.config.CommonUtils;
import app.config.Constants;
import app.database.DatabaseAccess;
import app.database.DatabaseManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectHandler {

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
        String lang = LoggerHolder.getLogger().getPreferences().getString("lang");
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
                            LoggerHolder.getLogger().getLog().error(TAG + "\n" + je.getLocalizedMessage());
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
            LoggerHolder.getLogger().getLog().error(TAG + " getObjectFromRelations " + e.getMessage());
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

            String lang = LoggerHolder.getLogger().getPreferences().getString("lang");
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
            LoggerHolder.getLogger().getLog().error(TAG + "\n getVideoViewHistoryCount " + e.getLocalizedMessage());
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

        String lang = LoggerHolder.getLogger().getPreferences().getString("lang");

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
                            LoggerHolder.getLogger().getLog().error(TAG + "\n" + je.getLocalizedMessage());
                        }

                    } while (c.moveToNext());

                    sqlQuery = new StringBuilder("{\"" + relationObjectType + "\":" + jsonArray.toString() + "}");

                }
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLog().error(TAG + " getObjectFromRelations " + e.getMessage());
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
            String lang = LoggerHolder.getLogger().getPreferences().getString("lang");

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
            LoggerHolder.getLogger().getLog().error(TAG + "\n getVideoViewHistoryCompletedCountByUserID " + e.getLocalizedMessage());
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
                sql = "select object_id from objectstore where object_type= ? ";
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
            LoggerHolder.getLogger().getLog().error(" ObjectHandler getAllCatagory function error -" + e.getMessage());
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
            LoggerHolder.getLogger().getLog().error(TAG + " getObjectOfTypeContaining type: " + objectType + " containing: " + value + " err: " + e.getMessage());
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

            String lang = LoggerHolder.getLogger().getPreferences().getString("lang");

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
            LoggerHolder.getLogger().getLog().error(TAG + "\n getVideoViewHistoryCount " + e.getLocalizedMessage());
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
            LoggerHolder.getLogger().getLog().error(TAG + " getAllCourseStatus " + e.getMessage());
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
                    String lang = LoggerHolder.getLogger().getPreferences().getString("lang");
                    // The raw stored value is passed through CommonUtils.replaceLangSpecificData
                    // with the current language before it is returned. When no row matches, "" is
                    // returned.
                    objectValue = CommonUtils.replaceLangSpecificData(info.getString(0), lang);
                }
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLog().error(TAG + "\n getObjectProperty = " + e.getLocalizedMessage());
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

            String lang = LoggerHolder.getLogger().getPreferences().getString("lang");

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
            LoggerHolder.getLogger().getLog().error(TAG + "\n getVideoViewHistoryCount " + e.getLocalizedMessage());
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
            LoggerHolder.getLogger().getLog().error(" ObjectHandler getDownloadCategoryID function error -" + e.getMessage());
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
            LoggerHolder.getLogger().getLog().error(TAG + "\n getObjectType = " + e.getLocalizedMessage());
        } finally {
            if (info != null && !info.isClosed()) {
                info.close();
            }
        }
        return objectType;
    }

}
