/*
 * Applies downloaded content and change feeds to the local object store used by the web shell.
 * Queued events arrive in processDownloadEvent, which picks a handler by the first "-" segment of
 * the event name. Each handler saves JSON objects through ObjectHandler, rebuilds their relations
 * and queues follow-up downloads through FormTransfer.queueDownload; the names given to those
 * downloads come back later as new events. Relation changes are collected as JSON strings in
 * pendingAdditions and pendingRemovals and written in one call by flushAddedRelations or
 * flushRemovedRelations. saveAllGroupsForUser instead walks groups, categories, courses, chapters
 * and resources with blocking HTTP calls, while processModifiedObject turns "objects modified"
 * entries into targeted downloads or deletions.
 */
package app.sync;

import com.elvonia.core.webshell.BrowserShell;

import files.LoggerHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import app.config.AppConfig;
import app.config.ClientFlags;
import app.config.CommonUtils;
import app.config.Constants;
import app.config.FileExpiryManager;
import app.config.FileManager;
import app.config.HttpHelper;
import app.config.HttpResult;
import app.config.JsonArrays;
import app.config.Logger;
import app.download.ContentDownloader;
import app.objects.DownloadQueue;
import app.objects.FormTransfer;
import app.objects.ObjectHandler;
import app.url.ParamMap;
import app.sync2.SyncSubscription;
import app.sync3.CronManager;
import app.sync3.SyncJob;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentSyncService {
    /**
     * Tag placed in front of many of the error messages written through LoggerHolder, so that
     * lines from this class can be picked out of the shared log.
     */
    private static final String logTag = "b" ;
    /**
     * Set by initLogger from LoggerHolder before any other work in the constructor, because
     * loadClientConstants and every handler log through it.
     */
    private  Logger logger ;
    /**
     * The object type names in this group (category, course, chapter, quiz, book, support doc,
     * batch schedule, content break, content question) are read from the "client-constants" JSON
     * in AppConfig by loadClientConstants. They take part in event name prefixes, relation types
     * and stored object types, so they must be set before any event is handled.
     */
    private  String categoryType;
    private  String courseType;
    private  String chapterType;
    private  String quizType ;
    private  String bookType ;
    private  String supportDocType ;
    /**
     * Read from Constants.ApiUrls2 in loadClientConstants. Apart from that, it is only used in the
     * null check at the start of processDownloadEvent, which triggers a reload of the constants.
     */
    private  String sessionKey ;
    private  String userId ;
    /**
     * The stored object "currentuser"/"1" parsed to JSON. It stays null when nothing is stored,
     * and then every processDownloadEvent call runs loadClientConstants again.
     */
    private  JSONObject currentUserObject ;
    private  String batchScheduleType;
    private  String videoIndexType ;
    private  String contentBreakType ;
    private  String contentQuestionType ;
    /**
     * Both flags are written by the blocking fetches in saveSubtitlesForCourse and
     * saveBreaksForVideo when the server reports a non-200 status. syncFailed is also set by
     * addGroupRelations and is reset to false when saveAllGroupsForUser starts.
     */
    private boolean syncComplete ;
    private boolean syncFailed ;
    /**
     * Used as both the object type and the object id when saveAllGroupsForUser removes the cached
     * user object after a group pass.
     */
    private String userObjectKey="userObject" ;

    /**
     * Queued relation removals, each a JSON object string with objecttype, objectid, relobjecttype
     * and relobjectid. They are written only when flushRemovedRelations runs, so a handler must
     * flush before adding relations that the same removals would cover.
     */
    private ArrayList<String> pendingRemovals ;
    /**
     * Queued relation additions in the same string form, sometimes with an "offset". They stay in
     * memory until flushAddedRelations. The list is shared by every handler on this instance, so
     * entries left unflushed by one item are written by the next flush, whichever method calls it.
     */
    private ArrayList<String> pendingAdditions ;



    /**
     * Builds a service that is ready to handle events. The logger comes first because
     * loadClientConstants reports its failures through it, and both relation lists must exist
     * before any handler queues an entry.
     */
    public ContentSyncService() {

        initLogger();
        pendingRemovals = new ArrayList<String>();
        pendingAdditions = new ArrayList<String>();

        loadClientConstants();
    }

    /**
     * Handles events whose prefix is the category type. For each category it drops the old
     * thumbnail folder when the thumbnail id changed, saves the object, replaces its group
     * relations and its tag relations, and queues the thumbnail. Unless metasync is on, it also
     * queues an ordered course list for every user group. A failing item is logged and the loop
     * moves on; the finally block removes the event in every case.
     */
    private void    downloadPendingCategories(final JSONArray data,JSONObject jsonevent){
        String id=null;
        try {
            // The id is read first so that the finally block can clear the event. If "id" is
            // missing, it stays null and no category is processed.
            id = jsonevent.getString("id");
            JSONObject ob = null ;
            for (int i = 0; i < data.length(); i++) {
                try {
                    ob = (JSONObject) data.get(i);
                    // getCategoryGroups never throws. A missing or non-array "group" field gives
                    // an empty array, so the later relation step adds nothing.
                    JSONArray category_group = getCategoryGroups(ob) ;
                    LoggerHolder.getLogger().getSession().getUserId();
                    JSONArray allUserGroups = ObjectHandler.getAllUserGroups() ;
                    String existingCategory = ObjectHandler.getObjectProperty(categoryType,String.valueOf(ob.get("nid")),"content");
                    // The old thumbnail is only compared when stored content exists and the
                    // incoming object has keys. A first sync, with nothing stored, never deletes a
                    // folder.
                    if( existingCategory != null && existingCategory.length() > 0 && !isEmptyObject(ob)){
                        JSONObject j = new JSONObject(existingCategory);
                        if(!j.isNull("thumbnail_id") && !j.getString("thumbnail_id").equals(ob.getString("thumbnail_id"))){ //if thumbnailid not match delete respective folder.
                            deleteMetaImage(categoryType, j.getString("nid"));
                        }
                    }

                    // Old group links are dropped before the object is saved and the new links are
                    // queued, so groups that no longer appear in "group" do not survive the
                    // update.
                    ObjectHandler.deleteUserRelation(AppConfig.getInstance().getConfig("OBJECT_GROUP"),ob.getString("nid"), categoryType);
                    ObjectHandler.saveObject(categoryType,ob.getString("nid"),"content",ob.toString());

                    // Group relations are only written when an OBJECT_GROUP type is configured.
                    // The flush right after the queuing writes them before the next category
                    // reuses the shared list.
                    if (AppConfig.getInstance().getConfig("OBJECT_GROUP") != null && !AppConfig.getInstance().getConfig("OBJECT_GROUP").equals("")){
                        this.addManyToOneRelationOrdered(AppConfig.getInstance().getConfig("OBJECT_GROUP"), category_group, categoryType,ob.getString("nid"),false,"");
                        flushAddedRelations();
                    }

                    // With metasync off, course lists are fetched per category and group. For
                    // example, with courseType "course", category nid "12" and group "7", the
                    // download id is "courseorder-12-7". processDownloadEvent later splits it into
                    // prefix "courseorder" and id "12" and routes it to downloadPendingCourse.
                    if(!isMetaSyncEnabled()){
                        for (int j = 0; j < allUserGroups.length(); j++) {
                            long t = new Date().getTime();
                            downloadCoursesForCategoryAsync(ob.getString("nid"), allUserGroups.getString(j), String.valueOf(t),courseType+ "order-"+ob.getString("nid")+"-"+allUserGroups.getString(j));
                        }
                    }
                    queueFileDownload(ob.getString("nid"),ob.getString("thumbnail_filename"),AppConfig.getInstance().getConfig("OBJECT_PRESET"),AppConfig.getInstance().getConfig("FILE_DOWNLOAD_ASYNC"));
                    // "tags" holds comma-separated tag ids, for example "3,5", which gives two
                    // relations. A null value gives none. All existing TAG relations are removed
                    // first, so tags missing from the new list are dropped.
                    String[] tagsId = null;
                    if (ob.isNull("tags"))
                        tagsId = new String[0];
                    else
                        tagsId = ob.getString("tags").split(",");
                    ObjectHandler.removeRelationOfType(categoryType,ob.getString("nid"), Constants.ObjectTypes.TAG);
                    for (int y = 0; y < tagsId.length; y++) {
                        ObjectHandler.addRelation(categoryType,ob.getString("nid"), Constants.ObjectTypes.TAG, tagsId[y], "");
                    }
                } catch (Exception e) {
                    logger.logError("invalid eventData Error: " + e.getMessage());
                }

            }
        } catch (Exception e) {
            logger.logError("Exception in downloadPendingCategories " + e.getMessage());

        }finally{
            DownloadQueue.removePendingEvent(id);
        }
    }

    /**
     * Stores one course from a category detail response together with its chapters, quizzes and
     * books. The parameter nid holds the group id passed by saveCategoryDetails, and order is the
     * course's position in that category. A missing chapter, "quiz" or "ebook" array throws a
     * JSONException that ends the caller's course loop.
     */
    private void saveCourseDetails(String nid, JSONObject course,  int order) throws JSONException{
        new StringBuilder().append("Start Getting Cahpter ").append(String.valueOf(CommonUtils.currentSeconds()));
        JSONArray chapters = course.getJSONArray(chapterType);
        new StringBuilder().append("Finished Getting Cahpter ").append(String.valueOf(CommonUtils.currentSeconds()));
        JSONArray quizzes = course.getJSONArray("quiz");
        new StringBuilder().append("Finished Getting Quiz ").append(String.valueOf(CommonUtils.currentSeconds()));
        JSONArray books = course.getJSONArray("ebook");
        new StringBuilder().append("Finished Getting ebook ").append(String.valueOf(CommonUtils.currentSeconds()));
        // The nested arrays are read into locals before they are removed, so the stored course
        // keeps no embedded children. The chapter array is put back below as a list of ids only.
        course.remove(chapterType);
        course.remove("quiz");
        course.remove("ebook");

        new StringBuilder().append("Finished Removeing Cahpter, quiz and ebook ").append(String.valueOf(CommonUtils.currentSeconds()));

        // Reduces the chapter objects to their nids, for example [{"nid":"5",...},{"nid":"9",...}]
        // becomes ["5","9"]. The course JSON then points at chapters that are stored separately.
        JSONArray new_chapters = new JSONArray();
        for(int i=0;i < chapters.length();i++){
            new_chapters.put(chapters.getJSONObject(i).getString("nid"));
        }
        course.put(chapterType,new_chapters);
        String id = course.getString("nid");
        new StringBuilder().append("Start  Removeing group ").append(String.valueOf(CommonUtils.currentSeconds()));
        // Drops group links that SyncUtil.getDeletedGroups reports for this course, based on its
        // current "group" array, before the course content is overwritten.
        for (String group : SyncUtil.getDeletedGroups(id,course.getJSONArray("group"))) {
            ObjectHandler.removeRelation(Constants.ObjectTypes.GROUP, group, courseType, id);
        }

        new StringBuilder().append("Finished  Removeing group ").append(String.valueOf(CommonUtils.currentSeconds()));
        ObjectHandler.saveObject(courseType, id, "content", course.toString());
        // Any existing group link from the given group to this course is removed. A link is then
        // added under the configured group type with offset order+1, so the first course in the
        // response gets "1".
        ObjectHandler.removeRelation(Constants.ObjectTypes.GROUP, nid, courseType, id);
        ObjectHandler.addRelation(AppConfig.getInstance().getConfig("OBJECT_GROUP"), nid, courseType, id, String.valueOf(order + 1));
        // Category links are replaced the same way: all are cleared first, then one link is queued
        // per entry of the course's category array and flushed immediately.
        ObjectHandler.deleteUserRelation(this.categoryType, id, courseType);
        this.addManyToOneRelationOrdered(this.categoryType,course.getJSONArray(this.categoryType),this.courseType,id,false,"");
        this.flushAddedRelations();

        String course_id = course.getString("nid");
        // Children are saved after the course. Chapters also receive the course position, which
        // becomes the offset of their group relations.
        this.saveChapters(chapters, course_id, order);
        this.saveQuizzes(quizzes, course_id, order);
        this.saveBooks(books, course_id);

    }

    /**
     * Handles events with the chapter type as prefix by passing each index to
     * downloadPendingChapterForCourse. That method clears the event after the last index, so only
     * an empty list has to clear it here.
     */
    private void    downloadPendingChapters(final JSONArray data,JSONObject jsonevent){
        try {

            for (int i = 0; i < data.length(); i++) {
                    downloadPendingChapterForCourse(data,jsonevent,i) ;
            }
            if(data.length() == 0){
                DownloadQueue.removePendingEvent(jsonevent.getString("id"));
            }

        } catch (Exception e) {
            logger.logError("Error downloadPendingChaptersforCourse " + e.getMessage());

        }
    }

    /**
     * Handles one course of a "<courseType>order-..." list. categoryId holds the third "-" segment
     * of the event name; for ids built by this class ("...order-<category>-<group>") that segment
     * is the group id, and it is used as such for the relations below. Errors in the per-course
     * block are logged, and the event is still cleared after the last index.
     */
    private void    processPendingCourse(final JSONObject jsonevent,final JSONArray courses,int index){

        try {

            JSONObject course = null ;
            final String categoryId = jsonevent.getString("name").split("-")[2] ;
            course = courses.getJSONObject(index) ;
            try {

                //Delete Resources if resource thumbnailid not match
                JSONObject currentCourse = getObjectProperty(courseType,course.getString("nid"),"content") ;
                // isEmptyObject is true both for "not stored" and for stored empty content, so the
                // thumbnail comparison only runs against real stored data.
                if(!isEmptyObject(currentCourse)){
                    if(!currentCourse.isNull("thumbnail_id") && !currentCourse.getString("thumbnail_id").equals(course.getString("thumbnail_id"))){ //if thumbnailid not match delete respective folder.
                        deleteMetaImage(courseType, currentCourse.getString("nid"));
                    }
                }

                JSONArray groupArray = getCategoryGroups(course) ;
                // The course is saved before its relations change, so the links set up below refer
                // to the new content.
                ObjectHandler.saveObject(courseType,course.getString("nid"),"content",course.toString());
                for (String groupId : SyncUtil.getDeletedGroups(course.getString("nid"),groupArray)) {
                    ObjectHandler.removeRelation(Constants.ObjectTypes.GROUP, groupId, courseType, course.getString("nid"));
                }
                // All removals for this course (dropped groups, this group's link, category links
                // and chapter links) are done before the flush and before any addition. Because of
                // that order, the additions queued afterwards cannot be removed again.
                ObjectHandler.removeRelation(Constants.ObjectTypes.GROUP,categoryId,courseType,course.getString("nid"));
                ObjectHandler.deleteUserRelation(categoryType,course.getString("nid"),courseType);
                ObjectHandler.removeRelationOfType(courseType,course.getString("nid"), chapterType);
                flushRemovedRelations() ;

                String offset=null ;
                // The group link gets a position only when CHAPTER_ORDER_REQUIRED is "true": the
                // course at index 2 gets offset "3". Otherwise the offset is null.
                if(Boolean.parseBoolean(AppConfig.getInstance().getConfig("CHAPTER_ORDER_REQUIRED"))){
                    offset=String.valueOf(index+1);
                }
                ObjectHandler.addRelation(AppConfig.getInstance().getConfig("OBJECT_GROUP"),categoryId ,courseType,course.getString("nid"),offset );
                this.addManyToOneRelationOrdered(categoryType, course.getJSONArray(categoryType), courseType, course.getString("nid"), false, "");
                // The course's chapter ids are linked with offsets 1, 2, 3, ... in array order,
                // because addOneToManyRelation is called with ordering on.
                this.addOneToManyRelation(courseType,course.getString("nid"),chapterType,course.getJSONArray(chapterType),true);
                queueFileDownload(course.getString("nid"),course.getString("thumbnail_filename"),AppConfig.getInstance().getConfig("OBJECT_PRESET"),AppConfig.getInstance().getConfig("FILE_DOWNLOAD_ASYNC"));
                flushAddedRelations() ;

            } catch (Exception e) {
                logger.logError("FOR LOOP : method - downloadPendingCoursesforCategory data = "+courses.getJSONObject(index)+" message:"+e.getMessage());
            }
            // Only the last course clears the event. Failures of earlier courses are caught
            // inside, so they do not stop this step.
            if(index == courses.length()-1){
                DownloadQueue.removePendingEvent(jsonevent.getString("id"));
            }




        } catch (Exception e) {
            logger.logError("Exception in downloadPendingCoursesforCategory\n message:" + e.getMessage());
        }
    }

    /**
     * Saves each group object under the configured group type, keyed by its nid. A null or empty
     * array does nothing, and a bad entry is logged without stopping the others.
     */
    private void    saveGroupMeta(final JSONArray data){

        if(data == null || data.length() == 0){
            return;
        }
        for (int i = 0; i < data.length(); i++) {
            try {
                String nid = data.getJSONObject(i).getString("nid") ;
                ObjectHandler.saveObject(AppConfig.getInstance().getConfig("OBJECT_GROUP"), nid, "content", data.getJSONObject(i).toString());

            }catch (Exception e) {
                logger.logError("saveGroupMeta: " + e.getMessage());
            }
        }
    }

    /**
     * Handles events with the course type as prefix. Each course goes to
     * processPendingCourseForCategory, which clears the event at the last index, so only an empty
     * list is cleared here.
     */
    private void    downloadPendingCourses(final JSONArray data,JSONObject jsonevent){
        try {

            for (int i = 0; i < data.length(); i++) {
                processPendingCourseForCategory(jsonevent,data,i) ;
            }
            if(data.length() == 0){
                DownloadQueue.removePendingEvent(jsonevent.getString("id"));
            }

        } catch (Exception e) {
            logger.logError("Exception in downloadPendingCoursesforCategory\n message:"+e.getMessage());
        }
    }

    /**
     * Replaces each folder object: it is removed first and then saved again, so fields absent from
     * the new data do not remain. If even building the error text fails, dataStr stays null and is
     * logged as such.
     */
    private void downloadModifiedFolder(final JSONArray data) {
        for (int i = 0; i < data.length(); i++) {
            String dataStr = null;
            try {
                JSONObject ob = data.getJSONObject(i);
                if (ob != null) {

                    ObjectHandler.removeObject("folder", ob.getString("nid"));

                    ObjectHandler.saveObject("folder", ob.getString("nid"), "content", ob.toString());
                }
            } catch (Exception e) {
                try {
                    dataStr = "FOR LOOP : method - downloadModifiedFolder\n data = " + data.getJSONObject(i).toString();
                } catch (JSONException ex) {
                    logger.logError("FOR LOOP : method - downloadModifiedFolder" + " error while building error message: " + ex.getMessage());
                }
                logger.logError(dataStr +"  "+ e.getMessage());
            }
        }
    }

    /**
     * Handles "<courseType>order" events. addOrUpdateCourseRelation first prunes links to courses
     * that are no longer in the event's list, then each course is processed, and
     * processPendingCourse clears the event at the last index.
     */
    private void    downloadPendingCourse(final JSONArray data,JSONObject jsonevent){
        addOrUpdateCourseRelation(jsonevent) ;
        for (int i = 0; i < data.length(); i++) {
            processPendingCourse(jsonevent,data,i) ;
        }
        if(data.length() == 0){
            try {
                DownloadQueue.removePendingEvent(jsonevent.getString("id"));
            } catch (JSONException e) {
                logger.logError("Error getting id in downloadPendingCourse " + e.getMessage());
            }
        }
    }

    private void    handleNotifications(final JSONArray data,JSONObject jsonevent){

    }

    /**
     * Saves every FAQ object under type "faq". A save failure for one entry is logged and the loop
     * continues. An error while reading an entry skips the rest of the list and the event removal,
     * which is then left to processDownloadEvent.
     */
    private void    downloadPendingFAQ(final JSONArray data,JSONObject jesonevent){

        String dataStr = "";

        try {

            JSONObject ob = null ;
            for (int i = 0; i < data.length(); i++) {

                ob = (JSONObject) data.getJSONObject(i);
                if(ob != null){
                    try {
                        ObjectHandler.saveObject("faq",ob.getString("nid"),"content",ob.toString());
                    } catch (Exception e1) {
                        dataStr = "FOR LOOP : method - downloadPendingFAQ\n nid - "+ob.getString("nid")+" data = "+ob.toString();
                        logger.logError(dataStr);
                    }
                }

            }
            DownloadQueue.removePendingEvent(jesonevent.getString("id"));
        } catch (Exception e) {
            logger.logError("Exception in downloadPendingFAQ\n message:"+e.getMessage());
        }

    }

    /**
     * Fetches the detail of every non-null caption of a resource with a blocking HTTP call, then
     * saves it and links it to the resource under the video type with offset k+1; the second
     * caption gets "2". On the first non-200 status it sets the failure flags and returns, so
     * later captions are not fetched.
     */
    private  void saveSubtitlesForCourse(JSONObject course){
        try {
            String contentSubtitle = AppConfig.getInstance().getConfig("CONTENT_SUBTITLE");
            String objectVideo = AppConfig.getInstance().getConfig("OBJECT_VIDEO");
            if (course.has("captions")) {
                JSONArray captions = course.getJSONArray("captions");
                for (int k = 0; k < captions.length(); k++) {
                    if (!captions.isNull(k)) {

                        // The current time in milliseconds goes into the "changed" parameter,
                        // which makes each caption request URL unique.
                        long t = CommonUtils.currentTimeMillis();
                        String url = Constants.ApiUrls.CAPTION_DETAIL + "&nid=" + captions.getJSONObject(k).getString("nid") + "&preset=" + AppConfig.getInstance().getConfig("OBJECT_PRESET") + "&changed=" + t + "&version=" + AppConfig.getInstance().getConfig("API_VERSION") + "&format=" + AppConfig.getInstance().getConfig("RESOURCE_FORMAT") + "&requestfrom=syncservice";

                        String response = SyncUtil.httpGet(url);
                        logger.logError(url);
                        // The response is an envelope: a numeric "status" plus a "data" string
                        // that holds the JSON of the subtitle object.
                        JSONObject respData = new JSONObject(response);
                        if (respData.getInt("status") == 200) {

                            JSONObject data = new JSONObject(respData.getString("data"));
                            ObjectHandler.saveObject(contentSubtitle, data.getString("nid"), "content", data.toString());
                            // The link is removed before it is added with the new offset, so a
                            // caption that moved in the list does not keep its old position.
                            ObjectHandler.removeRelation(objectVideo, course.getString("nid"), contentSubtitle, data.getString("nid"));
                            ObjectHandler.addRelation(objectVideo, course.getString("nid"), contentSubtitle, data.getString("nid"), String.valueOf(k + 1));

                        } else {
                            syncComplete = false;
                            syncFailed = true;
                            return;
                        }
                    }

                }
            }
        }catch(JSONException e){
            LoggerHolder.getLogger().getLogger().logError("content  "+course.toString());
            LoggerHolder.getLogger().getLogger().logError("saveSubtitlesForCourse "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Handles "quizofcourse-<courseNid>" events, with id being that course nid. All quiz links of
     * the course are cleared first. Then each quiz is saved, registered as a test series, has its
     * group links replaced, and is linked to the course with offset i+1. Everything runs in one
     * try, so the first failure ends the loop, but the finally block still clears the event.
     */
    private void    downloadPendingQuizzesOfCourse(final JSONArray data,JSONObject jsonevent,String id){
        try {
            if(id != null && id.length() > 0){
                ObjectHandler.removeRelationOfType(courseType,id, quizType);
            }
            for (int i = 0; i < data.length(); i++) {
                ObjectHandler.saveObject(quizType, data.getJSONObject(i).getString("nid"), "content", data.getJSONObject(i).toString());
                ObjectHandler.addOrUpdateTestSeries((JSONObject) data.getJSONObject(i), "");


                JSONArray groups = new JSONArray() ;

                // A missing or null "groups" field gives an empty array, so
                // addManyToOneRelationOrdered queues nothing and only the old links are dropped.
                if(data.getJSONObject(i).has("groups") && !data.getJSONObject(i).isNull("groups"))
                        groups = data.getJSONObject(i).getJSONArray("groups");
                ObjectHandler.deleteUserRelation(AppConfig.getInstance().getConfig("OBJECT_GROUP"),data.getJSONObject(i).getString("nid"),quizType);
                // Queued removals are written before this quiz's additions are queued. That way, a
                // removal waiting in the shared list cannot undo the links added next.
                this.flushRemovedRelations() ;
                this.addManyToOneRelationOrdered(AppConfig.getInstance().getConfig("OBJECT_GROUP"),groups,quizType,data.getJSONObject(i).getString("nid"),false,"");
                ObjectHandler.addRelation(courseType,id,quizType,data.getJSONObject(i).getString("nid"),String.valueOf(i+1));
                flushAddedRelations() ;
            }
        } catch (Exception e) {
            logger.logError("Exception in syncdownloadQuiz message" + e.getMessage());

        } finally{
            try {
                DownloadQueue.removePendingEvent(jsonevent.getString("id"));
            } catch (JSONException e) {
                logger.logError("Exception in syncdownloadQuiz  PendingEvent.removePendingEvent message" + e.getMessage());

            }
        }}


    /**
     * Stores the supporting documents that saveChapters extracted from a chapter, under
     * supportDocType. Group ids come from the key named by the configured group type, and display
     * chapter ids from the chapter-type key. An empty string value counts as absent, so
     * getJSONArray is never called on text. Group links get offset j+1 and chapter links no
     * offset.
     */
    private void saveChapterGroups(JSONArray chapters)throws JSONException{
        for (int j = 0; j < chapters.length(); j++) {
            JSONObject chapter = chapters.getJSONObject(j);
            String chapterId = chapter.getString("nid");

            JSONArray chapterGroups = new JSONArray();
            JSONArray displays = new JSONArray();
            if (chapter.has(AppConfig.getInstance().getConfig("OBJECT_GROUP")) && !chapter.isNull(AppConfig.getInstance().getConfig("OBJECT_GROUP")) && chapter.get(AppConfig.getInstance().getConfig("OBJECT_GROUP")).toString().length() > 0) {
                chapterGroups = chapter.getJSONArray(AppConfig.getInstance().getConfig("OBJECT_GROUP"));
            }
            if (chapter.has(this.chapterType) && !chapter.isNull(this.chapterType) && chapter.get(this.chapterType).toString().length() > 0) {
                displays = chapter.getJSONArray(this.chapterType);
            }

            ObjectHandler.saveObject(supportDocType, chapterId, "content", chapter.toString());

            ObjectHandler.deleteUserRelation(AppConfig.getInstance().getConfig("OBJECT_GROUP"),chapterId, supportDocType);
            this.flushRemovedRelations() ;
            this.addManyToOneRelationOrdered(AppConfig.getInstance().getConfig("OBJECT_GROUP"),chapterGroups,supportDocType,chapterId,true,String.valueOf(j+1));
            this.addManyToOneRelation(this.chapterType,displays,supportDocType,chapterId);
            this.flushAddedRelations() ;
            GroupSyncCache.getInstance().increment(this.supportDocType);
        }



    }

    /**
     * Handles "resourcecontent-<nid>" events, which carry full resource metadata. For each
     * resource it drops an outdated thumbnail folder, may rewrite the file URL, records the
     * youtube id index for html5 or Scorm content, saves the object, and pulls in captions and
     * webinar records. It queues the poster and file download, may delete an uploaded document's
     * local file, and fetches video breaks and indexes with blocking calls. Item failures are
     * logged, and the event is cleared after the loop.
     */
    private void    downloadPendingResourceContentMeta(final JSONArray data,JSONObject jsonevent){
        try {
            for (int i = 0; i < data.length(); i++) {
                try {
                    JSONObject ob = data.getJSONObject(i);
                    String nid = data.getJSONObject(i).getString("nid");
                    JSONObject existingResource = getObjectProperty(AppConfig.getInstance().getConfig("OBJECT_VIDEO"), ob.getString("nid"), "content");
                    if(existingResource != null && !existingResource.isNull("thumbnail_id") && !existingResource.getString("thumbnail_id").equals(ob.getString("thumbnail_id"))){ //if thumbnailid not match delete respective folder.
                        deleteMetaImage(AppConfig.getInstance().getConfig("OBJECT_VIDEO"), existingResource.getString("nid"));
                    }
                    // Only non-html files whose URL contains "sites/default" are rewritten.
                    // getResourcePathFromUrl returns "" on a non-200 status and null when there is
                    // no videourl; in both cases the URL is left as is.
                    if(!ob.isNull("filetype") && !ob.getString("filetype").equals("") && !ob.getString("filetype").equals("html") && ob.getString("url").contains("sites/default")){
                        String resourcePath = getResourcePathFromUrl(ob.getString("nid"),ob.getString("filetype"));
                        if(resourcePath != null && resourcePath.length() > 0)
                            ob.put("url",resourcePath);
                    }
                    // html5 and Scorm content: remember the youtube id suffix of the stored resource
                    if(ob.has("type") && !ob.isNull("type") && !ob.get("type").toString().equals("null")
                            && (ob.getString("type").equalsIgnoreCase("html5") || ob.getString("type").startsWith("Scorm"))){
                        if(existingResource != null){
                            // The index map is one object keyed by resource nid, stored as
                            // html5/"html5_changed_youtubeids". It is read, changed and saved
                            // whole on each update.
                            String changedIds = ObjectHandler.getObjectByID("html5_changed_youtubeids");
                            JSONObject youtubeIds = changedIds != null && changedIds.length() > 0 ? new JSONObject(changedIds) : new JSONObject();
                            if(!existingResource.has("youtube_id")){
                                logger.logError("resource does not have youtube id "+existingResource.toString());
                            }else{
                                String youtubeId = existingResource.getString("youtube_id");
                                // An id without "_" that equals the nid maps to "0"; otherwise the
                                // part after the first "_" is used. For example, "88_2" maps to
                                // "2".
                                String youtubeIndex = !youtubeId.contains("_") && youtubeId.equals(existingResource.getString("nid")) ? "0" : youtubeId.split("_")[1];
                                youtubeIds.put(ob.getString("nid"), youtubeIndex);
                            }
                            ObjectHandler.saveObject("html5", "html5_changed_youtubeids", "content", youtubeIds.toString());
                        }
                    }
                    ObjectHandler.saveObject(AppConfig.getInstance().getConfig("OBJECT_VIDEO"), ob.getString("nid"), "content", ob.toString());
                    // Captions are only processed when the JSON text contains ".mp4". Passing a
                    // null event keeps the subtitle handler from clearing any queue entry.
                    if(ob.toString().contains(".mp4") && ob.has("captions")){
                        try{
                            downloadContentSubtitleResources(ob.getJSONArray("captions"),null);
                        }catch (Exception e){
                            logger.logError("Content does not have captions");
                        }
                    }
                    String child_type = CommonUtils.isJsonValueEmpty(ob,"type")?null:ob.getString("type") ;
                    String webinar_record_id = CommonUtils.isJsonValueEmpty(ob,"webinar_record_id")?null:ob.getString("webinar_record_id") ;
                    // A webinar resource that has a record id gets its record fetched and linked
                    // right away by the static saveWebinar.
                    if("webinar".equalsIgnoreCase(child_type) && webinar_record_id != null){
                        saveWebinar(webinar_record_id,ob.getString("nid"));
                    }
                    queueResourceDownload(ob.getString("nid"),AppConfig.getInstance().getConfig("OBJECT_PRESET"),AppConfig.getInstance().getConfig("FILE_DOWNLOAD_ASYNC"),ob.isNull("thumbnail_id")?null:ob.getString("thumbnail_id"),ob.getString("thumbnail_filename"),ob.isNull("filetype")?null:ob.getString("filetype"));
                    // With DELETE_DOC_THROUGH_SYNC on, the downloaded file of a previously stored
                    // uploaded Document is deleted. A stored entry with an empty URL is only
                    // logged.
                    if(Boolean.parseBoolean(AppConfig.getInstance().getConfig("DELETE_DOC_THROUGH_SYNC")) && existingResource != null && existingResource.has("type")
                            && existingResource.getString("type").equals("Document") && existingResource.getString("source").equals("Upload")){
                        if(existingResource.has("url") && !existingResource.isNull("url") && existingResource.getString("url").length() > 0){
                            FileManager.deleteDownloadedFile(existingResource.getString("nid"));
                        }else{
                            logger.logError("empty url for delete - downloadPendingResourceContentMeta\n data = "+ob.toString());
                        }
                    }
                    // Both calls block on HTTP for every resource, so a long list runs one break
                    // request and one index request per item.
                    this.saveBreaksForVideo(nid);
                    this.downloadIndexForResource(nid);
                } catch (Exception e1) {
                    String dataStr = "FOR LOOP : method - downloadPendingResourceContentMeta\n data = "+data.getJSONObject(i).toString()+"\n message:"+e1.getMessage();
                    logger.logError(dataStr);
                }
            }
            DownloadQueue.removePendingEvent(jsonevent.getString("id"));
        } catch (Exception e) {
            logger.logError("Exception in downloadPendingResourceContentMeta\n message:"+e.getMessage());
        }
    }

    /**
     * Keeps only test collections whose "available_offline" value prints as "1", whether it is
     * sent as the number 1 or the string "1". Any other collection is removed locally. For kept
     * ones, group links are rebuilt without order. The finally block clears the event by the id
     * passed in.
     */
    private void    saveTestCollection(final JSONArray data,String downloadId){
        try {

            JSONObject ob = null ;
            for (int i = 0; i < data.length(); i++) {
                ob = data.getJSONObject(i);
                if(!ob.has("available_offline") || !String.valueOf(ob.get("available_offline")).equals("1")){                  //if not available offline don't store.
                    ObjectHandler.removeTestCollection(ob.getString("nid"));
                    continue;
                }
                ObjectHandler.saveObject("test_collection", ob.getString("nid"), "content", ob.toString());
                JSONArray groups = null ;

                // "groups" may arrive as JSON text or as an array. The text form is parsed first,
                // and reading the field as an array is the fallback.
                try {
                    groups = new JSONArray(ob.getString("groups")) ;
                } catch (JSONException ex) {
                    groups = ob.getJSONArray("groups") ;
                }
                ObjectHandler.deleteUserRelation(AppConfig.getInstance().getConfig("OBJECT_GROUP"), ob.getString("nid"), "test_collection");
                String groupIds="" ;
                for (int j = 0; j < groups.length(); j++) {
                    String gid = String.valueOf(groups.get(j));
                    ObjectHandler.addRelation(AppConfig.getInstance().getConfig("OBJECT_GROUP"), gid, "test_collection", ob.getString("nid"),"");
                    groupIds+=(groupIds.length() == 0 ? "" : ",")+gid ;
                }
                handleTestCollectionItem(ob);
            }

        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag+" saveTestCollection "+e.getMessage());
        }finally{
            DownloadQueue.removePendingEvent(downloadId);
        }

    }

    /**
     * Handles one resource of a chapter's resource list. subjectId is the chapter nid for
     * "resourcesforchapter-<nid>" events and null for direct resource events; relations are only
     * built when it is set. The last index clears the event even when earlier items failed.
     */
    private void processResourceForChapter(final JSONArray data, final JSONObject jsonevent ,int index ,final String subjectId){

        String dataStr = "";
        try {

            try {
                JSONArray groups = new JSONArray() ;
                JSONObject existingResource = getObjectProperty(AppConfig.getInstance().getConfig("OBJECT_VIDEO"),data.getJSONObject(index).getString("nid"),"content") ;
                if(!isEmptyObject(existingResource)){
                    if(!existingResource.isNull("thumbnail_id") && !existingResource.getString("thumbnail_id").equals(data.getJSONObject(index).getString("thumbnail_id"))){ //if thumbnailid not match delete respective folder.
                        deleteMetaImage(AppConfig.getInstance().getConfig("OBJECT_VIDEO"), existingResource.getString("nid"));
                    }
                }
                JSONObject ob = data.getJSONObject(index);
                JSONArray resourcegroups = new JSONArray() ;

                if(ob.has("group") && !ob.isNull("group"))
                    resourcegroups = ob.getJSONArray("group");
                // Old group links of the resource are cleared and the removals flushed before
                // anything is added, so later additions in this call cannot be undone by them.
                ObjectHandler.deleteUserRelation(AppConfig.getInstance().getConfig("OBJECT_GROUP"),ob.getString("nid"), AppConfig.getInstance().getConfig("OBJECT_VIDEO"));

                this.flushRemovedRelations() ;

                // Only html files whose URL contains "sites/default" get a resolved path here. A
                // failed resolution can leave the URL empty or null.
                if(ob.has("filetype") && !ob.isNull("filetype") && ob.getString("filetype").equals("html") && ob.getString("url").contains("sites/default")){
                    //download resource and replace url.
                    ob.put("url",getResourcePathFromUrl(ob.getString("nid"),ob.getString("filetype")));
                }
                ObjectHandler.saveObject(AppConfig.getInstance().getConfig("OBJECT_VIDEO"), ob.getString("nid"), "content", ob.toString());

                // With a chapter known, the resource is linked to it under the RESOURCE type and
                // the video type with offset index+1, and its groups are linked without order.
                // Everything queued is written in one flush.
                if(subjectId != null){
                    groups.put(subjectId) ;
                    ObjectHandler.addRelation(this.chapterType,subjectId,Constants.ObjectTypes.RESOURCE,ob.getString("nid"),String.valueOf(index+1)) ;
                    this.addManyToOneRelation(AppConfig.getInstance().getConfig("OBJECT_GROUP"),resourcegroups,AppConfig.getInstance().getConfig("OBJECT_VIDEO"),ob.getString("nid")) ;
                    this.addManyToOneRelationOrdered(this.chapterType,groups,AppConfig.getInstance().getConfig("OBJECT_VIDEO"),ob.getString("nid"),true,String.valueOf(index+1));
                    this.flushAddedRelations() ;
                }

                String child_type = CommonUtils.isJsonValueEmpty(ob,"type")?null:ob.getString("type") ;
                String webinar_record_id = CommonUtils.isJsonValueEmpty(ob,"webinar_record_id")?null:ob.getString("webinar_record_id") ;
                if("webinar".equalsIgnoreCase(child_type) && webinar_record_id != null){
                    //download webinar records
                    saveWebinar(webinar_record_id,ob.getString("nid"));
                }

                // Captions are only handled for resources whose JSON text mentions ".mp4" or
                // ".m3u8" and that have a "captions" field. Any failure is logged as a missing
                // caption.
                if( ( ob.toString().contains(".mp4") || ob.toString().contains(".m3u8") ) && ob.has("captions")){
                    try{
                        downloadContentSubtitleResources(ob.getJSONArray("captions"),null);//download caption.
                    }catch (Exception e){
                        logger.logError("Content does not have captions");
                    }
                }
                this.saveBreaksForVideo(ob.getString("nid"));
                this.downloadIndexForResource(ob.getString("nid"));
                queueResourceDownload(ob.getString("nid"),AppConfig.getInstance().getConfig("OBJECT_PRESET"),AppConfig.getInstance().getConfig("FILE_DOWNLOAD_ASYNC"),ob.isNull("thumbnail_id")?null:ob.getString("thumbnail_id"),ob.isNull("thumbnail_filename")?null:ob.getString("thumbnail_filename"),ob.isNull("filetype")?null:ob.getString("filetype"));
            } catch (Exception e1) {
                dataStr = "FOR LOOP : method - downloadPendingResourcesforChapters\n data = "+data.getJSONObject(index)+"\n message:"+e1.getMessage();
                logger.logError(dataStr);
            }
            if(index == data.length()-1){
                DownloadQueue.removePendingEvent(jsonevent.getString("id"));
            }
        } catch (Exception e) {
            logger.logError("Exception in downloadPendingResourcesforChaptersTimeOut\n message:"+e.getMessage());
        }
    }

    /**
     * Fetches a webinar record by nid with a blocking GET. Only the first element of the returned
     * array is saved, under "webinar_record", and linked to the resource. A non-200 status or an
     * empty array saves nothing. Being static, it logs through LoggerHolder.
     */
    private static void saveWebinar(String nid, String resourceId) {
        try {
            StringBuilder url = new StringBuilder();
            url.append(Constants.ApiUrls.WEBINAR_RECORD).append("&nid=").append(nid);

            HttpResult councilResult = new HttpHelper().get(url.toString());
            if (councilResult.getCode() == 200) {
                String councilMessage = councilResult.getMessage();
                JSONArray jsonArray = new JSONArray(councilMessage);
                if (jsonArray.length() > 0){
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    ObjectHandler.saveObject("webinar_record", nid, "content", jsonObject.toString());
                    ObjectHandler.addRelation("webinar_record",nid,Constants.ObjectTypes.RESOURCE,resourceId,"");
                }
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag+" saveWebinar "+e.getMessage());
        }
    }

    /**
     * Handles resource lists for a chapter, or for no chapter when subjectId is null. Each index
     * goes to processResourceForChapter, which clears the event at the last index, so only an
     * empty list is cleared here.
     */
    private void    downloadPendingResourcesForChapters(final JSONArray data,JSONObject jsonevent,String subjectId){
        try {
            for (int i = 0; i < data.length(); i++) {
                processResourceForChapter(data,jsonevent,i,subjectId) ;
            }
            if(data.length() == 0){
                DownloadQueue.removePendingEvent(jsonevent.getString("id"));
            }
        } catch (Exception e) {

            logger.logError("Exception in downloadPendingResourcesforChapters\n message:"+e.getMessage());

        }
    }

    /**
     * Handles "webinar_record-<resourceNid>" events. Each record is saved by its nid and linked to
     * the resource nid. optJSONObject gives null for a non-object entry, which ends the loop
     * through the outer catch; the finally block still clears the event by downloadTd.
     */
    private void    saveWebinarRecords(final JSONArray data, String nid , String downloadTd){
        try {
            JSONObject ob = null ;
            for (int i = 0; i < data.length(); i++) {
                ob = data.optJSONObject(i);
                String webinar_nid = ob.optString("nid");
                ObjectHandler.saveObject("webinar_record", webinar_nid, "content", ob.toString());
                ObjectHandler.addRelation("webinar_record",webinar_nid,Constants.ObjectTypes.RESOURCE,nid,"");
            }
        } catch (Exception e) {
        LoggerHolder.getLogger().getLogger().logError(logTag+" saveWebinarRecord "+e.getMessage());
        }finally{
            DownloadQueue.removePendingEvent(downloadTd);
        }
    }


    /**
     * Handles support document lists. id is the chapter nid for "supportdocsforchapter-<nid>"
     * events and null for single "supportdoc" events. When the chapter is known, all its support
     * doc links are cleared first and each document is relinked. Group links get offset i+1 from
     * the document's list position. Item failures are logged, and the event is cleared after the
     * loop.
     */
    private void    downloadPendingSupportDocsForChapter(final JSONArray data,JSONObject jsonevent,String id){
        JSONObject ob = null ;
        String dataStr = "";
        try {

            JSONArray groups = null ;
            if(id != null){
                ObjectHandler.removeRelationOfType(chapterType,id, supportDocType);
            }
            for (int i = 0; i < data.length(); i++) {
                ob = (JSONObject) data.getJSONObject(i);
                String supportingDocNid = ob.getString("nid");
                try {
                    JSONObject supportingDoc = getObjectProperty(supportDocType, supportingDocNid, "content");
                    // A missing, null or "null" filetype is treated as "content". That value is
                    // not "html", so a "sites/default" URL is resolved using the content format.
                    String supportingDocFileType = ob.has("filetype") && !ob.isNull("filetype") && !ob.get("filetype").toString().equals("null") ? ob.getString("filetype") : "content";

                    if(!supportingDocFileType.equals("html") && ob.getString("url").contains("sites/default"))
                        ob.put("url",getResourcePathFromUrl(supportingDocNid,supportingDocFileType));

                    if( supportingDoc != null && !supportingDoc.isNull("thumbnail_id") && !supportingDoc.getString("thumbnail_id").equals(ob.getString("thumbnail_id"))){ //if thumbnailid not match delete respective folder.
                        deleteMetaImage(bookType, supportingDoc.getString("nid"));
                    }

                    groups = new JSONArray() ;
                    if(ob.has("group") && !ob.isNull("group"))
                        groups = ob.getJSONArray("group");
                    ObjectHandler.deleteUserRelation(AppConfig.getInstance().getConfig("OBJECT_GROUP"),supportingDocNid, supportDocType);
                    this.addManyToOneRelationOrdered(AppConfig.getInstance().getConfig("OBJECT_GROUP"),groups,supportDocType,supportingDocNid,true,String.valueOf(i+1));
                    ObjectHandler.saveObject(supportDocType, supportingDocNid, "content", ob.toString());
                    if(id != null){
                        // The chapter link is made through a one-element array because
                        // addManyToOneRelation takes an array of object ids.
                        JSONArray arr = new JSONArray();
                        arr.put(0,id);
                        this.addManyToOneRelation(chapterType,arr,supportDocType,supportingDocNid);
                    }

                    this.flushAddedRelations();

                } catch (Exception e1) {
                    dataStr = "FOR LOOP : method - downloadPendingSupportDocsforChapter\n data = "+ob.toString()+"\n message:"+e1.getMessage();
                    logger.logError(dataStr);
                }
            }
            DownloadQueue.removePendingEvent(jsonevent.getString("id"));
        } catch (Exception e) {
            logger.logError("Exception in downloadPendingSupportDocsforChapter\n message:"+e.getMessage());
        }
    }

    /**
     * Handles "product-<uid>" events with the user's product list. It keeps the latest "expiry" in
     * yyyy-MM-dd form, stores it as the product expiry, and saves the whole list under the current
     * user. If no entry has an expiry, the date two years after now is used. The event is cleared
     * on success and on failure.
     */
    private void    downloadPendingUserProducts(final JSONArray data,JSONObject jsonevent){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String exp = "";
        try {
            if(data != null){
                String expiry = "";
                for(int i= 0;i<data.length();i++){
                    try {
                        expiry = data.getJSONObject(i).getString("expiry");
                        if(expiry != null && expiry.length() > 0){
                            // The first non-empty expiry is taken as text. Each later one is
                            // parsed and replaces the current value when the current value is
                            // before it, so the latest date wins whatever the order. An unparsable
                            // entry is logged and skipped.
                            if(exp.equals("")){
                                exp = expiry;
                            }else{
                                Date t = dateFormat.parse(expiry);
                                if(dateFormat.parse(exp).before(t)){
                                    exp = dateFormat.format(t);
                                }
                            }
                        }

                    } catch (Exception e) {
                        LoggerHolder.getLogger().getLogger().logError("downloadPendingUserProducts: "+e.getMessage());
                        LoggerHolder.getLogger().getLogger().logError("pendingObjectData "+data.toString()+" error index "+i);
                    }
                }
                if(exp.length() == 0){
                    Calendar c = Calendar.getInstance();
                    c.setTime(new Date());
                    c.add(Calendar.YEAR,2);
                    exp = dateFormat.format(c.getTime());
                }
                ObjectHandler.addOrUpdateProductExpiry(exp) ;
                ObjectHandler.saveObject("userproducts",this.userId,"content",data.toString()) ;
            }

            DownloadQueue.removePendingEvent(jsonevent.getString("id"));
        } catch (Exception e) {
            try {
                DownloadQueue.removePendingEvent(jsonevent.getString("id"));
            } catch (JSONException e1) {
                logger.logError("Exception in downloadPendingUserProducts\n message:"+e1.getMessage());
            }
            logger.logError("Exception in downloadPendingUserProducts\n message:"+e.getMessage());
        }
    }

    private void handleTestCollectionItem(JSONObject oj) {

    }
    /**
     * Handles video index lists. The second "-" segment of the event name is the resource nid, and
     * all of its index links under "content" are dropped first. Entries without a nid are skipped.
     * The rest are saved, without "description" when LIMIT_BOOTSTRAP is on, and linked to the
     * video named by "clipping_nid". The finally block clears the event only if its id was read.
     */
    private void downloadPendingVideoIndex(final JSONArray data,JSONObject jsonevent){
        String downloadId = null ;
        try{
            downloadId = jsonevent.getString("id");
            ObjectHandler.removeRelationOfType("content",jsonevent.getString("name").split("-")[1],videoIndexType);
            JSONArray dataclone = new JSONArray(data.toString()) ;
            for(int i = 0 ; i< dataclone.length() ; i++){
                JSONObject rObj = data.getJSONObject(i);
                if(!rObj.isNull("nid")){
                    if(Boolean.parseBoolean(AppConfig.getInstance().getConfig("LIMIT_BOOTSTRAP"))){
                        rObj.remove("description");
                    }
                    ObjectHandler.saveObject(AppConfig.getInstance().getConfig("OBJECT_VIDEO_INDEX"), rObj.getString("nid"), "content", rObj.toString());
                    ObjectHandler.addRelation(AppConfig.getInstance().getConfig("OBJECT_VIDEO"),rObj.getString("clipping_nid"), AppConfig.getInstance().getConfig("OBJECT_VIDEO_INDEX"), rObj.getString("nid"),"");
                }

            }
        }catch(Exception e){
            logger.logError("Exception in downloadPendingVideoIndex\n message:"+e.getMessage());
        }finally{
            if(downloadId != null){
                DownloadQueue.removePendingEvent(downloadId);
            }
        }

    }

    /**
     * Updates the stored group list of a user when computeUserGroupChanges reports any difference.
     * The list is then set to the nids of the server data, in the server's order. If the user is
     * the session user, the same list is also written to currentuser/"1".
     */
    private void    updateUserGroups(JSONArray data,String uid){

        try {
            JSONObject userObject = new JSONObject(ObjectHandler.getObjectProperty("user", uid, "content"));
            JSONArray groups = this.extractNids(data);
            JSONArray deleted = computeUserGroupChanges(data, uid);

            if(deleted.length() > 0){

                userObject.put("groups", groups);
                ObjectHandler.saveObject("user", uid, "content", userObject.toString());

                if(LoggerHolder.getLogger().getSession().getUserId().equals(uid)){
                    userObject = new JSONObject(ObjectHandler.getObjectProperty("currentuser", "1", "content"));
                    userObject.put("groups", groups);
                    ObjectHandler.saveObject("currentuser", "1", "content", userObject.toString());
                }

            }


        } catch (JSONException e) {
            LoggerHolder.getLogger().getLogger().logError("uid "+uid+" data "+data.toString());
            LoggerHolder.getLogger().getLogger().logError("updateUserGroup "+e.getMessage());
        }

    }


    /**
     * Handles "quiz-<nid>" events. For each quiz it saves the object, refreshes test series and
     * attempt data, and replaces its group, course and category links. Categories are found by
     * matching the values in "subject" with findObjectOfTypeContaining, and a category that cannot
     * be found adds no link. One try covers the loop, so the first failure skips the remaining
     * quizzes; the finally block clears the event.
     */
    private void    downloadPendingQuiz(final JSONArray data,JSONObject jsonevent){
        try {

            for (int i = 0; i < data.length(); i++) {
                JSONObject quiz = data.getJSONObject(i);
                ObjectHandler.saveObject(quizType, quiz.getString("nid"), "content", quiz.toString());
                ObjectHandler.addOrUpdateTestSeries(data.getJSONObject(i), "");

                ObjectHandler.checkQuizAttemptSync((JSONObject) data.getJSONObject(i));

                // Group links are only touched when "groups" is present and prints as non-empty
                // text. Otherwise the quiz keeps its old group links.
                if(quiz.has("groups") && quiz.get("groups").toString().length() > 0){
                    JSONArray groups = quiz.getJSONArray("groups") ;
                    ObjectHandler.deleteUserRelation(AppConfig.getInstance().getConfig("OBJECT_GROUP"),quiz.getString("nid"),quizType);
                    this.addManyToOneRelation("group",groups,quizType,quiz.getString("nid"));
                    flushAddedRelations() ;
                }

                JSONArray courses = null ;
                if(quiz.has("courses") && !String.valueOf(quiz.get("courses")).equals("")){
                    courses = quiz.getJSONArray("courses") ;
                }else{
                    courses = new JSONArray() ;
                }

                ObjectHandler.deleteUserRelation(courseType,quiz.getString("nid"),quizType);
                for(int k = 0; k < courses.length();k++){
                    ObjectHandler.addRelation(courseType,courses.getString(k), quizType,quiz.getString("nid"),"");
                }
                JSONArray subjects = null ;
                if(quiz.has("subject") && !String.valueOf(quiz.get("subject")).equals("")){
                    subjects = quiz.getJSONArray("subject") ;
                }else{
                    subjects = new JSONArray() ;
                }

                ObjectHandler.deleteUserRelation(categoryType,quiz.getString("nid"),quizType);
                for(int k= 0 ;k < subjects.length();k++){
                    JSONObject subjObj = ObjectHandler.findObjectOfTypeContaining(categoryType,subjects.getString(k));
                    if(subjObj.length() > 0)
                        ObjectHandler.addRelation(categoryType,subjObj.getString("nid"), quizType,quiz.getString("nid"),"");
                }


            }


        } catch (Exception e) {

            this.logger.logError("Exception in syncdownloadQuiz message" + e.getMessage());

        } finally{
            try {
                DownloadQueue.removePendingEvent(jsonevent.getString("id"));
            } catch (JSONException e) {
                this.logger.logError("Exception in syncdownloadQuiz   PendingEvent.removePendingEvent message" + e.getMessage());

            }
        }
    }

    /**
     * True only when the "metasync" setting parses as true, for example "true" or "TRUE". A
     * missing setting or an exception gives false.
     */
    private boolean isMetaSyncEnabled(){
        try {
            return Boolean.parseBoolean(AppConfig.getInstance().getConfig("metasync")) ;
        } catch (Exception e) {
            return false ;
        }
    }
    /**
     * Queues the quiz detail under the id "quiz-<nid>", which processDownloadEvent sends to
     * downloadPendingQuiz. The current time is added as the t parameter.
     */
    private  void    downloadQuiz(String nid,String changed){
        try {
            long t = new Date().getTime();
            FormTransfer.queueDownload(Constants.ApiUrls.QUIZ + "&nid="+nid+"&t="+t+"&requestfrom=syncservice", "quiz-"+nid);
        } catch (Exception e) {
            logger.logError("Exception in syncdownloadQuiz message" + e.getMessage());
        }
    }

    /**
     * Queues all quizzes of a course under the id "quizofcourse-<nid>".
     * downloadPendingQuizzesOfCourse later receives the course nid as its id.
     */
    private  void    downloadQuizOfCourseAsync(String nid){
        try {
            double timestamp = new Date().getTime();
            FormTransfer.queueDownload(Constants.ApiUrls.QUIZZES_FOR_COURSE + "&nid="+nid+"&t="+timestamp+"&requestfrom=syncservice", "quizofcourse-"+nid);
        } catch (Exception e) {
            logger.logError("Exception in downloadQuizOfCourseAsync message" + e.getMessage());

        }
    }

    /**
     * Passes the resource's poster and file details to ContentDownloader.downloadPosterImage in
     * that method's order: nid, preset, async flag, thumbnail id, thumbnail file, file type.
     */
    private void queueResourceDownload(String nid, String preset, String async, String thumbnail_id, String thumbnail_filename, String filetype) {
        ContentDownloader.downloadPosterImage(nid, preset, async, thumbnail_id, thumbnail_filename, filetype);
    }

    /**
     * Queues a category detail download under the id "<categoryType>-<nid>", which comes back to
     * downloadPendingCategories. Every logged-in user id is sent, comma-joined, in "userids", for
     * example users "4" and "9" give "&uid=&userids=4,9". An empty metasync setting is sent as
     * "false".
     */
    private  void    downloadSingleCategory(String category, String changed){
        try{
            String[] uids = ObjectHandler.getLoggedInUsers() ;
            StringBuilder userSb = new StringBuilder() ;
            userSb.append("&uid=") ;
            userSb.append("&userids=") ;
            for(int i = 0 ;i<uids.length;i++){
                userSb.append(uids[i]);
                if(i < uids.length-1)
                    userSb.append(",") ;
            }
            String metaSync = AppConfig.getInstance().getConfig("metasync") ;
            if(metaSync.length() == 0)
                metaSync = "false" ;

            FormTransfer.queueDownload(Constants.ApiUrls.CATEGORY + "&nid="+category+"&metasync="+metaSync+"&preset="+AppConfig.getInstance().getConfig("OBJECT_PRESET")+"&changed="+changed+userSb.toString()+"&version="+AppConfig.getInstance().getConfig("API_VERSION")+"&requestfrom=syncservice", this.categoryType+"-"+category);
        }catch(Exception e){
            logger.logError("Exception in downloadSingleCategory message"+e.getMessage());

        }
    }
    /**
     * Queues a course download. With order required, the id is "<courseType>-<nid>-created"; the
     * extra segment does not change routing, since only the first two segments are read, so both
     * forms reach downloadPendingCourses with the course nid.
     */
    private  void    downloadSingleCourse(String course, String changed,boolean orderRequired){
        try{
            String requestType = null ;
            if(orderRequired){
                requestType = courseType+"-"+course+"-created";
            }else{
                requestType = courseType+"-"+course;
            }
            String metaSync = AppConfig.getInstance().getConfig("metasync") ;
            if(metaSync.length() == 0)
                metaSync = "false" ;
            FormTransfer.queueDownload(Constants.ApiUrls.COURSE + "&nid="+course+"&metasync="+metaSync+"&preset="+AppConfig.getInstance().getConfig("OBJECT_PRESET")+"&changed="+changed+"&version="+AppConfig.getInstance().getConfig("API_VERSION")+"&requestfrom=syncservice", requestType);
        }catch(Exception e){
            logger.logError("Exception in downloadSingleCourse message"+e.getMessage());
        }
    }
    /**
     * Queues metadata for a resource-like object. The content type chooses the event prefix: the
     * video type gives "resourcecontent", the book type "book", the support doc type "supportdoc",
     * and the subtitle type "contentSubtitle", which also switches the API key to
     * CLIPPING_CAPTION_API. With VIDEO_INDEX_ENABLED, videos also get a "videoindex-<nid>"
     * download.
     */
    private  void    downloadSingleResourceMeta(String resource,String changed,String contentType){

        try{
            long timestamp = new Date().getTime();
            String type = "";
            String domainKey = AppConfig.getInstance().getConfig("OBJECT_VIDEO");
            if (contentType.equals(AppConfig.getInstance().getConfig("OBJECT_VIDEO")))
                type = "resourcecontent-"+resource;
            else if(contentType.equals(bookType)){
                type ="book-"+resource ;
            }else if(contentType.equals(supportDocType)){
                type ="supportdoc-"+resource ;
            }
            else if (contentType.equals(AppConfig.getInstance().getConfig("CONTENT_SUBTITLE"))) {
                domainKey = AppConfig.getInstance().getConfig("CLIPPING_CAPTION_API");
                type = "contentSubtitle-" + resource;
            }
            if(contentType.equals(AppConfig.getInstance().getConfig("OBJECT_VIDEO")) && Boolean.parseBoolean(AppConfig.getInstance().getConfig("VIDEO_INDEX_ENABLED"))){
                FormTransfer.queueDownload(Constants.ApiUrls.VIDEO_INDEX+"&nid="+resource+"&ts="+timestamp+"&requestfrom=syncservice", "videoindex-"+resource);
            }
            // The endpoint is built from the domain key: a key "clip" would give PORTALDOMAIN +
            // "/api/getclipfromid?nid=...".
            FormTransfer.queueDownload(AppConfig.getInstance().getConfig("PORTALDOMAIN") +"/api/get"+domainKey+"fromid?nid="+resource+ "&preset="+AppConfig.getInstance().getConfig("OBJECT_PRESET")+"&changed="+changed+"&version="+AppConfig.getInstance().getConfig("API_VERSION")+"&format="+AppConfig.getInstance().getConfig("RESOURCE_FORMAT")+"&requestfrom=syncservice", type);
        }catch(Exception e){
            logger.logError("Exception in downloadSingleResourceMeta message"+e.getMessage());

        }
    }
    /**
     * Queues the session user's product list under "product-<uid>", which processDownloadEvent
     * sends to downloadPendingUserProducts.
     */
    private  void    downloadUserProducts(){
        try{
                FormTransfer.queueDownload(Constants.ApiUrls.USER_PRODUCTS + "&uid="+this.userId+"&requestfrom=syncservice", "product-"+this.userId);


        }catch(Exception e){
            logger.logError("Exception in downloadUserProducts message"+e.getMessage());
        }
    }

    /**
     * Queues tag properties under "<TAG>-<nid>". The reply is saved by saveTagsForCategory.
     */
    private  void    downloadTagProperties(String nid,String ts){
        FormTransfer.queueDownload(Constants.ApiUrls.TAG_PROPERTIES+"&tag_id="+nid+"&ts="+ts+"&requestfrom=syncservice", Constants.ObjectTypes.TAG+"-"+nid);
    }

    private JSONArray    getCategoryGroups(final JSONObject ob){
        JSONArray groups = null ;
        try {
            groups = ob.getJSONArray("group") ;
        } catch (Exception e) {
            logger.logError("Exception in getCategoryGroups\n message:" + e.getMessage());
            groups = new JSONArray() ;
        }
        return groups ;
    }
    /**
     * Collects the nids of the incoming groups, skipping entries without one, and passes them
     * together with the stored user's "groups" to CommonUtils.subtractJsonArray, incoming first. A
     * user without "groups" is compared against an empty array. If the stored user cannot be
     * parsed, the method logs the error and returns null.
     */
    private JSONArray computeUserGroupChanges(JSONArray data,String uid){
        JSONArray synedUserGroupId = null ;
        try {
            JSONArray unsyncedUserGroupId = new JSONArray() ;
            for(int i = 0 ; i < data.length(); i++){
                try{
                    unsyncedUserGroupId.put(data.getJSONObject(i).getString("nid"));
                }catch(JSONException ex){
                    LoggerHolder.getLogger().getLogger().logError(logTag+" updateUserGroup "+ex.getMessage());

                }
            }
            JSONObject userObject = new JSONObject(ObjectHandler.getObjectProperty("user", uid, "content"));
            synedUserGroupId = userObject.optJSONArray("groups") ;
            if(synedUserGroupId == null)
                synedUserGroupId = new JSONArray() ;
            JSONArray diffArray = CommonUtils.subtractJsonArray(unsyncedUserGroupId,synedUserGroupId);
            return diffArray ;
        } catch (JSONException e) {
            LoggerHolder.getLogger().getLogger().logError("uid "+uid+" data "+data.toString());
            LoggerHolder.getLogger().getLogger().logError("updateUserGroup "+e.getMessage());
            return null ;
        }
    }

    /**
     * True for null and for an object with no keys. An exception while counting returns false,
     * which callers treat as "has content".
     */
    private boolean isEmptyObject(JSONObject obj){
        if(obj == null){
            return true ;
        }
        try {
            if(obj.length() <=0){
                return true ;
            }
        }
        catch (Exception e) {
            return false ;
        }
        return false ;
    }

    /**
     * Queues a batch schedule under "<batchScheduleType>-<nid>", which comes back to
     * saveBatchSchedule. The auth flag is always sent as true.
     */
    private void addBatchScheduleForDownload(String nid, String t) {
            try {

                FormTransfer.queueDownload(Constants.ApiUrls.BATCH_SCHEDULE + "&nid="+nid+"&preset="+AppConfig.getInstance().getConfig("OBJECT_PRESET")+"&auth=true&changed="+t+"&version="+AppConfig.getInstance().getConfig("API_VERSION")+"&requestfrom=syncservice", batchScheduleType+"-"+nid);

            } catch (Exception e) {
                LoggerHolder.getLogger().getLogger().logError("addBatchScheduleForDownload: nid: "+nid+" Error: "+e.getMessage());
            }
    }

    private String getResourcePathFromUrl(String nid,String fileType){
        String returnPath = "" ;
        try {
            String dataStrFormat= (fileType.equals("pdf") ? "&format=original" : "&format="+AppConfig.getInstance().getConfig("RESOURCE_FORMAT") );
            String url = Constants.ApiUrls.RESOURCE_PATH + "&nid="+nid+dataStrFormat+"&auth="+Boolean.valueOf(AppConfig.getInstance().getConfig("AUTH_ENABLED"))+"&requestfrom=syncservice" ;
            String response = SyncUtil.httpGet(url);
            JSONObject respObj = new JSONObject(response) ;
            if(!String.valueOf(respObj.get("status")).equals("200")){return "" ;} //if got non 200 response
            String dataStr ;
            JSONArray dataArr ;
            String videoUrl ;
            try{
                dataStr=respObj.getString("data");
                dataArr=new JSONArray(dataStr);
                videoUrl=(dataArr.getJSONObject(0).has("videourl")?dataArr.getJSONObject(0).getJSONObject("videourl").toString():"{}");
                if(videoUrl.equalsIgnoreCase("{}"))	{
                    return null;
                }else{
                    returnPath = new JSONObject(videoUrl).getString(fileType.equals("pdf")?"original":AppConfig.getInstance().getConfig("RESOURCE_FORMAT")).split("\\?")[0];
                    returnPath = subPathFrom(returnPath,3) ;
                }
            }
            catch (Exception e) {
                logger.logError("resData : "+respObj.getString("data"));
            }
        } catch (Exception e) {
            logger.logError("url : getResourcePathFromUrl "+e.getMessage());
        }
        return returnPath ;
    }

    /**
     * Handles one course of a course list. When a group type is configured and
     * CHAPTER_ORDER_REQUIRED is on, it queues ordered course lists for every pair of user group
     * and category that this course belongs to. It always queues the course's books, its quizzes
     * and its thumbnail. The last index clears the event.
     */
    private void processPendingCourseForCategory(final JSONObject jsonevent, final JSONArray data ,int index) {
        String dataStr = null;
        try {
            JSONObject currentResource = getObjectProperty(courseType,data.getJSONObject(index).getString("nid"),"content") ;
            if(currentResource != null){
                if(!currentResource.isNull("thumbnail_id") && !currentResource.getString("thumbnail_id").equals(data.getJSONObject(index).getString("thumbnail_id") )){ //if thumbnailid not match delete respective folder.
                    deleteMetaImage(courseType, currentResource.getString("nid"));
                }
            }
            if (data.getJSONObject(index) != null) {
                if (AppConfig.getInstance().getConfig("OBJECT_GROUP") != null && AppConfig.getInstance().getConfig("OBJECT_GROUP").length() > 0 && Boolean.parseBoolean(AppConfig.getInstance().getConfig("CHAPTER_ORDER_REQUIRED"))) {
                    String eventName = jsonevent.getString("name");
                    String[] eventNameArr = eventName.split("-");
                    if (eventNameArr[1] != null) {
                        JSONArray all_groupids = ObjectHandler.getAllUserGroups();
                        if (all_groupids != null) {
                            for (int m = 0; m < all_groupids.length(); m++) {

                                // Each user group is processed unless
                                // ClientFlags.skipRestrictedGroup is set and the group id equals
                                // the fixed id in the test.
                                if (!ClientFlags.skipRestrictedGroup || !all_groupids.getString(m).equals("396390")) {
                                    // Categories stored for the group come back as JSON strings,
                                    // so each is parsed to read its nid before the comparison.
                                    JSONArray subjects = new JSONArray(ObjectHandler.getObjectIdsByType(categoryType, all_groupids.getString(m)));
                                    JSONArray chapterids = data.getJSONObject(index).getJSONArray(categoryType);
                                    JSONArray finalSubjectid = new JSONArray();
                                    JSONArray subjectarr = new JSONArray();
                                    for (int j = 0; j < subjects.length(); j++) {
                                        subjectarr.put(new JSONObject(subjects.getString(j)).getString("nid"));
                                    }
                                    // The course's category ids and the group's category nids go
                                    // to JsonArrays.intersect. Only categories found in that
                                    // result by JsonArrays.containsFirst get a download of the
                                    // form "<courseType>order-<category>-<group>".
                                    finalSubjectid = JsonArrays.intersect(chapterids, subjectarr);
                                    for (int j = 0; j < subjects.length(); j++) {
                                        JSONObject subject = new JSONObject(subjects.getString(j));
                                        if (JsonArrays.containsFirst(finalSubjectid, subject.getString("nid"))) {
                                            double t = CommonUtils.currentTimeMillis() ;
                                            downloadCoursesForCategoryAsync(subject.getString("nid"), all_groupids.getString(m), String.valueOf(t), courseType + "order-" + subject.getString("nid") + "-" +  all_groupids.getString(m));
                                        }
                                    }
                                }


                            }
                        }
                    }

                }
                downloadBooksForCourseAsync(data.getJSONObject(index).getString("nid"));
                downloadQuizOfCourseAsync(data.getJSONObject(index).getString("nid"));
                queueFileDownload(data.getJSONObject(index).getString("nid"), data.getJSONObject(index).getString("thumbnail_filename"),AppConfig.getInstance().getConfig("OBJECT_PRESET"),AppConfig.getInstance().getConfig("FILE_DOWNLOAD_ASYNC"));
            }
        } catch (Exception e) {
            try {
                dataStr = "FOR LOOP : method - downloadPendingCoursesforCategory\n data = " + data.getJSONObject(index) + "\n message:" + e.getMessage();
            } catch (Exception e1) {
                logger.logError(e1.getMessage());
            }
            logger.logError(dataStr);
        }
        if(index == data.length()-1){
            try {
                DownloadQueue.removePendingEvent(jsonevent.getString("id"));
            } catch (JSONException e) {
                logger.logError(e.getMessage());
            }
        }

    }

    /**
     * Returns the "nid" of each entry in order. An entry without a nid is logged and left out, so
     * the result can be shorter than the input.
     */
    private JSONArray extractNids(JSONArray data){
        JSONArray ids = new JSONArray() ;
        try {
            for(int i = 0 ; i < data.length(); i++){
                try{
                    ids.put(data.getJSONObject(i).getString("nid"));
                }catch(JSONException ex){
                    LoggerHolder.getLogger().getLogger().logError(logTag+" updateUserGroup "+ex.getMessage());
                }
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("updateUserGroup "+e.getMessage());
        }
        return ids ;
    }

    /**
     * Queues a link for every pair of the two id lists. For example, 2 object ids and 3 related
     * ids queue 6 entries. Nothing is written until flushAddedRelations runs.
     */
    private void addManyToManyRelation(final String ObjectType,final JSONArray ObjectIds,final String RelationObjectType,final JSONArray RelationObjectIds){
        String dataStr = "";
        try{

            for (int i = 0; i < ObjectIds.length(); i++) {
                for (int j = 0; j < RelationObjectIds.length(); j++) {
                    try {
                        pendingAdditions.add("{\"objecttype\":\"" + ObjectType + "\"" + ",\"objectid\":\"" + ObjectIds.getString(i)
                                + "\",\"relobjecttype\":\"" + RelationObjectType + "\",\"relobjectid\":\"" + RelationObjectIds.getString(j) + "\"" + "}");

                    } catch (Exception e1) {
                        e1.printStackTrace();
                        dataStr = "FOR LOOP : method - addManyToManyRelation\n data = " + RelationObjectIds.getString(i);
                        logger.logError(dataStr + "  " + e1.getMessage());
                    }
                }
            }

        }
        catch (Exception e) {
            e.printStackTrace();
            logger.logError("Exception in addManyToManyRelation\n message:"+e.getMessage());
        }
    }

    /**
     * Returns the stored product list of a user as JSON text, or "" when none is stored or reading
     * fails. The "product" branch of processModifiedObject checks that empty result before
     * parsing.
     */
    private String    getUserProducts(String userId) {
        String rv = "";
        try {

            String userProducts = ObjectHandler.getObjectProperty("userproducts",userId, "content");
            if(userProducts == null){
                rv = "";
            }else{
                rv = userProducts;
            }
        } catch (Exception e) {
            logger.logError("Exception in getUserProducts message"+e.getMessage());

            rv =  "";
        }
        return rv;

    }



    /**
     * Queues one unordered link from each non-empty id in objectid to the single related object. A
     * null or empty list, or an empty related id, queues nothing. The caller must flush.
     */
    private void addManyToOneRelation(final String objectType, final JSONArray objectid, final String relationObjectType, final String relationObjectId) {
        String dataStr = "";
        try {
            if(objectid != null && objectid.length() > 0 & relationObjectId != null &&  !relationObjectId.equals("")){

                for (int i = 0; i < objectid.length(); i++) {
                    if(objectid.getString(i) != null &&  objectid.getString(i).length() > 0 && relationObjectId.length() > 0){
                        try {
                            pendingAdditions.add("{\"objecttype\":\"" + objectType + "\"" + ",\"objectid\":\"" + objectid.getString(i)
                                    + "\",\"relobjecttype\":\"" + relationObjectType + "\",\"relobjectid\":\"" + relationObjectId + "\"" + "}");

                        } catch (Exception e1) {
                            e1.printStackTrace();
                            dataStr = "FOR LOOP : method - addManyToOneRelation\n nid - "+objectid.getString(i)+" data = " + objectid.getString(i) ;
                            logger.logError(dataStr + "  " + e1.getMessage());
                        }
                    }
                }

            }
        }
        catch(Exception e){
            e.printStackTrace();
            logger.logError("Exception in addManyToOneRelation\n message:"+e.getMessage());
        }
    }

    private  void    downloadBooksForCourseAsync(String nid){
        try {
            double timestamp = new Date().getTime();
            FormTransfer.queueDownload(Constants.ApiUrls.BOOKS_FOR_COURSE + "&nid="+nid+"&t="+timestamp+"&requestfrom=syncservice", "booksforcourse-"+nid);
        } catch (Exception e) {
            logger.logError("Exception in downloadBooksforCourseAsync message" + e.getMessage());
        }
    }

    private void initLogger(){

        logger = LoggerHolder.getLogger().getLogger() ;

    }

    /**
     * ArrayList.toString joins the queued strings as "[{...}, {...}]", which is a JSON array, so
     * all links go to ObjectHandler.addRelations in one call. The list is cleared afterwards so
     * that the same links are not sent again; an empty list makes no call.
     */
    public void    flushAddedRelations(){
        if(pendingAdditions.size() > 0){
            ObjectHandler.addRelations(pendingAdditions.toString());
            pendingAdditions.clear() ;
        }

    }

    /**
     * Like addManyToOneRelation, but with orderRequired every queued link gets the same "offset"
     * string. For example, groups ["a","b"] with offset "3" give two links that both carry "3".
     * isEmptyArray also treats [null] as empty, and empty ids inside the list are skipped.
     */
    private void  addManyToOneRelationOrdered(final String objectType, final JSONArray objectid, final String relationObjectType, final String relationObjectId,boolean orderRequired,String offset){
        String dataStr = "";
        try {
            if(!isEmptyArray(objectid) & relationObjectId != null &&  !relationObjectId.equals("")){
                for (int i = 0; i < objectid.length(); i++) {
                    if(objectid.getString(i) != null &&  objectid.getString(i).length() > 0 && relationObjectId.length() > 0){
                        try {
                            if(orderRequired)
                            pendingAdditions.add("{\"objecttype\":\"" + objectType + "\"" + ",\"objectid\":\"" + objectid.getString(i)
                                    + "\",\"relobjecttype\":\"" + relationObjectType + "\",\"relobjectid\":\"" + relationObjectId +"\",\"offset\":\""+offset+"\""+ "}");
                            else{

                                pendingAdditions.add("{\"objecttype\":\"" + objectType + "\"" + ",\"objectid\":\"" + objectid.getString(i)
                                        + "\",\"relobjecttype\":\"" + relationObjectType + "\",\"relobjectid\":\"" + relationObjectId  + "\"" + "}");

                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            dataStr = "FOR LOOP : method - addManyToOneRelation\n nid - "+objectid.getString(i)+" data = " + objectid.getString(i) ;
                            logger.logError(dataStr + "  " + e1.getMessage());
                        }
                    }
                }

            }
        }
        catch(Exception e){
            e.printStackTrace();
            logger.logError("Exception in addManyToOneRelation\n message:"+e.getMessage());
        }
    }


    /**
     * Loads the type names from "client-constants" together with the session key, the user id and
     * the current user. A missing key throws a JSONException that stops loading, so every field
     * after it stays null, and processDownloadEvent will call this again on its next event.
     */
    private  void loadClientConstants(){
        JSONObject ob ;
        try{
            ob = AppConfig.getInstance().getJsonObject("client-constants");
            categoryType = ob.getString("OBJECT_CATEGORY") ;
            courseType = ob.getString("OBJECT_COURSE");
            chapterType = ob.getString("OBJECT_CHAPTER") ;
            quizType = ob.getString("OBJECT_QUIZ") ;
            bookType = ob.getString("OBJECT_BOOK") ;
            supportDocType = ob.getString("OBJECT_SUPPORT_DOCS");
            videoIndexType = AppConfig.getInstance().getConfig("OBJECT_VIDEO_INDEX") ;
            sessionKey = Constants.ApiUrls2.getSessionKey() ;
            userId = LoggerHolder.getLogger().getSession().getUserId() ;
            currentUserObject = getObjectProperty("currentuser", "1", "content") ;

            batchScheduleType = ob.getString("BATCH_SCHEDULE");
            contentBreakType = ob.getString("CONTENT_BREAK") ;
            contentQuestionType = ob.getString("CONTENT_QUESTION") ;
        }catch(JSONException e){
            logger.logError("Error getting config "+e.getMessage());
        }
    }
    /**
     * True for null, for an array whose only element is null, and for an empty array. This keeps a
     * list sent as [null] from producing a link with the id "null".
     */
    private boolean isEmptyArray(JSONArray data){

        if(data == null){
            return true ;
        }
        try {
            if(data.length() == 1 && data.isNull(0)){
                return true ;
            }
        } catch (Exception e) {

            e.printStackTrace();
            return false ;
        }
        try {
            if(data.length() > 0){
                return false ;
            }else{
                return true ;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false ;
        }
    }

    /**
     * Queues links from one object to each non-empty id in the list. With ordering on, each link
     * gets its 1-based position as a JSON number, so ["5","9"] gives offsets 1 and 2. The
     * list-based ordered variant instead writes a quoted string that is the same for every link.
     */
    private void 	addOneToManyRelation(final String objectType, final String objectId,final String RelationObjectType,final JSONArray relationObjectId,boolean orderRequired){
        String dataStr = "";
        try {

            if(!isEmptyArray(relationObjectId) && objectId != null &&  !objectId.equals("")){

                for (int i = 0; i < relationObjectId.length(); i++) {
                    if(relationObjectId.getString(i) != null &&  relationObjectId.getString(i).length() > 0 && objectId.length() > 0){
                        try {
                            if(orderRequired)
                            pendingAdditions.add("{\"objecttype\":\"" + objectType + "\"" + ",\"objectid\":\"" + objectId
                                    + "\",\"relobjecttype\":\"" + RelationObjectType + "\",\"relobjectid\":\"" + relationObjectId.getString(i)+"\",\"offset\":" + (i + 1) + "}");
                            else
                                pendingAdditions.add("{\"objecttype\":\"" + objectType + "\"" + ",\"objectid\":\"" + objectId
                                        + "\",\"relobjecttype\":\"" + RelationObjectType + "\",\"relobjectid\":\"" + relationObjectId.getString(i)+"\"}");

                        } catch (Exception e1) {
                            e1.printStackTrace();
                            dataStr = "FOR LOOP : method - addOneToManyRelation\n nid - "+relationObjectId.getString(i)+" data = " + relationObjectId.getString(i)  ;
                            logger.logError(dataStr+" "+e1.getMessage());
                        }
                    }
                }


            }
        }
        catch(Exception e){
            e.printStackTrace();
            logger.logError("Exception in addOneToManyRelation\n message:"+e.getMessage());
        }

    }

    /**
     * Prunes course links for an ordered course list whose event name is
     * "...-<categoryId>-<group>". The third segment is looked up with findObjectOfTypeContaining
     * and replaced by the matching group's nid. Courses linked to the category, filtered by that
     * group, that are missing from event_data lose their category link. They also lose their group
     * link unless another category of the same group still holds them.
     */
    private void             addOrUpdateCourseRelation(JSONObject jsonevent){
        try{
            String name = jsonevent.getString("name");
            String[] nameArr = name.split("-");

            if(nameArr != null && nameArr.length >= 3){
                String categoryId = nameArr[1];
                String groupName = nameArr[2];
                JSONObject groupOBj = ObjectHandler.findObjectOfTypeContaining("group", groupName);
                groupName = groupOBj.getString("nid");
                String FILTER_DELETE = "[{\"object_type\" : \"group\", \"object_id\" : \""+groupName+"\", \"relation_object_type\" : \""+courseType+"\"}]";
                String strCourseRelations = ObjectHandler.getRelatedObjectsFilter(categoryType,categoryId, courseType,FILTER_DELETE);
                List<String> list1 = null ;
                JSONObject courseRelationObj = new JSONObject(strCourseRelations) ;
                list1 = getNidList(courseRelationObj.getJSONArray(courseType)) ;
                // After this, list1 holds only the courses that the server no longer lists for
                // this category. getNidList reads "nid" or "objectid", so both stored relation
                // rows and event items compare as plain ids.
                list1.removeAll(getNidList(jsonevent.getJSONArray("event_data")));
                for (String courseNid : list1) {

                    ObjectHandler.removeRelation(categoryType,categoryId, courseType, courseNid);

                    String objectAndUserRelation = ObjectHandler.getRelatedObjectsOfType(courseType, courseNid, categoryType);
                    List<String> listAvailableCategoryIds = null;
                    String objectType = null;

                    // With no category left for the course, its group link is removed outright.
                    if (objectAndUserRelation.length() == 0) {
                        objectType = courseType;
                    } else {
                        listAvailableCategoryIds = getNidList(new JSONObject(objectAndUserRelation).getJSONArray(categoryType));

                        if (listAvailableCategoryIds == null || listAvailableCategoryIds.size() == 0) {
                            objectType = courseType;
                        } else {
                            int count = 0;

                            ArrayList<String> countResult = ObjectHandler.getFilteredRelationIds("group", groupName, categoryType, listAvailableCategoryIds.toString());

                            // The count is read only when the filtered lookup returns exactly two
                            // values; in any other case it stays 0 and the group link is removed.
                            if (countResult.size() == 2)
                                count = Integer.parseInt(countResult.get(0));

                            // keep the group relation while another category of this group still holds the course
                            if (count == 0)
                                objectType = courseType;
                            else
                                continue;
                        }
                    }

                    ObjectHandler.removeRelation("group", groupName, objectType, courseNid);
                }

            }

        }catch(Exception e){
            LoggerHolder.getLogger().getLogger().logError(logTag+" addOrUpdateCourseRelation "+ e.getMessage());
        }

    }

    /**
     * Runs a JavaScript call in the shell's WebView so that the page reloads its last logged-in
     * user. A WebView has to be driven from the UI thread, which is why the caller posts this
     * through runOnUiThread.
     */
    private static void refreshLoggedInUserSettings(){
        ((BrowserShell)BrowserShell.getBorwserShellActivity()).getWebview().loadUrl("javascript:SettingsService.prototype.setLastLoggedinUser()");
    }

    /**
     * Queues a chapter's resources under "resourcesforchapter-<nid>".
     * downloadPendingResourcesForChapters later gets the chapter nid as subjectId and links each
     * resource to it.
     */
    private void downloadResourcesForChapterAsync(String nid) {
        try {
            String nid1 = nid;
            long t = new Date().getTime();
            FormTransfer.queueDownload(Constants.ApiUrls.RESOURCES_FOR_CHAPTER+"&nid="+nid1+"&preset="+AppConfig.getInstance().getConfig("OBJECT_PRESET")+"&format="+AppConfig.getInstance().getConfig("RESOURCE_FORMAT")+"&ts="+t+"&requestfrom=syncservice", "resourcesforchapter-"+nid1);

        }catch(Exception e){
            logger.logError("Exception in downloadResourcesForChapterAsync message"+e.getMessage());

        }
    }

    /**
     * Queues a chapter's support documents under "supportdocsforchapter-<nid>".
     * downloadPendingSupportDocsForChapter later receives the chapter nid and rebuilds its
     * document links.
     */
    private  void downloadSupportingDocsForChapterAsync(String nid) {
        try {    String nid1 = nid ;
            long t = new Date().getTime();
            FormTransfer.queueDownload( Constants.ApiUrls.SUPPORT_DOCS_FOR_CHAPTER+"&nid="+nid1+"&t="+t+"&requestfrom=syncservice", "supportdocsforchapter-"+nid1);

        }catch(Exception e){
            logger.logError("Exception in downloadSupportingDocsforChapterAsync message"+e.getMessage());

        }

    }

    /**
     * Only objects that have a "command" key are passed on, and processVideoViewHistoryDelete does
     * the further checks. A parse error is logged.
     */
    public static void     processModifiedContent(String json){
        try {
            JSONObject jsonObject = new JSONObject(json) ;
            if(jsonObject.has("command")){
                processVideoViewHistoryDelete(jsonObject.toString());
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(" processModifiedContent "+e.getMessage());
        }
    }

    /**
     * Queues a removal for every pair of the two id lists, the same way addManyToManyRelation
     * queues additions. Nothing is removed until flushRemovedRelations runs.
     */
    private void removeManyToManyRelation(final String ObjectType, final JSONArray ObjectIds, final String RelationObjectType, final JSONArray RelationObjectIds) {
        String dataStr = "";
        try{

            for (int i = 0; i < ObjectIds.length(); i++) {
                for (int j = 0; j < RelationObjectIds.length(); j++) {
                    try {
                        pendingRemovals.add("{\"objecttype\":\"" + ObjectType + "\"" + ",\"objectid\":\"" + ObjectIds.getString(i)
                                + "\",\"relobjecttype\":\"" + RelationObjectType + "\",\"relobjectid\":\"" + RelationObjectIds.getString(j) + "\"" + "}");

                    } catch (Exception e1) {
                        e1.printStackTrace();
                        dataStr = "FOR LOOP : method - removeManyToManyRelation\n data = " + RelationObjectIds.getString(i);
                        logger.logError(dataStr + "  " + e1.getMessage());
                    }
                }
            }

        }
        catch (Exception e) {
            e.printStackTrace();
            logger.logError("Exception in removeManyToManyRelation\n message:"+e.getMessage());
        }
    }

    /**
     * Sends every queued removal as one JSON array text, as flushAddedRelations does, and clears
     * the list. Handlers call it before queuing additions so that old links are gone first.
     */
    private void    flushRemovedRelations(){
        if(pendingRemovals.size() > 0){
            ObjectHandler.removeRelation(pendingRemovals.toString());
            pendingRemovals.clear() ;
        }
    }

    /**
     * Maps the given type to the video, subtitle, book or support doc type, with support doc as
     * the default. The downloaded file of the nid is deleted only when content is stored for it. A
     * null stored value throws and is only logged.
     */
    private void     deleteResource(String nid,String type) {
        try{

            JSONObject fileInfo = null ;
            String resourceJsonStr = ObjectHandler.getObjectProperty(type.equals(AppConfig.getInstance().getConfig("OBJECT_VIDEO"))?AppConfig.getInstance().getConfig("OBJECT_VIDEO"):type.equals(AppConfig.getInstance().getConfig("CONTENT_SUBTITLE"))?AppConfig.getInstance().getConfig("CONTENT_SUBTITLE"):type.equals(bookType)?bookType:supportDocType,nid,"content") ;
            fileInfo = !resourceJsonStr.equals("")?new JSONObject(resourceJsonStr):null ;
            if(fileInfo != null){
                FileManager.deleteDownloadedFile(nid);
            }
        }catch(Exception e){
            logger.logError("Exception in deleteResource message"+e.getMessage());
        }
    }

    /**
     * Removes a stored object and logs a failure instead of throwing, so one failed deletion in
     * processModifiedObject does not stop the remaining branch.
     */
    private void removeObject(String objectType,String nid){
        try{
            ObjectHandler.removeObject(objectType,nid) ;
        }catch(Exception e){
            logger.logError("Exception in removeObject\n message:"+e.getMessage());
        }

    }

    /**
     * Finds the tag object whose data contains the given nid and uses its "tag_tid" as the key for
     * removal. If no matching tag has that field, the lookup throws and the error is only logged.
     */
    private void deleteTag(JSONObject operationObject) {
        try {
            String objectType = Constants.ObjectTypes.TAG;
            JSONObject tags = null;
            String nid = null;
            tags = ObjectHandler.findObjectOfTypeContaining(objectType, operationObject.getString("nid"));
            nid = tags.getString("tag_tid");
            if (nid != null) {
                ObjectHandler.removeObject(objectType, nid);
                ObjectHandler.deleteUserRelation(AppConfig.getInstance().getConfig("OBJECT_GROUP"), nid, batchScheduleType);
            }
        } catch(Exception e){
            LoggerHolder.getLogger().getLogger().logError(logTag+" deleteTag "+e.getMessage());
        }

    }


    /**
     * Clears the objects-modified event. Unless the name ends in "-sync", it then schedules the
     * next poll from the "changed" value of the last entry, for example "1700" gives a job
     * "objectsmodified-<user>" with ts=1700. An empty value starts from "0", and a non-numeric
     * value fails in Long.parseLong and is logged.
     */
    private void    removeObjectsModifiedPendingEvent(JSONObject jsonevent,JSONArray data){
        try {
            DownloadQueue.removePendingEvent(jsonevent.getString("id"));
            if(jsonevent.getString("name").endsWith("-sync"))
                return;
            if(data.length() > 0){
                JSONObject ob = data.getJSONObject(data.length()-1);
                String lastModified = ob.getString("changed") ;
                // The user id is refreshed from the session when the field is empty, so the job id
                // always names a user.
                userId = userId != null && userId.length() != 0 ? userId : LoggerHolder.getLogger().getSession().getUserId() ;
                String id = "objectsmodified-"+userId ;
                if(lastModified == null || lastModified.length() == 0)
                    lastModified = "0" ;
                String url = Constants.ApiUrls.OBJECTS_MODIFIED + "&ts="+lastModified+"&version="+AppConfig.getInstance().getConfig("API_VERSION") ;

                ParamMap paramMap = new ParamMap(url) ;
                CronManager.addCron(new SyncJob(id,paramMap,Long.parseLong(lastModified)));
            }



        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag+" removeObjectsModifiedPendingEvent "+e.getMessage());
        }
    }

    /**
     * Handles the "video_view_history_delete" command with operation "delete". It clears the view
     * history of the course id in "param1". It then removes the quiz results of each test
     * collection linked to that course, the collections themselves, and the course's test
     * collection links. The course type defaults to "course" when the client constants do not name
     * one.
     */
    public static void processVideoViewHistoryDelete(String json){
        try{
            JSONObject jsonChildObject = new JSONObject(json) ;

            AppConfig config = AppConfig.getInstance();
            String objectCourseType = "course" ;
            if(config.getJsonObject("client-constants") != null){
                JSONObject jotype = config.getJsonObject("client-constants");
                try{
                    if(jotype.has("OBJECT_COURSE")){
                        objectCourseType = jotype.getString("OBJECT_COURSE");
                    }
                }catch(Exception e){
                    LoggerHolder.getLogger().getLogger().logError(logTag+" "+e.getMessage());
                }
            }

            if(jsonChildObject.has("command") && jsonChildObject.getString("command").equalsIgnoreCase("video_view_history_delete")
                    && jsonChildObject.getString("operation").equalsIgnoreCase("delete")){
                long installDate = Long.parseLong(LoggerHolder.getLogger().getSession().getSetting("KEY_INSTALL_DATE"));
                // check time stamp
                long chanegTime = Long.parseLong(jsonChildObject.getString("changed"));
                // Commands changed at or before the install time stored in the session are
                // ignored, so older deletions are not applied to a new install. Both values must
                // parse as longs, or the whole command is only logged.
                if(chanegTime <= installDate ){
                    return ;
                }
                String id  = jsonChildObject.getString("param1");
                int totalDeleteRecord =  ObjectHandler.deleteVideoViewHistoryByType(id, objectCourseType);
                LoggerHolder.getLogger().getLogger().logError(" Total record  deleted for VVH ID "+id+ " record deleted "+totalDeleteRecord);

                //  Get relation id from test collection ID
                String checkTestCollectionForRemove = ObjectHandler.getRelatedObjectsWithLang(objectCourseType, id, "test_collection");
                // The related lookup is parsed only when it returns JSON object text. Any other
                // reply skips all test collection cleanup.
                if(checkTestCollectionForRemove.length() > 0 && checkTestCollectionForRemove.startsWith("{")){
                    JSONObject testCollectionRelation = new JSONObject(checkTestCollectionForRemove) ;
                    JSONArray testCollectionList = testCollectionRelation.getJSONArray("test_collection");
                    for(int  j=0;j<testCollectionList.length();j++){
                        String testCollectionID = testCollectionList.getString(j);
                        try {

                        String getTestCollectionResultIDs = ObjectHandler.getRelatedObjectsWithLang("test_collection", testCollectionID, "quiz_result");
                        JSONObject jsonTestCollectionReult = new JSONObject(getTestCollectionResultIDs);
                        JSONArray childesrenreults = jsonTestCollectionReult.getJSONArray("quiz_result");

                        for (int i = 0; i < childesrenreults.length(); i++) {
                            try {
                                ObjectHandler.removeObject("quiz_result", childesrenreults.getJSONObject(i).getString("result_id"));
                            } catch (Exception e) {
                                LoggerHolder.getLogger().getLogger().logError(logTag + " Test Collection Result" + e.getMessage());
                            }
                        }
                            ObjectHandler.removeObject("test_collection",testCollectionID);
                        }catch(Exception e){
                            LoggerHolder.getLogger().getLogger().logError(logTag + " Test Collection Result" + e.getMessage());
                        }

                    }
                    // remove Test collection also.
                    ObjectHandler.removeRelationOfType(objectCourseType, id, "test_collection");

                }
            }

        }catch(Exception e){
            LoggerHolder.getLogger().getLogger().logError(" processModifiedContent "+e.getMessage());
        }
    }


    /**
     * Stores the chapters of one course. categoryId holds the course id passed by
     * saveCourseDetails, and courseOrder is that course's position. The nested resource and
     * support_docs arrays are reduced to nid lists in the stored chapter, while the full nested
     * objects are passed on to saveChapterGroups and saveResources. A missing nested array throws
     * and ends the caller's work.
     */
    private void    saveChapters(JSONArray data, String categoryId,int courseOrder) throws JSONException{

        for (int j = 0; j < data.length(); j++) {
            JSONObject chapterData = data.getJSONObject(j);
            String chapterId = chapterData.getString("nid");
            JSONArray quizzes = chapterData.getJSONArray(Constants.ObjectTypes.RESOURCE);
            JSONArray supportingDocs = chapterData.getJSONArray("support_docs");
            chapterData.remove(Constants.ObjectTypes.RESOURCE);
            chapterData.remove("support_docs");

            JSONArray new_quiz = new JSONArray();
            for(int i=0;i < quizzes.length();i++){
                new_quiz.put(quizzes.getJSONObject(i).getString("nid"));
            }
            chapterData.put(Constants.ObjectTypes.RESOURCE,new_quiz);

            JSONArray new_supportingDocs = new JSONArray();
            for(int i=0;i < supportingDocs.length();i++){
                new_supportingDocs.put(supportingDocs.getJSONObject(i).getString("nid"));
            }
            chapterData.put("support_docs",new_supportingDocs);

            JSONArray groups=new JSONArray() ;
            if(chapterData.has("group") && !chapterData.isNull("group"))
                groups = chapterData.getJSONArray("group");
            ObjectHandler.deleteUserRelation(AppConfig.getInstance().getConfig("OBJECT_GROUP"),chapterId, chapterType);
            this.flushRemovedRelations() ;
            // Every chapter of the course gets the same group offset, courseOrder+1, while its
            // course link uses its own position j+1.
            this.addManyToOneRelationOrdered(AppConfig.getInstance().getConfig("OBJECT_GROUP"),groups,chapterType,chapterId,true,String.valueOf(courseOrder+1));
            this.flushAddedRelations();

            ObjectHandler.saveObject(chapterType, chapterId, "content", chapterData.toString());
            ObjectHandler.removeRelation(courseType,categoryId,chapterType,chapterId);
            ObjectHandler.addRelation(courseType,categoryId,chapterType,chapterId,String.valueOf(j+1));
            this.saveChapterGroups(supportingDocs);
            this.saveResources(quizzes,chapterId);
            GroupSyncCache.getInstance().increment(this.chapterType);
        }
    }

    /**
     * Stores the resources of one chapter under the RESOURCE type, rebuilds their group links
     * under the video type with offset j+1, and relinks them to the chapter at the same position.
     * It then fetches each resource's captions with blocking calls through saveSubtitlesForCourse.
     */
    private void    saveResources(JSONArray data, String chapterId) throws JSONException{

        for (int j = 0; j < data.length(); j++) {
            JSONObject resourceData = data.getJSONObject(j);
            String resourceId = resourceData.getString("nid");
            JSONArray groups = new JSONArray() ;

            if(resourceData.has("group") && !resourceData.isNull("group"))
                groups = resourceData.getJSONArray("group");
            ObjectHandler.deleteUserRelation(AppConfig.getInstance().getConfig("OBJECT_GROUP"),resourceId, AppConfig.getInstance().getConfig("OBJECT_VIDEO"));
            this.flushRemovedRelations() ;

            this.addManyToOneRelationOrdered(AppConfig.getInstance().getConfig("OBJECT_GROUP"),groups,AppConfig.getInstance().getConfig("OBJECT_VIDEO"),resourceId,true,String.valueOf(j+1));
            this.flushAddedRelations();
                ObjectHandler.saveObject(Constants.ObjectTypes.RESOURCE, resourceId, "content", resourceData.toString());
                ObjectHandler.removeRelation(chapterType,chapterId,Constants.ObjectTypes.RESOURCE,resourceId);
                ObjectHandler.addRelation(chapterType,chapterId,Constants.ObjectTypes.RESOURCE,resourceId,String.valueOf(j+1));
                this.saveSubtitlesForCourse(resourceData);
            GroupSyncCache.getInstance().increment(Constants.ObjectTypes.RESOURCE);
        }
    }

    /**
     * Stores the books of a course. Group ids come from the key named by the configured group
     * type, and the book is linked to the course at position j+1. A book without that key only
     * loses its old group links.
     */
    private void saveBooks(JSONArray booksData, String courseId) throws JSONException{
        for (int j = 0; j < booksData.length(); j++) {
            JSONObject bookData = booksData.getJSONObject(j);
            String nid = bookData.getString("nid");
            ObjectHandler.saveObject(bookType, nid, "content", bookData.toString());

            JSONArray groups = new JSONArray() ;
            String groupId = AppConfig.getInstance().getConfig("OBJECT_GROUP");
            if(bookData.has(groupId) && !bookData.isNull(groupId))
                groups = bookData.getJSONArray(groupId);
            ObjectHandler.deleteUserRelation(AppConfig.getInstance().getConfig("OBJECT_GROUP"), nid, bookType);
            this.addManyToOneRelationOrdered(AppConfig.getInstance().getConfig("OBJECT_GROUP"), groups, bookType, nid, false, "");
            this.flushAddedRelations();
            ObjectHandler.addRelation(courseType, courseId, bookType, nid, String.valueOf(j + 1));
            GroupSyncCache.getInstance().increment(bookType);
        }
    }

    /**
     * Stores quizzes from a course response. Group and course ids are taken from the quiz's own
     * "groups" and "courses" fields, and only when those print as non-empty text. The old group
     * links are flushed away before the new ones are queued.
     */
    private void saveQuizzes(JSONArray quizzes, String categoryId, int courseOrder) throws JSONException{
        for (int o = 0; o < quizzes.length(); o++) {
            JSONObject quiz = quizzes.getJSONObject(o);
            String nid = quiz.getString("nid");
            ObjectHandler.saveObject(quizType, nid, "content", quiz.toString());
            ObjectHandler.addOrUpdateTestSeries(quiz, "");

            JSONArray courses = new JSONArray();
            if(quiz.has("courses") && !quiz.isNull("courses") && quiz.getString("courses").length() > 0){
                courses = quiz.getJSONArray("courses");
            }

            JSONArray groups = new JSONArray();
            if(quiz.has("groups") && !quiz.isNull("groups") && quiz.getString("groups").length() > 0){
                groups = quiz.getJSONArray("groups");
            }

            ObjectHandler.deleteUserRelation(AppConfig.getInstance().getConfig("OBJECT_GROUP"),nid,quizType);
            this.flushRemovedRelations();
            this.addManyToOneRelationOrdered(AppConfig.getInstance().getConfig("OBJECT_GROUP"),groups,quizType,nid,false,"");
            this.addManyToOneRelation(courseType,courses,quizType,nid);
            this.flushAddedRelations();

            GroupSyncCache.getInstance().increment(quizType);
        }
    }

    /**
     * Saves each tag under the TAG type, keyed by "tag_tid". A non-object entry or a missing key
     * stops the loop through the outer catch, and the finally block still clears the event.
     */
    private void saveTagsForCategory(JSONArray data, String downloadId){
        try {

            JSONObject ob = null ;
            for (int i = 0; i < data.length(); i++) {
                ob = (JSONObject) data.optJSONObject(i);
                String id = ob.getString("tag_tid");
                ObjectHandler.saveObject(Constants.ObjectTypes.TAG, id, "content", ob.toString());


            }

        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(logTag+" saveTagsForCategory "+e.getMessage());
        }finally{
            DownloadQueue.removePendingEvent(downloadId);
        }

    }

    /**
     * Queues only a poster image: the thumbnail id and file type are empty, and the fourth
     * argument fills the async slot of ContentDownloader.downloadPosterImage.
     */
    private void               queueFileDownload(String nid, String filePath, String preset, String type){
        ContentDownloader.downloadPosterImage(nid, preset, type, "", filePath, "");
    }
    /**
     * Saves batch schedules and links each one to its groups. "groups" may be an array or a single
     * value; the array read is tried first, and a JSONException makes the whole field a single
     * group id. An empty list returns at once, but the finally block still clears the event.
     */
    private void 		        saveBatchSchedule(JSONArray data, String downloadId){
        try {
            if(data == null || data.length() == 0){
                return;
            }
            for (int i = 0; i < data.length(); i++) {
                try {
                    String nid = data.getJSONObject(i).getString("nid") ;
                    ObjectHandler.saveObject(batchScheduleType, nid, "content", data.getJSONObject(i).toString());

                    if(data.getJSONObject(i).has("groups")){
                        try {
                            JSONArray groups = data.getJSONObject(i).getJSONArray("groups");
                            for(int j = 0; j< groups.length();j++){
                                ObjectHandler.addRelation(AppConfig.getInstance().getConfig("OBJECT_GROUP"),groups.getString(j),  AppConfig.getInstance().getJsonObject("client-constants").getString("BATCH_SCHEDULE"), data.getJSONObject(i).getString("nid"),"");

                            }
                        } catch (JSONException ex) {
                            String group = data.getJSONObject(i).getString("groups");
                            ObjectHandler.addRelation(AppConfig.getInstance().getConfig("OBJECT_GROUP"),group,   AppConfig.getInstance().getJsonObject("client-constants").getString("BATCH_SCHEDULE"), data.getJSONObject(i).getString("nid"),"");
                        }
                    }
                }catch (Exception e) {
                    logger.logError("saveBatchSchedule: i: "+i+" "+e.getMessage());
                }
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("saveBatchSchedule "+e.getMessage());
        }finally{
            DownloadQueue.removePendingEvent(downloadId);
        }
    }

    /**
     * Fetches the breaks of one video with a blocking call. The "data" object holds one break per
     * key, whatever the keys are, and each break is saved by "breakId" and relinked to the video.
     * A non-200 status sets the failure flags and saves nothing.
     */
    private void 		        saveBreaksForVideo(String clippingNid){
        String breakNid, clippingNidDB ;
        String videoType = AppConfig.getInstance().getConfig("OBJECT_VIDEO");
        try {
            long timestamp = CommonUtils.currentTimeMillis();
            String url = Constants.ApiUrls.VIDEO_BREAKS+"&clip_id="+clippingNid+"&changed="+timestamp;
            String response = SyncUtil.httpGet(url);
            logger.logError(url);
            JSONObject respData = new JSONObject(response);
            if (respData.getInt("status") == 200) {

                JSONObject data = new JSONObject(respData.getString("data"));
                Iterator<?> keys = data.keys();
                while (keys.hasNext()) {

                    JSONObject breakObject = ((JSONObject) data.get(((String) keys.next())));
                    clippingNidDB = breakObject.getString("clippingNid");
                    breakNid = breakObject.getString("breakId");
                    ObjectHandler.saveObject(contentBreakType, breakNid, "content", breakObject.toString());
                    ObjectHandler.removeRelation(videoType,clippingNid, contentBreakType,breakNid);
                    ObjectHandler.addRelation(videoType,clippingNid,contentBreakType,breakNid,"");

                }


            } else {
                syncComplete = false;
                syncFailed = true;
            }
        } catch(JSONException e){
            LoggerHolder.getLogger().getLogger().logError("content  "+clippingNid);
            LoggerHolder.getLogger().getLogger().logError("saveBreksForVideo "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Handles book lists. id is the course nid for "booksforcourse-<nid>" events and null for
     * single "book" events. A book without "filetype" or "url" throws inside the item try and is
     * skipped with a log. Group links get offset i+1, and the course link is made through a
     * one-element array whose first slot is overwritten on each pass.
     */
    private void    downloadPendingBooksForCourse(final JSONArray data,JSONObject jsonevent,String id){
        JSONObject ob = null ;
        String dataStr = "";
        try {

            JSONArray groups=null ;
            JSONArray arr = new JSONArray();

            if(id != null){
                arr.put(0,id);
                ObjectHandler.removeRelationOfType(courseType,id,bookType);
            }

            for (int i = 0; i < data.length(); i++) {
                ob = (JSONObject) data.getJSONObject(i);
                String bookNid = ob.getString("nid");
                try {
                    JSONObject bookData = getObjectProperty(bookType, bookNid, "content");

                    if(!ob.getString("filetype").equals("html") && ob.getString("url").contains("sites/default"))
                        ob.put("url",getResourcePathFromUrl(bookNid,ob.getString("filetype")));

                    if( bookData != null && !bookData.isNull("thumbnail_id") && !bookData.getString("thumbnail_id").equals(ob.getString("thumbnail_id"))){ //if thumbnailid not match delete respective folder.
                        deleteMetaImage(bookType,bookData.getString("nid"));
                    }

                    groups = new JSONArray() ;
                    if(ob.has("group") && !ob.isNull("group"))
                        groups = ob.getJSONArray("group");
                    ObjectHandler.deleteUserRelation(AppConfig.getInstance().getConfig("OBJECT_GROUP"),bookNid, bookType);
                    this.addManyToOneRelationOrdered(AppConfig.getInstance().getConfig("OBJECT_GROUP"),groups,bookType,bookNid,true,String.valueOf(i+1));
                    ObjectHandler.saveObject(bookType, bookNid, "content", ob.toString());
                    if(id != null){
                        arr.put(0,id);
                        this.addManyToOneRelation(courseType,arr,bookType,bookNid);
                    }
                    this.flushAddedRelations();

                } catch (Exception e1) {
                    dataStr = "FOR LOOP : method - downloadPendingBooksforCourse\n data = "+ob.toString()+"\n message:"+e1.getMessage();
                    logger.logError(dataStr);
                }
            }
            DownloadQueue.removePendingEvent(jsonevent.getString("id"));
        } catch (Exception e) {
            logger.logError("Exception in downloadPendingBooksforCourse\n message:"+e.getMessage());
        }
    }

    /**
     * Fetches one category of a group with a blocking call, stores it with its course list reduced
     * to nids, rebuilds its group links, and stores every course through saveCourseDetails with
     * its index. A non-200 status throws IllegalStateException; the JSONException catch here does
     * not handle it, so it ends the caller's category loop.
     */
    private void    saveCategoryDetails(String uid,String group_id,String subject_id,int order){

        try {

            String url = Constants.ApiUrls.CATEGORY_DETAILS+"&uid="+uid+"&nid="+subject_id+"&groups="+group_id+"&requestfrom=syncservice";
            HttpHelper httpHelper = new HttpHelper() ;
            HttpResult resultMessage = httpHelper.get(url);

            if(resultMessage.getCode()  != 200) {
                throw new IllegalStateException(" url " + url + " returned a response of " + resultMessage.getCode());

            }else{
                JSONObject data = new JSONObject(resultMessage.getMessage()) ;
                JSONArray courses = data.getJSONArray(courseType);
                data.remove(courseType) ;
                JSONArray new_courses = new JSONArray();
                for(int i=0;i < courses.length();i++){
                    new_courses.put(courses.getJSONObject(i).getString("nid"));
                }
                data.put(courseType,new_courses);
                ObjectHandler.deleteUserRelation(AppConfig.getInstance().getConfig("OBJECT_GROUP"),subject_id, categoryType);
                ObjectHandler.saveObject(categoryType,subject_id, "content", data.toString());

                if (AppConfig.getInstance().getConfig("OBJECT_GROUP") != null && !AppConfig.getInstance().getConfig("OBJECT_GROUP").equals("")){
                    this.addManyToOneRelationOrdered(AppConfig.getInstance().getConfig("OBJECT_GROUP"), data.getJSONArray("group"), categoryType, subject_id, false, "");
                    flushAddedRelations();
                }


                for (int j= 0; j < courses.length();j++) {
                    this.saveCourseDetails(group_id,courses.getJSONObject(j),j);

                }
            }
        } catch (JSONException e) {
            LoggerHolder.getLogger().getLogger().logError(logTag+" saveCategoryDetails "+e.getMessage());
        }
    }


    /**
     * Saves subtitle objects and links each one to the video named by "content_nid". For a
     * subtitle already stored, a download starts when FileExpiryManager reports it "Available" and
     * it is not queued yet, and the old object is then removed. With DOWNLOAD_CONTENT_THROUGH_SYNC
     * the new file is downloaded as well. A null event, as in the internal calls, skips the queue
     * removal.
     */
    private void    downloadContentSubtitleResources(final JSONArray data, final JSONObject jsonevent) {
        try {
            for (int i = 0; i < data.length(); i++) {
                try {
                    JSONObject ob = data.getJSONObject(i);
                    String changed = ob.getString("changed");
                    String nid = ob.getString("nid");
                    String existingObject = ObjectHandler.getObjectProperty(AppConfig.getInstance().getConfig("CONTENT_SUBTITLE"), ob.getString("nid"), "content");
                    if (existingObject != null) {
                        try {
                            if (existingObject.length() > 0) {
                                JSONObject existing = new JSONObject(existingObject);
                                String fileStatus = FileExpiryManager.getAvailabilityStatus(nid, changed, "", AppConfig.getInstance().getConfig("USER_PRODUCT_TYPE"), AppConfig.getInstance().getConfig("CONTENT_SUBTITLE"));
                                JSONObject fileStatusObject = new JSONObject(fileStatus);
                                boolean queued = SyncUtil.isFileAdded(nid);
                                if (fileStatusObject.getString("filestatus").equals("Available") && !queued) {
                                    FileManager.startAsyncDownload(ob);
                                }
                                ObjectHandler.removeObject(AppConfig.getInstance().getConfig("CONTENT_SUBTITLE"), existing.getString("nid"));
                            }
                        } catch (Exception e) {
                            logger.logError("downloadContentSubtitleResource: Error removing existing subtitle object. " + e.getMessage());
                        }
                    }
                    if (ob.length() > 0) {
                        try {
                            ObjectHandler.saveObject(AppConfig.getInstance().getConfig("CONTENT_SUBTITLE"), nid, "content", ob.toString());
                            if (Boolean.parseBoolean(AppConfig.getInstance().getConfig("DOWNLOAD_CONTENT_THROUGH_SYNC"))) {
                                FileManager.startAsyncDownload(ob);
                            }
                        } catch (Exception e) {
                            logger.logError("downloadContentSubtitleResource: Error downloading subtitles meta data " + e.getMessage());
                        }
                        String contentNid = ob.getString("content_nid");
                        ObjectHandler.addRelation(AppConfig.getInstance().getConfig("OBJECT_VIDEO"), contentNid, AppConfig.getInstance().getConfig("CONTENT_SUBTITLE"), ob.getString("nid"), "");
                    }
                } catch (Exception e) {
                    logger.logError(e.getMessage());
                }
            }
            if(jsonevent != null)
                DownloadQueue.removePendingEvent(jsonevent.getString("id"));

        } catch (JSONException e) {
            logger.logError("downloadContentSubtitleResource: " + e.getMessage());
        }
    }

    /**
     * Handles one chapter of a chapter-type event. A chapter that lists courses is not saved here;
     * instead an ordered chapter list is queued for each course, and
     * downloadPendingChaptersForCourse saves it when it arrives. A chapter without courses is
     * saved and loses its course links. Either way its support docs, resources and thumbnail are
     * queued, and the last index clears the event.
     */
    private void         downloadPendingChapterForCourse(final JSONArray data,JSONObject jsonevent,int index){
        String dataStr = "";
        try{

            try {
                JSONObject currentResourceChapeter = getObjectProperty(chapterType,data.getJSONObject(index).getString("nid"),"content") ;
                if(!data.isNull(index)){
                    if(currentResourceChapeter != null && !currentResourceChapeter.isNull("thumbnail_id") && !currentResourceChapeter.getString("thumbnail_id").equals(data.getJSONObject(index).getString("thumbnail_id"))){ //if thumbnailid not match delete respective folder.
                        deleteMetaImage(chapterType,currentResourceChapeter.getString("nid"));
                    }
                    if(!data.getJSONObject(index).isNull(courseType)){
                        JSONArray courses = data.getJSONObject(index).getJSONArray(courseType);
                        for(int i = 0; i < courses.length(); i++){
                            downloadChaptersForCourseWithOrderAsync(courses.getString(i));
                        }
                    }else{
                        ObjectHandler.saveObject(chapterType,data.getJSONObject(index).getString("nid"),"content",data.getJSONObject(index).toString());
                        ObjectHandler.deleteUserRelation(courseType, data.getJSONObject(index).getString("nid"), chapterType);
                    }
                    downloadSupportingDocsForChapterAsync(data.getJSONObject(index).getString("nid"));
                    downloadResourcesForChapterAsync(data.getJSONObject(index).getString("nid"));
                    queueFileDownload(data.getJSONObject(index).getString("nid"),
                            data.getJSONObject(index).getString("thumbnail_filename"),
                            AppConfig.getInstance().getConfig("OBJECT_PRESET"),
                            AppConfig.getInstance().getConfig("FILE_DOWNLOAD_ASYNC"));
                }

            } catch (Exception e1) {
                dataStr = "FOR LOOP : method - downloadPendingChaptersforCourse\n data = "+data.getJSONObject(index).toString()+"\n message:"+e1.getMessage();
                logger.logError(dataStr);
            }
            if(index == data.length()-1){
                jsonevent.getString("id");
                DownloadQueue.removePendingEvent(jsonevent.getString("id"));
            }
        }
        catch(Exception e){
            logger.logError("Exception in downloadPendingChaptersforCourse\n message:"+e.getMessage());
        }
    }

    /**
     * Joins the path pieces from index onward, each with a leading "/". For example, "a/b/c/d"
     * with index 3 gives "/d", and an index past the end gives "".
     */
    public  String subPathFrom(String url,int index){
        String[] splitPath = url.split("/") ;
        StringBuilder sb = new StringBuilder() ;
        for(int i = index ; i < splitPath.length ;i++){
            sb.append("/").append(splitPath[i]) ;
        }

        return sb.toString();
    }

    /**
     * Queues one chapter under "<chapterType>-<nid>", which comes back to downloadPendingChapters.
     * An empty metasync setting is sent as "false".
     */
    public void     downloadSingleChapter(String resource,String changed){
        try{
            String metaSync = AppConfig.getInstance().getConfig("metasync") ;
            if(metaSync.length() == 0)
                metaSync = "false" ;
            FormTransfer.queueDownload(Constants.ApiUrls.CHAPTER + "&nid="+resource+"&metasync="+metaSync+"&preset="+AppConfig.getInstance().getConfig("OBJECT_PRESET")+"&changed="+changed+"&version="+AppConfig.getInstance().getConfig("API_VERSION")+"&requestfrom=syncservice", this.chapterType+"-"+resource);
        }catch(Exception e){
            logger.logError("Exception in downloadSingleChapter message"+e.getMessage());

        }
    }



    /**
     * Queues one folder under "folder-<nid>". The "folder" branch of processDownloadEvent saves it
     * and deletes the folder path of its first entry.
     */
    public  void     downloadSingleFolder(String resource,String changed){
        try{
            FormTransfer.queueDownload(Constants.ApiUrls.FOLDER + "&nid="+resource+"&changed="+changed+"&version="+AppConfig.getInstance().getConfig("API_VERSION")+"&requestfrom=syncservice", "folder-"+resource);
        }catch(Exception e){
            logger.logError("Exception in downloadSingleFolder message"+e.getMessage());

        }
    }

    /**
     * Reads "nid", or "objectid" when there is no nid, from each entry. Entries with neither are
     * skipped. A failure stops the loop and returns the ids collected so far.
     */
    public List<String> getNidList(JSONArray data){
        List<String> nids = new ArrayList<String>() ;
        JSONObject ob = null ;
        String nid = null ;
        String errorTag = logTag ;
        try {
            for (int i = 0; i < data.length(); i++) {
                nid = null ;
                ob = data.getJSONObject(i);
                if(ob.has("nid")){
                    nid = ob.getString("nid") ;
                }else if(ob.has("objectid")){
                    nid = ob.getString("objectid") ;
                }
                if(nid != null)
                nids.add(nid) ;
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(errorTag+" getNIDList "+e.getMessage());
        }
        return nids ;
    }

    /**
     * Returns the stored property parsed as JSON. It returns null when nothing or an empty string
     * is stored, or when parsing fails, and an empty object only for a null id. Callers therefore
     * test for null or use isEmptyObject before comparing fields.
     */
    public  JSONObject     getObjectProperty(String objectType,String propertyId,String property){
        JSONObject data = null ;
        try{
            if(propertyId != null ){
                String property_value = ObjectHandler.getObjectProperty(objectType,propertyId,property);
                if(property_value == null || property_value.length() <= 0){
                    data = null ;
                }else{
                    data = new JSONObject(property_value);
                }
            }else{
                data = new JSONObject() ;
            }
        }catch(Exception e){
            logger.logError("Exception in getObjectProperty\n message:"+e.getMessage());
        }
        return data ;
    }

    /**
     * Queues a course's ordered chapter list under "<chapterType>order-<nid>", which
     * processDownloadEvent sends to downloadPendingChaptersForCourse.
     */
    protected void    downloadChaptersForCourseWithOrderAsync(String nid) {
        try {
            String id = nid;
            long t = new Date().getTime();
            FormTransfer.queueDownload(Constants.ApiUrls.CHAPTERS_FOR_COURSE + "&nid="+id+"&preset="+AppConfig.getInstance().getConfig("OBJECT_PRESET")+"&ts="+t+"&requestfrom=syncservice", chapterType+"order-"+id);
        }catch(Exception e){
            logger.logError("Exception in downloadChaptersForCourseWithOrderAsync message"+e.getMessage());

        }
    }

    /**
     * Fetches a video's index entries with a blocking GET and saves each one, linked to the video.
     * The body must be a JSON array; a non-200 status saves nothing, and an error is logged.
     */
    public void downloadIndexForResource(String nid){

        try {

            String url = Constants.ApiUrls.VIDEO_INDEX+"&nid="+nid;
            HttpHelper httpHelper = new HttpHelper() ;
            HttpResult resultMessage = httpHelper.get(url);
            if (resultMessage.getCode() == 200) {
                JSONArray indexes = new JSONArray(resultMessage.getMessage()) ;
                for(int i = 0 ; i< indexes.length();i++){
                    JSONObject rObj = indexes.getJSONObject(i);
                    ObjectHandler.saveObject(videoIndexType,rObj.getString("nid"),"content",rObj.toString());
                    ObjectHandler.addRelation(AppConfig.getInstance().getConfig("OBJECT_VIDEO"),nid,videoIndexType,rObj.getString("nid"),"");
                }
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("downloadIndexForResource "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Handles objects-modified events entry by entry. processModifiedObject clears the event and
     * schedules the next poll after the last index, so only an empty list is cleared here, and in
     * that case no next poll is scheduled.
     */
    public void    downloadModifiedObjects(final JSONArray data, final JSONObject jsonevent, String fromChanged){

        try {


            for (int i = 0; i < data.length(); i++) {
                processModifiedObject(jsonevent,data,i,fromChanged) ;
            }
            if(data.length() == 0){
                DownloadQueue.removePendingEvent(jsonevent.getString("id"));
            }

        } catch (Exception e) {
            logger.logError("Exception in downloadModifiedObjects\n message:"+e.getMessage());

        }
    }

    /**
     * Applies one change entry by its "type" and "operation": "modified" or "created" mostly queue
     * a fresh download, and "delete" removes local data and view history. Categories are matched
     * against the OBJECT_CATEGORY_TYPE setting, not the category type field. Errors are logged,
     * and the last index always reaches removeObjectsModifiedPendingEvent.
     */
    public void    processModifiedObject(JSONObject jsonevent,JSONArray data,int index,String fromChanged){
        try {
                JSONObject operationObject = data.getJSONObject(index);

                String type = operationObject.getString("type");
                if (type.equals(AppConfig.getInstance().getConfig("OBJECT_CATEGORY_TYPE"))) {
                    if (operationObject.getString("operation").equals("modified") || operationObject.getString("operation").equals("created"))
                        this.downloadSingleCategory(operationObject.getString("nid"), operationObject.getString("changed"));
                    else if (operationObject.getString("operation").equals("delete")) {
                        ObjectHandler.removeObject(categoryType, operationObject.getString("nid"));
                        ObjectHandler.deleteVideoViewHistoryByType(operationObject.getString("nid"),"subject");
                    }
                } else if (type.equals(courseType)) {
                    // The inner if already has its own else, so the following else-if pairs with
                    // the outer operation check and runs only for deletions.
                    if (operationObject.getString("operation").equals("modified") || operationObject.getString("operation").equals("created"))
                        if(Boolean.parseBoolean(AppConfig.getInstance().getConfig("CHAPTER_ORDER_REQUIRED"))){
                            if(operationObject.getString("operation").equals("created"))
                                this.downloadSingleCourse(operationObject.getString("nid"), operationObject.getString("changed"),true);
                            else if(operationObject.getString("operation").equals("modified"))
                                this.downloadSingleCourse(operationObject.getString("nid"), operationObject.getString("changed"),false);
                        }else{
                            this.downloadSingleCourse(operationObject.getString("nid"), operationObject.getString("changed"),false);
                        }
                    else if (operationObject.getString("operation").equals("delete")) {

                        // With ordering on, a deleted course first triggers a fresh ordered course
                        // list for every pair of its stored groups and categories, so the
                        // remaining courses get their positions again, and only then is it
                        // removed. A course that is not stored is left alone in this mode.
                        if(Boolean.parseBoolean(AppConfig.getInstance().getConfig("CHAPTER_ORDER_REQUIRED"))){
                            JSONObject course = getObjectProperty(courseType,operationObject.getString("nid"),"content") ;
                            if (course != null){
                                JSONArray courseGroups = course.getJSONArray(AppConfig.getInstance().getConfig("OBJECT_GROUP")) ;
                                JSONArray courseCategories = course.getJSONArray(categoryType) ;
                                for(int i = 0;i < courseGroups.length();i++){
                                    for(int j = 0; j< courseCategories.length();j++){
                                        downloadCoursesForCategoryAsync(courseCategories.getString(j), courseGroups.getString(i),  operationObject.getString("changed"),courseType+"order-"+courseCategories.getString(j)+"-"+courseGroups.getString(i));
                                    }
                                }
                                ObjectHandler.removeObject(courseType,operationObject.getString("nid"));
                            }

                        }else{
                            ObjectHandler.removeObject(courseType,operationObject.getString("nid"));
                        }

                        ObjectHandler.deleteVideoViewHistoryByType(operationObject.getString("nid"),"course");
                    }
                } else if (type.equals(chapterType)) {
                    if (operationObject.getString("operation").equals("modified") || operationObject.getString("operation").equals("created"))
                        this.downloadSingleChapter(operationObject.getString("nid"), operationObject.getString("changed"));
                    else if (operationObject.getString("operation").equals("delete")){
                        this.removeObject(chapterType,operationObject.getString("nid"));
                        ObjectHandler.deleteVideoViewHistoryByType(operationObject.getString("nid"),"chapter");
                    }
                } else if (type.equals(AppConfig.getInstance().getConfig("OBJECT_VIDEO"))) {
                    if (operationObject.getString("operation").equals("modified") || operationObject.getString("operation").equals("created")) {
                        // The content_type text picks the stored type: "supporting doc" found
                        // after the start means support doc, otherwise "ebook" found after the
                        // start means book, and anything else is treated as video.
                        String resourceType = operationObject.has("content_type") && operationObject.getString("content_type").indexOf("supporting doc") > 0 ? supportDocType : (operationObject.has("content_type") && operationObject.getString("content_type").indexOf("ebook") > 0 ? bookType : AppConfig.getInstance().getConfig("OBJECT_VIDEO"));
                        this.downloadSingleResourceMeta(operationObject.getString("nid"), operationObject.getString("changed"), resourceType);
                    } else if (operationObject.getString("operation").equals("delete")) {
                        String nid = operationObject.getString("nid") ;
                        // getObjectType decides what to delete. An empty result means the nid is
                        // unknown locally, and the entry is skipped.
                        String resType = ObjectHandler.getObjectType(operationObject.getString("nid"));
                        if(resType.equals("")){
                            //wrong jsons ignore
                        }
                        else{
                            if(resType.equals(supportDocType)){
                                this.removeObject(supportDocType,operationObject.getString("nid"));
                                ObjectHandler.deleteVideoViewHistoryByType(operationObject.getString("nid"),"resource");
                            }
                            else if(resType.equals(bookType)){
                                this.removeObject(bookType,operationObject.getString("nid"));
                            }else{
                                this.removeObject(AppConfig.getInstance().getConfig("OBJECT_VIDEO"),nid);
                                ObjectHandler.deleteVideoViewHistoryByType(operationObject.getString("nid"),"resource");
                                deleteResource(operationObject.getString("nid"), AppConfig.getInstance().getConfig("OBJECT_VIDEO"));
                                ObjectHandler.deleteWebinarRecordsForVideo(nid);
                            }
                        }
                    }
                } else if (type.equals("faq")) {
                    //nothing to do
                } else if (type.equals(AppConfig.getInstance().getConfig("CONTENT_SUBTITLE"))) {
                    if (operationObject.getString("operation").equals("modified") || operationObject.getString("operation").equals("created")) {
                        this.downloadSingleResourceMeta(operationObject.getString("nid"), operationObject.getString("changed"), AppConfig.getInstance().getConfig("CONTENT_SUBTITLE"));
                    } else if (operationObject.getString("operation").equals("delete")) {
                        String nid = operationObject.getString("nid") ;
                        String resType = ObjectHandler.getObjectType(operationObject.getString("nid"));
                        if(resType.equals("")){
                            //wrong jsons ignore
                        }
                        else{

                            this.removeObject(AppConfig.getInstance().getConfig("CONTENT_SUBTITLE"),nid);
                            deleteResource(operationObject.getString("nid"), AppConfig.getInstance().getConfig("CONTENT_SUBTITLE"));
                        }
                    }
                }else if (type.equals("quiz")) {
                    if (operationObject.getString("operation").equals("modified") || operationObject.getString("operation").equals("created"))
                        this.downloadQuiz(operationObject.getString("nid"), operationObject.getString("changed"));
                    else if (operationObject.getString("operation").equals("delete")){
                        this.removeObject("quiz",operationObject.getString("nid"));
                        this.removeObject(quizType,operationObject.getString("nid"));
                        ObjectHandler.removeRelationByType(operationObject.getString("nid"),quizType);
                    }
                } else if (type.equals("product")) {
                    // A product change is acted on only when that product is in the user's stored
                    // list. "modified" or "created" then downloads the whole list again, and a
                    // deletion changes nothing here.
                    String userProducts = this.getUserProducts(this.userId);
                    if(userProducts.length() > 0){
                        JSONArray uproducts = new JSONArray(userProducts);
                        for(int i = 0 ;i< uproducts.length();i++){
                            if(uproducts.getJSONObject(i).getString("nid").equals(operationObject.getString("nid"))){
                                if (operationObject.getString("operation").equals("modified") || operationObject.getString("operation").equals("created"))
                                    this.downloadUserProducts();

                                break;
                            }
                        }
                    }
                } else if (type.equals("folder")) {
                    if (operationObject.getString("operation").equals("modified") || operationObject.getString("operation").equals("created")){
                        this.downloadSingleFolder(operationObject.getString("nid"), operationObject.getString("changed"));
                        // For a modified folder the new metadata is queued first, and the folder
                        // at the path in the currently stored data is deleted, so old files are
                        // not left at that path.
                        if (operationObject.getString("operation").equals("modified")){
                            JSONObject fileInfo = getObjectProperty("folder",operationObject.getString("nid"),"content") ;
                            if(fileInfo != null){
                                this.deleteModifiedFolder(fileInfo);
                            }
                        }
                    }

                    else if (operationObject.getString("operation").equals("delete")){
                        JSONObject fileInfo = getObjectProperty("folder",operationObject.getString("nid"),"content") ;
                        this.removeObject("folder",operationObject.getString("nid"));
                        if(fileInfo != null){
                            this.deleteModifiedFolder(fileInfo);
                        }
                    }

                } else if (type.equals("command")) {
                    processModifiedContent(operationObject.toString());
                }
                else if(type.equals("batch_schedule")){
                    if(operationObject.getString("operation").equals("modified") || operationObject.getString("operation").equals("created")){
                        this.addBatchScheduleForDownload(operationObject.getString("nid"), operationObject.getString("changed"));
                    }else if(operationObject.getString("operation").equals("deleted")){
                        ObjectHandler.removeObject(batchScheduleType,operationObject.getString("nid"));
                        ObjectHandler.deleteUserRelation(AppConfig.getInstance().getConfig("OBJECT_GROUP"), operationObject.getString("nid"), batchScheduleType);
                    }
                }else if(type.equals("test_collection")){
                    //nothing to do
                } else if(type.equals("tags_properties")){
                    if (operationObject.getString("operation").equals("modified") || operationObject.getString("operation").equals("created"))
                        this.downloadTagProperties(operationObject.getString("nid"), operationObject.getString("changed"));
                    else if (operationObject.getString("operation").equals("delete"))
                        this.deleteTag(operationObject);

                }

        } catch (Exception e) {
            logger.logError("Error in objectsModifiedTimeOut "+e.getMessage());
        }

        if(index == data.length()-1){
            removeObjectsModifiedPendingEvent(jsonevent,data);
        }
    }
    /**
     * Deletes the image folder named by a stored object's "thumbnail_filename". The first three
     * "/" pieces are dropped and the query is cut off; a name without "?" makes substring throw,
     * and the error is only logged. The folder is deleted only if the path has no ".." piece,
     * exists, and is neither the document root nor the literal text "OBJECT_RESOURCE_FOLDER".
     */
    public void   	deleteMetaImage(String category, String categoryId){
        try {

            String metaobj = ObjectHandler.getObjectProperty(category, categoryId, "content") ;
            JSONObject metaData = new JSONObject(metaobj);
            if (!metaData.isNull("thumbnail_filename")) {
                String FolderPath = this.subPathFrom(metaData.getString("thumbnail_filename"), 3);
                FolderPath = FolderPath.substring(0, FolderPath.indexOf('?'));
                if (!hasParentSegment(FolderPath) && FileManager.isFileAvailable(FolderPath) && !FolderPath.equals(AppConfig.getInstance().getConfig("documentroot")) && !FolderPath.equals("OBJECT_RESOURCE_FOLDER")){
                    FileManager.deleteFolder(FolderPath) ;
                }
            }
        } catch (Exception e) {
            logger.logError("Error deleting metaImage. " + e.getMessage());
        }
    }
    /**
     * Deletes the folder at a non-empty "path" if it exists and has no ".." piece. Missing or
     * empty paths are ignored.
     */
    public void   	    deleteModifiedFolder(JSONObject fileInfo){
        try {
            if (fileInfo.has("path") && !fileInfo.get("path").equals("")) {
                String path = fileInfo.getString("path");
                if(!hasParentSegment(path) && FileManager.isFileAvailable(path))
                    FileManager.deleteFolder(path);
            }
        }catch(Exception e){
            logger.logError("Exception in deleteModifiedFolder\n message:"+e.getMessage());
        }
    }

    /**
     * Splits on "/" and "\" and looks for a piece that is ".." after trimming. For example,
     * "a/../b" returns true, "a/..b" returns false, and null returns false.
     */
    private static boolean hasParentSegment(String path){
        if(path == null){
            return false ;
        }
        for(String segment : path.split("[/\\\\]")){
            if(segment.trim().equals("..")){
                return true ;
            }
        }
        return false ;
    }

    /**
     * Entry point for one queued event. The event "name" is "<prefix>-<downloadId>[-...]". The
     * prefix picks the handler and the second segment is passed as the owning object's id. Every
     * path should end with DownloadQueue.removePendingEvent for this id; the handlers remove it
     * themselves, and it is removed here once more after any handler, so that an event a handler
     * leaves (group, notifications, a failure outside the per-item catch) does not stay at the
     * head of the queue.
     */
    public void    processDownloadEvent(JSONObject jsonevent){
        String id = "" ;
        try{
            id = String.valueOf(jsonevent.get("id"));
            // The early return happens before any removal, so while sync is aborted the event
            // stays queued.
            if (Constants.SyncState.aborted) {
                return;
            }

            // Constants are reloaded when any of them is still null, for example when the session
            // had no user when the service was created.
            if(categoryType == null || courseType == null || chapterType == null || quizType == null || bookType == null || supportDocType == null|| sessionKey == null|| userId == null|| currentUserObject == null){
                loadClientConstants();
            }
            JSONArray data = null ;
            String eventName = jsonevent.getString("name") ;
            String eventPrefix = eventName.split("-")[0];
            // The second "-" segment is passed to handlers as the owning object's id. A name
            // without "-" throws here, and the catch still clears the event.
            String downloadId = eventName.split("-")[1];
            if(eventPrefix.equals("contentSubtitle")){ //contentSubtitle events carry a single object
                JSONObject json = jsonevent.getJSONObject("event_data");
                data = new JSONArray();
                data.put(json);
            }else{
               data = jsonevent.getJSONArray("event_data") ;
            }

            // Order of the checks matters only where prefixes are equal. "<courseType>order" never
            // equals the course type, because the name is split at "-" first.
            if(eventPrefix.equals(categoryType)){
               downloadPendingCategories(data,jsonevent);
            }else if(eventPrefix.equals(courseType)){
                downloadPendingCourses(data,jsonevent);
            }else if(eventPrefix.equals(courseType+"order")){
                downloadPendingCourse(data,jsonevent);
            }else if(eventPrefix.equals(chapterType+"order")){
                downloadPendingChaptersForCourse(data,jsonevent);
            }else if(eventPrefix.equals(AppConfig.getInstance().getConfig("OBJECT_VIDEO_INDEX"))){
                downloadPendingVideoIndex(data,jsonevent) ;
            }
            else if(eventPrefix.equals(chapterType)){
                downloadPendingChapters(data,jsonevent) ;
            }
            else if(eventPrefix.equals(AppConfig.getInstance().getConfig("OBJECT_VIDEO"))){
                downloadPendingResourcesForChapters(data,jsonevent,null) ;
            }
            else if(eventPrefix.equals("product")){
                downloadPendingUserProducts(data,jsonevent) ;
            }
            else if(eventPrefix.equals("book")){
                downloadPendingBooksForCourse(data,jsonevent,null) ;

            }
            else if(eventPrefix.equals("booksforcourse")){
                downloadPendingBooksForCourse(data,jsonevent,downloadId) ;

            }
            else if(eventPrefix.equals("supportdoc")){
                this.downloadPendingSupportDocsForChapter(data,jsonevent,null) ;
            }
            else if(eventPrefix.equals("supportdocsforchapter")){
                this.downloadPendingSupportDocsForChapter(data,jsonevent,downloadId) ;
            }
            else if(eventPrefix.equals("resourcesforchapter")){
                this.downloadPendingResourcesForChapters(data,jsonevent,downloadId) ;
            }
            else if(eventPrefix.equals("quizofcourse")){
                this.downloadPendingQuizzesOfCourse(data,jsonevent,downloadId) ;
            }else if(eventPrefix.equals("content")){
                this.downloadPendingResourcesForChapters(data,jsonevent,null) ;
            }else if(eventPrefix.equals("resourcecontent")){
                this.downloadPendingResourceContentMeta(data,jsonevent) ;
            }
            else if(eventPrefix.equals("faq")){
                this.downloadPendingFAQ(data,jsonevent) ;
            }
            else if(eventPrefix.equals("quiz")){
                this.downloadPendingQuiz(data,jsonevent) ;
            }

            else if(eventPrefix.equals("objectsmodified")){
                this.downloadModifiedObjects(data,jsonevent,downloadId) ;
            }

            else if(eventPrefix.equals("notifications")){
                this.handleNotifications(data,jsonevent) ;
            }

            else if(eventPrefix.equals("folder")){
                // Folder events hold their data in an array. The first entry's path is deleted
                // after saving, and the event is cleared at once.
                this.downloadModifiedFolder(data) ;
                deleteModifiedFolder(data.getJSONObject(0)) ;
                DownloadQueue.removePendingEvent(jsonevent.getString("id"));
            }
            else if(eventPrefix.equals("contentSubtitle")){
                this.downloadContentSubtitleResources(data,jsonevent) ;
            }
            else if(eventPrefix.equals("group")){
                this.saveGroupMeta(data) ;
            }
            else if(eventPrefix.equals(batchScheduleType)){
                this.saveBatchSchedule(data,jsonevent.getString("id")) ;

            }else if(eventPrefix.equals("test_collection")){
                this.saveTestCollection(data,jsonevent.getString("id")) ;
            }else if(eventPrefix.equals(Constants.ObjectTypes.TAG)){
                // Tags are cleared through the full event id, not the second name segment.
                this.saveTagsForCategory(data,id) ;
            }else if(eventPrefix.equals("webinar_record")) {
                this.saveWebinarRecords(data,downloadId,id) ;
            }

            else{
               LoggerHolder.getLogger().getLogger().logError(logTag+" event type not supprorted "+id);
                if(id.length() > 0){
                    DownloadQueue.removePendingEvent(id);
                }
            }
            DownloadQueue.removePendingEvent(id);
        }catch(Exception e){
            logger.logError("Error in download : "+e.getMessage());
            if(id.length() > 0){
                DownloadQueue.removePendingEvent(id);
            }
        }
    }

    /**
     * Syncs groups for every logged-in user with blocking calls. A group is processed when the
     * user's groups changed or when ObjectHandler does not report it as fully synced. Its
     * "sync_status" is saved as "false" before addGroupRelations pulls its whole category tree,
     * and as "true" afterwards, so an interrupted pass leaves "false". After a user's groups, the
     * cached user object is dropped, the page refresh is posted to the UI thread, and the counters
     * are saved.
     */
    public void    saveAllGroupsForUser(){
        String s ;
        syncFailed = false ;
        JSONObject responseObject;
        for (String uid : ObjectHandler.getLoggedInUsers()) {
            s= Constants.ApiUrls.USER_GROUPS+"&uid="+uid+"&requestfrom=syncservice";
            String message = SyncUtil.httpGet(s);
            try {

                responseObject = new JSONObject(message);
                if (responseObject.getInt("status") == 200) {

                    JSONArray jsonArray = new JSONArray(responseObject.getString("data"));
                    GroupSyncCache.getInstance().markDirty() ;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // An abort returns from inside the loop, which skips the cache removal,
                        // the UI refresh and GroupSyncCache.save for this and all later users.
                        if (Constants.SyncState.aborted) {
                            return;
                        }
                        JSONObject ob = jsonArray.getJSONObject(i);
                        String groupId = ob.getString("nid");
                        // Download All Group Related Contents
                        JSONArray unSyncedGroup = computeUserGroupChanges(jsonArray,uid) ;
                        if(unSyncedGroup.length() > 0 || !ObjectHandler.isSyncComplete(groupId)){
                            updateUserGroups(jsonArray,uid) ;
                            SyncSubscription.updateSubscriptions(false);
                            ob.put("sync_status", "false");
                            ObjectHandler.saveObject(AppConfig.getInstance().getConfig("OBJECT_GROUP"), groupId, "content", ob.toString());
                            JSONArray addedUserGroups = new JSONArray() ;
                            JSONArray arr = new JSONArray() ;
                            arr.put(ob) ;
                            arr.put(uid) ;
                            addedUserGroups.put(arr) ;
                            this.addGroupRelations(ob,uid) ;
                            ob.put("sync_status", "true");
                            ObjectHandler.saveObject(AppConfig.getInstance().getConfig("OBJECT_GROUP"), groupId, "content", ob.toString());
                            GroupSyncCache.getInstance().increment(Constants.ObjectTypes.GROUP) ;
                        }
                    }
                    ObjectHandler.removeObject(userObjectKey,userObjectKey);

                    BrowserShell.getBorwserShellActivity().runOnUiThread(() -> refreshLoggedInUserSettings());
                    GroupSyncCache.getInstance().save() ;

                }
            } catch (Exception e) {
                System.out.println("errrrr="+e.getMessage());
                LoggerHolder.getLogger().getLogger().logError("saveAllGroupsForUser "+e.getMessage());
            }
        }
    }

    /**
     * Queues the course list of one category for one group under the given download id. With no
     * group given, the group found through CLIENT_GROUP is used. The request sends the stored
     * category's "tid", so nothing is queued when the category is not stored locally or no group
     * could be found.
     */
    void downloadCoursesForCategoryAsync(String subject, String group_id,String t,String downloadId) {
        String groupStr = "" ;
        try {
            if(group_id != null && !group_id.equals("")){
                groupStr = "&groupid="+group_id ;
            }else{
                if(AppConfig.getInstance().getConfig("CLIENT_GROUP") != null){
                    JSONObject groupobj = ObjectHandler.findObjectOfTypeContaining(AppConfig.getInstance().getConfig("CLIENT_GROUP"), Constants.ObjectTypes.GROUP);
                    String nid1 = groupobj.getString("nid");
                    groupStr = "&groupid="+nid1;
                }
            }

            JSONObject subjectObject = getObjectProperty(categoryType,subject,"content") ;
            if( subjectObject != null && groupStr.length() > 0 ){
                FormTransfer.queueDownload(Constants.ApiUrls.COURSES_FOR_CATEGORY + "&nid="+subjectObject.getString("tid")+"&preset="+AppConfig.getInstance().getConfig("OBJECT_PRESET")+groupStr+"&t="+t+"&requestfrom=syncservice", downloadId);
            }
        }catch(Exception e){
            logger.logError("Exception in downloadCoursesForCategoryAsync message"+e.getMessage());

        }
    }

    /**
     * Handles "<chapterType>order-<courseNid>" events. Each chapter is saved. Its group, course
     * and video links, and the category-to-course pairs it lists, are removed and flushed before
     * the new links are added with the chapter's position i+1. Its video list comes from the key
     * named by the video type, where empty text or "null" means no videos. The event is cleared
     * after the loop.
     */
    public void    downloadPendingChaptersForCourse(final JSONArray data, final JSONObject jsonevent){
        try {

            for (int i = 0; i < data.length(); i++) {
                try {
                    JSONObject currentResource = getObjectProperty(chapterType,data.getJSONObject(i).getString("nid"),"content") ;
                    if(data.get(i) == null)
                        continue;

                    ObjectHandler.saveObject(chapterType,data.getJSONObject(i).getString("nid"),"content",data.getJSONObject(i).toString());
                    JSONArray groups = new JSONArray() ;
                    ObjectHandler.deleteUserRelation(AppConfig.getInstance().getConfig("OBJECT_GROUP"), data.getJSONObject(i).getString("nid"), chapterType);
                    ObjectHandler.deleteUserRelation(courseType, data.getJSONObject(i).getString("nid"), chapterType);
                    // Only the removals are queued here. The flush below writes them after the old
                    // thumbnail check, and it happens before any addition so the new links are not
                    // removed.
                    this.removeManyToManyRelation(categoryType,data.getJSONObject(i).getJSONArray(categoryType),courseType,data.getJSONObject(i).getJSONArray(courseType));
                    ObjectHandler.removeRelationOfType(chapterType,data.getJSONObject(i).getString("nid"),AppConfig.getInstance().getConfig("OBJECT_VIDEO")) ;

                    if(currentResource != null){
                        if(!currentResource.isNull("thumbnail_id") && !currentResource.getString("thumbnail_id").equals(data.getJSONObject(i).getString("thumbnail_id") )){ //if thumbnailid not match delete respective folder.
                            deleteMetaImage(chapterType,currentResource.getString("nid"));
                        }
                    }

                    flushRemovedRelations() ;


                    if(data.getJSONObject(i).has("group") ){
                        groups = data.getJSONObject(i).getJSONArray("group") ;
                    }


                    this.addManyToOneRelationOrdered(AppConfig.getInstance().getConfig("OBJECT_GROUP"),groups,chapterType,data.getJSONObject(i).getString("nid"),true,String.valueOf(i+1));
                    this.addManyToOneRelationOrdered(courseType,data.getJSONObject(i).getJSONArray(courseType),chapterType,data.getJSONObject(i).getString("nid"),true,String.valueOf(i+1));
                    this.addManyToManyRelation(categoryType, data.getJSONObject(i).getJSONArray(categoryType), courseType,data.getJSONObject(i).getJSONArray(courseType));
                    JSONArray videos = null ;
                    String nids = data.getJSONObject(i).get(AppConfig.getInstance().getConfig("OBJECT_VIDEO")).toString() ;
                    if(nids == null || nids.length() <= 0 || nids.equals("null") ){
                        videos = new JSONArray() ;
                    }else{
                        videos = new JSONArray(nids) ;
                    }
                    this.addOneToManyRelation(chapterType,data.getJSONObject(i).getString("nid"),AppConfig.getInstance().getConfig("OBJECT_VIDEO"),videos,false);
                    flushAddedRelations() ;

                    queueFileDownload(data.getJSONObject(i).getString("nid"),
                                      data.getJSONObject(i).getString("thumbnail_filename"),
                                        AppConfig.getInstance().getConfig("OBJECT_PRESET"),
                                        AppConfig.getInstance().getConfig("FILE_DOWNLOAD_ASYNC"));
                } catch (Exception e) {
                    String dataStr = "FOR LOOP : method - downloadPendingChaptersforCourse\n data = "+data.getJSONObject(i)+"\n message:"+e.getMessage();
                    logger.logError(dataStr);
                }

            }
            DownloadQueue.removePendingEvent(jsonevent.getString("id"));
        } catch (Exception e) {
            logger.logError("Exception in downloadPendingChaptersforCourse\n message:"+e.getMessage());

        }
    }

    /**
     * Pulls all categories of one group for a user with a blocking call and stores each through
     * saveCategoryDetails, passing the category's position. A local categoryType read fresh from
     * client constants is used for the counters. A null or empty group or uid only logs. A non-200
     * status sets syncFailed and throws IllegalStateException, which goes past the JSONException
     * catch up to saveAllGroupsForUser.
     */
    public void    addGroupRelations(JSONObject OB, String uid){

        List<String> unUsedGroupIds = new ArrayList<String>() ;
        String s ;
        JSONObject responseObject = null ;
        try {
            String categoryType = AppConfig.getInstance().getJsonObject("client-constants").getString("OBJECT_CATEGORY");
            if(OB == null || uid == null || OB.length() == 0 || uid.length() == 0 ){
                logger.logInfo("addGroupRelations group or uid empty group: "+OB+ " uid: "+uid) ;
                return;
            }
            String groupName = OB.getString("title");
            String groupId = OB.getString("nid");

            double timestamp = CommonUtils.currentTimeMillis();
            s= Constants.ApiUrls.GROUP_CATEGORIES+"&uid="+uid+"&preset="+AppConfig.getInstance().getConfig("OBJECT_PRESET")+"&groupid="+groupId+"&t="+timestamp+"&requestfrom=syncservice";
            String responseStr = SyncUtil.httpGet(s);

            responseObject = new JSONObject(responseStr);
            if (responseObject.getInt("status") == 200) {
                JSONArray jsonArray = new JSONArray(responseObject.getString("data"));
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject ob2 = jsonArray.getJSONObject(j);
                    // Categories without a nid are skipped. Their index is still used up, so the
                    // positions passed on keep the server's order.
                    if(!ob2.has("nid") || ob2.isNull("nid") ){
                        continue;
                    }
                String subject_id = ob2.getString("nid");

                this.saveCategoryDetails(uid,groupId,subject_id,j);
                GroupSyncCache.getInstance().increment(categoryType);
                }

            } else {
                syncFailed = true ;
                throw new IllegalStateException("API "+s+" returned status of "+responseObject.getInt("status"));
            }


        } catch (JSONException e) {
            LoggerHolder.getLogger().getLogger().logError("uid "+uid+" data "+OB.toString());
            LoggerHolder.getLogger().getLogger().logError("addGroupRelations "+e.getMessage());
            e.printStackTrace();
        }
    }
}
