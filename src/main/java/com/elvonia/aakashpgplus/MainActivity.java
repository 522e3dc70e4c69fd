/*
 * Hosts the app's web content in the platform's core activity. Once the platform starts, it adds
 * native bridges to the WebView and fills in the app's configuration. Pages call the "Webengage"
 * bridge methods to send analytics events, user profile fields and login or logout to the
 * WebEngage SDK. When the activity is destroyed, it schedules a periodic background job through
 * WorkManager, named after the configured client name.
 */
package com.elvonia.aakashpgplus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import app.config.AppConfig;
import com.elvonia.core.CoreApplication;
import com.elvonia.core.activity.CoreActivity;
import com.webengage.sdk.android.Analytics;
import com.webengage.sdk.android.User;
import com.webengage.sdk.android.WebEngage;

import files.LoggerHolder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class MainActivity extends CoreActivity {

    private final static String TAG = MainActivity.class.getSimpleName();
    /**
     * The same number goes to CoreApplication before startup and into AppConfig as text, so
     * changing it here keeps both in step.
     */
    static final int DATABASE_VERSION = 10;

    /**
     * Every value is stored as a string, so flags read as "true"/"false" and the version as "10";
     * this runs only after platform initialization reports success.
     */
    protected static void initializeconfig() {
        AppConfig.getInstance().putConfig("mail_db_password", "YOUR_MAIL_DB_PASSWORD");
        AppConfig.getInstance().putConfig("dump_db_password", "YOUR_DUMP_DB_PASSWORD");
        AppConfig.getInstance().putConfig("PATH_ENCODE", "true");
        AppConfig.getInstance().putConfig("package", "com.elvonia.aakashpgplus");
        AppConfig.getInstance().putConfig("database_name", "pgplus.db");
        AppConfig.getInstance().putConfig("database_version", String.valueOf(DATABASE_VERSION));
        AppConfig.getInstance().putConfig("regexternaldrive", "false");
    }

    public static void startWorkManager(Context context) {
        try {
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();

            // WorkManager will not repeat faster than 15 minutes, so 16 stays above that floor;
            // the job runs only while a network connection is available.
            PeriodicWorkRequest periodicWorkRequest = new PeriodicWorkRequest.Builder(BackgroundWorker.class, 16, TimeUnit.MINUTES)
                    .setConstraints(constraints).build();
            // This local TAG shadows the class field only inside the try block; the catch below
            // still logs with the class name.
            String TAG = AppConfig.getInstance().getConfig("client_name");
           // KEEP leaves an already queued job of the same name untouched, so calling this on
           // every destroy does not restart its timer.
           WorkManager.getInstance(context).enqueueUniquePeriodicWork(TAG, ExistingPeriodicWorkPolicy.KEEP, periodicWorkRequest);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(TAG + " Exception in startWorkManager()" + ex.getMessage());
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate runs, so the value is already in place for the base activity's
        // own creation steps.
        CoreApplication.setDatabaseVersion(DATABASE_VERSION);
        super.onCreate(savedInstanceState);
        // These resource ids are passed to base-class fields after super.onCreate but before
        // initializePlatform.
        splashScreen = R.layout.splash_screen;
        report_btn = R.id.reportBtn;
        splash_tag = R.string.splash_tag;
        loaderResourceDrawable=R.drawable.loader;

        try {
            // Bridges, config and icons are set up only when this returns true;
            // doPostPlatformInitActions runs last, after config and icons exist.
            boolean isInitialized = super.initializePlatform();
            if (isInitialized) {

                getWebview().addJavascriptInterface(new IJavascriptClient(), "Client");
                // Only the methods marked @JavascriptInterface below can be called from page
                // script under the name "Webengage".
                getWebview().addJavascriptInterface(this, "Webengage");
                initializeconfig();
                CoreApplication.setlauncherIcon(R.drawable.ic_launcher);
                CoreApplication.setNotifIcon(R.drawable.ic_stat_notification);
                super.doPostPlatformInitActions();
            }
        } catch (Exception exception) {
            LoggerHolder.getLogger().getLogger().logError(exception.getMessage());
        }

    }

    @Override
    protected void onDestroy() {
        try {
            // The job is scheduled before super.onDestroy; any exception from either call is
            // dropped so shutdown continues.
            startWorkManager(this);
            super.onDestroy();
        } catch (Exception ex) {
            // A failure while shutting down is ignored.
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        try {
            String appLinkData = intent.getDataString();
            super.onNewIntent(intent);
        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(TAG + " onNewIntent " + ex.getMessage());
        }
    }


    @JavascriptInterface
    public void setCustomAttribute(String customAttribute) {
        try {

            User user = WebEngage.get().user();
            Analytics analytics = WebEngage.get().analytics();
            JSONObject attribute = new JSONObject(customAttribute);
            String eventName = "";
            Map<String, Object> myMap = new HashMap<String, Object>();
            Iterator<String> keys = attribute.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (key.equalsIgnoreCase("eventName")) {
                    eventName = attribute.getString(key);
                }
                myMap.put(key, attribute.getString(key));
            }
            analytics.track(eventName, myMap);

        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(TAG + "/setCustomAttribute " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void setUserAttribute(String userAttribute) {
        try {
            User user = WebEngage.get().user();
            JSONObject attribute = new JSONObject(userAttribute);
            if (attribute.has("email")) {
                user.setEmail(attribute.getString("email"));
            }
            if (attribute.has("first_name")) {
   
                user.setFirstName(attribute.getString("first_name"));
            }
            if (attribute.has("last_name")) {
                user.setLastName(attribute.getString("last_name"));
            }
            if (attribute.has("phone_no")) {
                user.setPhoneNumber(attribute.getString("phone_no"));
            }

        } catch (Exception ex) {
            LoggerHolder.getLogger().getLogger().logError(TAG + "/setUserAttribute " + ex.getMessage());
        }
    }

    @JavascriptInterface
    public void webEngageLogin(String inputParameters) {
        User user = WebEngage.get().user();
        String status = LoggerHolder.getLogger().getSession().getBootStrap();
        if (status.equalsIgnoreCase("completed") && user != null) {
            user.login(inputParameters);
        }
    }

    @JavascriptInterface
    public void webEngageLogout() {
        User user = WebEngage.get().user();
        if (user != null) {
            user.logout();
        }
    }


}
