/*
 * Holds process-wide state in static fields: onCreate sets the application context and instance,
 * while the other code stores an activity, icon and loader resource ids, a database version and
 * locale codes through the setters. The getters only return what was last stored, so the ints read
 * as 0 and the objects as null until they are set.
 */
package com.elvonia.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.io.File;

import org.json.JSONObject;

public class CoreApplication extends Application {

	public static final String TAG = CoreApplication.class.getSimpleName();
	private static int  launcherIcon;
	private static int  loaderResourceDrawable;
	private static int  notifIcon;
	private static int  databaseVersion = 0;
	private static JSONObject localeCode;
	private static CoreApplication mInstance;
	/**
	 * A static reference to the current activity, which SyncDialogController uses to build its
	 * progress dialog.
	 */
	private static Activity mActivity;
	private static Context context;
	
	public static Activity getActivity(){
		return mActivity;
	}

	
	public static Context getAppContext() {
		return context;
	}
	
	public static int getDatabaseVersion(){
		return databaseVersion;
	}

	public static CoreApplication getInstance() {
		return mInstance;
	}
	
	public static int getLauncherIcon() {
		return launcherIcon;
	}
	
	public static int getLoaderResourceDrawable()
	{
		return loaderResourceDrawable;
	}
	
	public static JSONObject getLocalCodes()
	{
		return localeCode;
	}

	public static int getNotifIcon() {
		return notifIcon;
	}
	
	public static void setActivity(Activity activity){
		mActivity = activity;
	}
	
	public static void setAppContext(Context appcontext) {
		context = appcontext;
	}

	public static void setDatabaseVersion(int dbVersion){
		databaseVersion = dbVersion;
	}
	
	public static void setLoader(int Loader)
	{
		loaderResourceDrawable = Loader;
	}
	
	public static void setLocaleCodes(JSONObject localeCodeString)
	{
		localeCode = localeCodeString;
	}
	
	public static void setNotifIcon(int notificationIcon) {
		notifIcon = notificationIcon;
	}
	
	public static void setlauncherIcon(int iconid) {
		launcherIcon = iconid;
	}

	@Override
	public File getObbDir() {
		return super.getObbDir();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Stores the application context, not this object's base context, so the static reference
		// stays valid for the whole process.
		CoreApplication.context = getApplicationContext();
		// Initialize the singleton
		mInstance = this;
		
	}
}
