/*
 * Pause, cancel and running-state queries for downloads, keyed by file path or download id.
 * HttpHelper checks cancel and pause before each playlist segment, and the saved pause state
 * before range downloads.
 */
package app.config;

public interface DownloadControl {
    boolean getAllFileSavedPauseState();
    boolean isFilePaused(String id);
    boolean getSavedFilePauseState(String id);
    boolean isAllPaused(boolean override);
    void setAllFilePauseState(String paused);
    void cancelDownloads(String id);
    void setFilePauseState(String id, String paused);
    boolean isCancelled(String fileDownloadId);
    boolean isAnyPaused();
    boolean isPaused(String fileDownloadId);
    boolean isAllPaused();
    void deleteCanceledFile(String id);
    /**
     * Whether the file downloader is running; the downloader sets it through setRunning.
     */
    boolean isRunning();
    void setRunning(boolean running);
}
