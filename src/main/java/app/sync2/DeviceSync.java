/*
 * Server calls tied to the current session and device. Each one reads the user id or device id
 * through LoggerHolder and calls its endpoint. The methods then store the result in ObjectHandler
 * or update the device token. validateDevice, refreshProductValidity and syncUserSdcards need a
 * non-empty user id. Every method catches and logs its own exceptions.
 */
package app.sync2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.config.AppConfig;
import app.config.CommonUtils;
import app.config.Constants;
import app.config.HttpHelper;
import app.config.HttpResult;
import app.crypto.CryptoUtils;
import files.LoggerHolder;
import files.StatusCodes;
import app.objects.ObjectHandler;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceSync {
    private static String TAG = "SyncDevice";

    public static void validateDevice() {
        try {
            HttpHelper helper = new HttpHelper();
            String uid = LoggerHolder.getLogger().getSession().getUserId();
            // An empty user id skips validation without any request.
            if (uid.length() <= 0) {
                return;
            }
            String did = LoggerHolder.getLogger().getDeviceInfo().getDeviceId();
            String fcmregid = LoggerHolder.getLogger().getSession().getSetting("fcmregid");

            String apiUrl = Constants.ApiUrls.DEVICE_VALIDATION
                    + "&uid=" + uid
                    + "&deviceid=" + did
                    + "&fcmregid=" + fcmregid
                    + "&devicetype=" + AppConfig.getInstance().getConfig("systemtype");


            HttpResult result = helper.get(apiUrl);

            // When a stop is requested while the request is running, the response is dropped and
            // neither the device record nor the token changes.
            if(Constants.SyncState.stopRequested){
                return;
            }
            // On 200 the stored device record is removed and the token is cleared. On 403 the
            // device id is saved as its own content, and an error address is built from the
            // content location plus the ERROR_DEVICE config. That address becomes the token and is
            // loaded. Every other code leaves all state unchanged.
            if (result.getCode() == 200) {
                ObjectHandler.removeObject("device", did);
                LoggerHolder.getLogger().getDeviceInfo().setDeviceToken("");
            }
            else if (result.getCode() == 403) {
                LoggerHolder.getLogger().getLogger().logError(TAG + "\n isDeviceValid ");
                ObjectHandler.saveObject("device", did, "content", did);
                String error = LoggerHolder.getLogger().getDeviceInfo().getContentLocation() + AppConfig.getInstance().getConfig("ERROR_DEVICE");
                LoggerHolder.getLogger().getDeviceInfo().setDeviceToken(error);
                LoggerHolder.getLogger().getDeviceInfo().loadUrl(error);
            }
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(TAG + "\n isDeviceValid = " + ex.getMessage());
        }

    }



    /**
     * Static synchronized, so two threads cannot run this refresh for the class at the same time.
     */
    public static synchronized void refreshProductValidity() {
        try {
            HttpHelper helper = new HttpHelper();
            String uid = LoggerHolder.getLogger().getSession().getUserId();
            if(uid.length()<=0){
                return;
            }
            String apiUrl = Constants.ApiUrls.USER_PRODUCTS + "&uid=" + uid + "&auth=true&requestfrom=syncservice";

            HttpResult result = helper.get(apiUrl);
            if (result.getCode() == 200) {

                String data = result.getMessage();
                if (data != null && data.length() > 0) {
                    // The raw response is stored before it is parsed. The product list is
                    // therefore kept even when parsing fails further down.
                    ObjectHandler.saveObject("userproducts", uid, "content", result.getMessage());

                    JSONArray jsonArray = new JSONArray(data);
                    SimpleDateFormat currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    String currentDateAndTime = "";
                    // An empty array stores the product list but records no expiry at all.
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String pdt = jsonObject.getString("expiry");
                                if (pdt != null && pdt.length() > 0) {
                                    // Finds the latest expiry. The first non-empty value is taken
                                    // as it is. Each later value replaces it only when it parses,
                                    // in yyyy-MM-dd form, to a strictly later date. With expiries
                                    // A, C, B where C is the latest, the result is C.
                                    if (!currentDateAndTime.equals("")) {
                                        Date dd = currentDate.parse(pdt);
                                        Date parse_currentDateAndTime = currentDate.parse(currentDateAndTime);
                                        boolean str = parse_currentDateAndTime.before(dd);
                                        if (str) {
                                            currentDateAndTime = currentDate.format(dd);
                                        }
                                    } else {
                                        currentDateAndTime = pdt;
                                    }
                                }
                            } catch (Exception ex) {
                                // A per-item catch, so an entry without an expiry, or with one
                                // that cannot be parsed, is logged and skipped.
                                LoggerHolder.getLogger().getLogger().logError(  "downloadPendingUserProducts: " + ex.getMessage());
                            }
                        }
                        // When no product has a usable expiry, the expiry defaults to two years
                        // from today, formatted as yyyy-MM-dd.
                        if(currentDateAndTime.length()==0){
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(new Date());
                            cal.add(Calendar.YEAR, 2);

                            currentDateAndTime = currentDate.format(cal.getTime());
                        }
                        if(currentDateAndTime.length()>0) {
                            ObjectHandler.addOrUpdateProductExpiry(currentDateAndTime);
                        }
                    }

                }

            }

        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(TAG + "\n isProductValid = " + ex.getMessage());
        }
    }


    public static void syncSettings() {
        try {

            HttpHelper helper = new HttpHelper();
            LoggerHolder.getLogger().getDeviceInfo().getDeviceId();

            String apiUrl = Constants.ApiUrls.SYNC_SETTINGS + "&requestfrom=syncservice";

            HttpResult result = helper.get(apiUrl);

            // A stop request discards the response, so the settings and the last sync time keep
            // their previous values.
            if(Constants.SyncState.stopRequested){
                return;
            }
            if (result.getCode() == 200) {
                String res = result.getMessage();

                // The record under the fixed id is removed before being saved again, so the new
                // encrypted copy replaces the old one. The 256 is passed on as the key size
                // argument.
                ObjectHandler.removeObject("syncsettings", "syncsettings-123");
                ObjectHandler.saveObject("syncsettings", "syncsettings-123", "content", CryptoUtils.encryptString(CryptoUtils.getKey(), 256, res));

                // The last sync time moves forward only when settings were actually fetched and
                // stored.
                ObjectHandler.addOrUpdateLastSyncTime(CommonUtils.currentTimeMillis());
            }


        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(TAG + "\n isDeviceValid = " + ex.getMessage());
        }
    }


    public static void syncUserSdcards() {
        try {

            String uid = LoggerHolder.getLogger().getSession().getUserId();
            if(uid==null || uid.length()==0){
                LoggerHolder.getLogger().getLogger().logError(TAG + " getUserSdcards user not found");
                return;
            }

            String apiUrl = Constants.ApiUrls.USER_SDCARDS + "&uid=" + uid;
            HttpHelper helper = new HttpHelper();
            HttpResult result = helper.get(apiUrl);

            // Only an OK response with a non-empty body is processed.
            if(result.getCode()== StatusCodes.ResponseCodes.ResultCode.OK.getCode()){
                String data = result.getMessage();
                if(data==null || data.length()==0){
                    return;
                }

                JSONArray sdcards = new JSONArray(data);
                for (int i = 0; sdcards.length() > i; i++) {
                    // Each card is reshaped for local storage: chipid becomes cid, deviceid
                    // becomes macaddress, while chipname and uid keep their names. Cards are
                    // stored under their chipid. A missing field throws and stops the remaining
                    // cards.
                    JSONObject chip = new JSONObject();
                    JSONObject orig = sdcards.getJSONObject(i);
                    chip.put("chipname", orig.getString("chipname"));
                    chip.put("cid", orig.getString("chipid"));
                    chip.put("macaddress", orig.getString("deviceid"));
                    chip.put("uid", orig.getString("uid"));

                    // The android system type stores cards as plain objects; every other system
                    // type stores them encrypted.
                    if (AppConfig.getInstance().getConfig("systemtype").equals("android")) {
                        ObjectHandler.saveObject("sdcard", orig.getString("chipid"), "content", chip.toString());
                    }
                    else{
                        ObjectHandler.saveEncryptedObject("sdcard", orig.getString("chipid"), "content", chip.toString());
                    }
                }
            }
        }
        catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(TAG + " getUserSdcards " + ex.getMessage());
        }
    }
}
