package app.objects;
import android.database.Cursor;

import files.LoggerHolder;

import app.config.AppConfig;
import app.config.CommonUtils;
import app.config.Constants;
import app.database.DatabaseAccess;
import app.database.DatabaseManager;
import app.sync3.CronManager;
import app.sync3.SyncJob;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectHandler {
    private static String logTag = "ObjectHandler";

    public static String getRelatedObjectsFilter2(String objType, String objIds, String relationType, String filter) {
        // add child realtion type to parent string
        StringBuilder JO = new StringBuilder("{\"" + relationType + "\":[");
        String intVal = objType;
        JSONArray js = new JSONArray();

        Cursor c = null;
        String localObjectId;

        List<String> relatedObjects = new ArrayList<String>();
        String query = "";
        String language = "";
        try {
            if (filter.length() > 0) {
                try {
                    js = new JSONArray(filter);
                } catch (JSONException e) {
                    LoggerHolder.getLogger().getLogWriter().logError("Exception in getRelatedObjectsFilter =" + e.getStackTrace());
                    return "";
                }
            }
            Constants.DbType objTypeDbType = DatabaseManager.getInstance().getDbType(objType);
            String relTable, objTable;

            objTable = (objTypeDbType == Constants.DbType.USER_DB ? "userobjectstore" : "objectstore");
            relTable = (objTypeDbType == Constants.DbType.USER_DB ? "userobjectrelation" : "objectrelation");

            query = "select distinct ost.object_type,ost.object_id,ost.object_value,orn.object_type,orn.offset from " + objTable
                    + " ost INNER JOIN "
                    + relTable
                    + " orn on(orn.relation_object_id = ost.object_id and orn.relation_object_type = ost.object_type ) ";
            String localendLangCode = LoggerHolder.getLogger().getLogger().getValue("lang");
            if (objTypeDbType == Constants.DbType.META_DB && localendLangCode != null
                    && !(localendLangCode.equals("null")) && localendLangCode.length() > 0
                    && !(localendLangCode.equalsIgnoreCase("undefined")) && isKnownObjectType(objType)
            ) {
                // join with object language table if lang param passed
                query += "LEFT JOIN objectlanguage ol on ( ol.object_id = ost.object_id )  ";
                language = " and ol.lang = ? ";
            }
            query += "where  orn.object_type = ? and orn.relation_object_type = ? "
                    + "and orn.object_id in ( " + objIds + ")";
            query += language + " Order by orn.id  ";
            String[] queryArgs = language.length() > 0
                    ? new String[]{objType, relationType, localendLangCode}
                    : new String[]{objType, relationType};
            JSONArray omarr;
            omarr = new JSONArray();
            c = DatabaseAccess.rawQuery(query, queryArgs);
            if (c != null) {
                String x1 = "";
                if (c.moveToFirst()) {
                    String id = "";
                    while (true) {
                        try {
                            id += quoteSqlLiteral(c.getString(1));
                            relatedObjects.add(c.getString(1));
                            x1 = CommonUtils.replaceLangSpecificData(c.getString(2),
                                    localendLangCode);
                            String offset = c.getString(4);
                            JO.append(x1.substring(0, x1.lastIndexOf('}')) + "," + "\"offset\":" +
                                    "\"" + offset + "\"}");
                            if (!c.isLast()) {
                                JO.append(",");
                                id += ",";
                            }
                            if (!c.moveToNext()) {
                                break;
                            }
                        } catch (Exception e) {
                            LoggerHolder.getLogger().getLogWriter().logInfo(logTag + "\n getRelatedObjectsFilter " + e.getLocalizedMessage());
                            if (!c.isClosed()) {
                                c.close();
                            }
                            break;
                        }
                    }
                    if (id.length() > 0) {
                        String query1;
                        // only the rows found for the last filter entry end up in the result
                        String remv_redund = "";

                        for (int i = 0; i < js.length(); i++) {
                            remv_redund = "";
                            String previousRelationType = relationType;
                            try {
                                JSONObject obj = js.getJSONObject(i);
                                String objectType = obj.getString("object_type").toString();

                                intVal = objectType;
                                localObjectId = String.valueOf(obj.getInt("object_id"));
                                String relation_object_type = obj.getString("relation_object_type").toString();

                                relationType = relation_object_type;

                                query1 = "select distinct ost.object_type,ost.object_id,ost.object_value,orn.object_type,orn.offset from " + objTable + " ost INNER JOIN " +
                                        relTable + " orn on(orn.relation_object_id = ost.object_id" + " and orn.relation_object_type = ost.object_type ) ";
                                if (objTypeDbType == Constants.DbType.META_DB && localendLangCode != null
                                        && !(localendLangCode.equals("null")) && localendLangCode.length() > 0 && !(localendLangCode.equalsIgnoreCase("undefined"))
                                        && isKnownObjectType(relationType)
                                ) {
                                    query1 += "LEFT Join objectlanguage ol on ( ol.object_id = ost.object_id ) ";
                                    language = " and ol.lang = ? ";
                                } else {
                                    language = "";
                                }

                                query1 += "where  orn.object_type = ? and orn.relation_object_type = ? and orn.object_id" +
                                        " = " + localObjectId + " " + "and orn.relation_object_id in (" + id + ")";
                                query1 += language + "group by ost.object_id " + "ORDER " +
                                        " BY CASE WHEN orn.offset = '' or orn.offset is NULL then orn.id else orn.OFFSET END";
                                String[] query1Args = language.length() > 0
                                        ? new String[]{objectType, relationType, localendLangCode}
                                        : new String[]{objectType, relationType};

                                Cursor c1 = DatabaseAccess.rawQuery(query1, query1Args);
                                if (c1.moveToFirst()) {
                                    String sksk = "";
                                    while (true) {
                                        String x11 = CommonUtils.replaceLangSpecificData(c1.getString(2), localendLangCode);

                                        String string = c1.getString(4);
                                        x11 = x11.substring(0, x11.lastIndexOf('}'));
                                        sksk = x11 + ", \"offset\":\"" + string + "\"}";
                                        id += c1.getString(1);
                                        // taking all child's and iterate all parent
                                        // json array and remove not selected nids..
                                        relatedObjects.add(c1.getString(1));

                                        remv_redund += sksk;
                                        if (!c1.isLast()) {
                                            remv_redund += ",";
                                            id += ",";
                                        }
                                        if (!c1.moveToNext()) {
                                            break;
                                        }
                                    }
                                } else {
                                    // nothing found: the result stays keyed by the previous relation type
                                    relationType = previousRelationType;
                                }
                                if (!c1.isClosed()) {
                                    c1.close();
                                }
                            } catch (JSONException e) {
                                LoggerHolder.getLogger().getLogWriter().logError(logTag + "json error" + e.getMessage());
                            }
                        }
                        if (remv_redund.length() > 0) {
                            int lent = JO.length();
                            JO.delete(0, lent);
                            JO.append("{" + "\"" + relationType + "\":" + "[");
                            JO.append(remv_redund);
                        } else if (js.length() != 0) {
                            int len = JO.length();
                            JO.delete(0, len);
                            JO.append("{" + "\"" + relationType + "\":" + "[");
                        }
                    }
                }
                JO.append("]" + "}");
                JSONObject jm = new JSONObject(JO.toString());
                JSONArray jsarr = jm.getJSONArray(relationType);
                //remove redudant rows from all js
                if (localendLangCode != null && !(localendLangCode.equals("null")) && localendLangCode.length() > 0 && !(localendLangCode.equalsIgnoreCase("undefined"))
                    && isKnownObjectType(intVal)) {
                    relatedObjects = filterByLanguage(relatedObjects, localendLangCode);
                }
                List<Integer> objectsToRemove = new ArrayList<Integer>();
                for (int i = 0; i < jsarr.length(); i++) {
                    if (!relatedObjects.contains(jsarr.getJSONObject(i).getString("nid"))) {
                        objectsToRemove.add(i);
                    }
                }
                for (Integer object : objectsToRemove) {
                    jsarr.remove(object);
                }
            } else {
                return "";
            }

        } catch (Exception e) {
            LoggerHolder.getLogger().getLogWriter().logError(logTag + " getRelatedObjectsFilterSingleObj " + e.getMessage());
        } finally {
            if (c != null)
                if (!c.isClosed())
                    c.close();
            c = null;
        }
        return JO.toString();
    }

    private static String quoteSqlLiteral(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    // replaces all pending cron jobs by one modified-objects job starting at the oldest pending timestamp
    public static void scheduleModifiedObjectsSync(String uid) {
        long minTimestamp = 0;
        try {
            List<SyncJob> allJobs = CronManager.getAllCronJobs();
            if(allJobs == null || allJobs.size() == 0)
                return;
            for (SyncJob syncJob : allJobs) {
                try {
                    Long timestamp = Long.valueOf(syncJob.getTimestamp());
                    if (minTimestamp ==  0 || minTimestamp > timestamp)
                        minTimestamp = timestamp;

                } catch (Exception excep) {
                    LoggerHolder.getLogger().getLogWriter().logError(logTag + " registerCronJOB " + excep.getMessage());
                }
            }
            CronManager.removeAllCronJobs();
            String eventTitle = "objectsmodified-" + uid;
            String url = Constants.ApiUrls.MODIFIED_OBJECTS_URL + "&timestamp=" + minTimestamp + "&uid=" + uid + "&version=" + AppConfig.getInstance().getConfig("API_VERSION");

            CronManager.addCron(new SyncJob(url, eventTitle));
        } catch (Exception excep) {
            LoggerHolder.getLogger().getLogWriter().logError("Exception in registerCronJOB = " + excep.getMessage());
        }
    }

}
