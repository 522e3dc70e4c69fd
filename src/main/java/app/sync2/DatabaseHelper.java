package app.sync2;

import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config.AppConfig;
import app.config.Constants;
import app.config.HttpHelper;
import app.config.HttpResult;
import app.database.DatabaseAccess;
import app.objects.ObjectHandler;
import app.quiz.QuizManager;
import files.LoggerHolder;

/**
 * Sync of the quiz results (objects of type quiz_result in the user database, each linked from its
 * quiz) with the server, and the test-series marks that follow from them.
 */
public class DatabaseHelper {

    private static final String TAG = "DatabaseHelper";
    private static final String QUIZ_RESULT = "quiz_result";

    /**
     * For each user, downloads the results changed on the server since the user's quiz sync time
     * and stores each under its nid, linked from its quiz. The sync time moves on after each one.
     */
    public static void syncFromServer(boolean currentUserOnly) {
        for (String uid : SyncManager.getUserIds(currentUserOnly)) {
            if (Constants.SyncState.stopRequested) {
                return;
            }
            try {
                String ts = SyncHelper.getQuizLastSyncTime(uid);
                String url = Constants.ApiUrls.QUIZ_RESULT_DOWNLOAD + "&uid=" + uid + "&ts=" + (ts.length() == 0 ? "0" : ts)
                        + "&requestfrom=syncservice";
                HttpResult result = new HttpHelper().get(url);
                if (result.getCode() != HttpResult.OK) {
                    continue;
                }
                String quizType = AppConfig.getInstance().getJsonObject("client-constants").getString("OBJECT_QUIZ");
                JSONArray results = new JSONArray(result.getMessage());
                for (int i = 0; i < results.length(); i++) {
                    JSONObject quizResult = results.getJSONObject(i);
                    String nid = quizResult.getString("nid");
                    ObjectHandler.saveObject(QUIZ_RESULT, nid, "content", quizResult.toString());
                    ObjectHandler.addRelation(quizType, quizResult.getString("quiz"), QUIZ_RESULT, nid, "");
                    SyncHelper.updateQuizLastSyncTime(uid, quizResult.getString("changed"));
                }
            } catch (Exception e) {
                LoggerHolder.getLogger().getLogger().logError(TAG + " syncFromServer uid: " + uid + " err: " + e.getMessage());
            }
        }
    }

    /**
     * Uploads the results finished on this device. The server answers with the result under its
     * own nid, which then replaces the temp_ id in the store, in the relations and in the reviews
     * of the result. Returns true when at least one was uploaded.
     */
    public static boolean uploadPending() {
        boolean uploaded = false;
        JSONArray pending = new QuizManager().getUnsubmittedQuizResults();
        for (int i = 0; i < pending.length(); i++) {
            if (Constants.SyncState.stopRequested) {
                break;
            }
            try {
                String tempId = pending.getJSONObject(i).getString("object_id");
                JSONObject quizResult = new JSONObject(pending.getJSONObject(i).getString("object_value"));
                HttpResult result = new HttpHelper().post(Constants.ApiUrls.QUIZ_RESULT_UPLOAD + "&requestfrom=syncservice",
                        quizResult.toString());
                if (result.getCode() == HttpResult.OK) {
                    String nid = new JSONObject(result.getMessage()).getString("nid");
                    quizResult.put("nid", nid);
                    ObjectHandler.updateUserObject(QUIZ_RESULT, nid, "content", quizResult.toString(), tempId);
                    ObjectHandler.updateContestRelation(nid, tempId);
                    new SyncReview().linkReview(tempId, nid);
                    uploaded = true;
                }
            } catch (Exception e) {
                LoggerHolder.getLogger().getLogger().logError(TAG + " uploadPending " + e.getMessage());
            }
        }
        return uploaded;
    }

    /**
     * Marks each quiz of testserieslog attempted and synced as its stored results now say.
     */
    public static void syncCompleted() {
        Cursor cursor = null;
        try {
            cursor = DatabaseAccess.rawQuery("select distinct quiz_id from testserieslog", null);
            while (cursor.moveToNext()) {
                ObjectHandler.checkQuizAttemptSync(new JSONObject().put("nid", cursor.getString(0)));
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(TAG + " syncCompleted " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * For each user, uploads the user's results that the server already holds, as the device has
     * them now (the page adds the answers of the questions to a result after it is finished).
     */
    public static void uploadCourseData(boolean currentUserOnly) {
        for (String uid : SyncManager.getUserIds(currentUserOnly)) {
            if (Constants.SyncState.stopRequested) {
                return;
            }
            try {
                JSONArray results = ObjectHandler.getQuizResultsByID("", uid);
                JSONArray synced = new JSONArray();
                for (int i = 0; i < results.length(); i++) {
                    String nid = results.getJSONObject(i).optString("nid");
                    if (nid.length() > 0 && !nid.startsWith("temp_")) {
                        synced.put(results.getJSONObject(i));
                    }
                }
                if (synced.length() == 0) {
                    continue;
                }
                HttpResult result = new HttpHelper().post(Constants.ApiUrls.QUIZ_RESULT_UPLOAD + "&uid=" + uid
                        + "&requestfrom=syncservice", synced.toString());
                if (result.getCode() != HttpResult.OK) {
                    LoggerHolder.getLogger().getLogger().logError(TAG + " uploadCourseData uid: " + uid + " status: " + result.getCode());
                }
            } catch (Exception e) {
                LoggerHolder.getLogger().getLogger().logError(TAG + " uploadCourseData uid: " + uid + " err: " + e.getMessage());
            }
        }
    }
}
