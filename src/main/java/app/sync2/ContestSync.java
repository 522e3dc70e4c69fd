/*
 * Moves contests between the local object store and the server. syncContests asks the server, for
 * each user, for contests newer than that user's last sync time. It stores each contest, links it
 * to its quiz result and advances the sync time. uploadContests posts every locally created object
 * whose id starts with "temp_contest", then stores each one under the server's id.
 * updateContestObject finds the quiz results linked to a contest and rewrites their contest id.
 * Failures are logged and never thrown to the caller.
 */
package app.sync2;

import app.config.Constants;
import app.config.HttpHelper;
import app.config.HttpResult;
import files.LoggerHolder;
import files.StatusCodes;
import app.objects.ObjectHandler;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContestSync {

    private static String TAG = "SyncContest";

    public static void syncContests(boolean isFirst) {

        try {
            for (String user : SyncManager.getUserIds(isFirst)) {

                String contestLastSyncTs = ObjectHandler.getContestLastSyncTime(user);
                // A missing or empty stored time becomes "0", so the first request for a user asks
                // for every contest.
                if(contestLastSyncTs==null || contestLastSyncTs.length()==0){
                    contestLastSyncTs="0";
                }
                String apiUrl = Constants.ApiUrls.CONTEST_DOWNLOAD+ "&uid=" + user + "&ts=" + contestLastSyncTs+"&requestfrom=syncservice";
                HttpResult result  = new HttpHelper().get(apiUrl);

                // Only an OK response is parsed. Any other code skips this user silently and keeps
                // the old sync time.
                if(result.getCode() == StatusCodes.ResponseCodes.ResultCode.OK.getCode()){
                    String message = result.getMessage();
                    JSONArray jsonArray = new JSONArray(message);
                    for(int i=0; i< jsonArray.length(); i++){
                        // A per-item try, so one malformed contest is logged and skipped while the
                        // rest of the array is still saved.
                        try{
                            JSONObject con = jsonArray.getJSONObject(i);
                            String nid = con.getString("objectid");
                            JSONObject objectValue = con.getJSONObject("objectvalue");
                            ObjectHandler.saveObject("contest", nid, "content", objectValue.toString());
                            ObjectHandler.addRelation("quiz_result", objectValue.getString("resultid"), "contest", nid, "");
                            // The sync time is updated after every item, using that item's own
                            // timestamp in array order. A failure partway through keeps the
                            // progress made by the items before it.
                            ObjectHandler.updateContestLastSyncTime(user,objectValue.getString("timestamp"));
                        }catch (Exception ex){
                            LoggerHolder.getLogger().getLogger().logError(TAG + " getContestFromServer Contest Object is not proper "+ex.getMessage());
                        }
                    }
                }
            }
        }catch (Exception ex){
            // This outer catch wraps the user loop. An exception from the request or from parsing
            // the whole response therefore ends the run for all remaining users, not just the
            // current one.
            LoggerHolder.getLogger().getLogger().logError(TAG + " getContestFromServer "+ex.getMessage());
        }
    }

    public static void uploadContests() {
        try {
            JSONArray conts = new JSONArray(ObjectHandler.getObjectsByIdPrefix("temp_contest"));

            for (int i = 0; i < conts.length(); i++) {
                // The stop flag is checked before each post and again straight after it. A stop
                // that arrives during the request skips the local update for that item.
                if (Constants.SyncState.stopRequested) {
                    return;
                }

                try {
                    JSONObject cont = conts.getJSONObject(i);
                    String objectid = cont.getString("object_id");
                    String apiUrl = Constants.ApiUrls.CONTEST_UPLOAD + "&requestfrom=syncservice";

                    HttpHelper helper = new HttpHelper();
                    HttpResult result = helper.post(apiUrl, cont.getString("object_value"));
                    if (Constants.SyncState.stopRequested) {
                        return;
                    }
                    if (result.getCode() == HttpResult.OK) {
                        JSONObject data = new JSONObject(result.getMessage());

                        String cid = data.getString("objectid");
                        // object_value is re-parsed and re-serialized, so content that is not
                        // valid JSON throws here and the item is left as it was. The new server id
                        // and the old temporary id are both passed on.
                        ObjectHandler.updateUserObject("contest", cid, "content", new JSONObject(cont.getString("object_value")).toString(), objectid);

                        ObjectHandler.updateContestRelation(cid,objectid);
                    }
                } catch (Exception ex) {
                    LoggerHolder.getLogger().getLogger().logError(TAG + " uploadContest " + conts.get(i) + " i=" +
                            "" + i + "  err:" + ex.getMessage());
                }
            }
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(TAG + " uploadContest " + ex.getMessage());
        }
    }


    public void updateContestObject(String ts, String jsonValue) {
        try {
            // The relations come back as a JSON-style list of ids. Stripping brackets and quotes,
            // then splitting on commas, turns ["a","b"] into a and b. An empty string skips the
            // loop.
            String relations = ObjectHandler.getRelationsOfType("quiz_result", jsonValue, "contest");
            if (relations.length() > 0) {
                relations = relations.replace("[", "");
                relations = relations.replace("]", "");
                relations = relations.replace("\"", "");
                String resultIds[] = relations.split(",");
                for (String resultId : resultIds) {
                    int res = ObjectHandler.modifyContestResultId(resultId, jsonValue);
                    // A result of zero or less means nothing was modified for that id. It is
                    // logged, and the remaining ids are still processed.
                    if (res <= 0) {
                        LoggerHolder.getLogger().getLogger().logError(TAG + " updateContestObject is failed ");
                    }
                }
            }

        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(TAG + " updateContestObject " + ex.getMessage());
        }
    }
}
