/*
 * Groups the session, logging, device and download-control services HttpHelper reaches.
 */
package app.config;

public interface Services {
    Session getSession();
    Logger getLogger();
    DeviceInfo getDeviceInfo();
    DownloadControl getDownloadControl();
}
