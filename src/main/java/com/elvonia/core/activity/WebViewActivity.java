/*
 * Shows one web page, passed as the intent extra "url", in a full-screen WebView with JavaScript
 * and a custom user agent. Same-host links load in place behind a loading dialog, which is hidden
 * when the page first draws or fails. Links to other hosts go to an external viewer. The back key,
 * both action-bar buttons and the page's finishActivity call all lead to closeActivity, which
 * tells the BrowserShell's webview the window closed, destroys this view and finishes.
 */
package com.elvonia.core.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.elvonia.core.CoreApplication;
import com.elvonia.core.LayoutRes;
import com.elvonia.core.ResourceIds;
import com.elvonia.core.webshell.BrowserShell;

import app.config.AppConfig;
import app.dialog.LoadingDialogManager;
import app.tools.AppUtils;
import app.tools.LocaleHelper;
import files.LoggerHolder;

public class WebViewActivity extends AppCompatActivity {
    private static final String TAG = "WebViewActivity" ;
    /**
     * Assigned in onCreate from the layout before any listener, script bridge or close path can
     * use it.
     */
    private WebView mWebView;
    private ImageView closeButton ;

    /**
     * Walks back through this view's history first, so the screen closes, and the shell is
     * notified, only once there is no earlier page.
     */
    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }else{
            closeActivity();
        }
    }

    private void closeActivity(){
        try {
            LoadingDialogManager.getInstance().dismissDialog();
            // The shell's webview is driven through the shell activity's own UI thread, because
            // WebView calls must run on the thread that owns the view.
            BrowserShell.getBorwserShellActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BrowserShell) BrowserShell.getBorwserShellActivity()).getWebview().evaluateJavascript("onActivityWindowClose()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            // evaluateJavascript hands back the result as JSON text. If the
                            // function returns nothing or is undefined the text is null and
                            // nothing more happens; any other result, such as true, triggers a
                            // second call through a javascript: URL.
                            if (!s.equalsIgnoreCase("null")) {
                                ((BrowserShell) BrowserShell.getBorwserShellActivity()).getWebview().loadUrl("javascript:onActivityWindowClose()");
                            }
                        }
                    });
                }
            });
            // Script-bridge calls such as finishActivity arrive on a WebView background thread, so
            // destroy is posted to the UI thread; when already on it, runOnUiThread runs the task
            // at once.
            runOnUiThread(()-> {
                if (mWebView != null) {
                    mWebView.destroy();
                }
            });
            this.finish();
        }catch(Exception ex){
            LoggerHolder.getLogger().getLogger().logError(TAG+ " closeActivity " + ex.getMessage());
        }
    }
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected  void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.webviewactivity);
        LocaleHelper.applySavedLanguage(this);
        this.mWebView = (WebView)findViewById(ResourceIds.webview_activity_webview);

        // The shared dialog manager is bound to this activity, and any dialog it holds is
        // dismissed before the first page loads.
        LoadingDialogManager.getInstance().setActivity(WebViewActivity.this);
        LoadingDialogManager.getInstance().dismissDialog();

        this.mWebView.setWebViewClient(new WebViewClient(){
            // Per-client load state. shouldOverrideUrlLoading clears loadingFinished when it
            // starts a new load; onPageCommitVisible reads both flags.
            boolean loadingFinished = true;
            boolean redirect = false;

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view,url);
                // onPageCommitVisible fires when the new page's content is first drawn, before
                // onPageFinished, so with redirect false the dialog lifts as soon as anything
                // shows.
                if (!redirect){ loadingFinished = true;}
                if(loadingFinished && !redirect){
                    LoadingDialogManager.getInstance().hideDialogOnUiThread();
                } else{ redirect = false; }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view,url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view,url,favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LoggerHolder.getLogger().getLogger().logInfo("Url Loaded - "+failingUrl);
                LoadingDialogManager.getInstance().hideDialogOnUiThread();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A link off the host this screen was opened with goes to the device's browser,
                // away from this view's script bridge and file access.
                if (!String.valueOf(request.getUrl().getHost()).equalsIgnoreCase(Uri.parse(getIntent().getStringExtra("url")).getHost())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
                    return true;
                }
                // Returning true and loading the URL here lets the dialog show before the request
                // starts. onPageCommitVisible or onReceivedError hides it again.
                loadingFinished = false;
                LoadingDialogManager.getInstance().showDialogOnUiThread("Loading...");
                mWebView.loadUrl(request.getUrl().toString());
                return true;
            }

        });
        setActionBarForActivity() ;
        WebSettings webSettings = this.mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        String version = AppUtils.getVersionName(CoreApplication.getAppContext());
        String mbile_result = android.os.Build.VERSION.RELEASE;
        // For example, app version 2.1 on Android 13 with model X gives
        // tribytehttpmobileclient/android/2.1/13/X, then " android 13/" and the WebView's default
        // agent string.
        String appbaseUserAgent ="tribytehttpmobileclient/android/" + version + "/" + mbile_result + "/" +android.os.Build.MODEL ;
        String newUa= appbaseUserAgent + " android " + mbile_result + "/" + webSettings.getUserAgentString();


        // Pages may open windows from script and use multiple windows, DOM storage and a database.
        // Zoom is off, and form data and passwords are not saved.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptEnabled(true); // enable javascript
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLightTouchEnabled(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setLoadWithOverviewMode(true);
        // File and content URLs are readable from pages in this view.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setUserAgentString(newUa);

        // The page sees a global object named WebView; only its methods annotated
        // @JavascriptInterface can be called from script.
        this.mWebView.addJavascriptInterface(new WebViewJavascriptInterface(this), "WebView");

        Bundle bundle = getIntent().getExtras();
        // With no extras, or a missing or empty url, the screen closes straight away, which still
        // runs the shell notification in closeActivity.
        if(bundle!= null) {
            String url = bundle.getString("url");
            if(url != null && url.length()>0) {
                this.mWebView.loadUrl(url);
            }else{ closeActivity() ; }
        }else{ closeActivity(); }

    }


    /**
     * Non-static so that finishActivity can reach this activity's closeActivity.
     */
    private class WebViewJavascriptInterface{
        Context mContext ;
        WebViewJavascriptInterface(Context c){ this.mContext = c; }

        @JavascriptInterface
        public void finishActivity(){
            closeActivity();
        }

        @JavascriptInterface
        public String getLocalServerPath(){
            String url = "" ;
            String result = "" ;
            try{
                url = "http://localhost:9999" ;
                AppConfig appConfig = AppConfig.getInstance();
                if(!"".equals(appConfig.getConfig("LOCALDOMAIN"))){
                    result = appConfig.getConfig("LOCALDOMAIN");
                }else{ result = url ; }

            }catch(Exception er){
                result = "http://localhost:9999" ;
                LoggerHolder.getLogger().getLogger().logError(TAG + "getLocalServerPath" +er.getLocalizedMessage() );
            }
            return result ;
        }

        @JavascriptInterface
        public String getAppLocalURL() {
            String result = "" ;
            try {
                result = ((BrowserShell) BrowserShell.getBorwserShellActivity()).getDefaultURL(AppUtils.getUrlParams());
            }catch (Exception e){
                LoggerHolder.getLogger().getLogger().logError("getAppLocalURL = "+e.getMessage());
            }


            LoggerHolder.getLogger().getLogger().logError(TAG+" getAppLocalURL ="+result);
            return result ;
        }

        @JavascriptInterface
        public void setPreference(String name ,String value){
            try{
                LoggerHolder.getLogger().getSession().setValue(name,value);
            }catch(Exception er){
                LoggerHolder.getLogger().getLogger().logError("setPreference" +er.getLocalizedMessage() );
            }

        }
    }

    /**
     * Replaces the action bar with an inflated custom view whose title comes from the
     * activityheadertitle session setting. If show_back_button is true in any letter case, the
     * left close button is shown; otherwise the right one is.
     */
    private void setActionBarForActivity(){

        try {

            final ActionBar actionBar = getSupportActionBar();

            View viewActionBar = getLayoutInflater().inflate(LayoutRes.action_bar_layout, null);
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.FILL_PARENT,
                    ActionBar.LayoutParams.FILL_PARENT);
            TextView textviewTitle = (TextView) viewActionBar.findViewById(ResourceIds.actionbar_textview);
            ImageView imageViewClose = (ImageView) viewActionBar.findViewById(ResourceIds.close_button);
            ImageView right_button = (ImageView) viewActionBar.findViewById(ResourceIds.right_button);
            String showBackbutton = LoggerHolder.getLogger().getSession().getSetting("show_back_button") ;
            textviewTitle.setText((LoggerHolder.getLogger().getSession().getSetting("activityheadertitle"))) ;

            if(showBackbutton.equalsIgnoreCase("true")){
                imageViewClose.setVisibility(View.VISIBLE);
            }else{
                right_button.setVisibility(View.VISIBLE);
            }

            actionBar.setCustomView(viewActionBar, params);
            actionBar.setDisplayShowCustomEnabled(true);

            // The left button acts like the back key, stepping back through history before
            // closing. The right button below closes at once.
            imageViewClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(mWebView.canGoBack() ){
                        mWebView.goBack();
                    }else{
                        closeActivity() ;
                    }

                }
            });
            right_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeActivity();
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
