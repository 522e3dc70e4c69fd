package app.objects;

import android.database.Cursor;

import files.LoggerHolder;

import app.database.DatabaseAccess;

import app.config.AppConfig;
import app.config.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObjectHandler {
    private static String logTag = "ObjectHandler";


    /**
     * @param strKey           search text
     * @param strType          object type filter, all course object types when empty
     * @param strLimit         max items needed
     * @param strOffset        paging offset
     * @param strUserId        user id
     * @param strObjectId      comma separated ids matched against the relation's object id
     * @param strRelationType  used to resolve the related object ids
     * @param strObjectType    used to resolve the related object ids
     * @param strRelationValue related object ids are resolved only when not empty
     * @param strCategoryId    category Id
     * @return search result as {"search":[...]}; every search is also added to the search history
     */
    public static String searchObjects(String strKey, String strType, String strLimit, String strOffset, String strUserId, String strObjectId, String strRelationType, String strObjectType, String strRelationValue, String strCategoryId) {
        // An empty key returns "" rather than {"search":[]}, and nothing is recorded in the search
        // history.
        if (strKey.length() <= 0) {
            return "";
        }

        // When a relation value is given, it is replaced by the ids it resolves to. Otherwise it
        // is reset to "", which skips the ost.object_id filter.
        if (strRelationValue.length() > 0) {
            strRelationValue = getRelationObjectIds(strObjectId, strRelationType, strObjectType, strRelationValue, strCategoryId);
        } else {
            strRelationValue = "";
        }

        Cursor cur = null;
        StringBuilder returnContent = null;
        try {
            returnContent = new StringBuilder("{\"search\":[");
            String sql_objectstore = "select ost.object_type, ost.object_id, ost.object_name, ost.object_value, ost.timestamp from objectstorefts ost INNER JOIN objectrelation orn on(orn.relation_object_id = ost.object_id and orn.relation_object_type = ost.object_type ) ";
            List<String> selectionArgs = new ArrayList<>();
            StringBuilder sbSearchCriteria = new StringBuilder();

            sbSearchCriteria.append(" where ost.object_value MATCH ?");
            selectionArgs.add(CommonUtils.toSearchTerms(strKey));

            if (strType.length() > 0) {
                sbSearchCriteria.append("  AND ost.object_type = ? ");
                selectionArgs.add(strType);
            } else {
                // With no type filter, results are limited to the four object types read from the
                // client constants. Those values are quoted straight into the SQL instead of being
                // bound.
                JSONObject clientData = AppConfig.getInstance().getJsonObject("client-constants");
                String criteria = "'" + clientData.getString("OBJECT_COURSE") + "', '"
                        + clientData.getString("OBJECT_CHAPTER") + "', '"
                        + clientData.getString("OBJECT_RESOURCE") + "','"
                        + clientData.getString("OBJECT_QUIZ") + "'";
                sbSearchCriteria.append("  AND ost.object_type in (").append(criteria).append(") ");
            }
            if (strRelationValue != null && strRelationValue.length() > 0) {
                // The values must be added to selectionArgs in the order their placeholders
                // appear. The relation ids are bound before the object ids and before the language
                // value.
                sbSearchCriteria.append("  AND ost.object_id in ( " + addInClauseArgs(strRelationValue, selectionArgs) + ")");
            }
            if (strObjectId != null && strObjectId.length() > 0) {
                sbSearchCriteria.append("  AND orn.object_id in ( " + addInClauseArgs(strObjectId, selectionArgs) + ")");
            }

            String sql_order = " order by ost.object_id ";
            String clause_language = "";
            String language = LoggerHolder.getLogger().getSession().getString("lang");
            if (language != null && !language.equals("null") && language.length() > 0 && !language.equalsIgnoreCase("undefined")) {
                // The language join and its bound value are added together. Adding one without the
                // other would misalign the placeholders with selectionArgs.
                if (isKnownObjectType(strType)) {
                    sql_objectstore += " LEFT JOIN objectlanguage ol on ( ol.object_id = ost.object_id )";
                    clause_language = " and ol.lang = ?";
                    selectionArgs.add(language);
                }
            }

            // An offset is read as a page number and needs a limit too. A limit alone returns the
            // first page.
            if (strOffset.length() > 0 || strLimit.length() > 0) {
                if (strOffset.length() > 0) {
                    int intLimit = Integer.parseInt(strLimit);
                    int intOffset = Integer.parseInt(strOffset);
                    // Converts a page number into a row offset, e.g. limit 20 and page 3 skip 60
                    // rows. A non-numeric or empty limit throws here, which makes the whole search
                    // return an empty result list.
                    int pageSize = intLimit * intOffset;
                    strOffset = " order by ost.object_id  limit " + intLimit + " OFFSET " + pageSize;

                } else {
                    strOffset = " order by ost.object_id  limit " + Integer.parseInt(strLimit);
                }
            } else {
                strOffset = sql_order;
            }

            // Clauses are concatenated in a fixed order: the language condition goes after the
            // other conditions, and the grouping comes before the ordering and paging. The bound
            // values are added in that same order.
            String strMySql = sql_objectstore + sbSearchCriteria + clause_language + " group by ost.object_id" + strOffset;
            System.out.println(strMySql);
            String str = "";
            cur = DatabaseAccess.rawQuery(strMySql, selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[0]));
            // A null cursor is reported as an empty result list, not as an error.
            if (cur == null) {
                returnContent.append("]}");
                return returnContent.toString();
            }

            if (cur.moveToFirst()) {
                do {
                    try {
                        // Column 3 is object_value. It is localised for the session language and
                        // must then parse as a JSON object, which gets the row's object_type added
                        // under "type".
                        str = CommonUtils.replaceLangSpecificData(cur.getString(3), language);
                        JSONObject typeInfo = new JSONObject(str);
                        typeInfo.put("type", cur.getString(0));
                        returnContent.append(typeInfo.toString());
                        // A comma is written only when another row follows. If a later row fails
                        // to parse, the output is left with a trailing comma and is no longer
                        // valid JSON.
                        if (!cur.isLast()) {
                            returnContent.append(",");
                        }

                    } catch (Exception e) {
                        LoggerHolder.getLogger().getAppLogger().logError(new StringBuilder().append(logTag).append("\n searchObject = ").append(e.getLocalizedMessage()).toString());
                    }

                } while (cur.moveToNext());
            }
            returnContent.append("]}");
            return returnContent.toString();
        } catch (Exception ex) {
            LoggerHolder.getLogger().getAppLogger().logError(new StringBuilder().append(logTag).append("\n searchObject = ").append(ex.getLocalizedMessage()).toString());
            return "{\"search\":[]}";

        } finally {

            if (cur != null && !cur.isClosed()) {
                cur.close();
            }

            // record the search in the search history
            try {
                if (strUserId == null || strUserId.length() == 0) {
                    LoggerHolder.getLogger().getSession().getUserId();
                }
                String strExistingSearch = getObjectProperty("search", "searchObject", "content");

                JSONArray jsArry = new JSONArray();

                if (strExistingSearch != null && strExistingSearch.length() > 0) {
                    jsArry = new JSONArray(strExistingSearch);
                }

                JSONObject jsSearch = new JSONObject();
                jsSearch.put("text", strKey);
                jsSearch.put("uid", LoggerHolder.getLogger().getSession().getUserId());
                jsSearch.put("time", CommonUtils.currentSeconds());
                jsSearch.put("type", strType);

                JSONArray jsonArraySearch = new JSONArray();
                // Invalid result JSON is caught and leaves the count at zero, so the history entry
                // is still written.
                if (returnContent != null && returnContent.length() > 0) {
                    try {
                        JSONObject jsSearchReslt = new JSONObject(returnContent.toString().replace("\n", ""));
                        jsonArraySearch = jsSearchReslt.getJSONArray("search");
                    } catch (Exception ignored) {
                        // an unfinished result is counted as empty
                    }
                }

                jsSearch.put("count", jsonArraySearch.length());

                jsArry.put(jsSearch);
                ObjectHandler.saveObject("search", "searchObject", "content", jsArry.toString());
            } catch (Exception jsex) {

                jsex.printStackTrace();
            }
        }
    }


    private static String addInClauseArgs(String csv, List<String> selectionArgs) {
        StringBuilder placeholders = new StringBuilder();
        // The -1 keeps trailing empty entries, so "a,b," binds three values including an empty id.
        // Every id gets its own placeholder, keeping the values out of the SQL text.
        for (String id : csv.split(",", -1)) {
            if (placeholders.length() > 0) {
                placeholders.append(",");
            }
            placeholders.append("?");
            selectionArgs.add(id);
        }
        return placeholders.toString();
    }


    public static void deleteDownloadsByCategory(String categoryId) {
        try {

            int status = DatabaseAccess.delete("categorydownload", " categoryid = ? ", new String[]{categoryId});
            // Logged through logError even when the delete succeeds. status is the number of rows
            // removed.
            LoggerHolder.getLogger().getAppLogger().logError(" ObjectHandler deleteAllDownloadedFileEntryByCategory status -" + status);

        } catch (Exception ex) {
            LoggerHolder.getLogger().getAppLogger().logError(" ObjectHandler deleteAllDownloadedFileEntryByCategory function error -" + ex.getMessage());
        }
    }


    /**
     * @param fileExpiryYear to filter the downloads by their download time
     * @param offlineData    search text; when given, the downloaded contents are searched for it
     * @return downloaded content details and the search result, or "" on error
     */
    public static String getDownloadedContentDetails(String fileExpiryYear, String offlineData) {

        JSONArray jsArray = null;
        Cursor cur = null;

        JSONArray jsonArray = new JSONArray();

        try {

            String jsonDownloadedContainers = "select objectid , strftime('%s',download_timestamp) as time_stamp from fileexpirytable" +
                    " where time_stamp >= ?" +
                    "  order by time_stamp desc";

            // Only downloads whose epoch-second time is at or after the computed cutoff are
            // listed, newest first.
            cur = DatabaseAccess.rawQuery(jsonDownloadedContainers, new String[]{String.valueOf(CommonUtils.timestampDaysAgo(fileExpiryYear))});

            // The downloaded object ids are joined into one comma separated string for the
            // metadata lookup. When no rows match, jsArray stays null.
            if (cur.moveToFirst()) {
                String downloadObjectid = "";
                do {

                    downloadObjectid += cur.getString(0);
                    if (!cur.isLast()) {

                        downloadObjectid += ",";
                    }

                } while (cur.moveToNext());

                jsArray = new JSONArray(getDownloadedContentMeta(downloadObjectid));
                // The "download" entry is added only when no search text is given, so the output
                // holds either downloads or search results.
                if (CommonUtils.isBlankOrNullString(offlineData)) {
                    jsonArray.put(new JSONObject().put("download", jsArray));
                }

            }

            // When no rows matched, jsArray is null, and the search step's error handling yields
            // "". That "" then fails to parse here, so the method returns "".
            if (!CommonUtils.isEmptyString(offlineData)) {
                jsonArray.put(new JSONObject().put("search", new JSONArray(searchTextInContents(offlineData, jsArray))));
            }

        } catch (Exception ex) {
            LoggerHolder.getLogger().getAppLogger().logError(logTag + " getDownloadedContentDetails " + ex.getMessage());
            return "";
        } finally {

            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return jsonArray.toString();
    }

    private static double getTotalVideoDuration(JSONObject section) {
        double totalDuration = 0.0;
        Cursor cursor = null;
        try {
            String resourceId = section.getString("resourceid");
            String[] selectionArgs = {section.getString("uid"),
                    resourceId,
                    section.getString("chapterid")};

            String sum = "SELECT SUM(duration) from videoviewhistory" +
                    " where uid=? and resource_id=? and chapter_id=?";
            cursor = DatabaseAccess.rawQuery(sum, selectionArgs);

            // SUM gives NULL when there are no matching rows, and getDouble then reads it as 0.0.
            if (cursor.moveToFirst()) {
                totalDuration = cursor.getDouble(0);
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getAppLogger().logError("Error getting total duration " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return totalDuration;
    }

    /**
     * @param strType    search text
     * @param strContent downloaded contents
     * @return the downloaded contents found by the search, or "" on error
     */
    private static String searchTextInContents(String strType, JSONArray strContent) {
        JSONArray jsArrAllSearchItems = new JSONArray();
        try {
            // Runs a full search with no filters. As a side effect this also appends an entry to
            // the search history.
            String allSearchItems = ObjectHandler.searchObjects(strType, "", "", "", "", "", "", "", "", "");
            JSONObject jsObjAllSearchItems = new JSONObject(allSearchItems);
            JSONArray jsArrAllSearch = jsObjAllSearchItems.optJSONArray("search");
            JSONObject jsDownloadedObj;
            JSONObject jsSearchObj;

            // Keeps each downloaded item whose "nid" equals the nid of a search hit. One item can
            // be added more than once if several hits share its nid.
            for (int i = 0; i < strContent.length(); i++) {

                // If the search response has no "search" array, jsArrAllSearch is null and this
                // throws. The method then returns "".
                for (int j = 0; j < jsArrAllSearch.length(); j++) {
                    jsDownloadedObj = jsArrAllSearch.getJSONObject(j);
                    jsSearchObj = strContent.getJSONObject(i);
                    if (jsDownloadedObj.get("nid").equals(jsSearchObj.get("nid"))) {
                        jsArrAllSearchItems.put(strContent.getJSONObject(i));
                    }
                }
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getAppLogger().logError(logTag + " searchTextInContents " + e.getMessage());
            return "";
        }
        return jsArrAllSearchItems.toString();
    }

    public static void deleteDownloadsByCourse(String courseId) {
        try {

            int status = DatabaseAccess.delete("coursedownload", " courseid = ? ", new String[]{courseId});
            LoggerHolder.getLogger().getAppLogger().logError(" ObjectHandler deleteAllDownloadedFileEntryByCourse status -" + status);


        } catch (Exception ex) {
            LoggerHolder.getLogger().getAppLogger().logError(" ObjectHandler deleteAllDownloadedFileEntryByCourse function error -" + ex.getMessage());
        }
    }


    public static String getDownloadedContentsByCategory(String strCategoryId, String strUserId) {
        JSONArray jArray = new JSONArray();
        Cursor curData = null;
        try {

            // Only entries with status '2' in the category are collected, newest first.
            curData = DatabaseAccess.rawQuery("select container_id, strftime('%s',download_timestamp) as time_stamp from fileexpirytable where status = '2' and categoryid = ?" +
                    "  order by time_stamp desc", new String[]{String.valueOf(strCategoryId)});
            String downloadObjectid = "";
            if (curData.moveToFirst()) {
                do {
                    downloadObjectid += curData.getString(0);
                    if (!curData.isLast()) {
                        downloadObjectid += ",";
                    }
                } while (curData.moveToNext());

            }

            // The ids are rejoined with "','" for the lookup, e.g. "a,b" becomes "a','b". With no
            // rows, this is a single empty id.
            downloadObjectid = CommonUtils.joinDelimited("','", downloadObjectid.split(","));

            jArray = getObjectById(downloadObjectid, strUserId);

        } catch (Exception ex) {
            LoggerHolder.getLogger().getAppLogger().logError(logTag + " getDownloadedContentDetails " + ex.getMessage());
            return "";

        } finally {

            if (curData != null && !curData.isClosed()) {
                curData.close();
            }
        }
        return jArray.toString();
    }


    public static String getTotalFileAddedForDownload(String groupId, String categoryId) {
        String count = "0";
        Cursor curData = null;
        try {

            curData = DatabaseAccess.rawQuery("select count(objectid) from fileexpirytable where categoryid = ? and groupid = ?",
                    new String[]{String.valueOf(categoryId), String.valueOf(groupId)});

            if (curData.moveToFirst()) {
                String countStr = curData.getString(0);
                // A null count, or the text "null", keeps the default of "0".
                if (countStr != null && !countStr.equalsIgnoreCase("null")) {
                    count = countStr;
                }

            }
        } catch (Exception ex) {
            LoggerHolder.getLogger().getAppLogger().logError(" ObjectHandler getTotalFileAddedForDownloadByCategory function error -" + ex.getMessage());

        } finally {

            if (curData != null && !curData.isClosed()) {
                curData.close();
            }
        }
        return count;
    }

}
