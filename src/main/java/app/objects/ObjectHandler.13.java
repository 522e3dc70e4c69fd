package app.objects;

import android.content.ContentValues;
import android.database.Cursor;

import files.LoggerHolder;

import app.database.DatabaseAccess;

import java.util.ArrayList;

import app.config.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectHandler {

    private static String logTag = "ObjectHandler";


    //gets all the relation Object ID's of the particular object id
    public static String getRelationObjectIds(String object_id, String relation_object_type, String relationobjectid, String _filtered_object_ids, String devId) {
        String relationObjectIds = "";

        JSONArray jArrayRelation = new JSONArray();
        JSONObject jObject = null;

        try {
            if (_filtered_object_ids.length() > 0)
                jArrayRelation = new JSONArray(_filtered_object_ids);
        } catch (JSONException e) {

            LoggerHolder.getLogger().logger().error("Exception in getRelationObjectID =" + e.getStackTrace());
            // An unparsable filter returns "" without querying. An empty filter string skips
            // parsing, so only the first query runs.
            return relationObjectIds;
        }


        String cntQuery = null;
        String langtable = "objectlanguage";
        String langQueryString = "";
        Cursor cnt_cursor = null;

        try {

            String uLang = LoggerHolder.getLogger().settings().getString("lang");
            ArrayList<String> queryArgs = new ArrayList<String>();
            cntQuery = "select count(distinct orn.relation_object_id),GROUP_CONCAT(distinct orn.relation_object_id) from objectrelation orn ";
            // The language join and filter apply only when a usable lang setting exists. Values
            // like "null" or "undefined" count as unset.
            if (uLang != null && !uLang.equals("null") && uLang.length() > 0 && !uLang.equalsIgnoreCase("undefined") && isKnownObjectType(relation_object_type)) {
                cntQuery = cntQuery + " LEFT JOIN " + langtable + " ol on ( ol.object_id = orn.relation_object_id ) ";
                langQueryString = " and ol.lang = ?";
            }

            cntQuery = cntQuery + " where  orn.relation_object_type = ?";
            queryArgs.add(relation_object_type);

            // The placeholder order in the SQL is relation type, then object ids, then relation
            // ids or the subquery ids and type, then lang last. Each queryArgs.add must happen at
            // that same position, or the binds shift.
            if (object_id.length() > 0) {
                cntQuery += " and ( orn.object_id in (" + bindIdList(object_id, queryArgs) + ") and orn.object_type ='group') ";
            }

            if (relationobjectid.length() > 0) {
                cntQuery = cntQuery + " and orn.relation_object_id in (" + bindIdList(relationobjectid, queryArgs) + ") ";
            } else {
                // With no relation ids given, the candidates come from a subquery over the same
                // object ids. object_id is bound a second time here even if it is empty, so both
                // bindIdList and the extra type arg must stay in this order.
                cntQuery = cntQuery + " and orn.relation_object_id in  (select distinct orns.relation_object_id from objectrelation orns where  orns.object_id in (" + bindIdList(object_id, queryArgs) + ") " + " and orns.relation_object_type = ?)";
                queryArgs.add(relation_object_type);
            }
            // lang is always the last bound value, because langQueryString is appended after every
            // other condition.
            if (langQueryString.length() > 0)
                queryArgs.add(uLang);
            cntQuery = cntQuery + langQueryString + " order by orn.id  ";


            cnt_cursor = DatabaseAccess.rawQuery(cntQuery, queryArgs.toArray(new String[0]));

            if (cnt_cursor.moveToFirst()) {
                try {
                    // Column 1 is the GROUP_CONCAT list of distinct ids. On no match it can be
                    // null, which the null checks below treat as empty.
                    relationObjectIds = cnt_cursor.getString(1);
                } catch (Exception e) {
                    LoggerHolder.getLogger().logger().warn(logTag + "\n getRelationObjectCount " + e.getLocalizedMessage());
                    relationObjectIds = "";
                }
            }

            if (!cnt_cursor.isClosed())
                cnt_cursor.close();

            // Follow each relation step of the filter while ids remain
            if (relationObjectIds != null && relationObjectIds.length() > 0) {
                // Each filter step narrows the ids from the previous step. The loop stops early
                // once a step leaves no ids.
                for (int i = 0; i < jArrayRelation.length() && relationObjectIds != null && relationObjectIds.length() > 0; i++) {

                    try {
                        jObject = jArrayRelation.getJSONObject(i);
                        String relation_object_type_from_play = jObject.getString("object_type");

                        String relation_object_id = "";
                        if (jObject.has("object_id")) {
                            relation_object_id = String.valueOf(jObject.get("object_id"));
                        }

                        // The language join is decided again for each step, from that step's
                        // object type, not from the outer one.
                        if (uLang != null && !uLang.equals("null") && uLang.length() > 0 && !uLang.equalsIgnoreCase("undefined") && isKnownObjectType(relation_object_type_from_play)) {
                            cntQuery = "select count(distinct orn.relation_object_id) ,GROUP_CONCAT(distinct orn.relation_object_id) from objectrelation orn ";
                            cntQuery = cntQuery + " LEFT JOIN " + langtable + " ol on ( ol.object_id = orn.relation_object_id ) ";
                            langQueryString = " and ol.lang = ?";
                        } else {
                            cntQuery = "select count(distinct orn.relation_object_id) ,GROUP_CONCAT(distinct orn.relation_object_id) from objectrelation orn ";
                            langQueryString = "";
                        }


                        // Build query for get relations
                        queryArgs.clear();
                        cntQuery += " where  orn.relation_object_type = ?";
                        queryArgs.add(relation_object_type_from_play);

                        cntQuery += " and orn.object_id in (" + bindIdList(relationObjectIds, queryArgs) + ") ";
						
                        if (relation_object_id.length() > 0) {
                            cntQuery = cntQuery + " and orn.relation_object_id in (" + bindIdList(relation_object_id, queryArgs) + ") ";
                        }
						
                        if (langQueryString.length() > 0)
                            queryArgs.add(uLang);
                        cntQuery += langQueryString +" order by orn.id  ";

                        try {
                            cnt_cursor = DatabaseAccess.rawQuery(cntQuery, queryArgs.toArray(new String[0]));

                            if (cnt_cursor.moveToFirst()) {
                                relationObjectIds = cnt_cursor.getString(1);
                            } else {
                                relationObjectIds = "";
                            }
                        } catch (Exception e) {
                            // A failed relation query leaves no ids
                            relationObjectIds = "";
                            // The rethrow leaves the step loop for the outer catch. The method
                            // then returns the cleared (empty) result.
                            throw e;
                        }

                        if (!cnt_cursor.isClosed())
                            cnt_cursor.close();

                        // A step only keeps ids when an object_id was given. Without one the
                        // result is emptied here, so filters with no group always yield "".
                        if (object_id.length() > 0 && (relationObjectIds != null && relationObjectIds.length() > 0)) {
                            ArrayList<String> returnRelationObjectIDList = getFilteredRelationIds("group", object_id, relation_object_type_from_play, relationObjectIds);
                            // The helper's result is used only when it has exactly two entries.
                            // Index 1 holds the id list, and any other size empties the result.
                            if (returnRelationObjectIDList != null && returnRelationObjectIDList.size() == 2) {
                                relationObjectIds = returnRelationObjectIDList.get(1);
                            } else {
                                relationObjectIds = "";
                            }
                        } else {
                            relationObjectIds = "";
                        }

                    } catch (JSONException e) {

                        LoggerHolder.getLogger().logger().error(logTag + "json error" + e.getMessage());
                    }
                }
            }

            // Filter the result ids by devId
            if (devId != null && devId.length() > 0 && (relationObjectIds != null && relationObjectIds.length() > 0)) {
                relationObjectIds = getFilteredObjectIds(relationObjectIds, devId);
            }

        } catch (Exception ex) {

            LoggerHolder.getLogger().logger().error(logTag + " \n getRelationObjectCount " + ex.getMessage());
        }

        // Closes the cursor if an exception left it open after the earlier closes.
        if (cnt_cursor != null && !cnt_cursor.isClosed())
            cnt_cursor.close();

        return relationObjectIds;
    }

    public static void removeRelationByType(String relation_id, String relation_type) {
        try {
            // Define 'where' part of query.
            String selection = "relation_object_id = ? " + "AND relation_object_type = ?";
            String[] args = {relation_id, relation_type};
            // Specify arguments in placeholder order.

            DatabaseAccess.delete("objectrelation", selection, args);
        } catch (Exception e) {

            LoggerHolder.getLogger().logger().error(logTag + " removeRelationByRelationType " + e.getMessage());
        }
    }

    public static boolean addOrUpdateUserSubscription(JSONObject jObject) {
        Cursor cursor = null;
        long rowID = 0;
        try {
            // Missing or null optional keys are set to "" so that the later getString calls do not
            // throw.
            if (jObject.isNull("collection_id"))
                jObject.put("collection_id", "");
            if (jObject.isNull("category_id"))
                jObject.put("category_id", "");
            if (jObject.isNull("category_nid"))
                jObject.put("category_nid", "");
            if (jObject.isNull("sku_id"))
                jObject.put("sku_id", "");
            if (jObject.isNull("expiry"))
                jObject.put("expiry", "");
            if (jObject.isNull("group_id"))
                jObject.put("group_id", "");
            if (jObject.isNull("type"))
                jObject.put("type", "");
            if (jObject.isNull("status"))
                jObject.put("status", "");

            ContentValues values = new ContentValues();
            values.put("uid", jObject.getString("uid"));
            values.put("nid", jObject.getString("nid"));
            values.put("category_id", String.valueOf(jObject.get("category_id")));
            values.put("category_nid", String.valueOf(jObject.get("category_nid")));
            values.put("collection_id", String.valueOf(jObject.get("collection_id")));
            values.put("sku_id", jObject.getString("sku_id"));
            values.put("expiry", String.valueOf(jObject.get("expiry")));
            values.put("created_time", AppUtils.currentTimeMillis());
            values.put("server_time", jObject.getString("changed"));
            values.put("group_id", String.valueOf(jObject.getString("group_id")));
            values.put("type", jObject.getString("type"));
            values.put("status", jObject.getString("status"));

            // Existence is checked by uid, nid and collection_id only. sku_id is not part of this
            // check.
            String query = "select uid,nid,category_id,collection_id,sku_id from usersubscription where uid = ? and nid = ? and collection_id = ?";
            cursor = DatabaseAccess.rawQuery(query, new String[]{jObject.getString("uid"), jObject.getString("nid"), jObject.getString("collection_id")});
            String selection = " uid = ? and nid = ? and collection_id = ? ";

            // For types other than category and group, the update also matches sku_id. For those
            // two types, only the first three args are bound.
            if (jObject.has("type") && !jObject.getString("type").equalsIgnoreCase("category") && !jObject.getString("type").equalsIgnoreCase("group"))
                selection = selection + " and sku_id = ? ";

            // args always holds four values, while the selection may have only three placeholders.
            String[] args = {jObject.getString("uid"), jObject.getString("nid"), jObject.getString("collection_id"), jObject.getString("sku_id")};
            // Inserts when no matching row exists, and updates otherwise. Success means
            // insertQuietly gave a row id above 0 or updateTable reported above 0.
            if (!cursor.moveToFirst()) {
                rowID = DatabaseAccess.insertQuietly("usersubscription", null, values);
            } else {
                rowID = DatabaseAccess.updateTable("usersubscription", values, selection, args);
            }
            if (!cursor.isClosed())
                cursor.close();

            if (rowID > 0) {
                return true;
            }

        } catch (Exception e) {

            LoggerHolder.getLogger().logger().error(logTag + "\n addOrUpdate User Subscription = " + e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return false;
    }

    public static String getContentFromGroup(String play, String relationObject, String filterCollectionIds) {
        Cursor cursor;
        String relationobjectid = "";
        try {
            ArrayList<String> queryArgs = new ArrayList<String>();
            queryArgs.add(play);
            // The play id is bound first, then the filter ids, then the object type, matching the
            // placeholder order in the SQL.
            String query = "select orn.relation_object_id, os.type from objectrelation orn " + "inner join objectstore  os on (os.object_id = relation_object_id ) " + "where orn.object_id = ? and orn.relation_object_type = 'content' " + " and orn.relation_object_id in (" + bindIdList(filterCollectionIds, queryArgs) + ") and os.type = ?";
            queryArgs.add(relationObject);

            // Rows are ordered by their position in filterCollectionIds, and only the first is
            // kept. So the earliest listed id that matches wins.
            query += " Order by CASE " + buildOrderByCase(filterCollectionIds, "orn.relation_object_id") + " LIMIT 1 ";

            cursor = DatabaseAccess.rawQuery(query, queryArgs.toArray(new String[0]));

            if (cursor == null)
                return "";
            if (cursor.moveToFirst()) {
                relationobjectid = cursor.getString(0);
            }
            if (!cursor.isClosed())
                cursor.close();
        } catch (Exception ex) {
            LoggerHolder.getLogger().logger().error(logTag + " getContentFromGroup " + ex.getMessage());
        }
        return relationobjectid;
    }

    public static String getRelationsJson(String object_type, String object_id) {

        Cursor cursor = null;
        JSONObject jsonRelations = null;
        try {
            String query = " Select orn.relation_object_type, orn.relation_object_id from objectrelation orn ";
            String langtable = "objectlanguage";
            String langQueryString = "";
            String uLang = LoggerHolder.getLogger().settings().getString("lang");
            if (uLang != null && !uLang.equals("null") && uLang.length() > 0 && !uLang.equalsIgnoreCase("undefined") && isKnownObjectType(object_type)) {
                query = query + " LEFT JOIN " + langtable + " ol on ( ol.object_id = orn.object_id )";
                langQueryString = " and ol.lang = ?";
            }
            query += " where orn.object_type = ? and orn.object_id = ?" + langQueryString;
            // The args array must match the number of "?" placeholders. lang is included only when
            // the lang condition was appended.
            String[] queryArgs = langQueryString.length() > 0 ? new String[]{object_type, object_id, uLang} : new String[]{object_type, object_id};

            cursor = DatabaseAccess.rawQuery(query, queryArgs);

            if (cursor == null)
                return "";
            if (cursor.moveToFirst()) {
                String relation_object_type = "";
                jsonRelations = new JSONObject();
                do {
                    try {
                        relation_object_type = cursor.getString(1);
                        // Keys are the relation object type and values are the relation id. A
                        // later row with the same type overwrites the earlier one.
                        jsonRelations.put(relation_object_type, cursor.getString(0));
                    } catch (JSONException e) {

                        LoggerHolder.getLogger().logger().error(logTag + "\n" + e.getLocalizedMessage());

                    }
                }
                while (cursor.moveToNext());

            }
            if (!cursor.isClosed())
                cursor.close();
        } catch (Exception ex) {

            LoggerHolder.getLogger().logger().error(logTag + "getRelations" + ex.getMessage());
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        String strJSONRel = "";
        if (jsonRelations != null)
            strJSONRel = jsonRelations.toString();
        // Returns "" when there were no rows or the query failed, otherwise the JSON object as a
        // string.
        return strJSONRel;

    }

    // Adds each id of a comma separated list to args and returns the matching placeholders
    private static String bindIdList(String ids, ArrayList<String> args) {
        // Builds one "?" per non-empty trimmed id and appends the ids to args in the same order,
        // so the caller must add its own args in the order the placeholders appear in the SQL.
        // Example: " 4, ,7" adds "4" and "7" and returns "?,?". An all-blank list returns "",
        // which leaves "in ()" in the query.
        StringBuilder placeholders = new StringBuilder();
        for (String id : ids.split(",")) {
            String value = id.trim();
            if (value.length() == 0)
                continue;
            if (placeholders.length() > 0)
                placeholders.append(",");
            placeholders.append("?");
            args.add(value);
        }
        return placeholders.toString();
    }

}
