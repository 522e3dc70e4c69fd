/*
 * Runs one cycle of the same work as BackgroundService, synchronously on the caller's thread. Each
 * call first sets up bootstrap, the encryption key and a new downloader. If bootstrap has
 * completed, it then refreshes the store and assets, runs first-time sync when the counter is
 * zero, starts downloads, syncs and checks download completion. Unlike the service,
 * CronManager.runSync and the downloader run directly here instead of being posted to a pool. Any
 * exception ends the run and is logged under logTag.
 */
package com.elvonia.core;

import android.content.Context;

import app.bootstrap.BootstrapManager;
import app.config.Constants;
import app.sync3.CronManager;
import app.database.DatabaseManager;
import download.DownloadUtil;
import files.LoggerHolder;
import app.objects.ObjectHandler;
import store.LocalStore;
import app.sync2.SyncHelper;
import app.sync2.SyncManager;
import app.tools.AppUtils;

public class SyncRunner  {
	public static final String logTag = "e";
	Context appContext = CoreApplication.getAppContext();
	private DownloadUtil downloader;
	// Counts the runs of the process, not of one SyncRunner: BackgroundWorker makes a new one each run.
	private static int syncCount = 0;

	public void runSync() {
		try {
			CoreApplication.setAppContext(CoreApplication.getAppContext());
			BootstrapManager.getInstance().initialize(CoreApplication.getAppContext());
			BootstrapManager.getInstance().applyEncryptionKey();
			downloader = new DownloadUtil();
			
			if (LoggerHolder.getLogger().getSession().getBootStrap().contains("completed")) {
				Thread.currentThread().setName("BACKGROUND_THREAD");
				synchronized(this) {
					LocalStore.getInstance().load();
					AssetManager.getInstance().checkForUpdate();
				}
				
				// syncCount is increased only in the sync branch. A run through the ready branch
				// leaves it at 0, so the first-time sync repeats on the next run.
				if (syncCount == 0) {
					SyncManager.runFirstTimeSync();
				}

				if (BootstrapManager.getInstance().isReady() && !BootstrapManager.getInstance().isBackgroundStarted()) {
					BootstrapManager.getInstance().setBackgroundStarted(false);
					BootstrapManager.getInstance().setReady(false);
					downloadFiles();
				} else {
					String forceSync = LoggerHolder.getLogger().getSession().getSetting("user_force_sync");
					boolean dbUpdating = DatabaseManager.getInstance().checkForDatabaseUpdate();
					downloadFiles();

					// The force flag is cleared before the sync, so one user request leads to one
					// run.
					if ((SyncHelper.isWithinSyncWindow() || forceSync.equalsIgnoreCase("true")) && !dbUpdating) {
						LoggerHolder.getLogger().getSession().setValue("user_force_sync", "false");
						CronManager.runSync(Constants.SyncType.AUTO);
					}
					SyncManager.runBackgroundSync();
					BootstrapManager.getInstance().setBackgroundStarted(false);
					syncCount += 1;
				} 

				synchronized(this) {
					ObjectHandler.verifyIsCourseLevelDownloadCompleted();
					ObjectHandler.verifyIsCategoryLevelDownloadCompleted();
					
					// The status is reported on counts 0, 6, 12 and so on.
					if (syncCount % 6 == 0) {
						AppUtils.reportStatus("0");
					}
				}
			}
		} catch(Exception e) {
			LoggerHolder.getLogger().getLogger().logError(logTag + " Exception in " + logTag + e.getMessage()); 
		}
	}
	
	/**
	 * Blocks the caller for the length of downloader.start(), and needs runSync to have created
	 * the downloader first. Exceptions are ignored.
	 */
	public void downloadFiles() {
		try {
			if (!LoggerHolder.getLogger().getDownloadControl().isRunning()) {
				downloader.start();
			}
		} catch(Exception e) {
		}
	}
}
