/*
 * An Android service that keeps one long-lived worker thread. Once the session's bootstrap state
 * contains "completed", the thread repeats a cycle: refresh the local store and assets, run
 * first-time and background sync, start file downloads and check download completion. It then
 * waits on the thread object's monitor for WAIT_TIME milliseconds. onStartCommand either wakes a
 * running thread with notify, or builds the executor, bootstrap and downloader and starts the
 * thread. onDestroy sets shutdown, wakes the thread, waits up to five seconds and interrupts it if
 * it is still alive. Slower work is posted to a TaskExecutor pool, so cycles never wait for it.
 */
package com.elvonia.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.bootstrap.BootstrapManager;
import app.config.AppConfig;
import app.config.CommonUtils;
import app.config.Constants;
import app.config.FileExpiryManager;
import app.sync3.CronManager;
import app.database.DatabaseManager;
import download.DownloadUtil;
import files.LoggerHolder;
import app.objects.ObjectHandler;
import scorm.ScormManager;
import store.LocalStore;
import app.sync2.SyncHelper;
import app.sync2.SyncManager;
import app.task.TaskExecutor;
import app.tools.AppUtils;

public class BackgroundService extends Service implements Runnable {
	
	private final String CLASSNAME = "BackgroundService";
	private static String TAG = "BackgroundActivity";
	private Runnable mRunnable;
	private TaskExecutor threadPool;
	/**
	 * Equals 1,200,000 ms; used when "background_job_freq" is missing or cannot be parsed.
	 */
	private final long DEF_WAIT_TIME = 1000 * 60 * 20;// 20 minutes	
	private final Object backgroundJobLock = new Object();
	
	static final String SMS_NOINTERNET = "No internet available for 1 day for user %s";
	Thread thread = null;
	/**
	 * Milliseconds between cycles. run reads the config again before waiting whenever this is 0 or
	 * less.
	 */
	private long WAIT_TIME = 0;
	/**
	 * Set by onDestroy. It ends the loop in run and is checked again before each wait.
	 */
	private boolean shutdown = false;
    /**
     * Counts cycles that took the sync branch. 0 triggers the first-time sync, and every multiple
     * of 6 triggers a status report.
     */
    private int waitCounter = 0;
    private DownloadUtil downloadutill;
    private Object downloadLock = new Object();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		try {
			LoggerHolder.getLogger().getLogger().logInfo("background service has stopped");
			
			// Holding the thread's monitor is required to call notify and wait on it. The timed
			// wait releases the monitor, so the worker can wake, see shutdown and leave its loop.
			synchronized(thread) {
				if (thread.isAlive()) {
					
					shutdown = true;
					thread.notify();
					thread.wait(1000 * 5);
					//Waiting for Threads to Stop the lock
					downloadutill.stop();
					
					Constants.SyncState.reset();
					LoggerHolder.getLogger().getLogger().logInfo(TAG + " Background job is stopped up ");
					
					if (thread.isAlive()) {
						thread.interrupt();
					}
				}
			}
		} catch(InterruptedException e) {

			if (LoggerHolder.getLogger() == null) {
				return;
			}

			LoggerHolder.getLogger().getLogger().logError(e.getMessage());
		} catch(Exception e) {

			if (LoggerHolder.getLogger() == null) {
				return;
			}

			LoggerHolder.getLogger().getLogger().logError(e.getMessage());
		}	
	}
	
	/**
	 * The value is in milliseconds: "600000" gives ten minutes, and empty or non-numeric text
	 * falls back to the default.
	 */
	private void setWaitTime() {
		try {	
			String config = AppConfig.getInstance().getConfig("background_job_freq");	
			if (config != null && config.length() > 0) {
				WAIT_TIME = Long.parseLong(config);
			} else {
				WAIT_TIME = DEF_WAIT_TIME;
			}
		} catch(Exception e) {
			WAIT_TIME = DEF_WAIT_TIME;
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppUtils.updateInstallCount();
		
		// notify cuts the current wait short, so each start command runs a cycle right away
		// instead of creating a second thread.
		if (thread != null && thread.isAlive()) {
			synchronized(thread) {
				thread.notify();
			}			
		} else {
			setWaitTime();
			threadPool = new TaskExecutor(2, 5, 10);
			CoreApplication.setAppContext(this.getApplicationContext());
		    BootstrapManager.getInstance().initialize(this.getApplicationContext());
			BootstrapManager.getInstance().applyEncryptionKey();
		    downloadutill = new DownloadUtil();
		    this.thread = new Thread(this);
		    this.thread.start();
		    this.thread.setName("BackGroundJobThread");
			LoggerHolder.getLogger().getLogger().logInfo("Starting new thread");
		}

		// START_STICKY asks the system to recreate the service if it kills it.
		return START_STICKY;
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent) {
	    // The "fromservice" action makes CoreBroadCastReciever pass this broadcast to its parent
	    // class instead of its own BroadcastTask.
	    Intent restartServiceIntent = new Intent(this, CoreBroadCastReciever.class);
	    restartServiceIntent.setAction("fromservice");
	    sendBroadcast(restartServiceIntent);
	}

	@Override
	public void run() {
		String forceSync;
		boolean dbUpdating;
        LoggerHolder.getLogger().getLogger().logInfo("Starting Background activity thread");

		while (!shutdown) {
			try {

		        // The whole cycle is skipped until bootstrap has completed, but the thread still
		        // reaches the wait below.
		        if (LoggerHolder.getLogger().getSession().getBootStrap().contains("completed")) {

					Thread.currentThread().setName("BACKGROUND_THREAD");

					// Empty session settings act as one-shot markers. After the work runs they are
					// set to "false", so later cycles skip it.
					String timeStamp = LoggerHolder.getLogger().getSession().getSetting("update_download_timestamp");
					if (CommonUtils.isEmptyString(timeStamp)) {
						FileExpiryManager.resetExpiryTimestamps();
						FileExpiryManager.updateDownloadTimestamps();
						LoggerHolder.getLogger().getSession().setValue("update_download_timestamp", "false");
					}

					if (CommonUtils.isEmptyString(LoggerHolder.getLogger().getSession().getSetting("niit_sync_scrom_result"))) {
						ScormManager.getInstance().syncResults();
						ScormManager.getInstance().clearResults();
						LoggerHolder.getLogger().getSession().setValue("niit_sync_scrom_result", "false");
					}

					// Locking on the service keeps tasks posted by successive cycles from running
					// the store load and asset check at the same time.
					threadPool.post(() -> {
						synchronized (this) {
							Thread.currentThread().setName("BACKGROUND_THREAD");
							LocalStore.getInstance().load();
							AssetManager.getInstance().checkForUpdate();
						}
					});
					
					if (waitCounter == 0) {
						SyncManager.runFirstTimeSync();
					}

					 // In the ready branch the flags are cleared and only downloads start. No sync
					 // runs and waitCounter is not increased.
					 if (BootstrapManager.getInstance().isReady() && !BootstrapManager.getInstance().isBackgroundStarted()) {
						 BootstrapManager.getInstance().setBackgroundStarted(false);
						 BootstrapManager.getInstance().setReady(false);
						 startDownloadFiles();
					 } else {
						 forceSync = LoggerHolder.getLogger().getSession().getSetting("user_force_sync");
						 dbUpdating = DatabaseManager.getInstance().checkForDatabaseUpdate();
						 startDownloadFiles();

						 // Auto sync runs only inside the sync window or when the user forced it,
						 // and never while a database update is pending. The force flag is reset
						 // first, so one request causes one sync.
						 if ((SyncHelper.isWithinSyncWindow() || forceSync.equalsIgnoreCase("true")) && !dbUpdating) {
							 LoggerHolder.getLogger().getSession().setValue("user_force_sync", "false");
							 threadPool.post(() -> {
								 CronManager.runSync(Constants.SyncType.AUTO);
							 });
						 }
						 SyncManager.runBackgroundSync();
						 BootstrapManager.getInstance().setBackgroundStarted(false);
						 waitCounter += 1;
					 }

					synchronized(backgroundJobLock) {
						ObjectHandler.verifyIsCourseLevelDownloadCompleted();
						ObjectHandler.verifyIsCategoryLevelDownloadCompleted();
						// The status is reported on counts 0, 6, 12 and so on; with the 20-minute
						// default that is about every two hours.
						if (waitCounter % 6 == 0) {
							AppUtils.reportStatus("0");
						}
					}
				}
				
				synchronized(thread) {
					// The wait is skipped while bootstrap is ready or the background is marked
					// started, so the next cycle follows at once.
					if (!shutdown && !BootstrapManager.getInstance().isReady() && !BootstrapManager.getInstance().isBackgroundStarted()) {
						if (WAIT_TIME <= 0) {
							setWaitTime();
						}

						thread.wait(WAIT_TIME);
					}
				}
			} catch(InterruptedException e) {
				LoggerHolder.getLogger().getLogger().logError(TAG + " Exception in Background activity thread" + e.getMessage());
			}
		}
		LoggerHolder.getLogger().getLogger().logError(TAG + " Ending Background activity thread");
	}
		
	/**
	 * A download task is posted only when download control reports nothing running. Any exception
	 * is ignored.
	 */
	public void startDownloadFiles() {
		try {
			if (!LoggerHolder.getLogger().getDownloadControl().isRunning()) {
				threadPool.post(() -> {
					downloadutill.start();
				});
			}
		} catch(Exception e) {
		}
	}
}
