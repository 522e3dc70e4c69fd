/*
 * Runs a one-time upgrade step as a client handler, gated by a session flag. getUpdateStatus reads
 * the flag, isAvailable stays true until start stores "UPDATED", and stop walks stored webinar
 * objects to queue their recording downloads. stop never reads or sets the flag, so the two calls
 * are independent of each other.
 */
package appupdate;

import java.util.List;

import org.json.JSONObject;

import app.client.ClientHandler;
import app.config.CommonUtils;
import app.config.Constants;
import files.LoggerHolder;
import app.objects.FormTransfer;
import app.objects.ObjectHandler;

public class AcmeUpdater implements ClientHandler {
    private static final String logTag = "e";
    /**
     * Only the exact value "UPDATED" counts as done; a missing or any other value reads as
     * NOT_UPDATED.
     */
    private final String preferenceKey = "NIIT_11_update";

    @Override
    public boolean isAvailable() {
        return getUpdateStatus().equals("NOT_UPDATED");
    }

    @Override
    public void start() {
        LoggerHolder.getLogger().getLogger().logInfo(logTag + " marking app as upgraded " );
        LoggerHolder.getLogger().getSession().setValue(preferenceKey, "UPDATED");
    }

    @Override
    public void stop() {
        // Queue recording downloads for webinars that have a record id
        try {
            LoggerHolder.getLogger().getLogger().logInfo(logTag + " updating ACME to app version 11" );

            // The "webinar" search only picks candidates, so the type field is checked again
            // below. Any exception, such as a missing nid, ends the loop and the items after it
            // are skipped.
            List<String> webinarData = ObjectHandler.findObjectValuesContaining("webinar");
            for(String jsonString : webinarData) {
                JSONObject jsonObject = new JSONObject(jsonString);
                String nodeId = jsonObject.getString("nid");
                String type = CommonUtils.isJsonValueEmpty(jsonObject, "type") ?  null : jsonObject.getString("type");
                String recordId = CommonUtils.isJsonValueEmpty(jsonObject, "webinar_record_id") ? null : jsonObject.getString("webinar_record_id");
                if("webinar".equalsIgnoreCase(type) && recordId != null) {
                    // The record id, not the node id, goes in the nid parameter: nid 42 with
                    // record id 7 queues WEBINAR_RECORD_URL + "&nid=7" labelled
                    // "webinar_record-42".
                    String api_point = Constants.ApiUrls.WEBINAR_RECORD_URL + "&nid=" + recordId;
                    String label = "webinar_record-" + nodeId;
                    FormTransfer.queueDownload(api_point, label);
                }
            }
        }catch(Exception ex){
            LoggerHolder.getLogger().getLogger().logError(logTag + " update " + ex.getMessage());
        }
    }

    public String getUpdateStatus() {
        String status = LoggerHolder.getLogger().getSession().getSetting(preferenceKey);
        if(status != null && status.equals("UPDATED")) {
            return "UPDATED";
        }else{
            return "NOT_UPDATED";
        }
    }
}
