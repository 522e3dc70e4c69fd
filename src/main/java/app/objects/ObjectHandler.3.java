package app.objects;
import android.database.Cursor;

import files.LoggerHolder;

import app.database.DatabaseAccess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.config.AppConfig;
import app.config.CommonUtils;
import app.config.Constants;
import app.config.JsonArrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObjectHandler {
    private static String logTag = "ObjectHandler";
    public static String getVideoViewHistoryByType(String uid, String list, String videosOnPage, String viewtype, String objectType) {
        JSONObject videoObj = new JSONObject();
        Cursor cursor = null;
        Cursor c2 = null;
        String lang = LoggerHolder.getLogger().getPreferences().getString("lang");
        try {
            videoObj.put("videoviewed", new JSONArray());
            List<String> out = new ArrayList<String>();
            List<String> selectionArgs = new ArrayList<String>();
            StringBuilder resourceIdFilter = new StringBuilder();
            resourceIdFilter.append(" uid = ?");
            selectionArgs.add(uid);
            if(viewtype.equalsIgnoreCase("subject")) {
                resourceIdFilter.append(" AND " + "subject_id" + " in (" + inPlaceholders(list.split(","), selectionArgs) + ") ");
            } else if(viewtype.equalsIgnoreCase("course")){
                resourceIdFilter.append(" AND " + "course_id" +" in ("+inPlaceholders(list.split(","), selectionArgs)+") ");
            } else if(viewtype.equalsIgnoreCase("chapter")){
                resourceIdFilter.append(" AND " + "chapter_id" +" in ("+inPlaceholders(list.split(","), selectionArgs)+") ");
            }

            cursor = DatabaseAccess.queryWithLimit("videoviewhistory",new String[]{ "uid", "group_id",
                            "subject_id", "resource_id", "start_time", "end_time", "agent","course_id", "chapter_id",
                            "created_time", "updated_time", "server_time", "view_count", "duration","status","view_mode"},
                    resourceIdFilter.toString(),selectionArgs.toArray(new String[0])," resource_id ",null," CAST(updated_time as integer) ",null);


            JSONArray vvhlocalJson = new JSONArray();
            StringBuilder vidFilter = new StringBuilder();
            if (cursor.moveToFirst()) {
                do {
                    if(CommonUtils.isBlankOrNullString(cursor.getString(3)))
                        continue;

                    JSONObject vvhlocalObj = new JSONObject();
                    vvhlocalObj.put("uid",cursor.getString(0));
                    vvhlocalObj.put("categoryid",cursor.getString(2));
                    vvhlocalObj.put("resourceid",cursor.getString(3));
                    vvhlocalObj.put("starttime",cursor.getString(4));
                    vvhlocalObj.put("endtime",cursor.getString(5));
                    vvhlocalObj.put("agent",cursor.getString(6));
                    vvhlocalObj.put("courseid",cursor.getString(7));
                    vvhlocalObj.put("chapterid",cursor.getString(8));
                    vvhlocalObj.put("createdtime",cursor.getString(9));
                    vvhlocalObj.put("updatedtime",cursor.getString(10));
                    vvhlocalObj.put("servertime",cursor.getString(11));
                    vvhlocalObj.put("viewcount",cursor.getString(12));
                    vvhlocalObj.put("duration",cursor.getString(13));
                    vvhlocalObj.put("status",cursor.getString(14));
                    vvhlocalObj.put("viewmode",cursor.getString(15));

                    vidFilter.append(cursor.getString(3));
                    if(!cursor.isLast())
                        vidFilter.append(",");
                    vvhlocalJson.put(vvhlocalObj);
                } while (cursor.moveToNext());
            }

            if(vvhlocalJson.length() == 0) {
                //If videoviewhistory json array does not contains list then no need to move forward
                return videoObj.toString();
            }
            String objectTypeLCond = objectType.length() > 0 ?"and object_type = ? ": "";
            // Keep only the resources that exist in objectstore
            String objQurey = String.format("select object_id from %s where object_id in (%s) %s",
                    "objectstore", vidFilter.toString(), objectTypeLCond);
            c2 = DatabaseAccess.rawQuery(objQurey, objectType.length() > 0 ? new String[]{objectType} : null);

            List<String> filtered = new ArrayList<String>();
            if (c2!=null && c2.moveToFirst()){
                do{
                    filtered.add(c2.getString(0));
                } while (c2.moveToNext());
            }

            if (lang != null && !lang.equals("null") && lang.length() > 0 &&
                    !lang.equalsIgnoreCase("undefined") && isKnownObjectType(viewtype)
            ) {
                filtered = filterByLanguage(filtered, lang);
            }

            List<Integer> del = new ArrayList<Integer>();
            for (int i = 0; i < vvhlocalJson.length(); i++) {
                if(!filtered.contains(vvhlocalJson.getJSONObject(i).getString("resourceid")))
                    del.add(i);
            }

            // Remove from the highest index down so earlier removals do not shift later ones
            Collections.reverse(del);
            for (Integer integer : del) {
                vvhlocalJson.remove(integer);
            }
            videoObj.put("videoviewed", vvhlocalJson);
        }
        catch (Exception e){
            LoggerHolder.getLogger().getLog().log(logTag+"\n getVideoViewHistoryByType "+e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (c2 != null && !c2.isClosed())
                c2.close();
        }

        return videoObj.toString();
    }

    public static void verifyIsCategoryLevelDownloadCompleted(){

        //This is to check if category is completely downloaded or not
        //if download is completed in pending state it will change status to completed

        try
        {

            if (Constants.SyncState.stopRequested)
                return;

            ArrayList<String> catPendingList = getDownloadCategoryIds();
            if(catPendingList.size()>0){
                for(int i=0; i< catPendingList.size(); i++) {

                    if (Constants.SyncState.stopRequested)
                        return;

                    String data[] = catPendingList.get(i).split("##");
                    String downloaded_count = getCategoryDownloadedFileCount(data[0], data[1]);
                    String inqueue_count = getTotalFileAddedForDownload(data[0], data[1]);
                    if(!inqueue_count.equalsIgnoreCase("0")) {
                        if (inqueue_count.equalsIgnoreCase(downloaded_count)) {
                            // updating downloaded status
                            addOrUpdateCategoryDownloadStatus(data[0], data[1], "2");

                            //code for showing notification
                            if(AppConfig.getInstance().getJsonObject("client-constants") != null) {
                                JSONObject clientConstants = AppConfig.getInstance().getJsonObject("client-constants");
                                try {
                                    String categoryTitle = getObjectProperty(
                                            clientConstants.getString("OBJECT_CATEGORY"),
                                            catPendingList.get(i),
                                            "content");

                                    if (categoryTitle != null && categoryTitle.length() > 0) {

                                        JSONObject categoryObj = new JSONObject(categoryTitle);

                                        JSONObject actionObj = new JSONObject();

                                        JSONObject actDataObj = new JSONObject();
                                        actDataObj.put("action_type", "category");
                                        actDataObj.put("cat_id", catPendingList.get(i));
                                        actDataObj.put("download", "true");

                                        actionObj.put("action_data", actDataObj);
                                        LoggerHolder.getLogger().getNotifier().showNotification(categoryObj.getString("title") + " downloaded successfully", actionObj.toString(), "");
                                    }
                                } catch (Exception e) {
                                    LoggerHolder.getLogger().getLog().log(logTag+"\n" +
                                            " verifyIsCourseLevelDownloadCompleted OBJECT_COURSE not added " + e.getMessage());
                                }
                            }


                        }
                    } else {
                        LoggerHolder.getLogger().getLog().log(" Zero file is added for Category level download");
                    }
                }
            } else {
                LoggerHolder.getLogger().getLog().log(" No pending download for Category level ");
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLog().log(" ObjectHandler verifyIsCategoryLevelDownloadCompleted function error -"+e.getMessage());
        }
    }

    public static void deleteWebinarRecordsForVideo(String videoId){
        Cursor cursor = null;
        try{
            cursor = DatabaseAccess.query("userobjectrelation",new String[]{"object_id"},"object_type = ? AND relation_object_id = ? AND relation_object_type = ?",new String[]{"webinar_record", videoId, Constants.ObjectTypes.VIDEO},null,null,null);

            if (cursor.moveToFirst()){
                do{
                    String objectId = cursor.getString(0);
                    removeObject("webinar_record", objectId);
                    removeAllRelation("webinar_record", objectId);
                }while (cursor.moveToNext());
            }

        }catch(Exception e){
            LoggerHolder.getLogger().getLog().log(logTag+" deleteWebinarRecordsForVideo "+e.getMessage());
        }finally{
            if(cursor!=null && !cursor.isClosed())
                cursor.close();
        }
    }


    public static String getObjectByID(String id) {
        Cursor cursor = null;
        String contentstr = "";
        try {
            String selection = " object_id = ? ";

            String[] whereParams = { id };

            cursor = DatabaseAccess.query("objectstore",
                    new String[] { "object_value" }, selection, whereParams,
                    null, null, null);

            if (cursor.moveToFirst()) {
                contentstr = cursor.getString(0);
            }
            if(cursor!=null && !cursor.isClosed())
                cursor.close();

        } catch (Exception e) {
            LoggerHolder.getLogger().getLog().log(logTag+" getObjectByID "+e.getMessage());
            contentstr = "";
        }finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return contentstr;
    }


    public static String getVideoViewHistory(String uid) {

        JSONObject videoObj = new JSONObject();
        JSONArray jsonarray = new JSONArray();
        List<String> out = new ArrayList<String>();
        Cursor cursor = null;
        try {
            videoObj.put("videoviewed", new JSONArray());
            String lang = LoggerHolder.getLogger().getPreferences().getString("lang");
            String vvhSelectQuery = "select vvh.uid,vvh.group_id,vvh.subject_id,vvh.resource_id,vvh.start_time," +
                    "vvh.end_time,vvh.agent,vvh.course_id,vvh.chapter_id,vvh.created_time,vvh.updated_time,vvh.server_time," +
                    "vvh.view_count,vvh.duration,vvh.status,vvh.view_mode,vvh.last_seen_time from videoviewhistory vvh "+
                    " where " +
                    " vvh.server_time = ''" +

                    " and vvh.duration != '0.0'" +
                    " and (vvh.end_time != '0.0' and vvh.end_time != '0' )" +

                    " and vvh.uid = ?";
            cursor = DatabaseAccess.rawQuery(vvhSelectQuery
                    + " "+" order by CAST(vvh.updated_time as integer)" ,
                    new String[]{uid});


            if (cursor.moveToFirst()) {
                do {
                    try {
                      JSONObject vvhlocalObj = new JSONObject();
                        if(CommonUtils.isBlankOrNullString(cursor.getString(3)))
                            continue;
                        vvhlocalObj.put("uid",cursor.getString(0));
                      vvhlocalObj.put("categoryid",cursor.getString(2));
                      vvhlocalObj.put("resourceid",cursor.getString(3));
                      vvhlocalObj.put("starttime",cursor.getString(4));
                      vvhlocalObj.put("endtime",cursor.getString(5));
                      vvhlocalObj.put("agent",cursor.getString(6));
                      vvhlocalObj.put("courseid",cursor.getString(7));
                      vvhlocalObj.put("chapterid",cursor.getString(8));
                      vvhlocalObj.put("createdtime",cursor.getString(9));
                      vvhlocalObj.put("updatedtime",cursor.getString(10));
                      vvhlocalObj.put("servertime",cursor.getString(11));
                      vvhlocalObj.put("viewcount",cursor.getString(12));
                      vvhlocalObj.put("duration",cursor.getString(13));
                      vvhlocalObj.put("status",cursor.getString(14));
                      vvhlocalObj.put("viewmode",cursor.getString(15));
                      vvhlocalObj.put("lastseenduration",cursor.getString(16));
                      out.add(cursor.getString(3));
                      jsonarray.put(vvhlocalObj);
                  } catch (Exception e){
                        LoggerHolder.getLogger().getLog().log(logTag+"\n reading one of the vvh failed "+e.getLocalizedMessage());
                  }
              } while (cursor.moveToNext());
                if(cursor!=null && !cursor.isClosed())
                  cursor.close();
          }
          

            if (lang != null && !lang.equals("null") && lang.length() > 0 && !lang.equalsIgnoreCase("undefined")) {
              out = filterByLanguage(out, lang);
          }

            List<Integer> del = new ArrayList<Integer>();
            for (int i = 0; i < jsonarray.length(); i++) {
              if(!out.contains(jsonarray.getJSONObject(i).getString("resourceid")))
                  del.add(i);
          }

            // Remove from the highest index down so earlier removals do not shift later ones
            Collections.reverse(del);
            for (Integer integer : del) {
              jsonarray.remove(integer);
          }
            
            videoObj.put("videoviewed", jsonarray);
        } catch (Exception e) {

            LoggerHolder.getLogger().getLog().log(logTag+"\n getVideoViewHistory "+e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return videoObj.toString();
    }

    private static JSONArray filterCategoriesByGroup(JSONArray categories,String groups){
        if(groups != null){
            Cursor cursor = null;
            try {
                if(groups.length() == 0) return categories;
                String lang = LoggerHolder.getLogger().getPreferences().getString("lang");
                List<String> groupArray = JsonArrays.parseToList(groups);
                List<String> groupIds = new ArrayList<String>();
                for (String s :groupArray){
                    groupIds.add(s);
                }
                List<String> categoryIds = new ArrayList<String>();
                for(int index = 0;index < categories.length();index++){
                    categoryIds.add(categories.optJSONObject(index).getString("nid"));
                }
                String groupIdsCsv = CommonUtils.toQuotedCsv(groupIds);
                String categoryIdsCsv = CommonUtils.toQuotedCsv(categoryIds);
                String getCategories = String.format("select ost.object_value from %s ost " +
                                "INNER JOIN %s orn on(orn.relation_object_id = ost.object_id and orn.relation_object_type = ost.object_type ) " +
                                "where orn.relation_object_id in (%s) and orn.object_id in (%s) and orn.relation_object_type in (%s)",
                        "objectstore", "objectrelation", categoryIdsCsv, groupIdsCsv,
                        "\"" + Constants.ObjectTypes.CATEGORY + "\"");
                cursor = DatabaseAccess.rawQuery(getCategories, new String[]{});
                JSONArray out = new JSONArray();
                if(cursor.moveToFirst()){
                    do{
                        String content = CommonUtils.replaceLangSpecificData(cursor.getString(0),lang);
                        out.put(new JSONObject(content));
                    }while(cursor.moveToNext());
                }
                return out;
            } catch (Exception e) {
                LoggerHolder.getLogger().getLog().log(logTag+" filterCategoriesByGroup "+e.getMessage());
            }finally {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            }
        }
        return categories;
    }

    public static Map<String, String> getObjectMapById(
            String object_id, String object_type) {
        Cursor cursor = null;
        Map<String, String> objlsit = new HashMap<>();

        try {
            String allObjSelectQuery = "select distinct object_id , object_value from objectstore where object_id in ('"
                    + object_id + "')" + "and object_type NOT IN" + " ('"
                    + object_type + "')";

            cursor = DatabaseAccess.rawQuery(allObjSelectQuery, null);

            if (cursor== null)
                return  new HashMap<>();

            if (cursor!=null && cursor.moveToFirst()){
                do {
                    objlsit.put(cursor.getString(0),cursor.getString(1));
                } while (cursor.moveToNext());
            }

            if(cursor!=null && !cursor.isClosed())
                cursor.close();

        } catch (Exception e) {

            LoggerHolder.getLogger().getLog().log(logTag+" getObjectById "+e.getMessage());

        }
        return objlsit;

    }

    public static void verifyIsCourseLevelDownloadCompleted(){

        //This is to check if course is completely downloaded or not
        //if download is completed in pending state it will change status to completed

        try
        {
            if (Constants.SyncState.stopRequested)
                return;

            ArrayList<String> coursePendingList = getDownloadedCourseIds();

            if(coursePendingList.size()>0){
                for(int i=0; i< coursePendingList.size(); i++) {

                    if (Constants.SyncState.stopRequested)
                        return;

                    String downloaded_count = getDownloadedFileCount(coursePendingList.get(i));
                    String inqueue_count = getTotalFileAddedForDownloadByCourse(coursePendingList.get(i));
                    if(!inqueue_count.equalsIgnoreCase("0")) {
                        if (inqueue_count.equalsIgnoreCase(downloaded_count)) {
                            // updating downloaded status
                            addOrUpdateCourseDownloadStatus(coursePendingList.get(i),"2");

                            //code for showing notification
                            if(AppConfig.getInstance().getJsonObject("client-constants") != null) {
                                JSONObject clientConstants = AppConfig.getInstance().getJsonObject("client-constants");
                                try {
                                    String courseTitle = getObjectProperty(
                                            clientConstants.getString("OBJECT_COURSE"),
                                            coursePendingList.get(i),
                                            "content");

                                    String categoryId = getDownloadedCategoryTidForCourse(coursePendingList.get(i));

                                    if (courseTitle != null && courseTitle.length() > 0 && categoryId.length() > 0) {

                                        JSONObject courseObj = new JSONObject(courseTitle);

                                        JSONObject actionObj = new JSONObject();
                                        actionObj.put("action_type", "course");

                                        JSONObject actDataObj = new JSONObject();
                                        actDataObj.put("tid", categoryId);
                                        actDataObj.put("courseid", coursePendingList.get(i));
                                        actDataObj.put("download", "true");

                                        actionObj.put("action_data", actDataObj);
                                        LoggerHolder.getLogger().getNotifier().showNotification(courseObj.getString("title") + " downloaded successfully", actionObj.toString(), "");
                                    }
                                } catch (Exception e) {
                                    LoggerHolder.getLogger().getLog().log(logTag+"\n" +
                                            " verifyIsCourseLevelDownloadCompleted OBJECT_COURSE not added " + e.getMessage());
                                }
                            }

                        }
                    } else {
                        LoggerHolder.getLogger().getLog().log(" Zero file is added for course level download");
                    }
                }
            } else {
                LoggerHolder.getLogger().getLog().log(" No pending download for course level ");
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLog().log(" ObjectHandler verifyIsCourseLevelDownloadCompleted function error -"+e.getMessage());
        }

    }
    public static String getLastSyncTime2(){
        try{
            return CommonUtils.daysBetweenTimestamps(getLastSyncTime(), String.valueOf(CommonUtils.currentTimeMillis()));
        }catch(Exception e){
            LoggerHolder.getLogger().getLog().log(" ObjectHandler getLastSyncTime function error -"+e.getMessage());
            return "";
        }
    }

    private static String inPlaceholders(String[] values, List<String> args) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0)
                sb.append(",");
            sb.append("?");
            args.add(values[i]);
        }
        return sb.toString();
    }

    private static List<String> filterByLanguage(List<String> resourceIds, String lang) {
        List<String> filtered = new ArrayList<String>();
        Cursor c2 = null;
        try {
            String objectLanguageQuery = String.format("select object_id from %s where object_id IN (%s) and lang = %s",
                    "objectlanguage", app.util.StringJoiner.join(resourceIds, ","), lang);
            c2 = DatabaseAccess.rawQuery(objectLanguageQuery,null);
            if (c2!=null && c2.moveToFirst()){
                do{
                    filtered.add(c2.getString(0));
                } while (c2.moveToNext());
            }
        } finally {
            if (c2 != null && !c2.isClosed())
                c2.close();
        }
        return filtered;
    }

    public static int getCompletedViewCountByResourceId(String uid, String resource_ids, String objectType){
        Cursor cursor = null;
        List<String> completedResourceIds = new ArrayList<String>();
        try {
            String lang = LoggerHolder.getLogger().getPreferences().getString("lang");
            cursor = DatabaseAccess.rawQuery(" select distinct vvh.uid, vvh.resource_id, vvh.view_count from videoviewhistory vvh INNER JOIN " +
                    "userobjectstore ost on (ost.object_id = vvh.resource_id)" +
                    " where vvh.uid = ?" +
                    " AND vvh.status = 'completed'" +
                    " AND vvh.resource_id in (" + resource_ids + ")" +
                    " and ost.type != '"+ Constants.ObjectTypes.UNCOUNTED_TYPE+"'"+" and ost.object_type NOT IN ("+objectType+")"
                    , new String[]{uid});

            if (cursor.moveToFirst()) {
                do {
                    completedResourceIds.add(cursor.getString(1));
                } while (cursor.moveToNext());
            }


            if (lang != null && !lang.equals("null") && lang.length() > 0 && !lang.equalsIgnoreCase("undefined")) {
                completedResourceIds = filterByLanguage(completedResourceIds, lang);
            }


            if(cursor!=null && !cursor.isClosed())
                cursor.close();

        } catch (Exception e){
            LoggerHolder.getLogger().getLog().log(logTag+"\n getVideoViewHistoryCompletedCountByResourceID "+e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return completedResourceIds.size();
    }

}
