/*
 * Checks each stored SD card against the server for the signed-in user. On a rejection it removes
 * all stored sdcard objects and loads an error page. getInstance hands out one lazily created
 * instance, and validateContentDrive reads the card list, sends each card's chipname and cid, and
 * inspects only the first element of an array response.
 */
package app.sync2;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config.AppConfig;
import app.config.Constants;
import app.config.HttpHelper;
import app.config.HttpResult;
import app.config.Logger;
import app.objects.ObjectHandler;
import files.LoggerHolder;

public class SyncSdCard {
    private static String TAG = "SyncSDCardIDS";
    private static SyncSdCard instance;
    /**
     * Creates the instance on first call. The lock is taken only around the assignment, after the
     * null check.
     */
    public static SyncSdCard getInstance() {
        if (instance == null) {
            synchronized (TAG) {
                instance = new SyncSdCard();
            }
        }
        return instance;
    }

    public void validateContentDrive() {
        Logger LOGGER = LoggerHolder.getLogger().getLogger();
        AppConfig config = AppConfig.getInstance();
        String url = Constants.ApiUrls.sdCardUrl;
        try {
            HttpHelper httpHelper = new HttpHelper();
            String userId = LoggerHolder.getLogger().getSession().getUserId();
            // With no signed-in user id, no card is checked.
            if (userId.length() <= 0) {
                return;
            }
            String allSdCards = "";
            // The systemtype config picks the reader: getObjectsOfType2 unless it is android.
            // Either result must be a JSON object holding an sdcard array, and an empty string or
            // {} skips the check.
            if (!AppConfig.getInstance().getConfig("systemtype").equals("android")) {
                allSdCards = ObjectHandler.getObjectsOfType2("sdcard");
            }
            else allSdCards = ObjectHandler.getObjectsByType("sdcard");
            if (allSdCards != null && allSdCards.length() > 0 && !allSdCards.equals("{}")) {
                JSONArray sdCardJsonArray = new JSONObject(allSdCards).getJSONArray("sdcard");
                for (int i = 0; i < sdCardJsonArray.length(); i++) {
                    JSONObject jsonObject = sdCardJsonArray.getJSONObject(i);
                    HttpResult httpResult = httpHelper.get(url + "&uid=" + userId + "&chipname=" + jsonObject.getString("chipname") +
                            "&chipid=" + jsonObject.getString("cid"));
                    // The stop flag is checked after each request, so a stop leaves that card's
                    // response unread.
                    if (Constants.SyncState.stopped) {
                        return;
                    }
                    if (httpResult.getCode() == 200) {
                        try {
                            String result = httpResult.getMessage();
                            if (result != null && result.length() > 0) {
                                result = result.trim();
                                // Only an array body is inspected, and only its first element's
                                // status; any other body is ignored. A status other than 200 logs
                                // the message, removes every sdcard object and loads the page at
                                // the content location plus the ERROR_DEVICE config value.
                                if (result.startsWith("[")) {
                                    JSONArray data = new JSONArray(result);
                                    JSONObject obj = data.getJSONObject(0);
                                    int status = obj.getInt("status");
                                    String message = obj.getString("message");
                                    if (status != 200) {
                                        LOGGER.logError(TAG + "\n isContentDriveValid "+ message);
                                        ObjectHandler.removeObjectByType("sdcard");
                                        String errorDevicePath = LoggerHolder.getLogger().getDeviceInfo().getContentLocation() + config.getConfig("ERROR_DEVICE");
                                        LoggerHolder.getLogger().getDeviceInfo().loadUrl(errorDevicePath);
                                    }
                                }
                            } else {
                                LOGGER.logError(TAG + "\n isContentDriveValid result data is empty");
                            }
                        }
                        catch (Exception e) {
                            LOGGER.logError(TAG + "\n isContentDriveValid "+ e.getMessage());
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            LOGGER.logError(TAG + "\n isContentDriveValid "+ e.getMessage());
        }

    }
}
