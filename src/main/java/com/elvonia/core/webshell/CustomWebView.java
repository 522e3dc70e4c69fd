/*
 * Configures a WebView subclass that hosts the app's web content. Every constructor runs
 * doSettings, which installs a page client and a chrome client, turns on JavaScript, storage and
 * file access, builds a custom user agent, exposes a JavaScript bridge named "Platform" and sends
 * downloads through a blob conversion. The page client intercepts navigation to handle the offline
 * case and "intent" URLs, records the last URL it lets through, and drives a loading dialog and
 * the optional WebviewLoadCallback around each page load. The chrome client passes file-upload
 * requests to a media picker or a system chooser and keeps the page's callback in static fields,
 * so code outside this class can deliver the chosen files later.
 */
package com.elvonia.core.webshell;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvonia.core.AppLog;
import com.elvonia.core.CoreApplication;

import app.config.AppConfig;
import app.dialog.MediaPickerDialog;
import app.dialog.ProgressDialogManager;
import app.tools.AppUtils;

import files.LoggerHolder;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomWebView extends WebView {

    /**
     * Always refers to this view itself; it is set in doSettings so the anonymous download
     * listener can reach the view.
     */
    WebView mWebView;

    /**
     * Static, so all instances share a single pending callback and each new request overwrites the
     * previous one. It is set by openFileChooser and read through ValueCallback().
     */
    public static ValueCallback<Uri> mUploadMessage;
    /**
     * Set by onShowFileChooser before the media picker opens and left for whatever code handles
     * the picker's result.
     */
    public static ValueCallback<Uri[]> mUploadMessageArray;
    private WebSettings websettings;
    private WebViewClient webviewclient;
    private WebChromeClient chromeWebview;
    /**
     * Holds the last URL that shouldOverrideUrlLoading let through to the WebView, and is written
     * only through setLoadedUrl.
     */
    private String strLoadedURL = "";
    /**
     * Optional; while it is null, the load start and finish notifications in CustomWebViewClient
     * are skipped.
     */
    WebviewLoadCallback callback;

    public CustomWebView(Context context) {
        super(context);
        doSettings(context);
    }

    public CustomWebView(Context context, AttributeSet attrs)  {
        super(context, attrs);
        doSettings(context);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        doSettings(context);
    }

    @SuppressLint("NewApi")
    private void doSettings(Context context)  {
        WebView webView = this;
        mWebView = this;

        // Both fields are still null when a constructor calls this method, so each instance always
        // gets its own pair of clients here.
        if (webviewclient == null) {
            webviewclient = new CustomWebViewClient();
            this.setWebViewClient(webviewclient);
        }

        if (chromeWebview == null) {
            chromeWebview = new CustomWebChromeClient(context);
            setWebChromeClient(chromeWebview);
        }

        this.setInitialScale(1);
        this.setActivated(true);

        websettings = this.getSettings();
        websettings.setJavaScriptCanOpenWindowsAutomatically(true);
        websettings.setSupportMultipleWindows(true);
        websettings.setJavaScriptEnabled(true);
        websettings.setDatabaseEnabled(true);
        websettings.setDomStorageEnabled(true);
        websettings.setLightTouchEnabled(false);
        websettings.setSupportZoom(false);
        websettings.setBuiltInZoomControls(false);
        websettings.setUseWideViewPort(true);
        websettings.setLoadsImagesAutomatically(true);
        websettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        websettings.setPluginState(WebSettings.PluginState.ON);
        websettings.setSaveFormData(false);
        websettings.setSavePassword(false);
        websettings.setLoadWithOverviewMode(true);
        websettings.setAllowFileAccess(true);
        websettings.setAllowContentAccess(true);

        String baseua = websettings.getUserAgentString();
        // The stock agent is appended at the end, so a server can still read the original string.
        // For example, version "2.1", release "12" and model "X1" give ".../android/2.1/12/X1
        // android 12/" followed by the stock agent.
        websettings.setUserAgentString("tribytehttpmobileclient/android/" + AppUtils.getVersionName(CoreApplication.getAppContext()) + "/" + Build.VERSION.RELEASE + "/" + Build.MODEL + " android " + Build.VERSION.RELEASE + "/" + baseua);

        websettings.setMediaPlaybackRequiresUserGesture(false);

        // With JavaScript enabled above, any loaded page can call the annotated methods of
        // IJavascript through window.Platform.
        webView.addJavascriptInterface(new IJavascript(context), "Platform");

        // setWebContentsDebuggingEnabled is static and applies to every WebView in the process.
        // setDebugMode offers the same switch without needing an instance.
        if (AppConfig.getInstance().getConfig("enable_debug").equals("true")) {
            this.setWebContentsDebuggingEnabled(true);
        }
        // Every download, whatever its MIME type or length, is turned into a URL by
        // IJavascript.getBase64StringFromBlobUrl and loaded in this same view, rather than being
        // handed to a download manager.
        mWebView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType,long contentLength) {
                mWebView.loadUrl(IJavascript.getBase64StringFromBlobUrl(url));
            }
        });
    }

    public static void setDebugMode() {
        if (AppConfig.getInstance().getConfig("enable_debug").equals("true")) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    /**
     * Returns only the single-Uri callback from the legacy openFileChooser path, not the array
     * callback from onShowFileChooser.
     */
    public ValueCallback<Uri> ValueCallback() {
        return mUploadMessage;
    }

    public WebChromeClient getChromeWebview()
    {
        return chromeWebview;
    }

    public WebSettings getWebsettings()
    {
        return websettings;
    }

    /**
     * Ignores visibility changes to GONE or INVISIBLE so the webview
     * is not sent to the background.
     */
    @Override
    protected void onWindowVisibilityChanged(int f){
        if(f != View.GONE && f != View.INVISIBLE) {
            super.onWindowVisibilityChanged(f);
        }
    }

    public void setLoadCallback(WebviewLoadCallback callbackObj) {
        callback = callbackObj;
    }

    /**
     * Static, so the inner client passes the outer instance explicitly as CustomWebView.this.
     */
    static void setLoadedUrl(CustomWebView object, String urlString) {
        object.strLoadedURL = urlString;
    }

    /************** WEBVIEW CHROME CLIENT ***************************/

    private class CustomWebChromeClient extends WebChromeClient {
        private String mCameraPhotoPath;
        Context context;

        public CustomWebChromeClient(Context context) {
            this.context = context;
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
        }

        @Override
        public View getVideoLoadingProgressView() {
            return super.getVideoLoadingProgressView();
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }


        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true tells the WebView the request is being handled, even when the dialog
            // fails to show and only a stack trace is printed.
            mUploadMessageArray = filePathCallback;

            try
            {
                // The "assignmentfiletype" value is passed as-is to MediaPickerDialog, which is
                // shown on the activity from CoreApplication rather than on this view's context.
                String assignmentFileType = AppConfig.getInstance().getConfig("assignmentfiletype");
                MediaPickerDialog dialog = new MediaPickerDialog(CoreApplication.getActivity(), assignmentFileType);
                dialog.show();
            }
            catch(Exception exp)
            {
                exp.printStackTrace();
            }

            return true;
        }

        public void openFileChooser(ValueCallback<Uri> fileUploadCallbackFirst) {

            mUploadMessage = fileUploadCallbackFirst;

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");

            ((Activity) context).startActivityForResult(Intent.createChooser(intent, "File Chooser"), 13);

        }

        /**
         * Both overloads drop acceptType (and capture) and defer to the single-argument version.
         */
        public void openFileChooser(ValueCallback valueCallback, String acceptType) {
            openFileChooser(valueCallback);
        }

        public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
            openFileChooser(filePathCallback);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result)
        {
            // Returning false leaves the alert to the WebView's default handling.
            return false;
        }

        private String mCurrentPhotoPath;

        private File createImageFile() throws IOException {
            // The timestamp uses the default locale and time zone. createTempFile appends random
            // characters, so two files made in the same second still get different names.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
            File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
            // The "file:" prefix turns the stored absolute path into a URI-style string.
            mCurrentPhotoPath = "file:" + imageFile.getAbsolutePath();
            return imageFile;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            // Every console message from the page is logged; returning false still lets the
            // WebView apply its default handling.
            AppLog.logConsoleMessage(cm);
            return false;
        }
    }

    /************** WEBVIEW CLIENT ***************************/
    private class CustomWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Applies only when the application type is "online". Navigation is cancelled by
            // returning true and a retry dialog is shown. Other application types load without
            // this check.
            if(!LoggerHolder.getLogger().getDeviceInfo().isNetworkConnected() && AppConfig.getInstance().getConfig("application_type").equals("online"))
            {
                AppUtils.showDialog("No Internet", "No Internet Connection Available.\nDo you want to try again?");
                LoggerHolder.getLogger().getLogger().logInfo("Url Loaded - " + url);
                return true;
            }

            // An "intent" URL without the substring "package" is logged and handed back to the
            // WebView by returning false.
            if (url.startsWith("intent"))
            {
                if(url.contains("package"))
                {
                    Intent intent = null;
                    try {
                        intent = Intent.parseUri(url,Intent.URI_INTENT_SCHEME);
                    } catch (URISyntaxException e) {
                        LoggerHolder.getLogger().getLogger().logError("shouldOverrideUrlLoading: error parsing uri "+e.getMessage());
                    }

                    // Adding BROWSABLE and clearing the component and selector means the system
                    // resolves the intent the way it would a link tap, instead of opening an exact
                    // class named in the URL.
                    if (intent != null) {
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                    }

                    // resolveActivity with MATCH_DEFAULT_ONLY confirms that an installed app
                    // accepts the intent before it is started.
                    if (intent != null && null != BrowserShell.getBorwserShellActivity()
                            .getPackageManager()
                            .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                        BrowserShell.getBorwserShellActivity().startActivity(intent );
                        return true;
                    } else {
                        // Fall back to the store page of the requested package
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        String[] packageParts = url.split("package=", 2);
                        String packageName = packageParts.length > 1 ? packageParts[1].split(";")[0] : null;
                        if(packageName!=null && packageName.length()!=0){
                            intent.setData(Uri.parse("market://details?id="+packageName));
                            BrowserShell.getBorwserShellActivity().startActivity(intent);
                            return true;
                        }else{
                            LoggerHolder.getLogger().getLogger().logError("shouldOverrideUrlLoading: error getting package name");
                            return false;
                        }
                    }
                }else{
                    LoggerHolder.getLogger().getLogger().logError("shouldOverrideUrlLoading: package missing in intent");
                    return false;
                }
            }

            // Only URLs that pass both checks are recorded; the superclass returns false, so the
            // WebView loads them itself.
            CustomWebView.setLoadedUrl( CustomWebView.this, url);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @SuppressLint("NewApi")
        @Override
        public void onReceivedError(WebView webview, int code, String description, String failingUrl)
        {
            // The error is only logged, with the same "Url Loaded" prefix; the failing page is
            // left as it is.
            LoggerHolder.getLogger().getLogger().logInfo("Url Loaded - " + failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // Fires for every page, including localhost pages that never show the dialog.
            if(callback!=null)
                callback.onloadStart();

            if(!url.toLowerCase().startsWith(("http://localhost:")) && AppConfig.getInstance().getConfig("application_type").equals("online"))
                ProgressDialogManager.getInstance().show("Loading...");
            super.onPageStarted(view, url, favicon);
        }

        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);

            if(!url.toLowerCase().startsWith(("http://localhost:")) && AppConfig.getInstance().getConfig("application_type").equals("online"))
                ProgressDialogManager.getInstance().hide();

            // Focus moves back to the view after each load so that key input reaches the page.
            view.requestFocus();

            // Called after the dialog is hidden, so the callback runs with the loading indicator
            // already gone.
            if(callback!=null)
                callback.onloadComplete();
        }
    }
}
