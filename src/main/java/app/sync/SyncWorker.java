/*
 * Singleton that drains the download event queue on the calling thread. Each event goes to
 * ContentSyncService with a pause between events, and forms are downloaded when the queue runs
 * empty. The drain runs under lock, so only one runs at a time. It stops on a stop request, a
 * pending database update or a stopped session. A normal finish resets GroupSyncCache.
 */
package app.sync;

import files.LoggerHolder;

import app.config.ClientFlags;
import app.config.Constants;
import app.config.Logger;
import app.database.DatabaseManager;

import app.objects.DownloadQueue;
import app.objects.FormTransfer;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncWorker {

    private static SyncWorker INSTANCE;
    private ContentSyncService processor;
    /**
     * Static, so setDelay changes the pause for every caller; each completed drain sets it back to
     * 5000.
     */
    private static long delayMillis = 5000; //5 seconds
    private final Object lock = new Object();
    private int processedCount = 0;
    private static final String LOG_TAG = "e";
    private static String sessionId;
    private static Logger logger;

    public static SyncWorker getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SyncWorker();
        }
        return INSTANCE;
    }

    /**
     * Sets the session id and logger that runSync relies on, so it should run before any drain.
     */
    public void init() {
        sessionId = LoggerHolder.getLogger().getSession().getUserId();
        logger = LoggerHolder.getLogger().getLogger();
        if (!ClientFlags.skipAutoSync) {
            INSTANCE.runSync();
        }
    }

    public int getProcessedCount() {
        return processedCount;
    }

    public void runSync() {
        if (processor == null) {
            processor = new ContentSyncService();
        }
        JSONObject json = null;
        synchronized (lock) {
            boolean emptyFormFiles = false;
            String data = null;
            try {
                // Keeps looping while the last poll returned an event or the form pass reported
                // more work.
                do {
                    data = DownloadQueue.poll();
                    //Stop the sync right away if a stop was requested
                    if (Constants.SyncState.stopRequested) {
                        return;
                    }

                    // A pending database update returns from the method, so setDelay and the
                    // GroupSyncCache reset are skipped too.
                    if (!DatabaseManager.getInstance().hasCurrentDatabaseUpdate()) {
                        if (data.length() <= 0) {
                            // Forms downloaded here, or meanwhile by SyncManager's own form pass,
                            // leave events to process.
                            emptyFormFiles = FormTransfer.downloadAllForms() || DownloadQueue.poll().length() > 0;
                        } else {
                            json = new JSONObject(data);
                            String name = json.getString("name");
                            // Events whose names start with "sync" are not processed; continue
                            // jumps to the loop condition, which holds because data is non-empty.
                            if(!name.startsWith("sync")) {
                                // Modified-object events of other users are removed from the queue
                                // before processing; other events are not removed here.
                                if (name.contains("objectsmodified") && !name.equals("objectsmodified-" + sessionId)) {
                                    DownloadQueue.removePendingEvent(json.getString("id"));
                                }
                                processor.processDownloadEvent(json);
                                processedCount++;
                                // The pause follows only processed events; an interrupt ends the
                                // loop through the catch.
                                Thread.sleep(delayMillis);
                            } else {
                                if (Constants.SyncState.stopRequested) {
                                    return;
                                }
                                //Sync events go straight to the next item without the session check
                                continue;
                            }
                        }
                    } else {
                        return;
                    }
                    // A stopped session clears both loop conditions, so the drain ends after this
                    // item.
                    if (LoggerHolder.getLogger().getSession().isStopped()) {
                        data = null;
                        emptyFormFiles = false;
                    }
                } while ((data != null && data.length() > 0) || emptyFormFiles);
            } catch (InterruptedException | JSONException e) {
                e.printStackTrace();
                logger.logError(LOG_TAG+" invalid json " + e.getMessage());
            }
            // Runs after the loop ends normally or through the catch, but not after an early
            // return.
            setDelay(5 * 1000);
        }
        GroupSyncCache.getInstance().reset();
        // Logs the last event parsed during this drain, if any.
        if (json != null) {
            logger.logError(json.toString());
        }
    }

    public void setDelay(long millis) {
        SyncWorker.delayMillis = millis;
    }


}
