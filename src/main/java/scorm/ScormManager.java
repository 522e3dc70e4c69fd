package scorm;

import java.io.File;

import appupdate.OfflineSyncManager;

/**
 * The SCORM results kept offline in scrom.txt, and the view history in vvh.txt: BackgroundService
 * hands them to the server once (syncResults) and then drops the results file (clearResults).
 */
public class ScormManager {

    private static ScormManager instance;

    /**
     * The method is synchronized so two threads never make two instances.
     */
    public static synchronized ScormManager getInstance() {
        if (instance == null) {
            instance = new ScormManager();
        }
        return instance;
    }

    public void syncResults() {
        OfflineSyncManager.getInstance().uploadScromData();
        OfflineSyncManager.getInstance().uploadVvhData();
    }

    public void clearResults() {
        // Only the results file is deleted; vvh.txt stays. A failed delete is ignored.
        new File(OfflineSyncManager.scromFilePath).delete();
    }
}
