package com.elvonia.core.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageView;
import com.elvonia.core.CoreApplication;
import com.elvonia.core.webshell.BrowserShell;
import com.elvonia.core.webshell.IJavascript;
import com.elvonia.core.webshell.WebviewLoadCallback;

import java.io.File;

import app.bootstrap.BootstrapManager;
import app.config.AppConfig;
import app.config.CommonUtils;
import app.config.Session;
import app.dialog.ProgressDialogManager;
import app.dialog.RateAppDialog;
import app.report.ReportIssue;
import files.FileUtils;
import files.LoggerHolder;

import org.json.JSONObject;

/**
 * The app's main screen base: registers itself as the running activity, shows the splash over the
 * WebView until the first page has loaded, starts the platform (config, databases, local web
 * server), then loads the start page and the background service. The app's activity sets the
 * splash layout, its report button, its tag and the loader drawable after super.onCreate.
 */
public class CoreActivity extends BrowserShell implements WebviewLoadCallback {

    private static final String TAG = CoreActivity.class.getSimpleName();
    private static final String PERMISSION_CALLBACK = "PREMISSIONCALLBACK";

    public int splashScreen;
    public int report_btn;
    public int splash_tag;
    public int loaderResourceDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The shell's UI set-up and every dialog read the running activity from CoreApplication.
        CoreApplication.setActivity(this);
        ProgressDialogManager.getInstance().setActivity(this);
        RateAppDialog.setContext(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Shows the splash and returns whether the platform (config, databases, local web server) is
     * up; BrowserShell.onCreate has already started it, so this is its result.
     */
    public boolean initializePlatform() {
        CoreApplication.setLoader(loaderResourceDrawable);
        ProgressDialogManager.getInstance().setCustomViewId(loaderResourceDrawable);
        showSplash();
        getWebview().setLoadCallback(this);
        return BootstrapManager.getInstance().initialize(getApplicationContext());
    }

    /**
     * Runs once the app's bridges are on the WebView: loads the start page (or the page a
     * notification asked for) and starts the background service.
     */
    public void doPostPlatformInitActions() {
        readLaunchExtras(getIntent());
        Session session = LoggerHolder.getLogger().getSession();
        if (CommonUtils.isEmptyString(session.getSetting("KEY_INSTALL_DATE"))) {
            storeInstallDate(this);
        }
        blockScreenCapture();
        loadUrl();
        BootstrapManager.getInstance().enableAndStartService();
    }

    private void showSplash() {
        if (splashScreen == 0 || frameLayout == null) {
            return;
        }
        View splash = LayoutInflater.from(this).inflate(splashScreen, frameLayout, false);
        splash.setTag(getString(splash_tag));
        View reportButton = splash.findViewById(report_btn);
        if (reportButton != null) {
            reportButton.setOnClickListener(v -> new Thread(() -> new ReportIssue().sendReport()).start());
        }
        frameLayout.addView(splash);
    }

    private void hideSplash() {
        if (splash_tag == 0 || frameLayout == null) {
            return;
        }
        View splash = frameLayout.findViewWithTag(getString(splash_tag));
        if (splash != null) {
            frameLayout.removeView(splash);
        }
    }

    /**
     * A notification's launch intent carries what it points at (NOTIFICATION_URL): a page URL
     * becomes the pending URL that loadUrl consumes; notification data is already stored for the
     * page's notification list. A relaunch after an SD card was mounted carries the card's path,
     * under which the app keeps its SD card document root. Returns whether a page was asked for.
     */
    private boolean readLaunchExtras(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return false;
        }
        String sdCardPath = intent.getStringExtra("SDCARDPATH");
        if (!CommonUtils.isEmptyString(sdCardPath)) {
            AppConfig.getInstance().putConfig("sdcarddocumentroot",
                    sdCardPath + File.separator + getPackageName() + File.separator + "Application");
        }
        Object target = intent.getExtras().get("NOTIFICATION_URL");
        if (target instanceof String && (((String) target).startsWith("http") || ((String) target).startsWith("/"))) {
            LoggerHolder.getLogger().getSession().setLastUrl((String) target);
            return true;
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (readLaunchExtras(intent)) {
            loadUrl();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        setMinimized(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setMinimized(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        setMinimized(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        setMinimized(true);
    }

    private void setMinimized(boolean minimized) {
        try {
            LoggerHolder.getLogger().getSession().setValue("isAppMinimized", String.valueOf(minimized));
        } catch (Exception e) {
            // The logger and session exist only once the platform has started.
        }
    }

    /**
     * A page call that needed a permission stored itself as "TYPE|argument"; once the permission
     * is granted the call is made again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Session session = LoggerHolder.getLogger().getSession();
        String pending = session.getSetting(PERMISSION_CALLBACK);
        if (CommonUtils.isEmptyString(pending) || grantResults.length == 0
                || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        session.setValue(PERMISSION_CALLBACK, "");
        String[] parts = pending.split("\\|", 2);
        String argument = parts.length > 1 ? parts[1] : "";
        try {
            switch (parts[0]) {
                case "CAMERA":
                    IJavascript.takePhoto(argument);
                    break;
                case "GOOGLEACC":
                    IJavascript.getGoogleAccount();
                    break;
                case "SOCIAL":
                    IJavascript.loginToSocialNetwork(argument);
                    break;
                case "CALL":
                    IJavascript.makeCall(argument);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(TAG + " onRequestPermissionsResult " + e.getMessage());
        }
    }

    /**
     * The cropper (opened by the page's photo, gallery and file calls) hands back the cropped
     * image; its path goes to the page's result callback, as the shell's other media results do.
     * A target the page's file explorer left as the pending URL is consumed: the crop lands there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode != PIC_CROP) {
            return;
        }
        String target = LoggerHolder.getLogger().getSession().getLastUrl();
        LoggerHolder.getLogger().getSession().setLastUrl("");
        CropImageView.CropResult result = new CropImageContract().parseResult(resultCode, intent);
        if (resultCode == RESULT_OK && result.isSuccessful()) {
            String path = result.getUriFilePath(this, true);
            if (!CommonUtils.isEmptyString(target) && FileUtils.createParentDirs(target)) {
                FileUtils.copyFile(new File(path), new File(target));
                path = target;
            }
            getWebview().loadUrl("javascript:resultcallback(" + JSONObject.quote(String.valueOf(path)) + ")");
        }
    }

    @Override
    public void onloadStart() {
    }

    @Override
    public void onloadComplete() {
        hideSplash();
    }
}
