package com.elvonia.core.webshell;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Proxy;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.elvonia.core.CoreApplication;
import com.elvonia.core.ResourceIds;
import com.elvonia.core.LayoutRes;
import com.elvonia.core.activity.ExceptionHandlerActivity;
import com.elvonia.core.activity.MediaPlayerService;
import com.elvonia.core.camera.CropingOptionAdapter;

import files.LoggerHolder;
import files.FileUtils;

import app.dialog.MediaPickerDialog;
import app.shortcut.ShortcutItem;
import app.tools.AppUtils;
import app.tools.AudioRecorderDialog;
import app.tools.LocaleHelper;
import app.objects.ObjectHandler;
import app.permission.PermissionHelper;
import app.bootstrap.BootstrapManager;
import app.bridge.BridgeFactory;
import app.config.AppConfig;
import app.config.CommonUtils;
import app.config.Constants;
import app.config.FileManager;
import app.config.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowserShell extends FragmentActivity implements View.OnTouchListener {

    /**
     * Container from the activity layout, looked up in initializeUI alongside the WebView.
     */
    protected FrameLayout frameLayout;
    /**
     * Command keys for handleEvents. Several of them (TAKE_SNAPSHOT, PIC_CROP, RESULT_GALLERY)
     * also serve as request codes for startActivityForResult, so every value in this block must
     * stay distinct from the others.
     */
    public static final int TAKE_SNAPSHOT = 0;
    public static final int OPEN_PDF = 1;
    public static final int RELOAD_PAGE = 2;
    public static final int CHANGE_ORIENTATION = 3;
    public static final int CLEAR_CACHE = 4;
    public static final int RECORD_AUDIO = 5;
    public static final int WEBVIEW_VIDEO_LAYER_FLAG = 6;
    public static final int PIC_CROP = 7;
    public static final int ADD_WEBVIEW_ZOOM = 8;
    public static final int REMOVE_WEBVIEW_ZOOM = 9;
    public static final int SHOW_STATUS_BAR = 10;
    public static final int HIDE_STATUS_BAR = 11;
    public static final int RESULT_GALLERY = 12;
    public static final int FILECHOOSER_RESULTCODE = 13;
    public static final int TOGGLE_SCREEN_CAPTURE = 14;
    public static final int OPEN_FILE_EXPLORER = 15;
    /**
     * These request codes, together with FILECHOOSER_RESULTCODE and CAMERA_CAPTURE_RESULTCODE, are
     * the ones onActivityResult branches on.
     */
    public static final int VOICE_RECORDER_RESULTCODE = 16;
    public static final int VIDEO_RECORDER_RESULTCODE = 17;
    public static final int CAMERA_CAPTURE_RESULTCODE = 18;
    private static final String TAG = BrowserShell.class.getSimpleName();

    /**
     * Passing REMOVE_DIALOG_BOX to toggleAudioManager closes the recorder dialog. DIALOG_BOX is
     * the fragment tag used to find that dialog, which keeps at most one recorder dialog open at a
     * time.
     */
    public static final String REMOVE_DIALOG_BOX = "Remove_Dialog_Box";
    public static final String DIALOG_BOX = "Dialog_Box";

    /**
     * CROPING_CODE is the request code CropingIMG uses when it starts a crop app. These values sit
     * above the 0 to 18 range, so they cannot collide with the command keys that are also used as
     * request codes.
     */
    public static final int CAMERA_CODE = 101;
    public static final int GALLERY_CODE = 201;
    public static final int CROPING_CODE = 301;
    /**
     * Static, so every instance shares it; setCustomHistoryBack writes it through an instance.
     * When true, onBackPressed asks the page's handleBackClick before doing its own WebView
     * history navigation.
     */
    public static boolean customHistoryBack = false;
    protected CustomWebView webview;
    protected WebSettings webSettings;
    protected WebChromeClient webchromeClient;
    /**
     * Set through setOnRotateListner and invoked from onConfigurationChanged after the superclass
     * has applied the new configuration.
     */
    private com.elvonia.core.webshell.BrowserShell.OnRotateListener mOnRotateListener;
    /**
     * Shared by CropingIMG (source image URI), performCrop (crop input) and takePicture (camera
     * output URI); whichever of these runs last decides its value.
     */
    private Uri picUri;
    /**
     * Holds the last path received with a TAKE_SNAPSHOT command.
     */
    public static String url = "";
    /**
     * Assigned in onCreate only after initializeUI returns, so it stays null until the first
     * instance has been created.
     */
    private static Activity activity;
    private View activityRootView = null;
    /**
     * Last root-minus-visible height difference measured by keyBoardListener; starts at 0.
     */
    private int lastValue = 0;
    /**
     * The window decor view, assigned in onCreate before the system UI visibility listener is
     * attached to it.
     */
    private View mRootView;

    protected static AppConfig config;
    private static final boolean IMMERSIVE_MODE = true;
    private static Logger log;
    private static BridgeFactory sessionStore;

    /**
     * Listener to be triggered when screen rotates
     *
     */
    public interface OnRotateListener {

        void onRotate(Configuration newConfig);

    }

    /**
     * Excludes the decor view and all of its descendants from autofill. The runtime check guards
     * API levels below O, where setImportantForAutofill does not exist. Failures are only logged,
     * so the rest of initializeUI is not interrupted.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void disableAutoFill() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getWindow().getDecorView().setImportantForAutofill(
                        View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(TAG + " disableAutoFill " + e.getMessage());

        }

    }

    /**
     * Method to enable screen capture unless it is disabled in the config
     *
     */
    private void enableScreenCapture() {
        try {
            // Only the exact string "true" keeps FLAG_SECURE in place; any other value, including
            // a missing one, lets the flag be cleared.
            String captureStatus = AppConfig.getInstance().getConfig("disable_screen_capture");
            if ("true".equals(captureStatus)) {
                return;
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);

        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(TAG + " enableScreenCapture " + e.getMessage());
        }
    }

    /**
     * Return Activity instance to the respective classes
     *
     * @return The Activity
     */
    public static Activity getBorwserShellActivity() {
        return activity;
    }

    /**
     * Method to check if there any illegal proxy tool is running.
     *
     * @param ctx Context used to read the proxy host
     * @return false, if a proxy outside the local 192. network is set, otherwise true.
     */

    public static boolean isValidProxy(Context ctx) {
        // The host comes from Proxy.getHost first; when that is null or empty, the http.proxyHost
        // system property is used instead.
        String proxyAddress = new String();
        try {

            proxyAddress = Proxy.getHost(ctx);
            if (proxyAddress == null || proxyAddress.equals("")) {
                proxyAddress = System.getProperty("http.proxyHost");
            }

            if (proxyAddress != null && !proxyAddress.equals("") && !proxyAddress.startsWith("192.")) {
                System.setProperty("http.proxyHost", "");
                System.setProperty("http.proxyPost", "");
                return false;
            }

        } catch (Exception e) {
        }

        return true;
    }

    /**
     * These static accessors let the anonymous layout listener in keyBoardListener read and update
     * this instance's measurement state.
     */
    static View getActivityRootView(BrowserShell b) {
        return b.activityRootView;
    }

    static int getLastValue(BrowserShell b) {
        return b.lastValue;
    }

    static void setLastValue(BrowserShell b, int lastValue) {
        b.lastValue = lastValue;
    }

    /**
     * Enable screen capture unless it is disabled in the config
     *
     * @param b Activity instance
     */
    static void enableScreenCaptureFor(BrowserShell b) {
        b.enableScreenCapture();
    }

    /**
     * Return Logger instance to the respective classes
     *
     * @return The Log
     */
    static Logger getLog() {
        return log;
    }

    /**
     * Launches the cropper library's activity on picUri with default CropImageOptions, using the
     * PIC_CROP request code. If no activity can handle the intent, a toast is shown instead of
     * throwing.
     */
    private void performCrop() {
        try {
            startActivityForResult(new CropImageContract().createIntent(this,
                    new CropImageContractOptions(picUri, new CropImageOptions())), PIC_CROP);

        } catch (ActivityNotFoundException anfe) {
            Toast toast = Toast
                    .makeText(this, "Whoops - your device doesn't support the crop action!",
                            Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * When the system bars become visible, with visibility equal to SYSTEM_UI_FLAG_VISIBLE (zero),
     * the page's onTap function is called after a 100 ms delay. The callback runs on the UI
     * thread, so the new Handler posts back to the main looper.
     */
    private void setOnSystemUiVisibilityChangeListener() {
        mRootView.setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(final int visibility) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(visibility);
                                if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                                    getWebview().loadUrl("javascript:onTap()");
                                }

                            }
                        }, 100);

                    }
                });
    }

    /**
     * Records the current time from CommonUtils.currentSeconds, as a string, under
     * KEY_INSTALL_DATE in the session.
     */
    public static void storeInstallDate(Context context) {
        LoggerHolder.getLogger().getSession()
                .setValue("KEY_INSTALL_DATE",
                        String.valueOf(CommonUtils.currentSeconds()));

    }

    /**
     * Wraps the source image in a FileProvider URI and reserves an output file named
     * documentroot/upload/<millis>.jpg, for example docroot/upload/12345.jpg. That output path is
     * stored as the session's last URL, the same value loadUrl later consumes and loads. The
     * method then launches a crop app directly, or lets the user choose one when several are
     * installed.
     */
    public void CropingIMG(String imagePath) {
        final File f = new File(imagePath);
        picUri = FileProvider.getUriForFile(CoreApplication.getAppContext(), AppUtils.getAppPackageName(), f);
        String path = AppConfig.getInstance().getConfig("documentroot") + "/upload/" + CommonUtils.currentTimeMillis() + ".jpg";
        LoggerHolder.getLogger().getSession().setLastUrl(path);
        FileUtils.createParentDirs(path);
        final File croppedImageFile = new File(path);

        final ArrayList<ShortcutItem> cropOptions = new ArrayList<>();

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");
        // The query matches on the crop action and the image MIME type only; the data URI is
        // attached afterwards.
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
        // The grant flags are added before the intent is copied, so every per-app copy made below
        // inherits them.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        int size = list.size();

        // With no crop app available, the stored last URL is cleared so that loadUrl does not load
        // a path that will never be written.
        if (size == 0) {
            LoggerHolder.getLogger().getSession().setLastUrl("");
            Toast.makeText(this, "Cann't find image croping app", Toast.LENGTH_SHORT).show();

            return;
        } else {
            intent.setData(picUri);

            // Requests a 256 by 256 square crop. The output URI is also placed in ClipData, so the
            // read and write grant flags apply to it as well as to the data URI.
            intent.putExtra("outputX", 256);
            intent.putExtra("outputY", 256);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("scale", true);
            Uri outputUri = FileProvider.getUriForFile(CoreApplication.getAppContext(), AppUtils.getAppPackageName(), croppedImageFile);
            intent.setClipData(ClipData.newRawUri("output", outputUri));
            intent.putExtra("output", outputUri);
            // With exactly one crop app, it is started directly through an explicit component, and
            // no chooser dialog is shown.
            if (size == 1) {
                Intent i = new Intent(intent);

                ResolveInfo res = list.get(0);

                i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                startActivityForResult(i, CROPING_CODE);

            } else {

                // Builds one ShortcutItem per crop app, each holding its own copy of the
                // configured intent targeted at that app.
                for (ResolveInfo res : list) {
                    final ShortcutItem item = new ShortcutItem();
                    item.label = getPackageManager().getApplicationLabel(res.activityInfo.applicationInfo);
                    item.icon = getPackageManager().getApplicationIcon(res.activityInfo.applicationInfo);
                    item.intent = new Intent(intent);
                    item.intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                    cropOptions.add(item);

                }

                CropingOptionAdapter adapter = new CropingOptionAdapter(getApplicationContext(), cropOptions);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Choose Croping App");
                builder.setCancelable(false);
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // The adapter was built from cropOptions, so the clicked row index selects
                        // the matching entry's intent.
                        startActivityForResult(cropOptions.get(item).intent, CROPING_CODE);

                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (Uri.fromFile(f) != null) {
                            getContentResolver().delete(Uri.fromFile(f), null, null);

                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }

        }

    }

    /**
     * Method to disable screen capture when shouldBlockScreenRecording requires it
     */
    protected void blockScreenCapture() {
        // When blocking is not required, the window flags are left as they are; this method never
        // clears FLAG_SECURE.
        try {
            if (shouldBlockScreenRecording()) {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE);
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(TAG + " blockScreenCapture " + e.getMessage());

        }
    }

    /**
     * Do the default back navigation if requested
     *
     * @param status true to navigate back
     */
    public void doBack(boolean status) {
        // Calling super directly skips this class's WebView history and handleBackClick logic. A
        // false argument does nothing.
        if (status) {
            super.onBackPressed();
        }
    }

    /**
     * return webchromeclient object
     *
     * @return The WebChromeClient
     */
    public WebChromeClient getChromeWebview() {
        return webchromeClient;
    }

    /**
     * return Boolean value of custom back nevigation
     *
     * @return The Boolean
     */
    public boolean getCustomHistoryBack() {
        return customHistoryBack;
    }

    /**
     * Return default URL
     *
     * @param params query string appended to the URL, may be null
     * @return The URL
     */

    public String getDefaultURL(String params) {
        // Example: with base B and params "a=1", the URL is "B/html/index.html?a=1"; if
        // ui_unified_platform is "true" in any letter case, it becomes "B/index.html?a=1". A null
        // params value adds no "?", while an empty string leaves a trailing "?".
        String bootUrl = Constants.ApiUrls2.getBaseUrl() + "/html/index.html" + (params == null ? "" : "?" + params);
        String unifiedUI = config.getConfig("ui_unified_platform");
        if (!CommonUtils.isEmptyString(unifiedUI) && unifiedUI.equalsIgnoreCase("true")) {
            bootUrl = Constants.ApiUrls2.getBaseUrl() + "/index.html" + (params == null ? "" : "?" + params);
        }
        // LOCALDOMAIN is prefixed only when the device reports an empty local content location and
        // the URL does not already contain that domain. buildAuthUrl is applied last.
        if ("".equalsIgnoreCase(LoggerHolder.getLogger().getDeviceInfo().getLocalContentLocation()) && !bootUrl.contains(config.getConfig("LOCALDOMAIN"))) {
            bootUrl = config.getConfig("LOCALDOMAIN") + bootUrl;
        }
        getLog().logInfo("Url Loaded = " + bootUrl);
        return AppUtils.buildAuthUrl(bootUrl);
    }

    /**
     * return the custom web view
     *
     * @return The CustomWebview
     */
    public CustomWebView getWebview() {
        return webview;
    }

    /**
     * Handles an event on the UI thread
     *
     * @param key   switch case
     * @param value event argument, e.g. a file path or an orientation
     */
    public void handleEvents(final int key, final String value) {
        // Every command is posted to the UI thread, so handleEvents may be called from any thread.
        // Exceptions from any case are caught and printed, so a bad value, such as a null
        // orientation string, does not crash the activity.
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            switch (key) {
                                case TAKE_SNAPSHOT:
                                    url = value;
                                    takePicture(url);
                                    break;


                                case OPEN_PDF:
                                    try {
                                        // Shares the file through FileProvider with read
                                        // permission. The MIME type is derived from the file
                                        // extension; for example, "/x/doc.pdf" gives "pdf", which
                                        // maps to "application/pdf".
                                        Uri path = FileProvider.getUriForFile(CoreApplication.getAppContext(), AppUtils.getAppPackageName(), new File(value));
                                        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                                        pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(new File(value).getAbsolutePath())).toString());
                                        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

                                        pdfIntent.setDataAndType(path, mimeType);
                                        startActivity(pdfIntent);
                                    } catch (Exception e) {
                                        // Any failure, including having no app able to view the
                                        // file, opens the store page for a reader app.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.adobe.reader")));
                                    }
                                    break;

                                case RELOAD_PAGE:
                                    webview.reload();
                                    break;

                                case CHANGE_ORIENTATION:
                                    // The three checks are independent. "portrait" lets the screen
                                    // sleep, while "landscape" and "remove" keep it on. A value
                                    // that contains several of these words applies each in turn,
                                    // and the last match decides the orientation.
                                    if (value.contains("portrait")) {
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                                    }
                                    if (value.contains("landscape")) {
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    }
                                    if (value.contains("remove")) {
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    }
                                    break;

                                case CLEAR_CACHE:
                                    getWebview().clearCache(true);
                                    break;

                                case RECORD_AUDIO:
                                    toggleAudioManager(value);
                                    break;

                                case ADD_WEBVIEW_ZOOM:
                                    webSettings.setSupportZoom(true);
                                    webSettings.setBuiltInZoomControls(true);
                                    break;

                                case REMOVE_WEBVIEW_ZOOM:
                                    webSettings.setSupportZoom(false);
                                    webSettings.setBuiltInZoomControls(false);
                                    break;
                                case SHOW_STATUS_BAR:
                                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                                    ActionBar actionBar = getActionBar();
                                    if (actionBar != null) {
                                        actionBar.show();
                                    }
                                    break;
                                case HIDE_STATUS_BAR:
                                    // Sticky immersive mode hides the status and navigation bars,
                                    // which reappear only briefly after a swipe. The listener set
                                    // up in onCreate reacts when they become visible.
                                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                                    ActionBar actionBar1 = getActionBar();
                                    if (actionBar1 != null) {
                                        actionBar1.hide();
                                    }
                                    break;
                                case RESULT_GALLERY:
                                    // Opens the image picker, which reports back with the same
                                    // RESULT_GALLERY request code.
                                    openFileExplorer();
                                    break;
                                case TOGGLE_SCREEN_CAPTURE:
                                    // parseBoolean returns true only for "true" in any letter
                                    // case, so null or any other value takes the enable branch.
                                    boolean disableScreenCapture = Boolean.parseBoolean(value);
                                    if (disableScreenCapture) {
                                        blockScreenCapture();
                                    } else {
                                        enableScreenCaptureFor(BrowserShell.this);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            System.out.println("" + e.getMessage());
                        }
                    }
                }
        );
    }

    /**
     * Method to hide the video view
     */
    public void hideVideoView() {

        // Asks the chrome client to leave a fullscreen custom view such as video. Before
        // initializeUI has run, the client is null and nothing happens.
        if (webchromeClient != null) {
            webchromeClient.onHideCustomView();
        }


    }

    /**
     * InitializeUI elements
     */
    @SuppressLint("NewApi")
    protected void initializeUI() {
        // setContentView must run before the findViewById lookups. The chrome client and settings
        // are taken from the custom WebView itself, so handleEvents and hideVideoView act on the
        // objects the WebView uses.
        setContentView(LayoutRes.activity_browser_shell);
        LocaleHelper.applySavedLanguage(CoreApplication.getActivity());

        frameLayout = (FrameLayout) this.findViewById(ResourceIds.framelayout);
        webview = findViewById(ResourceIds.webview);
        webchromeClient = webview.getChromeWebview();
        webSettings = webview.getWebsettings();

        webview.setLongClickable(true);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // setAcceptThirdPartyCookies exists only from Lollipop onward, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            cookieManager.setAcceptThirdPartyCookies(webview, true);


        // activityRootView must be set before keyBoardListener, because that method registers its
        // layout listener on this view.
        activityRootView = webview;
        keyBoardListener();
        // Replaces the process-wide default handler for uncaught exceptions on every thread with
        // one bound to this activity.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandlerActivity(this));
        // A small state machine tells taps from drags: down, then up with no move, calls the
        // page's onTap, while down, move, up stays silent. Returning false lets the WebView still
        // receive every event for scrolling and clicks.
        webview.setOnTouchListener(new View.OnTouchListener() {
            private int fingerState = FINGER_RELEASED;
            public static final int FINGER_RELEASED = 0;
            public static final int FINGER_TOUCHED = 1;
            public static final int FINGER_DRAGGING = 2;
            public static final int FINGER_UNDEFINED = 3;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (fingerState == FINGER_RELEASED) {
                            fingerState = FINGER_TOUCHED;
                        } else {
                            fingerState = FINGER_UNDEFINED;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Any up that does not end a drag counts as a tap, including one from
                        // FINGER_UNDEFINED. For example, a multi-touch action sets
                        // FINGER_UNDEFINED through the default branch, and the next up still calls
                        // onTap.
                        if (fingerState != FINGER_DRAGGING) {
                            fingerState = FINGER_RELEASED;
                            getWebview().loadUrl("javascript:onTap()");
                        } else if (fingerState == FINGER_DRAGGING) {
                            fingerState = FINGER_RELEASED;
                        } else {
                            fingerState = FINGER_UNDEFINED;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (fingerState == FINGER_TOUCHED || fingerState == FINGER_DRAGGING) {
                            fingerState = FINGER_DRAGGING;
                        } else {
                            fingerState = FINGER_UNDEFINED;
                        }
                        break;
                    default:
                        fingerState = FINGER_UNDEFINED;
                }
                return false;
            }
        });

        disableAutoFill();
    }

    /**
     * Method to enforce the secure flag while screen recording must be blocked;
     * closes the app if the flag was not set
     */
    public void isScreenBeingRecoreded() {
        // When blocking is required and the window lacks FLAG_SECURE, the flag is set on the UI
        // thread, then CoreApplication's current activity is finished and the process exits. When
        // the flag is already present, nothing else is done.
        if (shouldBlockScreenRecording()) {
            int FLAGC = getWindow().getAttributes().flags;
            WindowManager.LayoutParams f;
            f = getWindow().getAttributes();
            if ((FLAGC & WindowManager.LayoutParams.FLAG_SECURE) != 0) {
                System.out.println("Hello");
            } else {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                                WindowManager.LayoutParams.FLAG_SECURE);
                        CoreApplication.getActivity().finish();
                        System.exit(0);

                    }
                });
            }
        }

    }

    /**
     * Track height changes of the visible root view (keyboard shown or hidden)
     */
    public void keyBoardListener() {

        // The difference between the root view height and the visible frame height is tracked to
        // follow the soft keyboard. Example: root 2000 with a visible frame from 0 to 1200 gives
        // 800, which counts as open; a later 0, with 800 last recorded, counts as closed.
        activityRootView
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {

                                Rect r = new Rect();
                                getActivityRootView(BrowserShell.this).getWindowVisibleDisplayFrame(r);
                                int heightDiff = getActivityRootView(BrowserShell.this).getRootView()
                                        .getHeight()
                                        - (r.bottom - r.top);

                                // A 100 pixel threshold separates closed from open. lastValue
                                // changes only when the measured difference changes.
                                if (heightDiff != getLastValue(BrowserShell.this)) {
                                    if (heightDiff <= 100 && getLastValue(BrowserShell.this) > 100) {
                                        // keyboard closed
                                    } else {
                                        // keyboard opened
                                    }
                                    setLastValue(BrowserShell.this, heightDiff);
                                }
                            }
                        });
    }

    /**
     * load Default URL
     */
    public void loadDefaultUrl(String params) {
        // Goes through getDefaultURL, so both the LOCALDOMAIN prefix rule and buildAuthUrl apply.
        String url = getDefaultURL(params);
        getWebview().loadUrl(url);
    }

    /**
     * Load URL when error occurs
     */
    public void loadErrorURL(String url) {
        // When free usage is allowed, a product-expiry URL is replaced by loadUrl, which loads the
        // stored URL or the default one. Otherwise url must not be null, because the prefix check
        // below calls contains on it.
        if ("true".equalsIgnoreCase(AppConfig.getInstance().getConfig("ALLOW_USER_FREE_USAGE"))
                && url != null && url.contains("productexpiry")) {
            loadUrl();
            return;
        }
        if ("".equalsIgnoreCase(LoggerHolder.getLogger().getDeviceInfo().getLocalContentLocation()) && !url.contains(config.getConfig("LOCALDOMAIN"))) {
            url = config.getConfig("LOCALDOMAIN") + url;
        }
        getLog().logInfo("Url Loaded = " + url);
        url = AppUtils.buildAuthUrl(url);
		getWebview().loadUrl(url);
    }

    /**
     * Load the pending URL if one is stored, otherwise the default URL
     */
    public void loadUrl() {

        // The stored last URL is consumed once: it is cleared before loading, so the next call
        // falls back to the default URL.
        String url = LoggerHolder.getLogger().getSession().getLastUrl();

        if (url.length() > 0) {
            LoggerHolder.getLogger().getSession().setLastUrl("");
            // When exactly one entry sits on the platform fragment back stack, it is popped before
            // the stored page loads.
            if (getFragmentManager().getBackStackEntryCount() == 1) {
                getFragmentManager().popBackStack();
            }
            // This is the reverse of the prefix rule in getDefaultURL: with a non-empty local
            // content location, LOCALDOMAIN is stripped. Example: with LOCALDOMAIN L,
            // "L/upload/1.jpg" becomes "/upload/1.jpg".
            if (!"".equalsIgnoreCase(LoggerHolder.getLogger().getDeviceInfo().getLocalContentLocation()) && url.contains(config.getConfig("LOCALDOMAIN"))) {
                url = url.replace(config.getConfig("LOCALDOMAIN"), "");
            }
            getLog().logInfo("Url Loaded = " + url);
            url = AppUtils.buildAuthUrl(url);
			getWebview().loadUrl(url);
        } else {
            String params = AppUtils.getUrlParams();
            loadDefaultUrl(params);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);


        // Uses the returned data URI, falling back to MediaPickerDialog.capturedImageUri when the
        // intent or its data is null, since a capture written to a preset output may return no
        // data.
        if (requestCode == CAMERA_CAPTURE_RESULTCODE) {
            if (resultCode == Activity.RESULT_OK) {
                Uri result = intent == null ? MediaPickerDialog.capturedImageUri : intent.getData();

                if (result == null) {
                    result = MediaPickerDialog.capturedImageUri;
                }
                if (CustomWebView.mUploadMessageArray != null) {
                    CustomWebView.mUploadMessageArray.onReceiveValue(new Uri[]{result});
                    CustomWebView.mUploadMessageArray = null;
                }

            }
            // The WebView's upload callback must be answered once for the page to be able to open
            // a chooser again. This block answers null whenever the callback is still pending, for
            // example after a cancel.
            if (CustomWebView.mUploadMessageArray != null) {
                CustomWebView.mUploadMessageArray.onReceiveValue(null);
                CustomWebView.mUploadMessageArray = null;
                CustomWebView.mUploadMessage = null;
            }
        } else if (requestCode == FILECHOOSER_RESULTCODE) {
            // With no pending WebView callback, the file path is resolved and handed to the page's
            // resultcallback. JSONObject.quote escapes quotes and backslashes, so the path forms a
            // valid JavaScript string literal.
            if (resultCode == Activity.RESULT_OK && intent.getData() != null) {
                Uri result = intent.getData();
                if (CustomWebView.mUploadMessageArray != null) {

                    CustomWebView.mUploadMessageArray.onReceiveValue(new Uri[]{result});
                    CustomWebView.mUploadMessageArray = null;
                } else {
                    getWebview().loadUrl("javascript:resultcallback(" + JSONObject.quote(String.valueOf(AppUtils.resolveFilePath(result))) + ")");
                }
            } else {
                if (CustomWebView.mUploadMessageArray != null) {
                    CustomWebView.mUploadMessageArray.onReceiveValue(null);
                    CustomWebView.mUploadMessageArray = null;
                    CustomWebView.mUploadMessage = null;
                }
            }
        } else if (requestCode == VOICE_RECORDER_RESULTCODE) {
            // Two result shapes are accepted: a "filepath" extra, which is turned into a
            // FileProvider URI, or a plain data URI returned by another recorder app.
            if (resultCode == Activity.RESULT_OK && intent.getExtras() != null
                    && intent.getExtras().getString("filepath") != null) {
                String fullpath = intent.getExtras().getString("filepath");
                Uri result = FileProvider.getUriForFile(CoreApplication.getAppContext(),
                        AppUtils.getAppPackageName(), new File(fullpath));
                if (CustomWebView.mUploadMessageArray != null) {

                    CustomWebView.mUploadMessageArray.onReceiveValue(new Uri[]{result});
                    CustomWebView.mUploadMessageArray = null;
                } else {
                    getWebview().loadUrl("javascript:resultcallback(" + JSONObject.quote(String.valueOf(fullpath)) + ")");

                }
            } else if (resultCode == RESULT_OK && intent.getData() != null) {

                intent.getData().toString();
                Uri result = Uri.parse(intent.getData().toString());

                if (CustomWebView.mUploadMessageArray != null) {

                    CustomWebView.mUploadMessageArray.onReceiveValue(new Uri[]{result});
                    CustomWebView.mUploadMessageArray = null;
                } else {
                    getWebview().loadUrl("javascript:resultcallback(" + JSONObject.quote(String.valueOf(AppUtils.resolveFilePath(result))) + ")");
                }
            } else {
                if (CustomWebView.mUploadMessageArray != null) {
                    CustomWebView.mUploadMessageArray.onReceiveValue(null);
                    CustomWebView.mUploadMessageArray = null;
                    CustomWebView.mUploadMessage = null;
                }
            }
        } else if (requestCode == VIDEO_RECORDER_RESULTCODE) {
            // From API 29 the content URI is passed on as it is. Earlier versions convert it to a
            // real path and then to a FileProvider URI. The return skips the cancel cleanup; an
            // exception falls through so the pending callback is still released with null.
            if (resultCode == RESULT_OK) {
                String videoPath = "";
                try {
                    if (Build.VERSION.SDK_INT >= 29) {
                        if (CustomWebView.mUploadMessageArray != null) {
                            CustomWebView.mUploadMessageArray.onReceiveValue(new Uri[]{intent.getData()});
                            CustomWebView.mUploadMessageArray = null;
                        } else {
                            videoPath = AppUtils.resolveFilePath(intent.getData());
                            System.out.println("Video Path = " + videoPath);
                            getWebview().loadUrl("javascript:resultcallback(" + JSONObject.quote(String.valueOf(videoPath)) + ")");
                        }
                    } else {
                        videoPath = AppUtils.getRealPathFromUri(CoreApplication.getAppContext(), intent.getData());
                        Uri result = FileProvider.getUriForFile(CoreApplication.getAppContext(), AppUtils.getAppPackageName(), new File(videoPath));

                        if (CustomWebView.mUploadMessageArray != null) {

                            CustomWebView.mUploadMessageArray.onReceiveValue(new Uri[]{result});
                            CustomWebView.mUploadMessageArray = null;
                        } else {
                            getWebview().loadUrl("javascript:resultcallback(" + JSONObject.quote(String.valueOf(videoPath)) + ")");
                        }
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // cancelled or failed: release the pending file chooser callback
            if (CustomWebView.mUploadMessageArray != null) {
                CustomWebView.mUploadMessageArray.onReceiveValue(null);
                CustomWebView.mUploadMessageArray = null;
                CustomWebView.mUploadMessage = null;
            }
        }

    }

    @Override
    @SuppressLint("NewApi")
    public void onBackPressed() {
        // With custom history enabled, the page's handleBackClick decides first. A result of the
        // string "null", which is what evaluateJavascript reports for null or undefined, means the
        // page did not handle it, so WebView history is used. Any exception reloads the stored or
        // default URL.
        if (getCustomHistoryBack()) {

            try {
                getWebview().evaluateJavascript("handleBackClick()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        if (s.equalsIgnoreCase("null")) {
                            getWebview().goBack();
                            getLog().logError("getCustomHistoryBack =" + s);

                        }
                    }
                });
            } catch (Exception e) {
                loadUrl();
            }
            return;
        }
        // Without custom history, WebView history is used first; only when it is empty does the
        // default back behaviour run.
        if (getWebview().canGoBack()) {
            getWebview().goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mOnRotateListener != null)
            mOnRotateListener.onRotate(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Bootstrap runs first; then log and config are filled before initializeUI, so the static
        // URL helpers have what they need. Storage permission is requested on API 23 to 32; all
        // other levels, including those below 23, request notification permission.
        super.onCreate(savedInstanceState);
        BootstrapManager.getInstance().initialize(getApplicationContext());

        log = LoggerHolder.getLogger().getLogger();
        config = AppConfig.getInstance();
        initializeUI();
        activity = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
          PermissionHelper.requestStoragePermission();
        } else {

            PermissionHelper.requestNotificationPermission();
        }
        // mRootView must be assigned before the listener is attached, because
        // setOnSystemUiVisibilityChangeListener dereferences it.
        mRootView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && IMMERSIVE_MODE) {
            setOnSystemUiVisibilityChangeListener();
        }
    }

    @Override
    protected void onDestroy() {

        // Marks media as not playing and stops the background media service and its notification
        // before the activity is torn down.
        LoggerHolder.getLogger().getSession().setValue("ismediaplaying", "false");
        MediaPlayerService.instance().cancelNotification();
        MediaPlayerService.instance().stopService();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A show_media_controller value of "false" pauses the WebView. A value of "true", with the
        // session's ismediaplaying set to "true", starts MediaPlayerService instead. A missing
        // value triggers neither branch.
        String show_media_controller = AppConfig.getInstance().getConfig("show_media_controller");
        if (!CommonUtils.isEmptyString(show_media_controller) && show_media_controller.equalsIgnoreCase("false")) {
            webview.onPause();
        }
        String ismediaPlaying = LoggerHolder.getLogger().getSession().getSetting("ismediaplaying");
        if (!CommonUtils.isEmptyString(show_media_controller) && ismediaPlaying.equalsIgnoreCase("true") && show_media_controller.equalsIgnoreCase("true")) {
            MediaPlayerService.instance().startService();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Resumes the WebView and removes the service and notification that onPause may have
        // started. The null check skips this when the UI has not been built.
        if (webview != null) {
            webview.onResume();
            MediaPlayerService.instance().cancelNotification();
            MediaPlayerService.instance().stopService();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        getWebview().loadUrl("javascript:onTap()");
        return true;
    }

    /**
     * Open File explorer/ gallery to display images
     *
     */
    public void openFileExplorer() {
        // Picks from external image storage through a titled chooser, using the RESULT_GALLERY
        // request code.
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent pintent = Intent.createChooser(intent, "Select Picture");
        startActivityForResult(pintent, RESULT_GALLERY);
    }

    /**
     * @param customHistoryBack Boolean value for custom back navigation
     */
    public void setCustomHistoryBack(boolean customHistoryBack) {
        // Writes the static field, so the change affects every instance and the next back press.
        this.customHistoryBack = customHistoryBack;
    }

    /**
     * @param listner OnRotateListner function to be invoked on screen rotate
     */
    public void setOnRotateListner(com.elvonia.core.webshell.BrowserShell.OnRotateListener listner) {
        this.mOnRotateListener = listner;
    }

    /**
     * Handle screen recording condition
     *
     * @return true if screen capture has to be blocked, otherwise false
     */
    public boolean shouldBlockScreenRecording() {
        // allow_screen_capture "true" never blocks, and disable_screen_capture exactly "false"
        // never blocks. Otherwise the signed-in user's JSON decides, and a failure to read or
        // parse it blocks.
        try {
            if ("true".equals(AppConfig.getInstance().getConfig("allow_screen_capture"))) {
                return false;
            }
            boolean trainerScreenCapture = false;
            String isTrainerScreenCaptureEnable = AppConfig.getInstance()
                    .getConfig("allow_trainer_to_screen_capture");
            if (!"false".equals(AppConfig.getInstance().getConfig("disable_screen_capture"))) {
                String userInfo = LoggerHolder.getLogger().getSession().getUserId();
                String email = null;
                JSONObject userData = new JSONObject(ObjectHandler.getObjectProperty("user", userInfo, "content"));
                if (!CommonUtils.isBlankOrNullString(isTrainerScreenCaptureEnable)
                        && isTrainerScreenCaptureEnable.equalsIgnoreCase("true")) {
                    try {
                        String userRole = userData.getJSONObject("roles")
                                .getString("10");
                        if (userRole.equalsIgnoreCase("trainer")) {
                            email = userData.getString("email");
                            for (String domain : Constants.emailDomains) {
                                if (email.endsWith(domain)) {
                                    trainerScreenCapture = true;
                                    return false;
                                }
                            }
                            return true;
                        }
                        return true;
                    } catch (JSONException e) {
                        LoggerHolder.getLogger().getLogger().logError(TAG + " blockScreenCapture " + e.getMessage());
                        return !trainerScreenCapture;
                    }
                } else {
                    // When trainer capture is off, any user whose email ends with a listed domain
                    // is allowed, whatever the role, and everyone else is blocked.
                    email = userData.getString("email");
                    for (String domain : Constants.emailDomains) {
                        if (email.endsWith(domain)) {
                            trainerScreenCapture = true;
                            return false;
                        }
                    }
                    return !trainerScreenCapture;
                }
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(TAG + " blockScreenCapture " + e.getMessage());
            return true;
        }
        return false;
    }

    /**
     * Method to capture an image with the camera, saved next to the given path
     *
     * @param snapshotPath ImagePath in storage
     */
    public void takePicture(String snapshotPath) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String localDomain = config.getConfig("LOCALDOMAIN");
        String docRoot = config.getConfig("documentroot");
        // Example: with LOCALDOMAIN L and documentroot /d, "L/up/p.jpg" becomes "/up/p.jpg" and
        // then "/d/up/p.jpg". FileManager then inserts a "_temp." marker before the extension to
        // form the camera output path.
        if (snapshotPath.contains(localDomain)) {
            snapshotPath = snapshotPath.replace(localDomain, "");
        }

        String saveToPath = snapshotPath;
        if (!snapshotPath.contains(docRoot)) {
            saveToPath = docRoot + saveToPath;
        }
        saveToPath = FileManager.insertBeforeExtension(saveToPath, "_temp.");
        picUri = AppUtils.getFileUri(saveToPath);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
        // The camera starts only when some app resolves the intent; otherwise nothing happens. The
        // result returns with TAKE_SNAPSHOT (0) as its request code.
        if (intent.resolveActivity(getPackageManager()) != null) {

            intent.putExtra("return-data", true);
            startActivityForResult(intent, TAKE_SNAPSHOT);
        }
    }

    /**
     * Togle audio recording window
     *
     * @param value file path for the recording, or REMOVE_DIALOG_BOX to close the window
     */
    public void toggleAudioManager(String value) {
        // REMOVE_DIALOG_BOX dismisses the open recorder dialog, and does nothing when none is
        // shown. Any other value opens a new recorder with that value as its filePath argument,
        // unless one is already shown.
        if (REMOVE_DIALOG_BOX.equals(value) && getFragmentManager().findFragmentByTag(DIALOG_BOX) != null) {
            DialogFragment f = (DialogFragment) getFragmentManager().findFragmentByTag(DIALOG_BOX);
            f.dismiss();
        } else {
            if (!REMOVE_DIALOG_BOX.equals(value) && getFragmentManager().findFragmentByTag(DIALOG_BOX) == null) {
                DialogFragment f = new AudioRecorderDialog();
                Bundle b = new Bundle();
                b.putString("filePath", value);
                f.setArguments(b);
                f.show(getFragmentManager(), DIALOG_BOX);
            }
        }
    }

}
