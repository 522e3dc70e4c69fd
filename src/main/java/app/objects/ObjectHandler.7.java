package app.objects;

import android.database.Cursor;

import app.config.CommonUtils;
import app.config.Constants;
import app.database.DatabaseAccess;
import app.database.DatabaseManager;

import files.LoggerHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectHandler {

    //desc: tag to display log message
    private static String logTag = "ObjectHandler";

    //Get Related object (JSON - Based on offset filter applied) by object ids
    public static String getRelatedObjectByOffset(String objectType, String objectId, String relationObjectType, String relationObjectId,
                                                  String offsetValues) {

        JSONArray offsetFilter = new JSONArray();
        StringBuilder innerObjectData;
        StringBuilder objectData = new StringBuilder();
        try {
            if (offsetValues.length() > 0) {
                offsetFilter = new JSONArray(offsetValues);
            }
        } catch (JSONException e) {
            LoggerHolder.getLogger().getLog().error("Exception in getRelatedObjectsFilter =" + e.getStackTrace());
            return "";
        }
        //Get current lang
        String lang = LoggerHolder.getLogger().getPreferences().getValue("lang");
        //select of the related objects with their offset
        String selectQuery = "select ost.object_type,ost.object_id,ost.object_value,orn.object_type,orn.offset from objectstore ost INNER JOIN objectrelation orn on(orn.relation_object_id = ost.object_id and orn.relation_object_type = ost.object_type ) ";
        String relationJoins;
        String langFilter;
        boolean isSupportFilterByLang = (lang != null && !lang.equals("null") && lang.length() > 0
                && !lang.equalsIgnoreCase("undefined")) && isKnownObjectType(objectType);

        if (isSupportFilterByLang) {
            //prepare relations joins with the language join
            relationJoins = selectQuery + " LEFT JOIN objectlanguage ol on ( ol.object_id = ost.object_id ) ";
            langFilter = " and ol.lang = ?";
        } else {
            relationJoins = selectQuery;
            langFilter = "";
        }

        //prepare where query
        String relatedObjectString = relationJoins + " where  orn.object_type = ?"
                + " and orn.relation_object_type = ?"
                + " and orn.object_id = ?"
                + " and orn.relation_object_id = ?";
        ArrayList<String> queryArgs = new ArrayList<>();
        queryArgs.add(objectType);
        queryArgs.add(relationObjectType);
        queryArgs.add(objectId);
        queryArgs.add(relationObjectId);
        if (isSupportFilterByLang) {
            queryArgs.add(lang);
        }

        //Append language filter and order
        relatedObjectString += langFilter + " Order by orn.id ";

        Cursor cursor = DatabaseAccess.rawQuery(relatedObjectString, queryArgs.toArray(new String[0]));
        if (cursor.moveToFirst()) {
            String objectValues = "";
            boolean hasNext;
            do {
                try {
                    //get replacedJson Data
                    String responseStr = cursor.getString(2);
                    String replacedJson = CommonUtils.replaceLangSpecificData(responseStr, lang);
                    //populate offset value
                    String offsetValue = cursor.getString(4);
                    String objectData1 = replacedJson.substring(0, replacedJson.lastIndexOf('}'));
                    objectData1 = objectData1 + ",\"offset\":\"" + offsetValue + "\"" + "}";
                    objectValues += cursor.getString(1);
                    objectData.append(objectData1);
                    if (cursor.isLast() != true) {
                        objectData.append(",");
                        objectValues += ",";
                    }
                    hasNext = cursor.moveToNext();
                } catch (Exception ex) {
                    LoggerHolder.getLogger().getLog().warning(logTag + "\n getRelatedObjectByOffset " + ex.getLocalizedMessage());
                    if (!cursor.isClosed())
                        cursor.close();
                    break;
                }
            } while (hasNext);
            if (objectValues.length() > 0) {
                innerObjectData = new StringBuilder();
                for (int i = 0; i < offsetFilter.length(); i++) {
                    innerObjectData = new StringBuilder();
                    try {
                        JSONObject offsetObject = offsetFilter.getJSONObject(i);
                        //object_type,object_id
                        String offsetObjectType = offsetObject.getString("object_type");
                        String offsetObjectId = String.valueOf(offsetObject.getInt("object_id"));
                        //offsetRelation_object_type,offsetRelation_object_id
                        String offsetRel1ObjectType = offsetObject.getString("relation_object_type");
                        String offsetRel1ObjectID = String.valueOf(offsetObject.getInt("relation_object_id"));
                        //language filter depends on the relation object type of the offset filter
                        String offsetJoins;
                        String offsetLangFilter;
                        boolean isOffsetLangFilter = lang != null && !lang.equals("null") && lang.length() > 0
                                && !lang.equalsIgnoreCase("undefined") && isKnownObjectType(offsetRel1ObjectType);
                        if (isOffsetLangFilter) {
                            offsetJoins = selectQuery + " LEFT JOIN objectlanguage ol on ( ol.object_id = ost.object_id ) ";
                            offsetLangFilter = " and ol.lang = ?";
                        } else {
                            offsetJoins = selectQuery;
                            offsetLangFilter = "";
                        }
                        //prepare string with object_value
                        relatedObjectString = offsetJoins + "where  orn.object_type = ?"
                                + " and orn.relation_object_type = ?"
                                + " and orn.object_id = " + offsetObjectId
                                + " and orn.relation_object_id in (" + objectValues
                                + ") and orn.relation_object_id = '" + offsetRel1ObjectID + "'";
                        relatedObjectString += offsetLangFilter + " Order by orn.id ";
                        ArrayList<String> offsetArgs = new ArrayList<>();
                        offsetArgs.add(offsetObjectType);
                        offsetArgs.add(offsetRel1ObjectType);
                        if (isOffsetLangFilter) {
                            offsetArgs.add(lang);
                        }
                        Cursor cursorRoffsetFilter = DatabaseAccess.rawQuery(relatedObjectString, offsetArgs.toArray(new String[0]));
                        if (cursorRoffsetFilter.moveToFirst()) {
                            do {
                                //put the language specific data to object json
                                String replacedJson = CommonUtils.replaceLangSpecificData(cursorRoffsetFilter.getString(2), lang);
                                //populate offset value
                                String offsetValue = cursorRoffsetFilter.getString(4);
                                String objectData1 = replacedJson.substring(0, replacedJson.lastIndexOf('}'));
                                objectData1 = objectData1 + ",\"offset\":\"" + offsetValue + "\"" + "}";
                                objectValues = objectValues + "'" + cursorRoffsetFilter.getString(1) + "'";
                                innerObjectData.append(objectData1);
                                if (cursorRoffsetFilter.isLast() != true) {
                                    innerObjectData.append(",");
                                    objectValues += ",";
                                }
                            } while (cursorRoffsetFilter.moveToNext() == true);
                        }
                        if (!cursorRoffsetFilter.isClosed()) {
                            cursorRoffsetFilter.close();
                        }
                    } catch (JSONException je) {
                        LoggerHolder.getLogger().getLog().error(logTag + " \n getRelatedObjectByOffset " + je.getMessage());
                        continue;
                    }
                }
                if (innerObjectData.length() > 0) {
                    objectData.delete(0, objectData.length());
                    objectData.append(innerObjectData.toString());
                }
            }

        }
        //close the cursor
        if (!cursor.isClosed()) {
            cursor.close();
        }

        return objectData.toString();
    }

    public static boolean isResourceTaggedToGroup(String resourceIds, String groupId) {

        boolean groupAssigned = false;
        //true if no resource
        if (resourceIds.length() <= 0) {
            return true;
        }
        String[] resourceIdList = resourceIds.split(",");
        String[] queryArgs = new String[resourceIdList.length + 1];
        System.arraycopy(resourceIdList, 0, queryArgs, 0, resourceIdList.length);
        queryArgs[resourceIdList.length] = groupId;
        String query = "select object_id from objectrelation where object_id in (" + placeholders(resourceIdList.length) + ") " +
                "and relation_object_id = ?";
        //check
        Cursor cursor = null;
        try {
            cursor = DatabaseAccess.rawQuery(query, queryArgs);
            if (cursor == null) {
                groupAssigned = false;
            } else {
                if (cursor.moveToFirst()) //group assignment done
                {
                    groupAssigned = true;
                }
            }
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLog().error(logTag + " isResourceTaggedToGroup " + ex.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        //return
        return groupAssigned;
    }

    public static JSONArray getObjectsWithRelationOfType(String objTypeToRetrieve, String relObjId, String relObjType) {
        JSONArray objArrayOption = new JSONArray();

        Cursor cursor = null;
        try {
            //prepare the query
            String[] relObjIds = splitIds(relObjId);
            String query = "select distinct ost.object_value from objectstore ost " +
                    " inner JOIN objectrelation orn on (orn.object_id = ost.object_id) " +
                    " where orn.object_type = ? and orn.relation_object_type = ? and orn. " +
                    "relation_object_id in (" + placeholders(relObjIds.length) + ")";
            ArrayList<String> queryArgs = new ArrayList<>();
            queryArgs.add(objTypeToRetrieve);
            queryArgs.add(relObjType);
            for (String id : relObjIds) {
                queryArgs.add(id);
            }
            //execute the query
            cursor = DatabaseAccess.rawQuery(query, queryArgs.toArray(new String[0]));
            String lang = LoggerHolder.getLogger().getPreferences().getValue("lang");
            //check for success
            if (cursor != null && cursor.moveToFirst()) {
                //iterate cursor values
                do {
                    //create json object out of object_data
                    String objJsonValue = cursor.getString(0);
                    String replacedJson = CommonUtils.replaceLangSpecificData(objJsonValue, lang);
                    objArrayOption.put(new JSONObject(replacedJson));
                }
                //move to next values
                while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLog().error(logTag + " getObjectsWithRelationOfType " + ex.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return objArrayOption;
    }

    public static ArrayList<String> getFilteredRelationIds(String objectType, String objectId, String relation, String filterTypes) {

        ArrayList<String> filteredObjects = new ArrayList<>();
        Cursor cursor = null;

        try {

            //strip quotes and brackets of the JSON id list
            if (objectId.length() > 0 && filterTypes != null) {
                filterTypes = filterTypes.replace("\"", "").replace("[", "").replace("]", "");
            }

            String[] objectIds = splitIds(objectId);
            ArrayList<String> queryArgs = new ArrayList<>();
            queryArgs.add(relation);
            for (String id : objectIds) {
                queryArgs.add(id);
            }

            String query = "select count(distinct orn.relation_object_id) ,GROUP_CONCAT(distinct orn.relation_object_id) from objectrelation orn " +
                    " where " +
                    " orn.relation_object_type = ? and orn.object_id in (" + placeholders(objectIds.length) + ") ";

            if (filterTypes != null && filterTypes.length() > 0) {
                String[] filterIds = splitIds(filterTypes);
                query += " and orn.relation_object_id in (" + placeholders(filterIds.length) + ") ";
                for (String id : filterIds) {
                    queryArgs.add(id);
                }
            }

            cursor = DatabaseAccess.rawQuery(query, queryArgs.toArray(new String[0]));

            if (cursor.moveToFirst()) {
                filteredObjects.add(cursor.getString(0));
                filteredObjects.add(cursor.getString(1));
            }
            if (!cursor.isClosed())
                cursor.close();
        } catch (Exception e) {
            LoggerHolder.getLogger().getLog().error("getFilteredObjectByType error filtering by filetype and type" + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return filteredObjects;
    }

    public static boolean isSyncComplete(String objectId) {

        boolean isSyncComplete = false;
        try {
            String objectData = ObjectHandler.getObjectByID(objectId);
            JSONObject _object = new JSONObject(objectData);
            if (!_object.has("sync_status")) {
                isSyncComplete = true;
            } else {
                String syncStatus = _object.getString("sync_status");
                isSyncComplete = Boolean.parseBoolean(syncStatus);
            }
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLog().error(logTag + " isSyncComplete " + ex.getMessage());
        }
        return isSyncComplete;
    }

    //Get Related objects (JSON) by objectType,object Ids with relation Type
    public static String getRelatedObjects2(String objectType,
                                           String objectId,
                                           String relationType) {
        //array of objects
        StringBuilder objectData = new StringBuilder()
                    .append("{\"" + relationType + "\":[");
        //Get current lang
        String lang = LoggerHolder.getLogger().getPreferences().getValue("lang");
        //check the objecttype exist in content db or meta db
        Constants.DbType db_client_type = DatabaseManager.getInstance().getDbType(objectType);
        String table_objectstore = (db_client_type == Constants.DbType.USER_DB) ? "userobjectstore" :
                "objectstore";
        String table_objectrelation = (db_client_type == Constants.DbType.USER_DB) ? "userobjectrelation" :
                "objectrelation";
        String relationJoins = "select distinct ost.object_type,ost.object_id,ost.object_value from "
                + table_objectstore + " ost"
                + " INNER JOIN "
                + table_objectrelation + " orn"
                + " on(ost.object_id = orn.relation_object_id and ost.object_type = orn.relation_object_type ) ";

        //append language filter
        boolean isLanguageFilterRequired = (db_client_type == Constants.DbType.META_DB && lang != null && !lang.equals("null") && lang.length() > 0
                && !lang.equalsIgnoreCase("undefined") && isKnownObjectType(objectType)
                && !lang.equalsIgnoreCase("undefined"))
                && !relationType.equalsIgnoreCase("quiz_result");

        if (isLanguageFilterRequired) {
            //prepare only relations joins
            relationJoins += " LEFT JOIN objectlanguage ol on ( ol.object_id = ost.object_id ) ";
        }
        //prepare where query
        String[] objectIds = splitIds(objectId);
        ArrayList<String> queryArgs = new ArrayList<>();
        queryArgs.add(objectType);
        queryArgs.add(relationType);
        for (String id : objectIds) {
            queryArgs.add(id);
        }
        relationJoins += "where  orn.object_type = ?"
                + " and orn.relation_object_type = ?"
                + " and orn.object_id IN ( " + placeholders(objectIds.length) + " )";
        if (isLanguageFilterRequired) {
            //Append language filter with language object type
            relationJoins += " and ol.lang = ?";
            queryArgs.add(lang);
        }

        relationJoins += " Order by orn.id  ";

        //execute query
        Cursor cursor = DatabaseAccess.rawQuery(relationJoins, queryArgs.toArray(new String[0]));

        //check for success
        if (cursor == null)
            return "";
        if (cursor.moveToFirst()) {
            boolean hasNext;
            do {
                try {
                    //get replacedJson Data
                    String objectValue = CommonUtils.replaceLangSpecificData(cursor.getString(2), lang);
                    objectData.append(objectValue);

                    //we need to add "," to every next json object
                    if (cursor.isLast() != true)
                        objectData.append(",");
                    hasNext = cursor.moveToNext();
                } catch (Exception ex) {
                    LoggerHolder.getLogger().getLog().error(logTag + "\n getRelatedObjects " + ex.getLocalizedMessage());
                    break;
                }
            }
            while (hasNext);
        }
        //completing array of objects
        objectData.append("]}");
        if (!cursor.isClosed())
            cursor.close();
        //return
        return objectData.toString();
    }

    //Get Related objects (JSON - Array) by objectType,object Ids with relation Type
    public static String getRelatedObjectsByIds(String objectType,
                                                String objectIds,
                                                String relationType) {
        //array of objects
        JSONObject objectDataObj = new JSONObject();
        try {
            JSONArray innerObject = new JSONArray();
            objectDataObj.put(relationType, innerObject);
            String[] ids = objectIds.split(",");
            for (int j = 0; j < ids.length; j++) {
                String objectId = ids[j].trim();
                String objects = getRelatedObjectsWithLang(objectType, objectId, relationType);
                JSONObject obj = new JSONObject(objects);
                JSONArray replacedEventsArray = obj.optJSONArray(relationType);
                CommonUtils.appendAll(innerObject, replacedEventsArray);
            }
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLog().error(logTag + " getRelatedObjects " + ex.getMessage());
            ex.printStackTrace();
        }
        return objectDataObj.toString();
    }

    public static boolean isSystemDateChanged() {
        boolean isDateChanged = false;
        Cursor cursor = null;
        try {
            String currentTime = String.valueOf(CommonUtils.currentTimeMillis());
            String[] selectArg = {currentTime};
            cursor = DatabaseAccess.query("videoviewhistory",
                    new String[]{"uid", "group_id"}, " created_time > ?", selectArg, null, null, null);
            if (cursor.moveToFirst()) {
                isDateChanged = true;
                if(!cursor.isClosed()) {
                    cursor.close();
                }
            }else{
                isDateChanged =  false;
            }
            if(!cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLog().error(logTag + "\n isSystemDateChanged " + e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return isDateChanged;
    }

    public static boolean addRelations(String intObjectRel) {
        boolean result = false;
        try {
            JSONArray jArray = new JSONArray(intObjectRel);
            if (jArray.length() > 0) {
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject intObjectRelObj = jArray.getJSONObject(i);
                    String offset = "";
                    if (intObjectRelObj.has("offset")) {
                        offset = String.valueOf(intObjectRelObj.get("offset"));
                    }
                    result = addRelation(intObjectRelObj.getString("objecttype"), intObjectRelObj.getString("objectid"),
                            intObjectRelObj.getString("relobjecttype"), intObjectRelObj.getString("relobjectid"),
                            offset);
                    if (!result) {
                        LoggerHolder.getLogger().getLog().error(logTag + " Add relation failed" + intObjectRelObj.getString("objecttype") +
                                intObjectRelObj.getString("objectid") + intObjectRelObj.getString("relobjecttype") + intObjectRelObj.getString("relobjectid") + offset);
                    }
                }
            }
            result = true;
        } catch (Exception e) {
            LoggerHolder.getLogger().getLog().error(logTag + " Add relation failed " + e.getMessage());
            result = false;
        }
        return result;
    }

    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append("?");
        }
        return sb.toString();
    }

    private static String[] splitIds(String ids) {
        if (ids == null || ids.trim().length() == 0) {
            return new String[0];
        }
        String[] parts = ids.split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

}
