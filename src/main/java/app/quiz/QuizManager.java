package app.quiz;

import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config.AppConfig;
import app.config.CommonUtils;
import app.config.Constants;
import app.database.DatabaseAccess;
import app.download.ContentDownloader;
import app.objects.ObjectHandler;
import files.LoggerHolder;

/**
 * The quizzes of the test box (the test collections that DatabaseGroupSync stores, listed in
 * testserieslog) and the quiz results taken on this device.
 */
public class QuizManager {

    private static final String TAG = "QuizManager";

    /**
     * Queues the package of each test-collection quiz that is open now (start_time passed, end_time
     * not yet or none; both in seconds) and not attempted on this device, unless the package is
     * already downloaded or on its way.
     */
    public void addActiveQuizesToDownload() {
        Cursor cursor = null;
        try {
            // The quiz object type name comes from the client-constants config.
            String quizType = AppConfig.getInstance().getJsonObject("client-constants").getString("OBJECT_QUIZ");
            long now = CommonUtils.unixTimeSeconds();
            cursor = DatabaseAccess.rawQuery("select distinct quiz_id from testserieslog where test_series_id != ''"
                    + " and (attempt is null or attempt != ?)", new String[]{"1"});
            while (cursor.moveToNext()) {
                // Checked once per quiz. Packages queued before the stop stay queued.
                if (Constants.SyncState.stopRequested) {
                    return;
                }
                String value = ObjectHandler.getObjectProperty(quizType, cursor.getString(0), "content");
                // A quiz with no stored content cannot be checked and is skipped.
                if (value.length() == 0) {
                    continue;
                }
                JSONObject quiz = new JSONObject(value);
                // optLong gives 0 when missing. A missing end_time means no end, and a missing
                // start_time means open from the start.
                long end = quiz.optLong("end_time");
                int status = ContentDownloader.getInstance().getDownloadStatus(quiz.getString("nid"),
                        Constants.ObjectTypes.QUIZ, "", quiz.optString("changed"));
                // 1: the current version is stored, 2: in progress
                if (quiz.optLong("start_time") <= now && (end == 0 || now <= end) && status != 1 && status != 2) {
                    // Start 1000, end 2000: the quiz is queued at now 1500 and skipped at now 2001
                    // or once its status is 1 or 2.
                    ContentDownloader.downloadResource(quiz.getString("nid"), quiz.optString("changed"), "created", "", "", "",
                            "", Constants.ObjectTypes.QUIZ, "");
                }
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(TAG + " addActiveQuizesToDownload " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * The quiz results finished on this device (is_evaluated 1) that the server has not had yet:
     * they still carry the temp_ id they were stored under. Each entry is {object_id, object_value}.
     */
    public JSONArray getUnsubmittedQuizResults() {
        JSONArray results = new JSONArray();
        Cursor cursor = null;
        try {
            cursor = DatabaseAccess.rawQuery("select object_id, object_value from userobjectstore"
                    + " where object_type = ? and object_id like ?", new String[]{"quiz_result", "temp_%"});
            while (cursor.moveToNext()) {
                // optString turns a numeric 1 into "1", so both 1 and "1" count. true does not.
                if ("1".equals(new JSONObject(cursor.getString(1)).optString("is_evaluated"))) {
                    results.put(new JSONObject().put("object_id", cursor.getString(0)).put("object_value", cursor.getString(1)));
                }
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(TAG + " getUnsubmittedQuizResults " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // Empty when nothing matches or the query fails.
        return results;
    }
}
