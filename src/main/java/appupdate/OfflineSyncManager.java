/*
 * Uploads offline-recorded data kept as text files in the app's external files directory.
 * uploadScromData posts each entry of a JSON array file one by one, and uploadVvhData posts the
 * whole vvh file in one request. Both print and swallow exceptions, so callers get no failure
 * signal.
 */
package appupdate;

import com.elvonia.core.CoreApplication;

import app.config.Constants;
import app.config.HttpHelper;
import app.config.HttpResult;
import files.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineSyncManager {

    public static String keyFilePath = CoreApplication.getAppContext().getExternalFilesDir(null) + "/key.txt";
    public static String scromFilePath = CoreApplication.getAppContext().getExternalFilesDir(null) + "/scrom.txt";
    public static String vvhFilePath = CoreApplication.getAppContext().getExternalFilesDir(null) + "/vvh.txt";

    public static OfflineSyncManager instance;

    public static OfflineSyncManager getInstance() {
        if (instance == null) {
            instance = new OfflineSyncManager();
        }
        return instance;
    }

    //offline code
    public void uploadScromData() {
        try {

            String fileData = FileUtils.readFileToString(scromFilePath);
            // The file must hold a JSON array whose elements are strings of JSON objects, since
            // each is read with getString and parsed again.
            JSONArray jsonArray = new JSONArray(fileData);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = new JSONObject(jsonArray.getString(i));

                String uid = jsonObject.getString("uid");
                String nid = jsonObject.getString("nid");
                // Example: uid 5 and nid 9 give SCROM_UPLOAD_URL +
                // "&uid=5&nid=9&requestfrom=syncservice". An exception on any entry stops the
                // remaining uploads.
                String uploadURL = Constants.ApiUrls.SCROM_UPLOAD_URL + "&uid=" + uid + "&nid=" + nid + "&requestfrom=syncservice";
                HttpHelper httpHelper = new HttpHelper();
                HttpResult httpResult = httpHelper.post(uploadURL, jsonObject.toString());
                httpResult.getCode();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //offline code
    public void uploadVvhData() {

        try {
            HttpHelper httpHelper = new HttpHelper();
            String fileData = FileUtils.readFileToString(vvhFilePath);
            // The file content is sent as the request body without being parsed.
            HttpResult httpResult = httpHelper.post(Constants.ApiUrls.VVH_UPLOAD_URL + "&requestfrom=syncservice", fileData);
            if (httpResult.getCode() == 200) {
                httpResult.getMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
