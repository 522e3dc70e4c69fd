/*
 * Holds one sync request: a tag, a timestamp and a ParamMap of query fields whose URL is what
 * CronManager sends. Jobs built from a timestamp or from explicit params get default uid, userids,
 * ts and synctype fields where missing. Jobs rebuilt from a stored cron URL keep that URL's
 * fields, except that a "timestamp" field is renamed to "ts".
 */
package app.sync3;

import files.LoggerHolder;

import app.config.CommonUtils;
import app.config.Constants;

import app.objects.ObjectHandler;

import app.url.ParamMap;

import java.net.MalformedURLException;

public class SyncJob {

    private final String tag;
    private final Long timestamp;
    private final ParamMap params;
    private Constants.SyncType syncType = Constants.SyncType.AUTO;

    public SyncJob(Long timestamp) throws MalformedURLException {
        tag = "objectsmodified-" + LoggerHolder.getLogger().getSession().getUserId();
        this.timestamp = timestamp;
        params = new ParamMap(Constants.ApiUrls.defaultUrl);

        initDefaults();
    }

    public SyncJob(String url, String cronId) throws MalformedURLException {
        params = new ParamMap(url);
        tag = cronId;

        // older cron urls carry "timestamp" instead of "ts"
        if (params.hasQueryField("timestamp") && !params.hasQueryField("ts")) {
            params.setQueryField("ts", params.getQueryField("timestamp"));
            params.removeQueryField("timestamp");
        }

        // Throws NumberFormatException unless the URL carries a numeric ts: "?timestamp=1500"
        // becomes ts=1500 and parses, while a URL with neither field fails here.
        this.timestamp = Long.valueOf(params.getQueryField("ts"));
    }

    public SyncJob(String tag, ParamMap params, Long timestamp) {
        this.tag = tag;
        this.params = params;
        this.timestamp = timestamp;

        initDefaults();
    }

    /**
     * Sets each field only when it is absent, so values already in the params win; ts defaults to
     * the constructor's timestamp.
     */
    private void initDefaults() {
        String userId = LoggerHolder.getLogger().getSession().getUserId();

        if (!params.hasQueryField("uid")) {
            params.setQueryField("uid", userId);
        }

        if (!params.hasQueryField("userids")) {
            String users = CommonUtils.joinArray(ObjectHandler.getLoggedInUsers(), ",");
            params.setQueryField("userids", users);
        }

        if (!params.hasQueryField("ts")) {
            params.setQueryField("ts", String.valueOf(timestamp));
        }

        if (!params.hasQueryField("synctype")) {
            params.setQueryField("synctype", Constants.SyncType.AUTO.name());
        }
    }

    public String getTag() {
        return tag;
    }

    public String getTimestamp() {
        return String.valueOf(timestamp);
    }

    public ParamMap getParams() {
        return params;
    }

    public String encodeParams() {
        return params.getUrl();
    }

    /**
     * Overwrites any synctype, including the default set by initDefaults.
     */
    public void setSyncType(Constants.SyncType type) {
        // Written lowercase, while initDefaults writes the uppercase name.
        params.setQueryField("synctype", type.name().toLowerCase());
    }

}
