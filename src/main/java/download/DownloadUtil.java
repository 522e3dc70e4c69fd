package download;

import files.LoggerHolder;

import app.config.FileManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs the file download queue (table filedownload): one pass over the files still to download,
 * each fetched through FileManager.downloadFile. The download control's running flag is set for
 * the length of the pass; a pass started while another one runs does nothing.
 */
public class DownloadUtil {

    private volatile boolean stopped = false;

    public void start() {
        // The check and the set share one lock, so two callers can never both start a pass.
        synchronized (DownloadUtil.class) {
            if (LoggerHolder.getLogger().getDownloadControl().isRunning()) {
                return;
            }
            LoggerHolder.getLogger().getDownloadControl().setRunning(true);
        }
        stopped = false;
        try {
            JSONArray files = FileManager.getFilesToDownload();
            // The stop flag is read only between files, so a download already under way runs to
            // its end.
            for (int i = 0; i < files.length() && !stopped; i++) {
                JSONObject file = files.getJSONObject(i);
                // A missing id gives "". A missing URL throws, which ends the whole pass.
                FileManager.downloadFile(file.getString("server_url"), file.getString("local_url"), file.optString("id"));
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("DownloadUtil " + e.getMessage());
        } finally {
            // The running flag is always cleared, even after an error, so a later pass can start.
            LoggerHolder.getLogger().getDownloadControl().setRunning(false);
        }
    }

    /** Ends the pass after the file being downloaded. */
    public void stop() {
        stopped = true;
    }
}
