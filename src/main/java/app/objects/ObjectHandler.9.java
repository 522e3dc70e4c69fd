package app.objects;

import android.content.ContentValues;
import android.database.Cursor;

import files.LoggerHolder;

import app.database.DatabaseAccess;

import app.config.CommonUtils;
import app.config.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Repository class to perform operations on objectstore.
 */
public class ObjectHandler {

    private static String logTag = "ObjectHandler";

    /**
     * Returns the objects of the given relation type related to an object as
     * {"relationType":[...]}, each with its relation offset. When filters are given, only the
     * related objects matched by the filter relations are kept.
     */
    public static String getRelatedObjectsFilter(String objectType, String objectId, String relationType, JSONArray filters) {
        String lang = LoggerHolder.getLogger().getSettings().getValue("lang");
        String selectQuery;
        String langClause;
        if (lang != null && !lang.equals("null") && lang.length() > 0 && !lang.equalsIgnoreCase("undefined") && hasLanguageSupport(objectType)) {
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
                LoggerHolder.getLogger().getLog().warn(logTag + "\n getRelatedObjectsFilter " + e.getLocalizedMessage());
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
                                || lang.equalsIgnoreCase("undefined") || !hasLanguageSupport(filterRelationType)) {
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
                                relatedIds = relatedIds + filterCursor.getString(1);
                                filteredBuilder.append(item);
                                if (!filterCursor.isLast()) {
                                    filteredBuilder.append(",");
                                    relatedIds = relatedIds + ",";
                                }
                            } while (filterCursor.moveToNext());
                        }
                        if (!filterCursor.isClosed()) {
                            filterCursor.close();
                        }
                    } catch (JSONException e) {
                        LoggerHolder.getLogger().getLog().error(logTag + "json error" + e.getMessage());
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
            String jsonStr = getObjectByID(resultId);
            JSONObject jsonObject = new JSONObject(jsonStr);
            jsonObject.put("resultid", contestId);
            int intCount = updateObjectById(resultId, jsonObject.toString());
            return intCount;
        } catch (Exception e) {
            LoggerHolder.getLogger().getLog().error(logTag + "\n modifyContestResultID " + e.getLocalizedMessage());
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

            LoggerHolder.getLogger().getLog().error(" ObjectHandler addOrUpdateLastSyncTime function error -" + e.getMessage());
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
                groupList = CommonUtils.getCommaSeparatedString(groupList);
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
                        String groupJson = getRelatedObjects("group", cursor.getString(2), relationType);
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

                        categoriesJsonArray = getCategoriesByNids(cursor.getString(3), "");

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
            LoggerHolder.getLogger().getLog().error(logTag + "\n getAllUserSubscribedCategory " + e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return resultJsonArray.toString();
    }
}
