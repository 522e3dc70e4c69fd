/*
 * Downloads test collections and their quizzes for a set of groups and stores them locally through
 * ObjectHandler. syncGroup turns a comma-separated id list into JSON array text and hands it to
 * run. run calls fetchTestCollections, which saves each collection with its group relations and
 * then calls fetchCollectionCounts. fetchCollectionCounts clears the collection's quiz relations
 * and calls fetchQuizzes once for each non-empty bucket. Every HTTP call is a blocking GET whose
 * failures are printed and swallowed. markRebuildRequired is separate: it keeps per-group flags in
 * a session setting.
 */
package app.sync2;

import app.config.AppConfig;
import app.config.HttpHelper;
import app.config.HttpResult;
import app.objects.ObjectHandler;
import files.LoggerHolder;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class DatabaseGroupSync implements Runnable {

    private static final String TAG = DatabaseGroupSync.class.getSimpleName();
    /**
     * Holds the group ids as JSON array text. syncGroup must set it before run reads it.
     */
    private String input;

    /**
     * Fetches one bucket of quizzes for a collection; the type is prefixed to "quiz" in the path,
     * for example "activequiz". Each quiz is stored, linked to the collection and to each of its
     * groups, and marked attempted and synced when a quiz_result relation already exists locally.
     * A non-200 response is ignored, and any exception skips the rest of the list.
     */
    private void fetchQuizzes(String type, String nid, String groups) {
        try {
            // Call api
            String api = AppConfig.getInstance().getConfig("PORTALDOMAIN") +
                    "/api/test_collection/" + type + "quiz?" ;
            api = api + "auth=true&uid="+ LoggerHolder.getLogger().getSession().getUserId() +"&nid=" + nid + "&groups=" + groups;
            HttpHelper httpHelper = new HttpHelper();
            HttpResult response = httpHelper.get(api);
            if (response.getCode() == 200) {
                String result = response.getMessage();
                JSONArray jsonArray = new JSONArray(result);
                // Add the local objects
                String objectQuiz = AppConfig.getInstance().getJsonObject("client-constants").getString("OBJECT_QUIZ");
                for (int i =0;i<jsonArray.length();i++) {
                    JSONObject quizObject = new JSONObject(jsonArray.getString(i));
                    // Add the quizzes to database

                    ObjectHandler.addOrUpdateTestSeries(quizObject, nid);
                    ObjectHandler.saveObject(objectQuiz, quizObject.getString("nid"), "content", quizObject.toString());
                    // Add the relation to tests collection
                    ObjectHandler.addRelation("test_collection", nid, "quiz", quizObject.getString("nid"), "");
                    JSONArray groupArray = new JSONArray(quizObject.getString("groups"));
                    for (int j =0; j < groupArray.length(); j++) {
                        // Add the relation to groups
                        ObjectHandler.addRelation(AppConfig.getInstance().getConfig("OBJECT_GROUP"), groupArray.getString(j), "quiz", quizObject.getString("nid"), "");
                    }
                    // Check for an existing result of the quiz
                    String completeResultString = ObjectHandler.getRelationsOfType(AppConfig.getInstance().getConfig("OBJECT_QUIZ"), quizObject.getString("nid"), "quiz_result");
                    JSONArray completeResultArray = new JSONArray(completeResultString);
                    // Any existing result marks the quiz as attempted and synced. With no result,
                    // the quiz's local attempted and synced state is left as it was.
                    if (completeResultArray.length() > 0) {
                        ObjectHandler.markTestSeriesAttempted(quizObject.getString("nid"));
                        ObjectHandler.markTestSeriesSynced(quizObject.getString("nid"));
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets or clears the flag for one group in the session setting testCollectionUpdateRequired, a
     * JSON object keyed by group id whose value is "true". A missing or empty setting starts a new
     * object. Failures are logged, not thrown.
     */
    public static void markRebuildRequired(String gid, boolean state){
        try {
            LoggerHolder.getLogger().getLogger().logInfo(TAG + " Marking test collection rebuild for group " + gid+" status: "+state);
            String res = LoggerHolder.getLogger().getSession().getSetting("testCollectionUpdateRequired");
            JSONObject jsonObject;
            if(res!=null && res.length()!=0){
                jsonObject = new JSONObject(res);
            } else{
                jsonObject = new JSONObject();
            }
            if(state) {
                jsonObject.put(gid,"true");
            } else {
                jsonObject.remove(gid);
            }
            LoggerHolder.getLogger().getSession().setValue("testCollectionUpdateRequired", jsonObject.toString());
        } catch (Exception err){
            LoggerHolder.getLogger().getLogger().logError(TAG + " setTestCollectionRebuild group: "+gid+" err: "+err.getMessage());
        }
    }

    /**
     * Requests the four bucket counts of one collection: active, upcoming, attempted and missed.
     * After dropping the collection's quiz relations, it fetches only the buckets whose count is
     * above zero. Nothing is removed if the request is not answered with 200.
     */
    public void fetchCollectionCounts(String nid, String groups) {
        try {
            // Call api
            String api = AppConfig.getInstance().getConfig("PORTALDOMAIN") +
                    "/api/test_collection/getcount?";
            api = api + "auth=true&uid="+ LoggerHolder.getLogger().getSession().getUserId() +"&nid=" + nid + "&groups=" + groups;
            HttpHelper httpHelper = new HttpHelper();
            HttpResult response = httpHelper.get(api);
            if (response.getCode() == 200) {
                String result = response.getMessage();
                JSONObject json = new JSONObject(result);
                int activeCount = json.getInt("active");
                int upcomingCount = json.getInt("upcoming");
                int attemptedCount = json.getInt("attempted");
                int missedCount = json.getInt("missed");
                // Delete the objects from the relation, once for all the buckets
                ObjectHandler.removeRelationOfType("test_collection", nid, "quiz");
                if (activeCount > 0) {
                    // Start a method for active tests
                    fetchQuizzes("active", nid, groups);
                }
                if (upcomingCount > 0) {
                    fetchQuizzes("upcoming", nid, groups);
                }
                if (attemptedCount > 0) {
                    fetchQuizzes("attempted", nid, groups);
                }
                if(missedCount > 0) {
                    fetchQuizzes("missed", nid, groups);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the group id array into a comma list; for example, ["4","7"] becomes "4,7". It then
     * fetches every collection for those groups and saves each one with its group relations.
     * Finally it syncs each collection's quizzes, passing the same joined group list rather than
     * only that collection's groups.
     */
    public void fetchTestCollections(String groupIds) {
        try {
            JSONArray groupsArray = new JSONArray(groupIds);
            String groupsString = "";
            for (int i = 0; i < groupsArray.length(); i ++) {
                groupsString = ((groupsString.length() == 0) ? "" : groupsString + ",") + groupsArray.getString(i);
            }
            // Call api
            String api = AppConfig.getInstance().getConfig("PORTALDOMAIN") +
                    "/api/getalltest_collection?";
            api = api + "auth=true&uid="+ LoggerHolder.getLogger().getSession().getUserId() +"&groups=" + groupsString;
            HttpHelper httpHelper = new HttpHelper();
            HttpResult response = httpHelper.get(api);
            if (response.getCode() == 200) {
                String result = response.getMessage();
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ObjectHandler.saveObject("test_collection", jsonObject.getString("nid"), "content", jsonObject.toString());
                    JSONArray groupJSONArray = jsonObject.getJSONArray("groups");
                    for (int j = 0; j < groupJSONArray.length(); j ++) {
                        ObjectHandler.addRelation(AppConfig.getInstance().getConfig("OBJECT_GROUP"), groupJSONArray.getString(j), "test_collection" , jsonObject.getString("nid"), "");
                    }
                    // Each collection costs one counts request plus up to four quiz requests, all
                    // run one after another on the current thread.
                    fetchCollectionCounts(jsonObject.getString("nid"), groupsString);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the test collections of the groups (ids separated by commas), on a thread of its
     * own when async.
     */
    public static void syncGroup(String groupIds, boolean async) {
        DatabaseGroupSync sync = new DatabaseGroupSync();
        // The ids are wrapped as JSON array text because fetchTestCollections parses its input as
        // JSON. For example, "4,7" becomes ["4","7"].
        sync.input = new JSONArray(Arrays.asList(groupIds.split(","))).toString();
        if (async) {
            // An async run gives no result or completion signal to the caller; errors only reach
            // the printed stack traces.
            new Thread(sync).start();
        } else {
            sync.run();
        }
    }

    @Override
    public void run() {
        fetchTestCollections(input);
    }
}
