package app.download;

/**
 * Held by ContentDownloader; the download paths themselves come from CommonUtils.
 */
public class StoragePaths {
}
