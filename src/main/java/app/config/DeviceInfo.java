/*
 * Device-side operations reached through getDeviceInfo(): identity, version and network queries,
 * notifications and toasts, and content and config locations. HttpHelper reads the installation id
 * and user agent while building URLs, calls refresh before a range transfer, and shows download
 * notifications through showNotification.
 */
package app.config;

import java.io.File;

public interface DeviceInfo {
    String startDownload(String download);
    void setDeviceToken(String deviceToken);
    /**
     * HttpHelper passes an empty body.
     */
    void showNotification(String channelId, String url, String body);
    String getDeviceId();
    String getUserAgent();
    String getInstallationId();
    void showToast(String message);
    String getLocalContentLocation();
    void loadUrl(String url);
    File getExternalFilesDir();
    boolean isConnected();
    String getAppVersionCode() ;
    String getContentLocation();
    boolean isUserBlocked();
    boolean getNetworkState(String background);
    String getWifiIpAddress();
    String getAppVersionName();
    String getLocalConfigPath();
    String getDeviceToken();
    boolean hasLocalConfigFile();
    boolean isNetworkConnected();
    void refresh();
    void showEventNotification(String channelId, String url, String eventId, String body);
    boolean isUpdateRequired();
    String getLicenseKey();
    String getTypeCode();
    String getMessagePrefix();
    boolean canSync();
    boolean isSyncCheckDisabled();
}
