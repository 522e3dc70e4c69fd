/*
 * Uploads stored search queries one by one and keeps only those the server did not answer with
 * 200.
 */
package app.sync2;

import org.json.JSONArray;

import app.config.Constants;
import app.config.HttpHelper;
import app.config.HttpResult;
import app.objects.ObjectHandler;
import files.LoggerHolder;

public class SyncSearch {
    public static void uploadSearches() {
        // The queue is a JSON array string kept in the content property of the searchObject search
        // object.
        String jsonArrayString = ObjectHandler.getObjectProperty("search", "searchObject", "content");
        if (jsonArrayString != null && jsonArrayString.length() > 0) {
            try {
                JSONArray jsonArray;
                jsonArray = new JSONArray(jsonArrayString);
                if (jsonArray.length() > 0) {
                    String url = Constants.ApiUrls.searchUploadUrl+"&requestfrom=syncservice";
                    JSONArray failedQueries = new JSONArray();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            if (Constants.SyncState.stopped) {
                                return;
                            }
                            HttpResult rc = new HttpHelper().post(url, jsonArray.getJSONObject(i).toString());
                            if (rc.getCode() != 200) {
                                failedQueries.put(jsonArray.getJSONObject(i));
                            }
                        }catch (Exception e){
                            LoggerHolder.getLogger().getLogger().logError("uploadSearchData for loop index:" + i + " jsonArray:" + jsonArray);
                        }
                    }
                    // The stored list is replaced by the failures alone, so accepted queries leave
                    // the queue. An item that throws while posting never reaches failedQueries and
                    // drops out as well. A stop returns before this line, so the whole list stays
                    // stored.
                    ObjectHandler.saveObject("search", "searchObject", "content", failedQueries.toString());
                }
            }catch (Exception e){
                LoggerHolder.getLogger().getLogger().logError("uploadSearchData " + e.getMessage());
            }
        }
    }
}
