package usersync;

import app.sync2.SyncHelper;
import app.sync2.SyncManager;
import files.LoggerHolder;

/**
 * The page's entry to the video view history sync (app.sync2.VideoViewSync), run as the
 * background sync runs it.
 */
public class VideoViewHistorySync {

    /** Uploads the view history, then fetches the server's newer history. */
    public static void sync() {
        SyncManager.uploadVideoViewHistory();
    }

    /**
     * Marks the current user's whole view history as still to come from the server: its sync
     * time is cleared, so the next sync fetches it from the start. False leaves it as it is.
     */
    public static void markPending(boolean pending) {
        if (pending) {
            // The session must hold a user: the user id is read from it.
            SyncHelper.updateVideoLastSyncTime(LoggerHolder.getLogger().getSession().getUserId(), "");
        }
    }
}
