/*
 * Downloads a URL to a local file through the system DownloadManager and blocks the calling thread
 * until the download reports success or failure, then returns whether it succeeded. Before
 * enqueuing, one redirect is resolved so the request targets the final address, and the request
 * carries referer, no-cache and user-agent headers taken from AppConfig. A second helper builds an
 * authenticated URL by tagging the address as an app request, appending common parameters, and
 * passing it to AuthUrlBuilder.
 */
package app.tools;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.elvonia.core.CoreApplication;

import java.io.File;

import auth.AuthUrlBuilder;
import app.config.AppConfig;
import app.config.HttpHelper;
import files.FileUtils;
import files.LoggerHolder;
import app.config.HttpResult;
import app.net.http.HttpUtils;

public class DownloadHelper {
    private static String TAG = "AppDownloadManager";
    public static boolean downloadFile(String fileUrl, String savePath){

        boolean success = false;
        try {
            // For a 301, 302 or 303 result the result's message replaces fileUrl; any other code,
            // including 200, keeps the original URL.
            HttpResult httpResult= HttpUtils.resolveRedirect(fileUrl);
            if(httpResult.getCode()!=200){
                if(httpResult.getCode()==302 || httpResult.getCode()==301 || httpResult.getCode()==303){
                    fileUrl= httpResult.getMessage();
                }
            }
            DownloadManager mManager = (DownloadManager) CoreApplication.getAppContext().getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileUrl));
            request.allowScanningByMediaScanner();
            request.setMimeType("*/*");
            request.addRequestHeader("Referer", AppConfig.getInstance().getConfig("APIDOMAIN"));
            request.addRequestHeader("Cache-Control", "no-cache");
            request.addRequestHeader("User-Agent", AppConfig.getInstance().getConfig("useragentdetail"));

            File destinationFile = new File(savePath);
            // Parent directories are created only when the destination file does not exist yet.
            if (!destinationFile.exists()) {
                FileUtils.createParentDirs(savePath);
            }
            request.setDestinationUri(Uri.fromFile(destinationFile));

            long downloadId = mManager.enqueue(request);

            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            boolean isDownloading = true;
            // Poll the download manager until this download reports success or failure, or is
            // removed
            while(isDownloading) {
                Cursor cursor = mManager.query(query);
                try {
                    // moveToFirst is false once the download id is no longer known to the manager,
                    // which ends the loop with success still false; pending, running or paused
                    // states keep polling.
                    isDownloading = cursor.moveToFirst();
                    if(isDownloading) {
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                        if(status == DownloadManager.STATUS_SUCCESSFUL){
                            success = true;
                            break;
                        }
                        if(status == DownloadManager.STATUS_FAILED){
                            success = false;
                            break;
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }catch (Exception ex){
            String message = ex.getLocalizedMessage();
        }
        // True only when the manager reported STATUS_SUCCESSFUL; failure, removal or any exception
        // along the way returns false.
        return success;
    }
    public static String buildAuthUrl(String url, String userName1, String userName2){
        try {
            String appUrl = null;
            String authUrl = null;
            if (url.contains("?")) {
                appUrl = url + "&requestfrom=app";
            } else {
                appUrl = url + "?requestfrom=app";
            }
            appUrl = HttpHelper.appendParams(appUrl);

            if (userName2.length() > 0) {
                userName2.equals("local");
            }
            authUrl = AuthUrlBuilder.buildUrl(appUrl, userName1);
            return authUrl;
        }catch(Exception ex){
            LoggerHolder.getLogger().getLogger().logError(TAG + "getAuthURL" + ex.getLocalizedMessage());
            return("");
        }
    }
}
