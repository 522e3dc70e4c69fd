/*
 * Moves quiz reviews between the server and the local object store in both directions.
 * syncReviewsFromServer pulls each user's reviews since a stored time and saves each one with a
 * quiz_result relation. uploadReviews posts local reviews whose ids begin with temp_review and, on
 * success, renames the local row and updates its relation to the result_id it carries. linkReview
 * moves a temporary quiz's relations to a target review id and then rewrites result_id inside each
 * related stored object, and those two steps must run in that order. Each method catches its own
 * exceptions, so callers get only a return value or nothing.
 */
package app.sync2;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config.CommonUtils;
import app.config.Constants;
import app.config.HttpHelper;
import app.config.HttpResult;
import app.database.DatabaseAccess;
import app.objects.ObjectHandler;
import files.LoggerHolder;
import files.StatusCodes;

public class SyncReview {

    /**
     * Walks each user id from SyncManager. The try wraps the whole loop, so one exception ends the
     * sync for all remaining users.
     */
    public static void syncReviewsFromServer(boolean IDS) {
        try {
            for (String uid : SyncManager.getUserIds(IDS)) {
                String lastTS = SyncHelper.getReviewLastSyncTime(uid);
                // A missing or empty stored time becomes "0", so a user who was never synced
                // fetches reviews from the start.
                if ((lastTS == null) || (lastTS.length() == 0))
                    lastTS = "0";
                String url = Constants.ApiUrls.reviewsFetchUrl + "&uid=" + uid + "&ts=" + lastTS + "&requestfrom=syncservice";
                HttpResult rc = new HttpHelper().get(url);
                if (rc.getCode() == StatusCodes.ResponseCodes.ResultCode.OK.getCode()) {
                    String revData = rc.getMessage();
                    JSONArray reviews = new JSONArray(revData);
                    for (int i = 0; i < reviews.length(); i++) {
                        JSONObject review = reviews.getJSONObject(i);
                        String resultid = review.getString("result_id");
                        String timestamp = review.getString("reviewed_time");
                        // Each review is stored under its result_id, and the relation ties the
                        // quiz_result with that same id to the review.
                        ObjectHandler.saveObject("review", resultid, "content", review.toString());
                        ObjectHandler.addRelation("quiz_result", resultid, "review", resultid, "");
                        // The sync time moves forward after each review to that review's
                        // reviewed_time. If a later review in the array throws, the next run still
                        // requests from the last saved time.
                        SyncHelper.updateReviewLastSyncTime(uid, timestamp);
                    }
                }
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("SyncReview getReviewsFromServer " + e.getMessage());
        }
    }

    /**
     * Returns a JSON array string of {object_id, object_value} pairs for rows whose object_id
     * starts with tempReview. It returns "[]" when nothing matches or the query fails.
     */
    private static  String getReviewsToBeSynced(String tempReview) {
        JSONArray jsonArray = new JSONArray();
        Cursor cursor = null;
        try {
            String sql = "select object_id, object_value from userobjectstore where object_id like '" + tempReview + "%'";

            cursor = DatabaseAccess.rawQuery(sql,null);
            if (cursor.moveToFirst()) {
                do {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("object_id", cursor.getString(0));
                        jsonObject.put("object_value", cursor.getString(1));
                        JSONObject json = new JSONObject(cursor.getString(1));
                        // Reviews whose result_id still begins with temp_quiz are left out. A row
                        // whose value is not JSON or lacks result_id throws here, and the inner
                        // catch skips it.
                        if (!json.getString("result_id").startsWith("temp_quiz")) {
                            jsonArray.put(jsonObject);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
            return jsonArray.toString();
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("SyncReview getReviewsToBeSynced " + e.getMessage());
            return new JSONArray().toString();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Loads the stored object for quizId, sets its result_id to reviewId and writes it back. It
     * returns the count from updateObjectById, where 0 means nothing was updated or an error was
     * logged.
     */
    public static int modifyReviewResultId(String quizId, String reviewId) {
        int reviewResultIdUpdateStatus = 0;
        try {
            // read from userobjectstore, the table updateObjectById writes
            Cursor cursor = DatabaseAccess.query("userobjectstore", new String[]{"object_value"}, "object_id = ?", new String[]{quizId}, null, null, null);
            // With no matching row the value is empty, so the JSONObject constructor throws and
            // the method returns 0 after logging.
            String quizObject = cursor.moveToFirst() ? cursor.getString(0) : "";
            cursor.close();
            JSONObject jsonObject = new JSONObject(quizObject);
            jsonObject.put("result_id", reviewId);
            reviewResultIdUpdateStatus = ObjectHandler.updateObjectById(quizId, jsonObject.toString());
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("SyncReview\n modifyReviewObjectResultID " + e.getLocalizedMessage());
        }
        return reviewResultIdUpdateStatus;
    }

    /**
     * In userobjectrelation, rows with object_id quizId and object_type objectType get object_id
     * reviewid. The affected-row count comes back as a string, and it is "0" on no match or
     * failure.
     */
    public static String updateQuizRelation(String reviewid, String quizId, String objectType) {
        int reviewRelationUpdateStatus = 0;

        try {
            String[] selectionArg = {quizId, objectType};
            ContentValues values = new ContentValues();
            values.put("object_id", reviewid);
            reviewRelationUpdateStatus = DatabaseAccess.updateTable("userobjectrelation", values, "object_id=? and object_type =?", selectionArg);

        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("SyncReview\n updateQuizRelation = " + e.getLocalizedMessage());
        }
        return String.valueOf(reviewRelationUpdateStatus);
    }

    /**
     * Renames a row in place: the row found under the old id quizObject gets objectId, the new
     * value and the current time. It returns true only if that row existed and the update touched
     * a row; a missing row gives false and nothing is inserted.
     */
    public static boolean updateReview(String objectType, String objectId, String objectName, String objectValue, String quizObject) {
        Cursor cur = null;
        long id = 0L;
        try {
            ContentValues values = new ContentValues();
            values.put("object_type", objectType);
            values.put("object_id", objectId);
            values.put("object_name", objectName);
            values.put("object_value", objectValue);
            values.put("timestamp", Calendar.getInstance().getTimeInMillis());

            cur = DatabaseAccess.query("userobjectstore", null, "object_type = ? and object_id =? ",
                    new String[]{objectType, quizObject}, null, null, null);

            if (cur.moveToFirst()) {
                // The cursor only checks that the row exists, so it is closed before the update.
                // The finally block then finds it already closed.
                cur.close();
                id = DatabaseAccess.updateTable("userobjectstore", values, "object_type = ? and object_id =? ",
                        new String[]{objectType, quizObject});
            } else {
                id = 0L;
            }

        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("SyncReview\n updateReview = " + e.getLocalizedMessage());
        } finally {

            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return id > 0;
    }

    public static void updateReviewObject(String quizId, String reviewId) {
        try {
            // Finds the ids related to reviewId as quiz_result to review, and sets result_id to
            // reviewId in each one's stored object. A failed id is logged and the loop goes on.
            String quizIds = ObjectHandler.getRelationsOfType("quiz_result", reviewId, "review");
            if (quizIds.length() > 0) {
                JSONArray array = new JSONArray(quizIds);
                // The relation list arrives as a JSON array. It is joined into a comma-separated
                // string and split, so each element becomes one id for modifyReviewResultId.
                quizIds = CommonUtils.toCommaSeparatedString(array);
                String[] list = quizIds.split(",");
                for (String quizID : list) {
                    int reviewResultIdUpdateStatus = modifyReviewResultId(quizID, reviewId);
                    if (reviewResultIdUpdateStatus <= 0)
                        LoggerHolder.getLogger().getLogger().logError("SyncReview updateReviewObject is failed ");
                }
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("SyncReview updateReviewObject " + e.getMessage());
        }
    }

    /**
     * For relation rows whose object_id is id and relation_object_type is replaceValue, sets
     * relation_object_id to id as well. The affected-row count comes back as a string.
     */
    public static String updateReviewRelation(String id, String replaceValue) {
        int reviewRelationUpdateStatus = 0;

        try {
            String[] selectionArg = {id, replaceValue};
            ContentValues values = new ContentValues();
            values.put("relation_object_id", id);
            reviewRelationUpdateStatus = DatabaseAccess.updateTable("userobjectrelation", values, "object_id=? and relation_object_type =?", selectionArg);
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("SyncReview\n updateReviewRelation = " + e.getLocalizedMessage());
        }

        return String.valueOf(reviewRelationUpdateStatus);
    }

    public static void uploadReviews() {
        try {
            String data = getReviewsToBeSynced("temp_review");
            JSONArray reviews = new JSONArray(data);
            for (int i = 0; i < reviews.length(); i++) {
                // The stop flag is checked before and after each post. If a stop arrives during
                // the request, that review's local row stays unchanged.
                if (Constants.SyncState.stopped) {
                    return;
                }
                try {
                    JSONObject rvw = reviews.getJSONObject(i);
                    String old_id = rvw.getString("object_id");
                    String url = Constants.ApiUrls.reviewUploadUrl + "&requestfrom=syncservice";
                    HttpResult rc = new HttpHelper().post(url, rvw.getString("object_value"));
                    if (Constants.SyncState.stopped) {
                        return;
                    }
                    if (rc.getCode() == HttpResult.OK) {
                        // The row still keyed by old_id is renamed to the result_id carried in the
                        // posted value, and that id's review relation is updated. Example: row
                        // temp_review_7 holding result_id R1 becomes row R1.
                        String id = new JSONObject(rvw.getString("object_value")).getString("result_id");
                        updateReview("review", id, "content", new JSONObject(rvw.getString("object_value")).toString(), old_id);
                        updateReviewRelation(id, "review");
                    }
                } catch (Exception e) {
                    // A failing review is logged with its index and skipped, and the remaining
                    // reviews are still posted.
                    LoggerHolder.getLogger().getLogger().logError("SyncReview uploadReviews " + reviews.get(i) + " i=" + i + "  err:" + e.getMessage());
                }
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("SyncReview uploadReviews " + e.getMessage());

        }
    }
    /**
     * Moves quiz_result relations from tempId to targetReviewId first, because updateReviewObject
     * looks them up under targetReviewId. Swapping the two calls would miss the relations still
     * keyed by tempId.
     */
    public void linkReview(String tempId, String targetReviewId) {
        try {
            updateQuizRelation(targetReviewId, tempId, "quiz_result");
            updateReviewObject(tempId, targetReviewId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
