/*
 * Runs one background sync as a WorkManager job. It sets the database version, initializes
 * bootstrap and app config, then runs a sync, and reports the outcome to WorkManager.
 */
package com.elvonia.aakashpgplus;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.bootstrap.BootstrapManager;
import com.elvonia.core.CoreApplication;
import com.elvonia.core.SyncRunner;

public class BackgroundWorker extends Worker {

    private static String TAG = BackgroundWorker.class.getSimpleName();

    public BackgroundWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }


    @Override
    public ListenableWorker.Result doWork() {
        try {
            CoreApplication.setDatabaseVersion(MainActivity.DATABASE_VERSION);
            // As ServiceClass does: the app's own settings go in once the config is loaded.
            BootstrapManager.getInstance().initialize(getApplicationContext());
            MainActivity.initializeconfig();
            new SyncRunner().runSync();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception in setup or in the sync ends the run as failure. retry() is not used,
            // so WorkManager does not back off and rerun this attempt.
            return ListenableWorker.Result.failure();
        }
        return ListenableWorker.Result.success();

    }
}
