package app.config;

import java.io.File;

/**
 * Device and platform details, plus persistence of notifications and credentials.
 */
public interface DeviceInfo {
    String getProperty(String key);
    void setDeviceToken(String deviceToken);
    /**
     * HttpHelper passes an empty messageId.
     */
    void saveDeviceDetails(String message, String data, String messageId);
    String getDeviceId();
    String getUserAgent();
    String getMacAddress();
    void setLocale(String language);
    String getManufacturer();
    void setAppVersion(String version);
    File getCacheDir();
    boolean isConnected();
    String getOsVersion() ;
    String getModel();
    boolean isTablet();
    boolean hasFeature(String feature);
    String getBrand();
    String getSerial();
    String getNetworkType();
    String getAppName();
    boolean isRooted();
    boolean isEmulator();
    void refresh();
    void storeCredentials(String userName, String hash, String token, String userId);
    boolean isUpdateRequired();
    String getLicenseKey();
    String getTypeCode();
    String getMessagePrefix();
    boolean canSync();
    boolean isSyncCheckDisabled();
}
