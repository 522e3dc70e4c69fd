package app.objects;

import android.content.ContentValues;
import android.database.Cursor;

import files.LoggerHolder;

import app.database.DatabaseAccess;
import app.database.DatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.config.AppConfig;
import app.config.CommonUtils;
import config.DatabaseTypes.DbType;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObjectHandler {

	private static String logTag = "ObjectHandler";

	public static void addOrUpdateLearningPath(String jsonData, String uid) {
		try {
			JSONArray dataArray = new JSONArray(jsonData);
			// All existing paths for uid are deleted before parsing the entries. If a later entry
			// fails, the rows already deleted stay deleted and the insert stops partway.
			deleteLearningPaths(uid);
			for (int u = 0; u < dataArray.length(); u++) {
				JSONObject data = dataArray.getJSONObject(u);
				ContentValues values = new ContentValues();
				// The stored uid comes from each entry, not from the uid parameter.
				String uid1 = data.getString("uid");
				String lpId = data.getString("lp_id");
				String lpTitle = data.getString("lp_title");
				String program = data.getString("program");
				JSONArray chapterNids = data.getJSONArray("chapter_nid");
				values.put("uid", uid1);
				values.put("lp_id", lpId);
				values.put("title", lpTitle);
				values.put("program", program);
				// One row is written per chapter nid. The same values object is reused, with only
				// chapter_nid overwritten each time. For example, a path with chapter_nid [1,2]
				// gives two rows.
				for (int i = 0; i < chapterNids.length(); i++) {
					values.put("chapter_nid", chapterNids.getString(i));
					DatabaseAccess.insertQuietly("learningpathtable",
							null, values);
				}

			}
		} catch (Exception e) {
			LoggerHolder.getLogger().getLog().logError(logTag + " addOrUpdateLearningPath " + e.getMessage());
			e.printStackTrace();
		}
	}

	// Collects the distinct objects of the rows that follow while column obj_type still holds topicid;
	// the cursor is left on the last row of that topic.
	public static JSONArray getChapterObjects(Cursor c, int obj_type, String topicid, JSONObject obj){
		try {
			JSONArray quizArray = new JSONArray();
			// "0" is only a starting marker, so the first row always differs from it. Duplicates
			// are dropped only when they come on consecutive rows.
			String quizid = "0";
			if(c!=null){
				do {
					if(topicid.equals(c.getString(obj_type)))
					{
						if(!quizid.equals(c.getString(obj_type+2))){
							quizid = c.getString(obj_type+2);
							// Column obj_type+3 must hold a JSON object string. A parse failure
							// leaves the loop and returns an empty array, dropping what was
							// collected.
							quizArray.put(new JSONObject(c.getString(obj_type+3)));
						}
					}
					else
						{
						// Step back one row so the caller's moveToNext() lands on the first row of
						// the next topic instead of skipping it.
						c.moveToPrevious();
						break;
						}
				}
				while (c.moveToNext());
			}
			return quizArray;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new JSONArray();
		
	}
	
	public static String getRelatedObjectsWithLang(String objectType, String objectId,
			String relationObjectType) {
		String userDb  = "", relationDb = "";
		DbType dbtype = DatabaseManager.getInstance().getCombinedDbType( objectType, relationObjectType);
		userDb = (dbtype == DbType.USER_DB) ? "userobjectstore" : "objectstore";
		relationDb = (dbtype == DbType.USER_DB) ? "userobjectrelation" : "objectrelation";

		String query = "select distinct  ost.object_type,ost.object_id,ost.object_value from "+ userDb + " ost INNER JOIN "+
				relationDb +" orn on(ost.object_id = orn.relation_object_id and ost.object_type = orn.relation_object_type ) ";
		String langQuery = "";

		// selected language
		String language = LoggerHolder.getLogger().getSettings().getString("lang");
		if(dbtype == DbType.META_DB && language != null && !language.equals("null") 
				&& language.length() > 0 && !language.equalsIgnoreCase("undefined")
				&& isKnownObjectType(objectType)){

			// quiz_result relations are never filtered by language.
			if(!relationObjectType.equalsIgnoreCase("quiz_result"))
			{
				query+=" LEFT JOIN objectlanguage ol on ( ol.object_id = ost.object_id ) ";
				langQuery = " and ol.lang = ?";
			}
		}
		List<String> queryArgs = new ArrayList<String>();
		query+="where  orn.object_type = ?"
				+" and orn.relation_object_type = ?"
				+" and orn.object_id = ?";
		queryArgs.add(String.valueOf(objectType));
		queryArgs.add(String.valueOf(relationObjectType));
		queryArgs.add(String.valueOf(objectId));
		// The language argument goes last because " and ol.lang = ?" is appended after the three
		// where placeholders.
		if (langQuery.length() > 0) {
			queryArgs.add(language);
		}
		query += langQuery+ " Order by orn.id  ";

		StringBuilder tempBuilder = new StringBuilder("{\"" + relationObjectType + "\":[");
		Cursor c = DatabaseAccess.rawQuery(query, queryArgs.toArray(new String[0]));
		if (c == null) {
			// A null cursor returns "", not an empty JSON wrapper.
			return "";
		}
		if (c.moveToFirst()) {
			do {
				try {
					String objectValue = c.getString(2);
					objectValue = CommonUtils.replaceLangSpecificData(objectValue, language);
					tempBuilder.append(objectValue);
					// Objects are joined with commas, so the result is {"type":[v1,v2]}. Each
					// object_value is inserted as raw text.
					if(!c.isLast()){
						tempBuilder.append(",");
					}
				} catch (Exception e) {
					LoggerHolder.getLogger().getLog().logError(logTag + " getRelatedObjectsSingleObj " +e.getLocalizedMessage());
					if (!c.isClosed()) {
						c.close();
					}
					// After a failure the cursor is closed and the loop stops. The partial list is
					// still closed with "]}" and returned.
					break;
				}
			} while (c.moveToNext());
		}
		tempBuilder.append("]}");
		if (!c.isClosed()) {
			c.close();
		}
		return tempBuilder.toString();
	}
	
	public static void deleteUserRelation(String objectType,
			String objectId, String relationObjectType) {
		try {
			if (objectType != null && objectType.length() != 0
					&& relationObjectType != null
					&& relationObjectType.length() != 0) {

				// An empty objectId is ignored, even when both types are given.
				if (objectId == null || objectId.length() == 0)
					return;
				
				String[] relationArgs = new String[] { objectType, objectId, relationObjectType };

				// objectId is matched against relation_object_id, so this removes relations that
				// point at the object.
				String whereClause = "object_type=? and relation_object_id=? and relation_object_type=?";
				
				DatabaseAccess.delete("userobjectrelation", whereClause,
						relationArgs);
				
			}

		} catch (Exception e){
			e.printStackTrace();
		}
		
	}

	public static boolean addOrUpdateNotes(String jsonData) {

		Cursor c = null;
		try {
			long insertVal = 0;
			String yourNote = "";
			// An empty string returns false without touching the table. A null input throws, is
			// caught, and also returns false.
			if (jsonData.length() > 0) {
				JSONObject data = new JSONObject(jsonData);
				try {
					ContentValues values = new ContentValues();
					values.put("nid", data.getString("nid"));
					values.put("uid", data.getString("uid"));
					values.put("resource_id",
							String.valueOf(data.get("resourceid")));
					yourNote = data.getString("note");
					values.put("note", yourNote);
					values.put("duration", data.getString("duration"));
					if (data.has("delete"))
						values.put("delete_note", data.getString("delete"));
					values.put("server_time",
							data.has("changed") ? data.getString("changed")
									: "");

					// Which row to update, based on the ID

					String selection = " uid = ? and nid = ? and resource_id = ? and duration = ? ";
					// The lookup and the update use the same four key columns, so a match is
					// always updated and never duplicated.
					String[] selectionArgs = { data.getString("uid"),
							data.getString("nid"),
							data.getString("resourceid"),
							data.getString("duration") };

					String selectQuery = "select uid,nid"
							+ ",resource_id,duration" + " from "
							+ "usernotes" + " where uid = ?"
							+ " and nid = ?"
							+ " and resource_id = ?"
							+ " and duration = ?";

					c = DatabaseAccess.rawQuery(selectQuery, selectionArgs);
					if (c.moveToFirst()) {
						values.put("updated_time",
								CommonUtils.currentTimeMillis());
						// A locally created note whose nid starts with "temp_notes" takes the
						// server nid. The row is still matched by the old nid in selection.
						if (c.getString(1).startsWith("temp_notes")
								&& data.has("server_nid"))
							values.put("nid", data.getString("server_nid"));

						insertVal = DatabaseAccess.updateTable(
								"usernotes", values, selection,
								selectionArgs);
					} else {
						values.put("created_time",
								CommonUtils.currentTimeMillis());
						values.put("updated_time",
								CommonUtils.currentTimeMillis());
						insertVal = DatabaseAccess.insertQuietly(
								"usernotes", null, values);

					}
				} catch (Exception e) {
					LoggerHolder.getLogger().getLog().logError(logTag +"\n addOrUpdateNotes = "+ e.getLocalizedMessage());
					insertVal = 0;

				}
			}
			// True only when the update changed rows or the insert returned a row id greater than
			// 0.
			return insertVal > 0 ? true : false;

		} catch (Exception e) {
			LoggerHolder.getLogger().getLog().logError(" ObjectHandler addOrUpdateNotes function error -" + e.getMessage());
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return false;
	}

	public static String getTopicsWithQuizzes(
			String contents, String quizzes) {
		Cursor c = null;
		JSONObject topicObject = new JSONObject();
		String language = LoggerHolder.getLogger().getSettings().getString("lang");
		JSONArray topicArray = new JSONArray();
		try {
			// Splitting an empty string yields one empty id, so one "?" is still bound to "".
			String[] contentIds = contents.split(",");
			String[] quizIds = quizzes.split(",");
			// The argument order must match the placeholder order in the query: content ids first,
			// then quiz ids. For example, contents "a,b" and quizzes "q" bind a, b, q.
			List<String> queryArgs = new ArrayList<String>();
			for (String contentId : contentIds) {
				queryArgs.add(contentId);
			}
			for (String quizId : quizIds) {
				queryArgs.add(quizId);
			}
			String query =  " where groupmod.object_id in ("+placeholders(contentIds.length)+")"
							+" and groupmod.relation_object_type ='"+AppConfig.getInstance().getJsonObject("client-constants").getString("OBJECT_COURSE")+"'"
							+"  and groupmod.relation_object_id in ("+placeholders(quizIds.length)+")"
							+"  and topsubtopic.relation_object_type ='"+AppConfig.getInstance().getJsonObject("client-constants").getString("OBJECT_QUIZ")+"'";
							
			String rawQuery = " select DISTINCT topsubtopic.object_id as topicid, topicstore.object_value as topicmeta, "
								+" topsubtopic.relation_object_id as contentid, contentstore.object_value as contentmeta, groupmod.offset from " 
								+"objectrelation"+" groupmod "
								+" inner join "+"objectrelation"+" topsubtopic on topsubtopic.object_id = groupmod.relation_object_id "
								+" inner join "+"objectstore"+" contentstore on contentstore.object_id = topsubtopic.relation_object_id "
								+" inner join "+"objectstore"+" topicstore on topicstore.object_id = topsubtopic.object_id ";
			
			if(language != null && !language.equals("null") && language.length() > 0
					&& !language.equalsIgnoreCase("undefined") && isKnownObjectType(AppConfig.getInstance().getJsonObject("client-constants").getString("OBJECT_COURSE"))){
				
				rawQuery +=" LEFT JOIN "+"objectlanguage"+" ol on ( ol.object_id = topicstore.object_id )  ";
			}
		
			rawQuery += query;
			rawQuery += " order by groupmod.offset";
			
			c = DatabaseAccess.rawQuery(rawQuery, queryArgs.toArray(new String[0]));
			String topicid = "0";
			if (c != null && c.moveToFirst()) {
				do {
					// A new topic starts when column 0 changes. Since the cursor skips the topic's
					// rows, each topic appears once in the array.
					if (!topicid.equals(c.getString(0))) {
						topicid = c.getString(0);
						topicObject = new JSONObject(c.getString(1));
						new HashMap<String, String>();
						String str=AppConfig.getInstance().getJsonObject("client-constants").getString("OBJECT_QUIZ");
						// getChapterObjects moves this same cursor forward through every row of
						// the topic. The loop's moveToNext() then continues from the last of those
						// rows.
						topicObject.put(str, getChapterObjects(c, 0, topicid, topicObject));
						topicArray.put(topicObject);
					}
				} while (c.moveToNext());
			}

			
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure returns "", not an empty JSON array.
			return "";
		}
		return topicArray.toString();
	
	}

	/**
	 * Builds count comma-separated "?" marks, e.g. 3 gives "?,?,?". A count of 0 gives "", which
	 * would make "in ()".
	 */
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

	public static String getGroupRelatedObjects(String groupId,
			String objectType, String objectId, String relationObjectType) {
		String query = "";
		String relationDb;
		String userDb;
		Cursor c = null;
		JSONObject tempJson = new JSONObject();
		try {
			JSONArray tempArray = new JSONArray();
			tempJson.put(relationObjectType,tempArray);
			List<String> groupMap = new ArrayList<String>();
			DbType dbtype = DatabaseManager.getInstance()
					.getCombinedDbType(objectType, relationObjectType);
			userDb = (dbtype == DbType.USER_DB) ? "userobjectstore"
					: "objectstore";
			relationDb = (dbtype == DbType.USER_DB) ? "userobjectrelation"
					: "objectrelation";

			query = "select distinct ost.object_type,ost.object_id" + ","
					+ "ost.object_value from " + userDb + " ost INNER JOIN "
					+ relationDb + " orn on"
					+ "(ost.object_id = orn.relation_object_id"
					+ " and ost.object_type = orn.relation_object_type ) ";

			String language = LoggerHolder.getLogger().getSettings().getString("lang");
			String langQuery = "";
			if (dbtype == DbType.META_DB && language != null
					&& !language.equals("null") && language.length() > 0
					&& !language.equalsIgnoreCase("undefined")
					&& isKnownObjectType(objectType)) {

				if (!relationObjectType.equalsIgnoreCase("quiz_result")) {
					query += " LEFT JOIN " + "objectlanguage"
							+ " ol on ( ol.object_id = ost.object_id ) ";
					langQuery = " and ol.lang = ?";
				}
			}
			List<String> queryArgs = new ArrayList<String>();
			queryArgs.add(String.valueOf(objectType));
			queryArgs.add(String.valueOf(relationObjectType));
			queryArgs.add(String.valueOf(objectId));
			query += "where  orn.object_type = ?"
					+ " and orn.relation_object_type = ?"
					+ " and orn.object_id = ?";
			// A null groupId throws here. The catch then returns the wrapper with an empty array.
			if (groupId.length() > 0) {
				query += " and orn.relation_object_id in "
						+ "(select distinct relation_object_id from "
						+ relationDb + " where object_id = ?"
						+ " and object_type = 'group' and relation_object_type = ? ) ";
				// The group subquery's two arguments come before the language argument, matching
				// the order in which the clauses are appended.
				queryArgs.add(groupId);
				queryArgs.add(String.valueOf(relationObjectType));
			}
			if (langQuery.length() > 0) {
				queryArgs.add(language);
			}
			query += langQuery + " Order by orn.id";
			c = DatabaseAccess.rawQuery(query, queryArgs.toArray(new String[0]));
			if (c == null)
				return "";
			if (c.moveToFirst()) {

				do {
					try {
						groupMap.add(c.getString(1));
						String objectValue = c.getString(2);
						objectValue = CommonUtils.replaceLangSpecificData(objectValue, language);
						JSONObject tempObj = new JSONObject(objectValue);
						tempArray.put(tempObj);
					} catch (Exception e) {
						LoggerHolder.getLogger().getLog().logError(logTag + " getRelatedObjectsSingleObj " +e.getLocalizedMessage());
						if (!c.isClosed()) {
							c.close();
						}
						break;
					}					
				} while (c.moveToNext());
			}
			
			if(language != null && !language.equals("null")
					&& language.length() > 0 && !language.equalsIgnoreCase("undefined") && isKnownObjectType(objectType)){
				// groupMap is narrowed to the ids kept by the language filter. Objects whose "nid"
				// is not in the result are removed below.
				groupMap = filterByLanguage(groupMap, language);
			}
			// drop the objects whose nid is not in the id list
			List<Integer> restrictList = new ArrayList<Integer>();
			for(int obj =0;obj<tempArray.length();obj++){
				JSONObject json = new JSONObject(tempArray.get(obj).toString());
				// Every object must carry a "nid" key. A missing key ends processing, and the
				// array is left as filtered so far.
				if(!groupMap.contains(json.getString("nid"))){
					restrictList.add(obj);
				}
			}
			// remove from the end so the remaining indexes stay valid
			for (int k = restrictList.size() - 1; k >= 0; k--) {
				// Passes the int index, which removes by position.
				tempArray.remove(restrictList.get(k));
			}
			
		} catch (Exception e) {
			LoggerHolder.getLogger().getLog().logError(logTag +" getRelatedObjectsSingleObj "+e.getMessage());
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return tempJson.toString();
	
	}
	
	public static boolean removeAllRelation(String objectType, String objectId) {
		int delVal = 0;
		try{
					
					// Relations are cleared from the user or meta table according to the object's
					// type. Language rows and user relations that point at the object are cleared
					// as well.
					delVal = DatabaseAccess.delete(DatabaseManager.getInstance().getDbType(objectType) == DbType.USER_DB ? "userobjectrelation" : "objectrelation", " "
							+ "object_type" + " = ? and "
							+ "object_id" + " = ?", new String[] {
							objectType, objectId });
					
					delVal = DatabaseAccess.delete("objectlanguage", " "
							+ "object_type" + " = ? and "
							+ "object_id" + " = ?", new String[] {
							objectType, objectId });
					
					delVal = DatabaseAccess.delete("userobjectrelation", " "
							+ "relation_object_type" + " = ? and "
							+ "relation_object_id" + " = ?", new String[] {
							objectType, objectId });
			
			
		} catch (Exception e){
			LoggerHolder.getLogger().getLog().logError(logTag +" removeAllRelation "+ e.getMessage());
		}
		// delVal holds only the count from the last delete, so true means at least one user
		// relation pointed at the object.
		return delVal == 0 ? false : true;
	}
	
	public static void addOrUpdatePdfViewHistory(String jsonData) {
		try {
			JSONObject data = new JSONObject(jsonData);			
			String uid=data.getString("uid");
			String category_id=data.getString("categoryid");
			String doc_id=data.getString("doc_id");
			String page_number=data.getString("page_number");
			String action=data.getString("action");
			String mode=data.getString("mode");
			String start_time=data.getString("start_time");
			String course_id=data.getString("course_id");
			String chapter_id=data.getString("chapter_id");
			// end_time is optional and is stored as "" when absent.
			String end_time=data.has("end_time")?data.getString("end_time"):"";
			
			String millis = String.valueOf(System.currentTimeMillis());							
			
			ContentValues values = new ContentValues();
			values.put("uid",uid);
			values.put("cat_id", category_id);
			values.put("doc_id",doc_id);
			values.put("course_id",course_id);
			values.put("page_number",page_number);
			values.put("action",action);
			values.put("mode",mode);
			values.put("start_time",start_time);
			values.put("end_time",end_time);
			values.put("chapter_id",chapter_id);
			values.put("created_time",millis);
		    values.put("updated_time",millis);
		    
		    // The update matches on the session key columns (uid, category, doc, course, chapter,
		    // page, start time). A row is inserted only when none matched.
		    int count = DatabaseAccess.updateTable("pdfviewhistory", values, "uid = ? AND "+
		    		                "cat_id =? AND "+
		    						"doc_id = ? AND "+
		    		                "course_id = ? AND "+
		    						"chapter_id = ? AND "+
		    		                "page_number = ? AND "+
		    						"start_time = ?", new String[] {uid,category_id,doc_id,course_id,chapter_id,page_number,start_time});
		    
		    if (count == 0) {
		    	long resultvalues = DatabaseAccess.insertQuietly("pdfviewhistory", null, values);
                System.out.println(resultvalues);
		    }
		} catch (Exception e) {
			LoggerHolder.getLogger().getLog().logError(logTag +" addOrUpdatePdfViewHistory "+ e.getMessage());			
		}
		
	}
	
	public static String getCacheDetails(String cache_id) {
        Cursor c = null;
        String result="";
        try {
        	String query = "select "+
							"cache_id"+", "+
							"cache_value"+
							" from "+"objectcache" +
							" where "+ "cache_id" +" = ?";
        	
            c = DatabaseAccess.rawQuery(query, new String[] { cache_id });
            if (c != null && c.moveToFirst()) {                        
                do {                    
                	// If several rows share the id, the last one read wins. With none, "" is
                	// returned.
                	result = c.getString(1);
                    
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLog().logError(logTag +" getCachedetails "+ e.getMessage());
        }finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return result;
    }
	
	public static String getRelatedObjectsRaw(String objectType, String objectId,
			String relationObjectType) {
		
		String query = "select ost.object_type"
						+ ",ost.object_id,ost.object_value from "+"objectstore"
			+ " ost INNER JOIN "+"objectrelation" +" orn on"
			+"(ost.object_id = orn.relation_object_id"
			+" and ost.object_type = orn.relation_object_type"
			+" ) "
			+"where  orn.object_type = ?"
			+" and orn.relation_object_type = ?"
			+" and orn.object_id = ?";
		
		query += " Order by orn.id  ";
	
		StringBuilder tempBuilder = new StringBuilder("{\"" + relationObjectType + "\":[");
		
		Cursor c = DatabaseAccess.rawQuery(query, new String[] {
				String.valueOf(objectType), String.valueOf(relationObjectType), String.valueOf(objectId) });
		if (c == null) {
			return "";
		}

		if (c.moveToFirst()) {
			do {
				try {
					tempBuilder.append(c.getString(2));
					if(!c.isLast()){
						tempBuilder.append(",");
					}
				} catch (Exception e) {
					LoggerHolder.getLogger().getLog().logInfo(logTag + "\n getRelatedObjects "+e.getLocalizedMessage());
					if (!c.isClosed()) {
						c.close();
					}
					break;
				}
			} while (c.moveToNext());
		}
		tempBuilder.append("]}");
		if (!c.isClosed()) {
			c.close();
		}
		return tempBuilder.toString();
	}

	public static boolean removeRelation(String objectsData) {
		String objType, objId, relObjType, relObjId;
		try {
			JSONArray dataArray = new JSONArray(objectsData);
			JSONObject data;
			if (dataArray.length() > 0) {
				for (int u = 0; u < dataArray.length(); u++) {
					data = dataArray.getJSONObject(u);
					relObjType = data.has("relobjecttype") ? data
							.getString("relobjecttype") : "";
					relObjId = data.has("relobjectid") ? data
							.getString("relobjectid") : "";
					// Without a relobjecttype or relobjectid, every relation of the object is
					// removed. A type alone removes that type. Both together remove one relation.
					// An id without a type does nothing.
					if (relObjId.length() <= 0 && relObjType.length() <= 0) {
						objType = data.getString("objecttype");
						objId = data.getString("objectid");
						if (!removeAllRelation(objType, objId)) {
							// The log line reads all four keys, so a missing key throws here. The
							// loop then ends and false is returned.
							LoggerHolder.getLogger().getLog().logError(logTag + " Remove relation failed"
									+ data.getString("objecttype")
									+ data.getString("objectid")
									+ data.getString("relobjecttype")
									+ data.getString("relobjectid"));
						}
					} else if (relObjId.length() <= 0 && relObjType.length() > 0) {
						objType = data.getString("objecttype");
						objId = data.getString("objectid");
						if (!removeRelationOfType(objType, objId, relObjType)) {
							LoggerHolder.getLogger().getLog().logError(logTag + " Remove relation failed"
									+ data.getString("objecttype")
									+ data.getString("objectid")
									+ data.getString("relobjecttype")
									+ data.getString("relobjectid"));
						}
					} else if (relObjId.length() > 0 && relObjType.length() > 0) {
						objType = data.getString("objecttype");
						objId = data.getString("objectid");
						if (!removeSingleRelation(objType, objId, relObjType, relObjId)) {
							LoggerHolder.getLogger().getLog().logError(logTag + " Remove relation failed"
									+ data.getString("objecttype")
									+ data.getString("objectid")
									+ data.getString("relobjecttype")
									+ data.getString("relobjectid"));
						}
					}
				}
			}

		} catch (Exception e) {
			LoggerHolder.getLogger().getLog().logError(logTag + " removeRelation relation failed");
			return false;
		}
		return true;
	}

}
