/*
 * Replaces each user's local subscriptions with the server's list. syncSubscriptions runs
 * updateSubscriptions on the ids from SyncManager.getUserIds(false). For each user, a non-empty
 * array response first deletes that user's stored subscriptions, then deletes or adds entries one
 * by one according to their status.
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

public class SyncSubscription {

    private static Logger LOGGER = LoggerHolder.getLogger().getLogger();
    private static AppConfig CONFIG = AppConfig.getInstance();
    private static String userObjectTag = "userObject";

    public static boolean syncSubscriptions(){
        return updateSubscriptions(false);
    }

    public static boolean updateSubscriptions(boolean IDS) {
        try {
            HttpHelper httpHelper = new HttpHelper();
            String url = Constants.ApiUrls.subscriptionUrl;

            // When SyncManager returns no ids, the session user is used instead. A null or empty
            // id then returns false and skips the remaining users.
            String[] userIds = SyncManager.getUserIds(IDS);
            if(userIds.length == 0)
                userIds = new String[]{LoggerHolder.getLogger().getSession().getUserId()};

            for (String userId:userIds) {
                if(Constants.SyncState.stopped){
                    return false;
                }
                if(userId == null || userId.length() <= 0)
                    return false;
                String time =  "";
                if("null".equalsIgnoreCase(time))
                    time = "";

                HttpResult httpResult = httpHelper.get(url + "&time=" + time + "&uid=" + userId + "&requestfrom=syncservice");
                if (httpResult.getCode() == 200 && httpResult.getMessage() != null) {
                    String result = httpResult.getMessage();
                    JSONArray array = null;
                    try {
                        array = new JSONArray(result);
                    }catch (Exception exa){
                        LOGGER.logError("SubscriptionSync\n updateSubscriptionFromServer data is not jsonarray = " + exa.getMessage());
                        // A body that is not a JSON array returns true at once, so later users are
                        // not fetched.
                        return true;
                    }

                    // An empty array leaves the user's stored subscriptions untouched. A non-empty
                    // one clears them first. Example: entries with status 1, 0, 1 add or update
                    // two and pass one to deleteUserSubscription.
                    if (array.length() > 0) {
                        ObjectHandler.deleteUserSubscriptions(userId);

                        int count = array.length();
                        for (int i = 0; i < count; i++) {
                            if(Constants.SyncState.stopped){
                                return false;
                            }
                            try {
                                JSONObject json = array.getJSONObject(i);
                                if (json != null){
                                    // Status "0" marks an entry for deletion, and any other value
                                    // is added or updated. An entry that fails is logged, and the
                                    // remaining entries are still handled.
                                    if(json.getString("status").equalsIgnoreCase("0")){
                                        LOGGER.logError("SubscriptionSync\n updateSubscriptionFromServer subscription delete = " + json.toString());
                                        ObjectHandler.deleteUserSubscription(json);
                                    }
                                    else
                                        ObjectHandler.addOrUpdateUserSubscription(json);
                                }
                            }catch (Exception e){
                                LOGGER.logError("SubscriptionSync\n updateSubscriptionFromServer = " + e.getMessage());
                            }

                        }
                    }
                }
            }

        } catch (Exception e) {
            LOGGER.logError("SubscriptionSync\n updateSubscriptionFromServer = " + e.getMessage());
            return false;
        }
        // Reached after every user finished or got a response other than 200. A stop, an empty id
        // or an exception outside the per-entry catch returns false instead.
        return true;
    }
}
