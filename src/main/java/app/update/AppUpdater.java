/*
 * Decides whether a newer app build is available and, when configured to skip the app store,
 * downloads its APK; installApk then hands an APK path to the system installer. Version data is a
 * JSON string in the singleton's versionInfo field. It is loaded from the "version" database table
 * when the instance is first created, replaced by a network fetch in checkUpdate, read by the
 * server-version getters and downloadBinary, and written back by saveVersionInfo. checkUpdate
 * compares version codes first and compares dotted version names only when the codes show no
 * update.
 */
package app.update;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.elvonia.core.CoreApplication;

import files.LoggerHolder;

import app.database.DatabaseAccess;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import app.config.AppConfig;
import app.config.Constants;
import app.config.FileManager;
import app.config.HttpHelper;
import app.config.Logger;
import app.config.HttpResult;

import app.tools.AppUtils;

import org.json.JSONObject;

public class AppUpdater {
    private static final String TAG = "a";
    /**
     * Created lazily by getInstance and null until its first call.
     */
    private static AppUpdater instance = null;
    private Logger logger = LoggerHolder.getLogger().getLogger();
    private String binUrl = "";
    private String apkPath = "";
    /**
     * Raw version JSON shared by all getters; it is null after a failed fetch in checkUpdate,
     * which the getters treat as no data.
     */
    private String versionInfo = "";

    private AppUpdater() {
    }

    /**
     * Deletes the APK named after the installed version, then downloads the server build to a file
     * named from the third dot-separated part of the package name plus bin_versionname. Returns
     * true when that file already exists or the download succeeds. Returns false for null
     * versionInfo, a path outside the directory, a failed download or any exception, such as a
     * missing JSON key or a package name with fewer than three parts.
     */
    private boolean downloadBinary() {
        try {
            if (versionInfo != null) {
                JSONObject objects = new JSONObject(versionInfo);
                String oldVersion = this.getLocalVersionName();
                FileManager.deleteFolder(Constants.ApiUrls2.getDirectory() + File.separator + AppUtils.getAppPackageName().split("\\.")[2] + oldVersion + ".apk");
                binUrl = objects.getString("bin_url");
                String candidatePath = Constants.ApiUrls2.getDirectory() + "/" + AppUtils.getAppPackageName().split("\\.")[2] + objects.getString("bin_versionname") + ".apk";
                // The file name comes from server data, so a value with segments like ".." could
                // point outside the download directory; such a path is rejected before it is saved
                // or written.
                if (!isInsideDirectory(new File(Constants.ApiUrls2.getDirectory()), new File(candidatePath))) {
                    logger.logInfo("downloading binary :" + objects.getString("bin_version") + " failed");
                    return false;
                }
                apkPath = candidatePath;
                // Stored before downloading, so the config holds the target path even when the
                // download fails.
                AppConfig.getInstance().putConfig("UpdateURL", apkPath);

                // An earlier download of the same version is reused without fetching it again.
                if (FileManager.isFileExists(apkPath))
                    return true;
                if (!FileManager.downloadFile(binUrl, apkPath, "")) {
                    logger.logInfo("downloading binary :" + objects.getString("bin_version") + " failed");
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;

    }

    /**
     * Canonical paths resolve ".." and symlinks, so real locations are compared. Appending the
     * separator stops a sibling like "/a/bc/x.apk" from matching directory "/a/b". The directory
     * itself never matches, because its canonical path lacks the trailing separator.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.startsWith(prefix);
    }

    /**
     * Stored version info is loaded only when the instance is created; later calls return the same
     * instance with whatever versionInfo it now holds.
     */
    public static AppUpdater getInstance() {
        if (instance == null) {
            instance = new AppUpdater();
            instance.versionInfo = instance.loadVersionInfo();
        }
        return instance;
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public int getLocalVersionCode() {
        int ver = 0;
        PackageManager pm = CoreApplication.getAppContext().getPackageManager();

        try {
            PackageInfo pInfo = pm.getPackageInfo(CoreApplication.getAppContext().getPackageName(), 0);
            ver = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return ver;

    }


    /**
     * Returns 0 when versionInfo is null, the JSON does not parse or bin_version is missing, so
     * missing data never signals an update by code.
     */
    public int getServerVersionCode() {
        int verCode = 0;
        try {
            if (versionInfo != null) {
                JSONObject el = new JSONObject(versionInfo);
                verCode = el.getInt("bin_version");
            }

        } catch (Exception e) {
            logger.logInfo("Get ServerVersion Code = " + e.getMessage());
        }
        return verCode;
    }


    /**
     * The lowest version code the server still supports ("min_bin_version"), 0 when not given
     */
    public int getMinBinVersion() {
        try {
            if (versionInfo != null) {
                return new JSONObject(versionInfo).optInt("min_bin_version", 0);
            }
        } catch (Exception e) {
            logger.logInfo("Get min version code = " + e.getMessage());
        }
        return 0;
    }

    public String getLocalVersionName() {
        String ver = "";
        PackageManager pm = CoreApplication.getAppContext().getPackageManager();

        try {
            PackageInfo pInfo = pm.getPackageInfo(CoreApplication.getAppContext().getPackageName(), 0);
            ver = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return ver;

    }

    /**
     * Returns the empty string on missing data; compareVersionNames reads that as 0 in every part.
     */
    public String getServerVersionName() {
        String verCodeName = "";
        try {
            if (versionInfo != null) {
                JSONObject el = new JSONObject(versionInfo);
                verCodeName = el.getString("bin_versionname");
            }

        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(TAG + " getServerVersionName " + e.getMessage());
        }
        return verCodeName;
    }

    /**
     * Compares dotted version names part by part as numbers, so "1.10.0" is above "1.9.12"; a
     * missing part counts as 0
     */
    static int compareVersionNames(String first, String second) {
        // Trailing zero parts do not matter: "2.0" against "2.0.0" compares 2=2, 0=0, then 0
        // against 0, giving 0.
        String[] a = first.split("\\.");
        String[] b = second.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int diff = Long.compare(versionPart(a, i), versionPart(b, i));
            if (diff != 0)
                return diff;
        }
        return 0;
    }

    private static long versionPart(String[] parts, int index) {
        // Non-digits are stripped from each part, so "3-beta" reads as 3 and "rc" as 0.
        // Long.parseLong throws NumberFormatException for a digit run past the long range.
        String digits = index < parts.length ? parts[index].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    /**
     * Returns the response body on HTTP OK and null otherwise; the URL is read from the
     * version_url config key.
     */
    private String fetchVersionInfo() {
        String url = AppConfig.getInstance().getConfig("version_url");

        HttpHelper httpHelper = new HttpHelper();

        HttpResult httpRespond = httpHelper.get(url);
        if (httpRespond.getCode() != HttpResult.OK)
            return null;

        return httpRespond.getMessage();
    }

    /**
     * Reads version_info from the first row of the version table. Returns "{}" when there is no
     * cursor or the query throws, but "" when the table is empty; the getters then fail to parse
     * "" and fall back to their defaults.
     */
    public String loadVersionInfo() {
        String[] projection = {"version_info"};
        String selection = "  1=1 ";
        String[] selectionArgs = {};
        Cursor cursor = null;
        try {
            cursor = DatabaseAccess.query("version",
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null);
            String versionInfo = "";
            if (cursor == null)
                return "{}";

            if (cursor.moveToFirst())
                versionInfo = cursor.getString(0);

            return versionInfo;
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(TAG + " getVersionInfo " + e.getMessage());
        } finally {
            // Closes the cursor on every path, including the early returns.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return "{}";
    }

    /**
     * Update-then-insert keeps a single row: the first save inserts, and later saves overwrite
     * every row with the new info and the current time in last_sync.
     */
    private void saveVersionInfo() {
        try {
            ContentValues newRawValues = new ContentValues();

            long nowMillis = Calendar.getInstance().getTime().getTime();
            newRawValues.put("last_sync", nowMillis);
            newRawValues.put("version_info", versionInfo);

            int rowsUpdated = DatabaseAccess.updateTable("version", newRawValues, "1=1", null);
            if (rowsUpdated <= 0) {
                DatabaseAccess.insertQuietly("version", null, newRawValues);
            }

        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(TAG + " saveVersionInfo " + e.getMessage());
        }
    }


    public void installApk(String filePath) {
        Uri apkUri;
        File apkfile = new File(filePath);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            apkUri = FileProvider.getUriForFile(CoreApplication.getAppContext(), AppUtils.getAppPackageName(), apkfile);

        } else {

            apkUri = Uri.parse("file://" + filePath);

        }


        Intent install = new Intent(Intent.ACTION_VIEW);
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Lets the installer activity open the content URI.
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        install.setDataAndType(apkUri, "application/vnd.android.package-archive");
        CoreApplication.getAppContext().getApplicationContext().startActivity(install);

    }

    /**
     * Returns false without a network connection and leaves the stored info alone. Otherwise
     * fetches fresh info and reports an update when the server code is higher or, failing that,
     * when the server name is higher: for example, codes 12 and 12 with names "1.9" and "1.10".
     * The APK is downloaded only when use_appstore is exactly "false", and the download result is
     * ignored. The fetched info is saved on both branches.
     */
    public boolean checkUpdate() {


        boolean hasUpdate = false;
        String useAppStore = AppConfig.getInstance().getConfig("use_appstore");
        if (LoggerHolder.getLogger().getDeviceInfo().isNetworkConnected()) {
            versionInfo = fetchVersionInfo();
            int currentversion = getLocalVersionCode();
            int newversion = getServerVersionCode();
            logger.logInfo("New Version code = " + newversion);
            logger.logInfo("Current Version code = " + currentversion);
            logger.logInfo("currentversion < newversion = " + (currentversion < newversion));
            if (currentversion < newversion) {
                hasUpdate = true;
                if (useAppStore != null && useAppStore.equals("false")) {
                    downloadBinary();
                }
                saveVersionInfo();
                return hasUpdate;
            }

            String currentversionName = getLocalVersionName();
            String newversionname = getServerVersionName();
            logger.logInfo("New Version name = " + newversionname);
            logger.logInfo("Current Version name = " + currentversionName);
            boolean newerName = compareVersionNames(currentversionName, newversionname) < 0;
            logger.logInfo("currentversionname < newversionname = " + newerName);
            if (newerName) {
                hasUpdate = true;
                if (useAppStore != null && useAppStore.equals("false")) {
                    downloadBinary();
                }

            }
            saveVersionInfo();
        }

        return hasUpdate;
    }

}
