package store;

import app.update.AppUpdater;

/**
 * The app-update object stored on the device: the version answer that AppUpdater keeps in table
 * version (bin_version, asset_version, asset_update_url ...). load() reads it again; getJson()
 * hands it to the web-app asset update check.
 */
public class LocalStore {

    private static LocalStore instance;
    /**
     * The value is "" until load() runs.
     */
    private String json = "";

    private LocalStore() {
    }

    public static synchronized LocalStore getInstance() {
        if (instance == null) {
            instance = new LocalStore();
        }
        return instance;
    }

    public void load() {
        String versionInfo = AppUpdater.getInstance().loadVersionInfo();
        // When nothing is stored the value becomes "", so getJson never returns null.
        json = versionInfo == null ? "" : versionInfo;
    }

    public String getJson() {
        return json;
    }
}
