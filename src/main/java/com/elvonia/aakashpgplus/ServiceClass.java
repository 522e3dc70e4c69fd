/*
 * Prepares and starts the core background service each time it is started. It sets the database
 * version, initializes bootstrap and config, applies the encryption key, and then hands off to the
 * base service.
 */
package com.elvonia.aakashpgplus;

import android.content.Intent;

import app.bootstrap.BootstrapManager;
import com.elvonia.core.BackgroundService;
import com.elvonia.core.CoreApplication;

public class ServiceClass extends BackgroundService {


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CoreApplication.setDatabaseVersion(MainActivity.DATABASE_VERSION);
        BootstrapManager.getInstance().initialize(getApplicationContext());
        MainActivity.initializeconfig();
        // The key is applied after initializeconfig, so it goes in once config is loaded.
        BootstrapManager.getInstance().applyEncryptionKey();
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service if it is killed. The base class's
        // own return value is ignored.
        return START_STICKY;
    }

}
