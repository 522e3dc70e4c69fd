/*
 * Receives system broadcasts and handles them off the main thread in an AsyncTask. The task
 * records the action, initialises bootstrap, and then calls the media-mounted, connectivity and
 * screen handlers, each of which decides for itself whether the action concerns it. When
 * connectivity returns while the app is in the foreground, it saves the device's private IP,
 * starts the service through bootstrap and calls a JavaScript function in the BrowserShell web
 * view. A user-present event also calls JavaScript in the web view. Broadcasts with the
 * "fromservice" action skip the task and go to the parent class.
 */
package com.elvonia.core;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;

import app.bootstrap.BootstrapManager;
import app.config.AppConfig;
import files.LoggerHolder;

import com.elvonia.core.webshell.BrowserShell;

import java.util.List;

public class CoreBroadCastReciever extends BroadCastReciever {


	/**
	 * Written at the start of each BroadcastTask. handleConnectivityChange and handleMediaMounted
	 * read it, so they go by the last recorded action rather than their own intent.
	 */
	static String lastAction = "";

	public class BroadcastTask extends AsyncTask<String, Integer, String> {
		Context context;
		Intent intent;

		BroadcastTask(Context pcontext, Intent pintent) {
			this.context = pcontext;
			this.intent = pintent;
		}
		@Override
		protected String doInBackground(String... params) {
			try {

				// Returns before any handler runs, since every handler relies on the logger's
				// session.
				if (LoggerHolder.getLogger() == null) {
					return "";
				}

				CoreBroadCastReciever.lastAction = intent.getAction();
				BootstrapManager.getInstance().initialize(this.context);

				// A mounted medium relaunches the app only when it is already in the foreground.
				if (CoreBroadCastReciever.isAppInForeground(this.context)) {
					CoreBroadCastReciever.handleMediaMounted(this.context, this.intent);
				}

				CoreBroadCastReciever.dispatchConnectivity(this.context, this.intent);
				CoreBroadCastReciever.dispatchToInstance(CoreBroadCastReciever.this,
						this.context, this.intent);
				return "";
			} catch (Exception  e) {
				e.printStackTrace();
			}
			return "";
		}
	}
	
	
	static void dispatchToInstance(CoreBroadCastReciever receiver,
								   Context context, Intent intent) {
		receiver.handleScreenEvent(context, intent);
	}
	
	static void dispatchConnectivity(Context context, Intent intent) {
		CoreBroadCastReciever.handleConnectivityChange(context, intent);
	}
	
	/**
	 * Takes only the first running process, compares its name to this package without regard to
	 * case, and then also requires the session setting "isAppMinimized" to be "false". For
	 * example, a matching process with the setting "true" gives false.
	 */
	static boolean isAppInForeground(Context cntx) {
		ActivityManager am = (ActivityManager)cntx.getSystemService(Context.ACTIVITY_SERVICE);
		
		// get foreground process
		String packageName = "";
		if (am != null) {
			List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfo = 
					am.getRunningAppProcesses();
			
			if (runningAppProcessInfo != null && runningAppProcessInfo.size() > 0) {
				packageName = ((ActivityManager.RunningAppProcessInfo)am.getRunningAppProcesses().get(0)).processName;
			}
		}
		
		boolean isInForeground = false;
		if (packageName != null && packageName.length() > 0) {
		
			// check if this app is also in foreground 
			if (cntx.getPackageName().equalsIgnoreCase(packageName)) {
				
				String value = LoggerHolder.getLogger().getSession().getSetting("isAppMinimized");
				
				if (value.equalsIgnoreCase("false")) {
					isInForeground = true;
				}
			}
		}

		return isInForeground;
	}
	
	/**
	 * Acts only on connectivity or Wi-Fi state actions. It pauses for one second and then treats
	 * any single connected network as enough.
	 */
	private static void handleConnectivityChange(Context context, Intent intent) {
		if (CoreBroadCastReciever.lastAction.equals(ConnectivityManager.CONNECTIVITY_ACTION) ||
				CoreBroadCastReciever.lastAction.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
			
			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			boolean isNetworkAvailable = false;
			
			try {
			    Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			Network[] networks = connMgr.getAllNetworks();
			for (Network net : networks) {
				NetworkInfo networkInfo = connMgr.getNetworkInfo(net);
				if (networkInfo != null && networkInfo.isConnected()) {
					isNetworkAvailable = true;
					break;
				}
			}
			
			if (isNetworkAvailable == true) {
				if (isAppInForeground(context) ) {
					String detectPrivateIp = LoggerHolder.getLogger().getDeviceInfo().getWifiIpAddress();
					AppConfig.getInstance().putConfig("privateip", detectPrivateIp);
					BootstrapManager.getInstance().enableAndStartService();

					// runOnUiThread is used because a WebView must be driven from the UI thread.
					class CommandRunnable implements Runnable {
						String cmd;
						CommandRunnable(String p_cmd) {
							this.cmd = p_cmd;
						}
						@Override
						public void run() {
							BrowserShell bs = (BrowserShell) BrowserShell.getBorwserShellActivity();
							bs.getWebview().loadUrl("javascript:" + cmd);
						}
					};

					BrowserShell bs = (BrowserShell)BrowserShell.getBorwserShellActivity();
					bs.runOnUiThread(new CommandRunnable("onInternetAvailable()"));
				} 
			}
		}
	}
	
	/**
	 * All three screen actions check the lock state, but only ACTION_USER_PRESENT reaches the web
	 * view, where it calls onScreenLocked(). Exceptions are printed and swallowed.
	 */
	private void handleScreenEvent(Context context, Intent intent) {
		try {
			class CommandRunnable implements Runnable {
				String cmd;
				CommandRunnable(String p_cmd) {
					this.cmd = p_cmd;
				}
				@Override
				public void run() {
					BrowserShell bs = (BrowserShell) BrowserShell.getBorwserShellActivity();
					bs.getWebview().loadUrl("javascript:" + cmd);
				}
			};

			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				CoreBroadCastReciever.isDeviceLocked(context);
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				CoreBroadCastReciever.isDeviceLocked(context);
			} else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
				CoreBroadCastReciever.isDeviceLocked(context);
					
				BrowserShell bs = (BrowserShell)BrowserShell.getBorwserShellActivity();
				bs.runOnUiThread(new CommandRunnable("onScreenLocked()"));
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The device counts as locked when the keyguard restricts input or, failing that, when the
	 * screen is not interactive. For example, with no lock set and the screen off, the result is
	 * true.
	 */
	public static boolean isDeviceLocked(Context context) {
		boolean isLocked = false;

		// First we check the locked state
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		boolean inKeyguardRestrictedInputMode = keyguardManager.inKeyguardRestrictedInputMode();

		if (inKeyguardRestrictedInputMode) {
			isLocked = true;
		} else {
			// If password is not set in the settings, the inKeyguardRestrictedInputMode() returns false, 
			// so we need to check if screen on for this case
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			boolean isScreenOn = powerManager.isInteractive();
			if (!isScreenOn) {
				isLocked = true;
			}
		}

		return isLocked;
	}


	public static void handleMediaMounted(Context context, Intent intent) {
		if (lastAction.equals(Intent.ACTION_MEDIA_MOUNTED)) {
			Intent boot = new Intent(context.getPackageName());
			boot.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			boot.setComponent(ComponentName.unflattenFromString(context.getPackageName() + "/"
					+ context.getPackageName() + ".MainActivity"));
			boot.setAction(Intent.ACTION_MAIN);
			boot.addCategory(Intent.CATEGORY_LAUNCHER);
			Bundle bundle= new Bundle();
			bundle.putString("SDCARDPATH", intent.getData().toString().replace("file://", ""));
			boot.putExtras(bundle);
			context.startActivity(boot);
		}
	}

	
    /**
     * Every action other than "fromservice" is handed to a new BroadcastTask, keeping the sleep
     * and handler work off the main thread.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
		if ("fromservice".equals(intent.getAction())) {
			super.onReceive(context, intent);
		} else {
			new BroadcastTask(context, intent).execute();
		}
    }
 }
