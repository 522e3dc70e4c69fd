package usersync;

import app.sync2.DatabaseHelper;
import app.sync2.SyncHelper;
import files.LoggerHolder;

/**
 * The page's entry to the quiz result sync (app.sync2.DatabaseHelper), run as the background sync
 * runs it.
 */
public class QuizUploader {

    /** Uploads the quiz results finished on this device; true when at least one was uploaded. */
    public static boolean uploadQuiz() {
        // Only results finished on this device are uploaded.
        return DatabaseHelper.uploadPending();
    }

    /**
     * Marks the current user's quiz results as still to come from the server: their sync time is
     * cleared, so the next sync fetches them from the start. False leaves it as it is.
     */
    public static void markPending(boolean pending) {
        if (pending) {
            // The session must hold a user: the user id is read from it.
            SyncHelper.updateQuizLastSyncTime(LoggerHolder.getLogger().getSession().getUserId(), "");
        }
    }
}
