/*
 * Shows a content-sync progress dialog and runs a manual sync on a background thread, then
 * dismisses the dialog on the main thread once the sync returns. If the group sync cache has no
 * data, the sync is queued at once; otherwise it waits for the cache's listener to call beginSync.
 */
package com.elvonia.core;

import android.os.Handler;
import android.os.Looper;

import app.config.Constants;
import app.sync3.CronManager;
import app.dialog.SyncProgressDialog;
import app.sync.GroupSyncCache;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SyncDialogController {
    private SyncProgressDialog syncDialog;
    /**
     * A single thread runs queued syncs one after another, never at the same time.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private void queueSync() {
        executor.execute(this::runSyncTask);
    }

    private void hideDialog() {
        // Skips dismissal when there is no dialog or it is no longer showing.
        if (syncDialog != null && syncDialog.isShowing())
            syncDialog.dismissWithDelay();
    }

    private void runSyncTask() {
        CronManager.runSync(Constants.SyncType.MANUAL);
        // Dialog calls belong on the main thread, so the dismissal is posted through the
        // main-looper handler.
        mainHandler.post(this::hideDialog);
    }

    public void showSyncDialog() {
        // The dialog takes the activity stored in CoreApplication, which is null unless
        // setActivity was called.
        syncDialog = new SyncProgressDialog(CoreApplication.getActivity(),
                SyncProgressDialog.SyncType.CONTENT_SYNC);
        syncDialog.show();
        if (!GroupSyncCache.getInstance().hasData())
            queueSync();
        else {
            GroupSyncCache.getInstance().setListener(this::beginSync);
        }
    }

    private void beginSync() {
        queueSync();
    }

}
