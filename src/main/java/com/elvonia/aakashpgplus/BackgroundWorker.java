package com.elvonia.aakashpgplus;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.elvonia.core.CoreApplication;
import com.elvonia.core.SyncRunner;

public class BackgroundWorker extends Worker {

    private static String TAG = BackgroundWorker.class.getSimpleName();

    public BackgroundWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }


    @Override
    public ListenableWorker.a_2 doWork() {
        try {
            CoreApplication.setDatabaseVersion(MainActivity.DATABASE_VERSION);
            new SyncRunner().runSync();
        } catch (Exception ex) {
            ex.printStackTrace();
            return ListenableWorker.a_2.b();
        }
        return ListenableWorker.a_2.c();

    }
}
