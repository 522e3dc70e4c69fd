package app.objects;

import android.database.Cursor;

import files.LoggerHolder;

import app.database.DatabaseAccess;

import app.database.DatabaseManager;

import app.config.AppConfig;
import app.config.CommonUtils;
import app.config.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Object handler - Handles object related functions like reading objects,
 * subscriptions and download status from the database.
 */
public class ObjectHandler {

	/**
	 * Log tag
	 */
	private static String logTag = "ObjectHandler";

	/**
	 * get subtopic and resources list
	 *
	 * @param mainTopic comma separated main topic ids
	 * @param subTopic comma separated subtopic ids
	 * @return JSONArray
	 */
	public static JSONArray getSubtopicDetails(String mainTopic, String subTopic) {
		JSONArray subtopicResArr = new JSONArray();
		try {
			String[] mainTopicArr = escapeSql(mainTopic).split(",");
			String[] subTopicArr = escapeSql(subTopic).split(",");
			/**
			 * This query returns subtopic details along with resources related
			 * to it.
			 */
			String query = "select subtopiccontent.object_id, subtopicstore.object_value, contentstore.object_value  "
					+ " from objectrelation groupcontent "
					+ "inner JOIN objectrelation subtopiccontent on subtopiccontent.object_id = groupcontent.relation_object_id "
					+ "inner join objectstore subtopicstore on subtopicstore.object_id = subtopiccontent.object_id "
					+ "inner join objectstore contentstore on contentstore.object_id = subtopiccontent.relation_object_id "
					+ "where groupcontent.object_id in ('"
					+ CommonUtils.joinDelimited("','", mainTopicArr)
					+ "') " + " and subtopiccontent.object_id in ('"
					+ CommonUtils.joinDelimited("','", subTopicArr) + "')";

			Cursor cursor = DatabaseAccess.rawQuery(query + "", null);
			JSONObject parent = new JSONObject();
			JSONArray resArr = new JSONArray();
			HashMap<String, JSONObject> outerMap = new HashMap<>();

			/**
			 * Restructure the data.
			 */
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String id = cursor.getString(0);
					if (!outerMap.containsKey(id)) {
						parent = new JSONObject(cursor.getString(1));
						outerMap.put(id, parent);
						resArr = new JSONArray();
					} else {
						parent = outerMap.get(id);
						resArr = parent.getJSONArray(AppConfig.getInstance()
								.getJsonObject("client-constants")
								.getString("OBJECT_RESOURCE"));
					}
					JSONObject resObj = new JSONObject(cursor.getString(2));
					resArr.put(resObj);
					parent.put(AppConfig.getInstance()
							.getJsonObject("client-constants")
							.getString("OBJECT_RESOURCE"), resArr);
					outerMap.put(id, parent);
					if (cursor.isLast()) {
						for (Map.Entry<String, JSONObject> entry : outerMap
								.entrySet()) {
							subtopicResArr.put(entry.getValue());
						}
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LoggerHolder.getLogger().getLog().error(logTag + " getsubtopicdetails " + e.getMessage());
		}

		return subtopicResArr;
	}

	/**
	 * get the viewed status of a video resource for a user
	 *
	 * @param uid user id
	 * @param rid resource id
	 * @return String
	 */
	public static String getVideoViewedStatus(String uid, String rid) {

		Cursor cursor = null;
		String status = "";

		try {
			String selectionAgs[] = {uid,rid};
			cursor = DatabaseAccess.query("videoviewhistory",new String[]{"status"}, " uid = ? AND resource_id = ?",selectionAgs,null,null,null);
			if(cursor.moveToFirst()){
				status = cursor.getString(0);
			}

		} catch (Exception e) {
			LoggerHolder.getLogger().getLog().error(logTag + "\n getVideoViewedStatus " + e.getLocalizedMessage());

		}
		finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return  status;
	}

	/**
	 * get the downloaded course id list
	 *
	 * @return ArrayList<String>
	 */
	public static ArrayList<String> getDownloadedCourseIds() {


		Cursor cursor = null;
		ArrayList<String> list = new ArrayList<String>();
		try {
			cursor = DatabaseAccess.rawQuery("select courseid from coursedownload where status = 1 ", null);

			if (cursor.moveToFirst()){
				do{
					list.add(cursor.getString(0));
				}
				while(cursor.moveToNext());
			}

		} catch (Exception e) {
			LoggerHolder.getLogger().getLog().error(" ObjectHandler getDownloadCourseID function error -"+e.getMessage());
		}
		finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;

	}

	/** Json format for get bundle Objects. */
	public static String getObjects(String objectType, String objectIds, String objectName) {

		String json = "";
		String queryset = "";
		Cursor cursor = null;
		StringBuilder jsonStrBuilder = null;
		String language = "";
		try {
			String objectIds_n = "";
			objectIds = escapeSql(objectIds).replace("[", "");
			objectIds = objectIds.replace("]", "");
			objectIds = objectIds.replace(" ", "");
			objectIds = objectIds.replace(",", "','");
			objectIds_n = "'" + objectIds + "'";
			String whereClouser = "";

			String select = "select ost.object_type,ost.object_id,ost.object_value from objectstore ost";
			String where = " where ost.object_type = '" + escapeSql(objectType) + "' and  ost.object_name = '" + escapeSql(objectName) + "' and ost.object_id in (" + objectIds_n + ")";

			language = LoggerHolder.getLogger().getPreferences().getString("lang");
			if (language != null && !language.equals("null") && language.length() > 0 && !language.equalsIgnoreCase("undefined")
					&& isKnownObjectType(objectType)) {
				select = "select ost.object_type,ost.object_id,ost.object_value from objectstore ost" + " LEFT Join " + "objectlanguage"
						+ " ol on ( ol.object_id = ost.object_id )";
				where = where + " and ol.lang = '" + escapeSql(language) + "'";

			}
			whereClouser = " order by ost.object_id ";

			queryset = select + where + whereClouser;
			jsonStrBuilder = new StringBuilder();
			jsonStrBuilder.append("{\"" + objectType + "\":[");

			cursor = DatabaseAccess.rawQuery(queryset, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						try {
							jsonStrBuilder.append(cursor.getString(2));
							if (!cursor.isLast()) {
								jsonStrBuilder.append(",");
							}
						} catch (Exception e) {
							LoggerHolder.getLogger().getLog().warn(logTag + "\n getObjects = " + e.getLocalizedMessage());
							if (cursor != null && !cursor.isClosed()) {
								cursor.close();
							}
							break;
						}
					} while (cursor.moveToNext());

				}

				jsonStrBuilder.append("]}");

				json = jsonStrBuilder.toString();
			} else {
				json = "";
			}

		} catch (Exception e) {
			LoggerHolder.getLogger().getLog().error(logTag + " getObjects " + e.getMessage());

			json = "{[]}";

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return json;
	}

	/**
	 * Get all object values of the given type from the user or meta object
	 * store as json keyed by the type.
	 *
	 * @param objectType
	 * @return String
	 */
	public static String getObjectsByType(String objectType) {

		String tableName = DatabaseManager.getInstance().getDbType(objectType) == Constants.DbType.USER_DB ? "userobjectstore" : "objectstore";
		Cursor cursor = null;
		String json = "";
		try {
			JSONObject main_obj = new JSONObject();
			JSONArray json_arr = new JSONArray();
			cursor = DatabaseAccess.query(tableName, new String[]{"object_value"}, "object_type = ?", new String[]{objectType}, null, null,
					null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						json_arr.put(new JSONObject(cursor.getString(0)));
					} while (cursor.moveToNext());
				}
				if (!cursor.isClosed()) {
					cursor.close();
				}
				main_obj.put(objectType, json_arr);
				json = main_obj.toString();
			}
		} catch (Exception e) {
			LoggerHolder.getLogger().getLog().error(logTag + " getObjectsByType " + e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return json;
	}

	/**
	 * get the downloaded file id list of a course
	 *
	 * @param courseid
	 * @return  ArrayList<String>
	 */
	public static ArrayList<String> getAllFileDownloadPathByCourse(String courseid) {

		ArrayList<String> list = new ArrayList<String>();
		Cursor cursor = null;

		try {

			 cursor = DatabaseAccess.rawQuery("select objectid from fileexpirytable where courseid = '" + escapeSql(courseid) + "' ", null);

			if (cursor.moveToFirst()){
				do{
					list.add(cursor.getString(0));


				}
				while(cursor.moveToNext());
			}

		} catch (Exception e) {
		LoggerHolder.getLogger().getLog().error(" ObjectHandler getAllFileDownloadPathByCourse function error -"+e.getMessage());
		}
		finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;

	}

	/**
	 * get the downloaded file id list of a category
	 *
	 * @param categoryid
	 * @return ArrayList<String>
	 */
	public static ArrayList<String> getDownloadedFileIdsByCategory(String categoryid) {


		Cursor cursor = null;
		ArrayList<String> list = new ArrayList<String>();
		try {
			 cursor = DatabaseAccess.rawQuery("select objectid from fileexpirytable where categoryid = '" + escapeSql(categoryid) + "' ", null);

			if (cursor.moveToFirst()){
				do{
					list.add(cursor.getString(0));
				}
				while(cursor.moveToNext());
			}


		} catch (Exception e) {
		LoggerHolder.getLogger().getLog().error(" ObjectHandler getAllDownloadedFileIDByCategory function error -"+e.getMessage());
		}
		finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;

	}

	/**
	 * get the download status of all categories
	 *
	 * @return String json array
	 */
	public static String getAllDownloadStatusByCategory() {

		Cursor cursor = null;
		JSONObject jsonObj ;
		JSONArray jsonarr = new JSONArray();
		try {

			cursor = DatabaseAccess.rawQuery("select " +
					"categoryid,status,groupid " +
					"from categorydownload ", null);

			if (cursor.moveToFirst()){
				do{
					jsonObj = new JSONObject();
					jsonObj.put("categoryid", cursor.getString(0));
					jsonObj.put("status", cursor.getString(1));
					jsonObj.put("groupid", cursor.getString(2));
					jsonObj.put("totalfiledownloaded", getCategoryDownloadedFileCount(cursor.getString(2),cursor.getString(0)));
					jsonObj.put("totalfileAdded", getTotalFileAddedForDownload(cursor.getString(2),cursor.getString(0)));
					jsonarr.put(jsonObj);
				}
				while(cursor.moveToNext());
			}

		} catch (Exception e) {
		LoggerHolder.getLogger().getLog().error(" ObjectHandler getAllDownloadStatusByCategory function error -"+e.getMessage());
		}
		finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return jsonarr.toString();

	}

	/**
	 * get the download status of all courses
	 *
	 * @return String json array
	 */
	public static String getAllDownloadStatusByCourse() {

		Cursor cursor = null;
		JSONObject jsonObj;
		JSONArray jsonarr = new JSONArray();
		try {
			 cursor = DatabaseAccess.rawQuery("select courseid,status from coursedownload ", null);

			if (cursor.moveToFirst()){
				do{
					jsonObj = new JSONObject();
					jsonObj.put("courseid", cursor.getString(0));
					jsonObj.put("status", cursor.getString(1));
					jsonObj.put("totalfiledownloaded", getDownloadedFileCount(cursor.getString(0)));
					jsonObj.put("totalfileAdded", getTotalFileAddedForDownloadByCourse(cursor.getString(0)));
					jsonarr.put(jsonObj);
				}
				while(cursor.moveToNext());
			}

		} catch (Exception e) {
		LoggerHolder.getLogger().getLog().error(" ObjectHandler getAllDownloadStatusByCourse function error -"+e.getMessage());
		}
		finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return jsonarr.toString();

	}

	/**
	 * get the object values for the given object ids, optionally filtered by type
	 *
	 * @param objectIds object ids already joined with ','
	 * @param type comma separated types or a scorm type prefix
	 * @return JSONArray
	 */
	public static JSONArray getObjectById(String objectIds, String type) {
		JSONArray objArr = new JSONArray();
		try {

			/**
			 * Append objectids and get objects.
			 */
			String[] idArr = objectIds.split("','", -1);
			for (int i = 0; i < idArr.length; i++) {
				idArr[i] = escapeSql(idArr[i]);
			}
			String query = "select distinct object_id , object_value from objectstore where object_id in ('"
					+ CommonUtils.joinDelimited("','", idArr) + "')";
			if(type.length()>0 && !type.toLowerCase().startsWith("scorm")){
				query = query + " and type IN ('"+CommonUtils.joinDelimited("','", escapeSql(type).split(","))+"')";
			} else if(type.length()>0 && type.toLowerCase().startsWith("scorm")){
				query = query + " and type LIKE '"+escapeSql(type.trim())+"%'";
			}
			Cursor cursor = DatabaseAccess.rawQuery(query, null);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					objArr.put(cursor.getString(1));

				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LoggerHolder.getLogger().getLog().error(logTag + " getObjectById " + e.getMessage());
		}

		return objArr;
	}

	/**
	 * Look up the relation of an object to a group. Returns false only when
	 * the query gives no cursor.
	 * @param objectid
	 * @param groupId
	 * @param groupType
	 * @return boolean
	 */
	private static boolean isCourseBelongsToGroup(String objectid, String groupId,
            String groupType) {
		try {
			
			String query = "select relation_object_id from objectrelation where object_id = '"
					+ escapeSql(objectid)
					+ "' and  relation_object_type = '"
					+ escapeSql(groupType) + "' and relation_object_id = '" + escapeSql(groupId) + "'";
						Cursor cursor = DatabaseAccess.rawQuery(query, null);
		if(cursor == null){
			return false;
		}
		if (cursor.moveToFirst()) {
			cursor.getString(0);
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		} catch (Exception e) {
			LoggerHolder.getLogger().getLog().error(logTag + " isCourseBelongsToGroup " + e.getMessage());
		}
		
		return true;
	}

	/**
	 * Check whether the object is subscribed by user or not
	 * @param objectId
	 * @param userId
	 * @return boolean
	 */
	public static boolean isChapterSubscribed(String objectId, String userId) {
		
		boolean isSubscribed = false;
		if (!CommonUtils.isEmptyString(objectId) && !CommonUtils.isEmptyString(userId)) {
			Cursor cursor = null;
			try {
				String groupType = AppConfig.getInstance().getConfig("OBJECT_GROUP");
				String categoryType = AppConfig.getInstance().getJsonObject("client-constants").getString("OBJECT_CATEGORY");
				/**
				 * This query returns true if the topicid is subscribed by user
				 * directly. If false it will check at group and category level
				 * whether the topic is subscribed or not.
				 */
				try {
					String query = "select collection_id from usersubscription where collection_id = '"
							+ escapeSql(objectId) + "' and uid = '" + escapeSql(userId) + "'";
					cursor = DatabaseAccess.rawQuery(query, null);
					if (cursor.moveToFirst()) {
						if (cursor != null && !cursor.isClosed()) {
							cursor.close();
						}
						return true;
					}
				} catch (Exception e) {
					LoggerHolder.getLogger().getLog().error(logTag + " isChapterSubrcibed " + e.getMessage());
				}

				/** check chapter belongs to any of the user's groups **/
				try {
					String query =  "select group_concat(group_id) from usersubscription where group_id != '' and uid = '"
							+ escapeSql(userId) + "'";
					cursor = DatabaseAccess.rawQuery(query, null);

					if (cursor.moveToFirst()) {
						isSubscribed = isRelatedToObjects(objectId,groupType,cursor.getString(0));
						if(isSubscribed) {
							if (cursor != null && !cursor.isClosed()) {
								cursor.close();
							}
							return isSubscribed;
						}
					}
				} catch (Exception e) {
					LoggerHolder.getLogger().getLog().error(logTag + " isChapterSubrcibed " + e.getMessage());
				}

				/** check chapter belongs to any of the user categories **/
				try {
					String query =  "select group_concat(category_nid) from usersubscription where category_nid != '' and uid = '"
							+ escapeSql(userId) + "'";
					cursor = DatabaseAccess.rawQuery(query, null);

					if (cursor.moveToFirst()) {
						isSubscribed = isRelatedToObjects(objectId,categoryType,cursor.getString(0));
						if(isSubscribed) {
							if (cursor != null && !cursor.isClosed()) {
								cursor.close();
							}
							return isSubscribed;
						}
					}
				} catch (Exception e) {
					LoggerHolder.getLogger().getLog().error(logTag + " isChapterSubrcibed " + e.getMessage());
				}

			} catch (Exception e) {
				LoggerHolder.getLogger().getLog().error(logTag + " isChapterSubrcibed " + e.getMessage());
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}

		/**
		 * Not subscribed directly, through a group or through a category.
		 */
		return false;
	}

	/**
	 * check relationObjectId objecttype object is parent of objectId or not with in objectIds
	 * @param relationid
	 * @param objecttype
	 * @param objects
	 * @return boolean
	 */
	private static boolean isRelatedToObjects(String relationid, String objecttype, String objects){

		boolean result = false;
		Cursor cursor = null;
		try {
			cursor = DatabaseAccess.rawQuery("select relation_object_id from objectrelation " +
							"where object_id in ("+ objects +") and relation_object_id = '" +
							escapeSql(relationid) + "' and object_type ='" + escapeSql(objecttype) + "'", null);

			if (cursor.moveToFirst()) {
				result = true;
			}

		} catch (Exception e) {
			LoggerHolder.getLogger().getLog().error(logTag + " isChapterSubrcibed " + e.getMessage());
		}finally {
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * Get all the object details by object type and then restructure the data
	 * into json.
	 */
	public static String getObjectsOfType(String objectType) {

		String json = "";
		Cursor cursor = null;
		List<String> objects = new ArrayList<String>();
		try {
			Constants.DbType column = DatabaseManager.getInstance().getDbType(objectType);
			String tableName = "objectstore";
			if(column == Constants.DbType.USER_DB) {
				tableName = "userobjectstore";
			}
			String whereClouser = "";
			JSONArray json_arr = new JSONArray();
			JSONObject main_obj = new JSONObject();

			String language = LoggerHolder.getLogger().getPreferences().getString("lang");
			String select = "select ost.object_type,ost.object_id,ost.object_name,ost.object_value from "+tableName+" ost";
			if (column == Constants.DbType.META_DB && language != null && !language.equals("null") && language.length() > 0 && !language.equalsIgnoreCase("undefined") && isKnownObjectType(objectType)) {
				select = select + " LEFT Join " + "objectlanguage"
						+ " ol on ( ol.object_id = ost.object_id )";
				whereClouser = " and ol.lang = '" + escapeSql(language) + "'";

			}
			String query = select + " where ost.object_type = '" + escapeSql(objectType)
					+ "'" + whereClouser;
			cursor = DatabaseAccess.rawQuery(query, null);
			if (cursor != null) {
				 if (cursor.moveToFirst()) {
					JSONObject jsonObject = new JSONObject();
					do {
						try {
							String id = cursor.getString(1);
							String objval = cursor.getString(3);
							objects.add(id);
							String obj = CommonUtils.replaceLangSpecificData(objval, language);
							jsonObject = new JSONObject(obj);
							json_arr.put(jsonObject);
						} catch (Exception e) {
							LoggerHolder.getLogger().getLog().error("getObjectsOfType error: " + e.getMessage());
						}
					} while (cursor.moveToNext());

				}

				main_obj.put(objectType, json_arr);

				json = main_obj.toString();
			} else {
				json = "";
			}

		} catch (Exception e) {
			LoggerHolder.getLogger().getLog().error(logTag + " getObjectsOfType " + e.getMessage());

			json = "{[]}";
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}


		return json;
	}

	/**
	 * Escapes single quotes so the value can be placed inside a SQL string
	 * literal; null stays null.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
