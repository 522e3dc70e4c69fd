package app.objects;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import files.LoggerHolder;

import app.config.AppConfig;
import app.config.CommonUtils;
import app.config.Constants;
import app.crypto.CryptoUtils;
import app.database.DatabaseAccess;
import app.database.DatabaseManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObjectHandler {
    private static String logTag = "ObjectHandler";

    public static JSONObject getRelationCounts(String objectType,String relationObjectType,String objectIds)
    {
        JSONObject relationCount=new JSONObject();
        try{
            // Each comma-separated id gets its own entry in the result, keyed by that id; a
            // repeated id overwrites its earlier entry, and an empty input yields one entry under
            // the empty string.
            String[] ids=objectIds.split(",");
            for (String contentID : ids
                    ) {
                int content=0;
                int book=0;
                int question=0;
                JSONObject objectContent=new JSONObject();
                objectContent.put("object_type", Constants.ObjectTypes.CHAPTER_TYPE);
                objectContent.put("object_id",contentID);

                JSONObject objectQuestion=new JSONObject();
                objectQuestion.put("object_type", Constants.ObjectTypes.TOPIC_TYPE);
                JSONObject objectVideo=new JSONObject();
                objectVideo.put("object_type", Constants.ObjectTypes.CONTENT_TYPE);
                JSONObject objectBook=new JSONObject();
                objectBook.put("object_type",Constants.ObjectTypes.BOOK_TYPE);
                JSONObject objectPdf=new JSONObject();
                objectPdf.put("object_type",Constants.ObjectTypes.QUIZ_TYPE);
                JSONArray relObjects =new JSONArray();
                relObjects.put(objectContent);
                relObjects.put(objectQuestion);
                relObjects.put(objectVideo);
                // Each relation path starts with the chapter object carrying the current id,
                // followed by the related types; the three JSON strings differ only in their tail.
                String videoRelations=relObjects.toString();
                relObjects=new JSONArray();
                relObjects.put(objectContent);
                relObjects.put(objectBook);
                String bookRelations=relObjects.toString();
                relObjects=new JSONArray();
                relObjects.put(objectContent);
                relObjects.put(objectPdf);
                String pdfRelations=relObjects.toString();
                content=getRelationObjectCount(objectType, Constants.ObjectTypes.RELATION_TYPE,relationObjectType,videoRelations,"");
                book=getRelationObjectCount(objectType, Constants.ObjectTypes.RELATION_TYPE,relationObjectType,bookRelations,"");
                // The quiz path is stored under QUIZ_TYPE while video and book counts use
                // CONTENT_TYPE and BOOK_TYPE, so callers read the keys from those constants.
                question=getRelationObjectCount(objectType, Constants.ObjectTypes.RELATION_TYPE,relationObjectType,pdfRelations,"");

                JSONObject counts=new JSONObject();
                counts.put(Constants.ObjectTypes.CONTENT_TYPE,content);
                counts.put(Constants.ObjectTypes.BOOK_TYPE,book);
                counts.put(Constants.ObjectTypes.QUIZ_TYPE,question);
                relationCount.put(contentID,counts);
            }
        }catch(Exception e){
            LoggerHolder.getLogger().errors().log("getRelationObjectCount ="+e.getMessage());
        }
        return relationCount;
    }
    public static void saveEncryptedObject(String type, String object_id,String object_name,String content) {
        try {
            String encContent=CryptoUtils.encryptString(CryptoUtils.getKey(), 256, content);
            saveObject(type, object_id, object_name, encContent);
        }catch (Exception e) {
            LoggerHolder.getLogger().errors().log(logTag+" saveEncryptedObject "+e.getMessage());
        }
    }
    public static boolean checkSyncLimit()
    {
        int noOfDaysFromLastSync=0;
        try {
            // The whole check runs only while the callback reports sync checking enabled;
            // otherwise the method falls through to false.
            if(!LoggerHolder.getLogger().callbacks().isSyncCheckDisabled()) {
                String lastSyncDate = getLastSyncTime2();
                String objectSyncSettings = getObjectProperty("syncsettings", "syncsettings-123", "content");
                // The sync settings object is stored encrypted under the same key and key size
                // used by saveEncryptedObject, so it must be written through that method for this
                // decrypt to succeed.
                String decryptedsettings = CryptoUtils.decryptString(CryptoUtils.getKey(), 256, objectSyncSettings);
                JSONObject syncSettingsObject = new JSONObject(decryptedsettings);
                String syncReminderDaysLimit = syncSettingsObject.getString("sync_reminder_days");
                int syncForceLoginDaysLimit = Integer.parseInt(syncSettingsObject.getString("sync_forcelogin_days"));

                int syncReminderDays = Integer.parseInt(syncReminderDaysLimit);
                // An empty last-sync value skips both limits and returns false, so a device with
                // no recorded sync is never warned or blocked.
                if (lastSyncDate.length() > 0) {
                    //Using Diff from Last Sync Date
                    noOfDaysFromLastSync = Integer.parseInt(lastSyncDate);
                    String err = AppConfig.getInstance().getConfig("COMMON_ERROR");
                    // The force-login limit is tested before the reminder limit, so when both are
                    // exceeded only the blocking URL is dispatched. With force-login 30 and
                    // reminder 7, a count of 31 blocks, 8 to 30 warns, and 7 or less returns
                    // false.
                    if (noOfDaysFromLastSync > syncForceLoginDaysLimit) {
                        String loggerPath = Constants.ApiUrls2.getBaseUrl() + err + "?block=true&warn=false&days=" + noOfDaysFromLastSync;
                        LoggerHolder.getLogger().callbacks().dispatch(loggerPath);
                        return true;
                    } else if (noOfDaysFromLastSync > syncReminderDays) {
                        String loggerPath = Constants.ApiUrls2.getBaseUrl() + err + "?block=false&warn=true&days=" + noOfDaysFromLastSync;
                        LoggerHolder.getLogger().callbacks().dispatch(loggerPath);
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().errors().log(" ObjectHandler getLastSyncTime function error -"+e.getMessage());
        }

        return false;
    }
    public static String getObjectsByIdPrefix(String idPrefix){
        JSONArray objectArray=new JSONArray();
        Cursor cursor = null;
        try {
            cursor = DatabaseAccess.rawQuery( "select object_id, object_value from userobjectstore where object_id like ? " +
                    "AND object_value not like ?", new String[]{idPrefix + "%", "%" + idPrefix + "%"});
            if(cursor.moveToFirst()){
                do{
                    try{
                        JSONObject singleObject=new JSONObject();
                        singleObject.put("object_id",cursor.getString(0));
                        singleObject.put("object_value",cursor.getString(1));
                        objectArray.put(singleObject);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }while(cursor.moveToNext());
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().errors().log(logTag + " getContestToBeSynced " + e.getMessage());
            // On a query failure the caller gets an empty JSON array string rather than a partial
            // list.
            return new JSONArray().toString();
        }finally{
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return objectArray.toString();

    }
    public static JSONObject getChapterRelationCounts(String objectType,String objectIds)
    {
        JSONObject relationCount=new JSONObject();
        try{
            int content=0;
            int book=0;
            int question=0;

            // These paths are unquoted JSON-like strings passed through unchanged; unlike
            // getRelationCounts, all ids are given in one call, so the counts cover the whole list
            // together.
            String videoRelations="[{\"object_type\":chapter},{\"object_type\":topic},{\"object_type\":content}]";
            String bookRelations="[{\"object_type\":chapter},{\"object_type\":book}]";
            String pdfRelations="[{\"object_type\":chapter},{\"object_type\":quiz}]";
            content=getRelationObjectCount(objectType, Constants.ObjectTypes.RELATION_TYPE,objectIds,videoRelations,"");
            book=getRelationObjectCount(objectType, Constants.ObjectTypes.RELATION_TYPE,objectIds,bookRelations,"");
            question=getRelationObjectCount(objectType, Constants.ObjectTypes.RELATION_TYPE,objectIds,pdfRelations,"");

            relationCount.put(Constants.ObjectTypes.CONTENT_TYPE,content);
            relationCount.put(Constants.ObjectTypes.BOOK_TYPE,book);
            relationCount.put(Constants.ObjectTypes.QUIZ_TYPE,question);
        }catch(Exception e){
            LoggerHolder.getLogger().errors().log("getRelationObjectCount ="+e.getMessage());
        }
        return relationCount;
    }
    public static boolean saveFtsObject(String type,String object_id,String object_name,String object_content) {

        boolean saved = true;
        Cursor cursor=null;
        try {
            JSONObject contentObject = new JSONObject(object_content);
            String titlevalue=contentObject.getString("title");
            String nid=contentObject.getString("nid");
            // The FTS row keeps only title and nid, built by string concatenation, so quotes in
            // either value are not escaped in the stored text.
            String ftsobjectcontent= "{\"title\":\""+titlevalue+"\",\"nid\" : \""+nid+"\"}";
            String objectStoreTableName = "objectstorefts";
            ContentValues values = new ContentValues();
            values.put("object_name", object_name);
            values.put("object_value", ftsobjectcontent);
            values.put("timestamp", CommonUtils.currentTimeMillis());
            cursor = DatabaseAccess.query(objectStoreTableName, null, "object_type = ? and object_id =? ",
                    new String[]{type, object_id}, null, null, null);
            if (cursor != null) {
                long result = 0;
                if (cursor.moveToFirst()) {
                    // value exists.  update
                    cursor.close(); // close cursor before updating or inserting value.
                    result = DatabaseAccess.updateTable(objectStoreTableName, values, "object_type = ? and object_id =? ",
                            new String[]{type,object_id});

                } else {
                    // no value, insert the value
                    cursor.close(); // close cursor before updating or inserting value.
                    values.put("object_type", type);
                    values.put("object_id", object_id);
                    result = DatabaseAccess.insertQuietly(objectStoreTableName, null, values);
                }

                // An update that matches no row or an insert that returns -1 both count as not
                // saved.
                if (result <= 0) {
                    saved = false;
                }
            } else {
                saved = false; // not saved
            }
        } catch (Exception e) {
            saved = false;// not saved , error
            LoggerHolder.getLogger().errors().log(logTag + "\n saveFTSObject = " + e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return saved;
    }
    public static void blockUser(String error_time,String user){
        try {
            String commonerrors=ObjectHandler.getObjectByID("blocked_users");
            JSONObject errorText=new JSONObject();
            if(commonerrors!= null && commonerrors.length()>0) {
               errorText = new JSONObject(commonerrors);
            }
            // Entries are keyed by error_time, so a second block with the same time replaces the
            // earlier user.
            errorText.put(error_time,user);
            saveObject("blocked_users", "blocked_users", "content", errorText.toString());
            LoggerHolder.getLogger().callbacks().dispatch(user);
        }catch (Exception e1){
            LoggerHolder.getLogger().errors().log(logTag+" blockUser "+e1.getMessage());
        }
    }
    public static String getCourseObjectsWithTopics(String groupId,String topicIds,boolean hasTopic){
        String query="";
        JSONObject nullJObject=new JSONObject();
        LoggerHolder.getLogger().events().track("lang");
        try{
            String[] groupIdList = groupId.split(",");
            String[] topicIdList = topicIds.split(",");
            query += "select coursestore.object_id,coursestore.object_value, group_concat(coursemod.relation_object_id) as topicid   from objectrelation groupcourse ";
            query += " inner join objectrelation coursemod on coursemod.object_id = groupcourse.relation_object_id ";
            query += " inner join objectstore coursestore on coursestore.object_id = coursemod.object_id";
            // One placeholder is generated per group id and per topic id, and the arguments are
            // added in the same order: group ids, the course type, then topic ids.
            query += " where groupcourse.object_id in (" + TextUtils.join(",", Collections.nCopies(groupIdList.length, "?")) + ") and " +
                    "coursemod.relation_object_type = ? " +
                    "  and coursemod.object_id in (" + TextUtils.join(",", Collections.nCopies(topicIdList.length, "?")) + ")";
            ArrayList<String> queryArgs = new ArrayList<>(Arrays.asList(groupIdList));
            queryArgs.add(AppConfig.getInstance().getJsonObject("client-constants").getString("OBJECT_COURSE"));
            queryArgs.addAll(Arrays.asList(topicIdList));
            Cursor cursor=DatabaseAccess.rawQuery(query,queryArgs.toArray(new String[0]));
            JSONArray contentSet = new JSONArray();
            String str="0";
            if(cursor!= null && cursor.moveToFirst()){
                do {
                    // Rows for the same course are assumed adjacent; only the first row of each
                    // run is turned into an object, so non-adjacent duplicates would appear twice.
                    if(!str.equals(cursor.getString(0))){
                        str=cursor.getString(0);
                        JSONObject jobject=new JSONObject(cursor.getString(1));
                        String courseText=getCourseHierarchy(groupId,cursor.getString(2));
                        JSONArray jsonArray=new JSONArray(courseText);
                        jobject.put(AppConfig.getInstance().getJsonObject("client-constants").getString("OBJECT_COURSE"),
                                jsonArray);
                        contentSet.put(jobject);
                    }
                }while(cursor.moveToNext());
            }
            return contentSet.toString();
        }catch (Exception e){
            e.printStackTrace();


        }
        // An empty string, not an empty array, is returned on error, so callers parsing the result
        // as JSON must handle it.
        return "";
    }
    public static JSONObject getSavedLanguages(){
        JSONObject getDistinctLang=new JSONObject();
        Cursor cursor=null;
        try{
            String getLangQuery="select distinct  object_value  from userobjectstore where object_type = 'lang'";
            cursor= DatabaseAccess.rawQuery(getLangQuery,null);

            if(cursor == null){
                return new JSONObject();
            }
            if(cursor.moveToFirst()){
                do{
                    JSONObject getName=new JSONObject(cursor.getString(0));
                    String stringName="";

                    // Each stored language value must be JSON with "name" and "tid"; one malformed
                    // row discards every language collected so far.
                    stringName=languageCode(getName.getString("name"));
                    getDistinctLang.put(getName.getString("tid"),stringName);

                }while(cursor.moveToNext());
            }
        }catch (Exception e){
            e.printStackTrace();
            LoggerHolder.getLogger().errors().log(logTag+" getSavedLanguage "+e.getMessage());
            getDistinctLang = new JSONObject();
        }finally{
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return getDistinctLang;


    }

    public static void saveObjectLanguages(String nid, String objectType, String json){
        String[] langarray;
        Cursor cursor = null;
        try {
            // Existing language rows are removed first so the saved set matches the new content
            // exactly, including when it now lists no languages.
            deleteLanguagesForObject(nid, objectType);
            String str = getValueFromObject(json, "language");
            if (str.length() > 0) {
                // The language array is flattened by stripping brackets and quotes, so values that
                // contain commas, brackets or quotes would be split or altered.
                langarray = str.replace("[", "").replace("]", "").replace("\"", "").split(",");
                for (int j = 0; j < langarray.length; j++) {

                    try {
                        ContentValues values = new ContentValues();
                        values.put("object_id", nid);
                        values.put("object_type", objectType);
                        values.put("lang", langarray[j]);
                        values.put("timestamp", CommonUtils.currentTimeMillis());
                        cursor = DatabaseAccess.query("objectlanguage", null, "object_type = ? and object_id =? and lang = ? ",
                                new String[]{objectType, nid, langarray[j]}, null, null, null);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                // value exists.  update
                                cursor.close(); // close cursor before updating or inserting value.
                                DatabaseAccess.updateTable("objectlanguage", values, "object_type = ? and object_id =? and lang = ?",
                                        new String[]{objectType, nid, langarray[j]});

                            } else {
                                // no value, insert the value
                                cursor.close(); // close cursor before updating or inserting value.
                                DatabaseAccess.insertQuietly("objectlanguage", null, values);
                            }


                        } else {
                            // no cursor, the remaining languages are not saved
                            return;
                        }
                    }catch (Exception e) {
                        LoggerHolder.getLogger().errors().log("saveLang: " + e.getMessage());
                    }
                }

            }
        } catch (Exception e) {
            LoggerHolder.getLogger().errors().log(logTag+"\n save OBJECT_LANGUAGE = "+e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }
    }
    public static void checkQuizAttemptSync(JSONObject json){
        Cursor cursor = null;
        try{
            String nid=json.getString("nid");
            String [] column={"relation_object_id"};
            String [] selArgs={nid,"quiz","quiz_result"};
            boolean attempted=false;
            boolean synced=false;
            cursor=DatabaseAccess.query("userobjectrelation",column,"object_id = ? and object_type = ? and relation_object_type = ?",selArgs,null,null,null);
            if(cursor.moveToFirst()){
                do{
                    // Ids that do not start with "temp_" are results already synced, so one is
                    // enough to mark both attempted and synced and stop scanning.
                    if(!cursor.getString(0).startsWith("temp_")) {
                        // a synced result also counts as attempted
                        synced=true;
                        attempted=true;
                        break;
                    }
                    // A temporary result counts as attempted only when its is_evaluated field
                    // reads 1, whether stored as number or string.
                    if(cursor.getString(0).startsWith("temp_") && !attempted){
                        String result= getObjectByID(cursor.getString(0));
                        JSONObject jresult = new JSONObject(result);
                        if(jresult.has("is_evaluated")) {
                            if(String.valueOf(jresult.get("is_evaluated")).equals("1"))
                                attempted = true;
                        }
                    }
                }while(cursor.moveToNext());
            }
            if(attempted)
                markTestSeriesAttempted(nid);
            if(synced)
                markTestSeriesSynced(nid);

        }catch (Exception e){
            LoggerHolder.getLogger().errors().log(logTag+" checkIsQuizAttemptedAndSynced "+e.getMessage());
        }finally {
            if(cursor!=null && !cursor.isClosed())
                cursor.close();
        }
    }


    public static String getDownloadedFileCount(String groupid){
        Cursor cursor=null;
        String filecount="0";
        try{
            String query  = "select count(objectid) from fileexpirytable where courseid = ? and status = 2 ";
            cursor=DatabaseAccess.rawQuery(query,new String[]{String.valueOf(groupid)});
            if(cursor.moveToFirst()){
                String count=cursor.getString(0);
                // A null count or the literal text "null" keeps the default of "0".
                if(count!=null && !count.equalsIgnoreCase("null"))
                    filecount=count;
            }
        }catch (Exception e){
            LoggerHolder.getLogger().errors().log(" ObjectHandler getCourseDownloadedFileCount function error -"+e.getMessage());
        }finally {
            if(cursor!=null && !cursor.isClosed())
                cursor.close();
        }
        return filecount;
    }
    public static JSONArray buildContentArray(Cursor cursor, int k, String topicName, JSONObject jTopic, HashMap<String, String>  v){
        try {
            JSONArray videoSet = new JSONArray();
            String videoId="0";
            if(cursor!=null) {
                // The cursor must already be positioned on a row; this loop does not move it to
                // the first row.
                do {
                    String str = cursor.getString(k);
                    if (topicName.equals(str)){
                        // Columns are read relative to k: k is the topic name, k+2 the content id
                        // and k+3 its JSON; consecutive rows with the same content id are merged
                        // into one entry.
                        if (!videoId.equals(cursor.getString(k + 2))){
                            videoId = cursor.getString(k + 2);
                            JSONObject contentMap = new JSONObject((cursor.getString(k + 3)));
                            JSONArray contentAnswerSet=appendChapterContents(cursor,k+2,videoId,jTopic,v);
                            contentMap.put("content",contentAnswerSet);
                            videoSet.put(contentMap);
                        }
                    }
                    else{
                        cursor.moveToPrevious();
                        return videoSet;
                    }
                } while (cursor.moveToNext());

            }
            return videoSet;
        }catch (Exception e){
            e.printStackTrace();
            return new JSONArray();
        }
    }
    public static boolean saveObject(String type, String object_id, String object_name, String object_content) {
        String objectStoreTableName = "";
        long result = 0;
        Cursor cursor=null;
        // The table is chosen by the database type registered for the object type, so user data
        // and shared content with the same id are kept apart.
        if (DatabaseManager.getInstance().getDbType(type) == Constants.DbType.USER_DB) {
            objectStoreTableName = "userobjectstore";
        } else {
            objectStoreTableName = "objectstore";
        }
        try {
            ContentValues values = new ContentValues();
            values.put("object_name", object_name);
            values.put("object_value", object_content);
            values.put("timestamp", CommonUtils.currentTimeMillis());
            String file_type = "";
            String type_base_64 = "";
            // File type and type fields are taken from the content only for video and subtitle
            // objects; every other object stores empty strings in those columns.
            if(type.equals(AppConfig.getInstance().getConfig("OBJECT_VIDEO")) || type.equals(AppConfig.getInstance().getConfig("CONTENT_SUBTITLE"))) {
                JSONObject jObject = new JSONObject(object_content);
                if (jObject.has("filetype") && !jObject.isNull("filetype")) {
                    file_type = jObject.getString("filetype");
                }
                if (jObject.has("type") && !jObject.isNull("type")) {
                    type_base_64 = jObject.getString("type");
                }
            }
            values.put("file_type", file_type);
            values.put("type", type_base_64);
            cursor = DatabaseAccess.query(objectStoreTableName, null, "object_type = ? and object_id =? ",
                        new String[]{type, object_id}, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // value exists.  update
                    cursor.close(); // close cursor before updating or inserting value.
                    result = DatabaseAccess.updateTable(objectStoreTableName, values, "object_type = ? and object_id =? ",
                            new String[]{type,object_id});

                } else {
                    // no value, insert the value
                    cursor.close(); // close cursor before updating or inserting value.
                    values.put("object_type", type);
                    values.put("object_id", object_id);
                    result = DatabaseAccess.insertQuietly(objectStoreTableName, null, values);
                }

                // Languages and the FTS row are refreshed even when the main write affected no
                // row, and only when the query returned a cursor.
                saveObjectLanguages(object_id, type, object_content);
                // Only content with a non-empty title gets a full-text row, since saveFtsObject
                // requires both title and nid.
                if (getValueFromObject(object_content, "title").length() > 0)
                    saveFtsObject(type, object_id, object_name, object_content);
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().errors().log(logTag+"\n saveObject = "+e.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }

        // saved only when the update or insert touched a row
        return result > 0;
    }
}
