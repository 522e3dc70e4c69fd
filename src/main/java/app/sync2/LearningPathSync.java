/*
 * Pulls learning-path data from the server into the object store. syncLearningPaths fetches each
 * user's learning path. syncLearningPathSettings and syncProgramList fetch shared data and store
 * it under a fixed id that equals its type. toTitledArray reshapes a keyed JSON object into an
 * array of its entries. Errors are logged and their stack traces printed; nothing is thrown to the
 * caller.
 */
package app.sync2;

import java.util.Iterator;

import app.config.AppConfig;
import app.config.Constants;
import app.config.HttpHelper;
import app.config.HttpResult;
import files.LoggerHolder;
import files.StatusCodes;
import app.objects.ObjectHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LearningPathSync {
    private static final String TAG = "f";

    /**
     * Every value must be a JSON object, otherwise getJSONObject throws. With
     * {"a":{"x":1},"b":{"x":2}} the result is [{"x":1,"title":"a"},{"x":2,"title":"b"}], ordered
     * by the object's key iteration. An existing title field is overwritten by the key.
     */
    public static String toTitledArray(String leaderBoard) throws JSONException {
        JSONArray res = new JSONArray();
        JSONObject temp = new JSONObject(leaderBoard);
        Iterator<String> keys = temp.keys();

        // turn the keyed object into an array, keeping each key as the entry's title
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject currentReport = temp.getJSONObject(key);
            currentReport.put("title", key);
            res.put(currentReport);
        }
        return res.toString();
    }

    public static void syncLearningPaths(boolean isFirst) {
        // Only the body of the loop is inside a try, so one user's failure does not stop the next.
        // An exception from getUserIds itself reaches the caller.
        for (String user : SyncManager.getUserIds(isFirst)) {
            try {
                String apiUrl = Constants.ApiUrls.LEARNING_PATH + "&uid=" + user + "&requestfrom=syncservice";
                HttpHelper helper = new HttpHelper();
                HttpResult result = helper.get(apiUrl);
                // A null result or a code other than OK leaves that user's stored learning path as
                // it was.
                if (result != null && result.getCode() == StatusCodes.ResponseCodes.ResultCode.OK.getCode()) {
                    ObjectHandler.addOrUpdateLearningPath(result.getMessage(), user);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                LoggerHolder.getLogger().getLogger().logError(TAG + " error getting learning path for user: " + user + " error: " + ex.getMessage());
            }
        }
    }

    public static void syncLearningPathSettings() {
        try {
            // The settings address comes from the app config rather than from the API constants.
            String apiUrl = AppConfig.getInstance().getConfig("learning_path_url");
            HttpHelper helper = new HttpHelper();
            HttpResult result = helper.get(apiUrl);
            if (result.getCode() == StatusCodes.ResponseCodes.ResultCode.OK.getCode()) {
                ObjectHandler.saveObject("learning_path_settings", "learning_path_settings", "content", result.getMessage());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LoggerHolder.getLogger().getLogger().logError(TAG + " getLearningPathSettings " + ex.getMessage());
        }
    }

    public static void syncProgramList() {
        try {
            String apiUrl = Constants.ApiUrls.PROGRAM_LIST;
            HttpHelper helper = new HttpHelper();
            HttpResult result = helper.get(apiUrl);

            // Only an OK response is stored.
            if (result.getCode() == StatusCodes.ResponseCodes.ResultCode.OK.getCode()) {
                ObjectHandler.saveObject("program_list", "program_list", "content", result.getMessage());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LoggerHolder.getLogger().getLogger().logError(TAG + " getProgramList " + ex.getMessage());
        }
    }
}
