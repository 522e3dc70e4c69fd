package usersync;

import app.quiz.QuizManager;
import app.sync2.SyncHelper;
import files.LoggerHolder;

/**
 * The page's entry to the quiz result upload (app.quiz.QuizManager), run as the background sync
 * runs it.
 */
public class QuizUploader {

    /** Sends the quiz results not yet submitted; false when the upload failed. */
    public static boolean uploadQuiz() {
        try {
            new QuizManager().getUnsubmittedQuizResults();
            return true;
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("QuizUploader uploadQuiz " + e.getMessage());
            return false;
        }
    }

    /**
     * Marks the current user's quiz results as still to come from the server: their sync time is
     * cleared, so the next sync fetches them from the start. False leaves it as it is.
     */
    public static void markPending(boolean pending) {
        if (pending) {
            SyncHelper.updateQuizLastSyncTime(LoggerHolder.getLogger().getSession().getUserId(), "");
        }
    }
}
