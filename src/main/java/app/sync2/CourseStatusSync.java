/*
 * Keeps course statuses in step with the server. syncCourseStatus fetches each user's statuses and
 * saves every entry with the device's current time. uploadCourseStatus sends all pending statuses
 * in a single post. Errors are logged and their stack traces printed; nothing is thrown to the
 * caller.
 */
package app.sync2;

import app.config.CommonUtils;
import app.config.Constants;
import app.config.HttpHelper;
import app.config.HttpResult;
import files.LoggerHolder;
import app.objects.ObjectHandler;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseStatusSync {

    private static final String TAG = "b";

    public static void syncCourseStatus(boolean isFirst) {
        try {
            // The try sits inside the user loop, so a failure for one user is logged with that
            // user id and the next user is still fetched.
            for (String user : SyncManager.getUserIds(isFirst)) {
                try {
                    HttpHelper helper = new HttpHelper();
                    String apiUrl = Constants.ApiUrls.COURSE_STATUS_DOWNLOAD
                            + "&uid=" + user
                            + "&requestfrom=syncservice";

                    HttpResult result = helper.get(apiUrl);
                    // A null result or any code other than 200 leaves this user's stored statuses
                    // untouched.
                    if (result != null && result.getCode() == 200) {
                        JSONArray jsonArray = new JSONArray(result.getMessage());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject dd = jsonArray.getJSONObject(i);
                            // Each entry must carry nid, uid, status and faculty_id. A missing key
                            // throws, which abandons the rest of this user's array; entries saved
                            // before it stay saved.
                            ObjectHandler.saveCourseStatus(dd.getString("nid"),
                                    dd.getString("uid"),
                                    dd.getString("status"),
                                    dd.getString("faculty_id"),
                                    String.valueOf(CommonUtils.unixTimeSeconds()));
                        }
                    }
                } catch (Exception ex) {
                    LoggerHolder.getLogger().getLogger().logError(TAG + " getCourseStatus uid: " + user + " err: " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(TAG + " getCourseStatus " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    public static void uploadCourseStatus() {
        try {
            JSONArray array = ObjectHandler.getCourseStatusToUpload();
            // No request is made when nothing is pending, including when the lookup returns null.
            if (array == null || array.length() == 0) {
                return;
            }

            HttpHelper helper = new HttpHelper();
            String apiUrl = Constants.ApiUrls.COURSE_STATUS_UPLOAD
                    + "&requestfrom=syncservice";
            HttpResult result = helper.post(apiUrl, array.toString());

            // A failed upload is only logged. No local state is changed here on either outcome.
            if (result.getCode() != 200) {
                LoggerHolder.getLogger().getLogger().logError(TAG + " uploadCourseStatus Error uploading data status: " + result.getCode());
            }
        } catch (Exception ex) {

            LoggerHolder.getLogger().getLogger().logError(TAG + " uploadCourseStatus " + ex.getMessage());
            ex.printStackTrace();
        }
    }
}
