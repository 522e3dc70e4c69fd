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
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectHandler {

    /**
     * Used as the prefix of every error line this class logs.
     */
    private static String logTag = "ObjectHandler";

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
        String lang = LoggerHolder.getLogger().getPreferences().getString("lang");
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
            LoggerHolder.getLogger().getLog().error(logTag + " getRelationsOfType " + ex.getMessage());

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
            LoggerHolder.getLogger().getLog().error("Exception in getRelationsOfTypeEx =" + e.getStackTrace());
            return "";
        }
        List<String> tmpList = new ArrayList<String>();
        String lang = LoggerHolder.getLogger().getPreferences().getString("lang");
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
                        LoggerHolder.getLogger().getLog().error(logTag + "getRelationsOfTypeEx" + ex.getMessage());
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
            LoggerHolder.getLogger().getLog().error(logTag + " getRelationsOfTypeEx " + ex.getMessage());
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
            deleteUserRelation(condStr, "test_collection", subjectId);
            removeRelationOfType("test_collection", subjectId, "quiz");
            deleteTestSeries(subjectId);
        }catch (Exception ex){
            LoggerHolder.getLogger().getLog().error(logTag + " removeTestCollection " + ex.getMessage());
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
            LoggerHolder.getLogger().getLog().error(logTag + "\n addRelations = " + ex.getLocalizedMessage());
            LoggerHolder.getLogger().getLog().error(logTag + "\n addRelations = " + values.toString());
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
     * Returns the values of user content objects whose value contains the quoted keyword.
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
            String querySQL = String.format(SQL, "userobjectstore");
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
            LoggerHolder.getLogger().getLog().error(logTag + " addorUpdateCache " + ex.getMessage());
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

}
