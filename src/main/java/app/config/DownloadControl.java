package app.config;

/**
 * Download state is keyed by an id; HttpHelper passes the local file path as that id.
 */
public interface DownloadControl {
    boolean isEnabled();
    boolean isCompleted(String id);
    boolean isDownloading(String id);
    /**
     * HttpHelper passes the isNotifiable flag here.
     */
    boolean isQueueFull(boolean dmEnable);
    void markStarted(String id);
    void markCompleted(String id);
    void updateDownload(String id, String resultStatus);
    boolean isCancelled(String fileDownloadId);
    boolean isAnyPaused();
    boolean isPaused(String fileDownloadId);
    boolean hasActiveDownloads();
    void removeDownload(String id);
    /**
     * Whether the file downloader is running; the downloader sets it through setRunning.
     */
    boolean isRunning();
    void setRunning(boolean running);
}
