package app.bridge;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.widget.Toast;

import com.elvonia.core.CoreApplication;
import com.elvonia.core.webshell.BrowserShell;

import files.LoggerHolder;

import java.io.File;

import app.config.AppConfig;
import app.config.CommonUtils;
import app.config.DeviceInfo;
import app.config.FileManager;
import app.objects.ObjectHandler;
import app.tools.AppUtils;
import app.tools.InstallationId;

import com.elvonia.core.notify.FCMService;

import org.json.JSONObject;

import storage.FileSizeUtils;

public class PlatformBridge implements DeviceInfo {

	 /**
	  * Static, so the token set through setDeviceToken is shared by every instance and read back
	  * by getDeviceToken.
	  */
	 private static String storedValue = "";

	 @Override
	public String getContentLocation() {
		try {
			// An empty manufacturer value is the signal that no local content exists, so the model
			// falls back to a path built from client_name.
			String model = LoggerHolder.getLogger().getDeviceInfo().getLocalContentLocation();
			if ("".equalsIgnoreCase(model)) {
				model = "/app/" + AppConfig.getInstance().getConfig("client_name");
			}
			
			return model;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	// Returns the app's version code
	@Override
	public String getAppVersionCode() {
		PackageManager manager = CoreApplication.getAppContext().getPackageManager();
		String version;
		try {
			PackageInfo info = manager.getPackageInfo(CoreApplication.getAppContext().getPackageName(), 0);
			version = String.valueOf(info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			version = "0";
		}
		return version;
	}

	// Checks whether the local config file exists
	@Override
	public boolean hasLocalConfigFile() {
		try {
			return FileManager.isFileExists(getLocalConfigPath());

		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger().logError("isCorvaneFolder Exception " + e.getMessage());
			return false;
		}
	}

	@Override
	public String getInstallationId() {
		try {

			return InstallationId.getInstallationId(CoreApplication.getAppContext());

		} catch (Exception ex) {
			System.out.println("MAC Address Failed" + ex.toString());
		}
		return "";
	}

	@Override
	public String getDeviceId() {

		return "";
	}

	// Loads the given url in the browser shell's webview
	@Override
	public void loadUrl(String url) {
		String loadedurl = "";
		// Only relative paths get LOCALDOMAIN prepended, and only when no local content location
		// is set; a url already containing LOCALDOMAIN is used as is.
		if (("".equalsIgnoreCase(LoggerHolder.getLogger().getDeviceInfo().getLocalContentLocation())) && !(url.contains((AppConfig.getInstance().getConfig("LOCALDOMAIN"))))) {
			loadedurl = AppConfig.getInstance().getConfig("LOCALDOMAIN") + url;
		} else {
			loadedurl = url;
		}
		System.out.println("Url Loaded = " + loadedurl);

		String updateUrl = AppUtils.buildAuthUrl(loadedurl);

		CoreApplication.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The webview is touched inside runOnUiThread because Android views must be used
				// on the UI thread.
				final com.elvonia.core.webshell.BrowserShell BrowserShellActivity = (com.elvonia.core.webshell.BrowserShell) BrowserShell
						.getBorwserShellActivity();
				BrowserShellActivity.getWebview().loadUrl(updateUrl);
			}
		});
	}

	// Returns the Wi-Fi IPv4 address in dotted form
	@Override
	public String getWifiIpAddress() {
		try {
			WifiManager wm = (WifiManager) CoreApplication.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			int ip = wm.getConnectionInfo().getIpAddress();

			// The int holds the address low byte first, so bytes are read from the low end;
			// 0x0100A8C0 prints as 192.168.0.1.
			String ipString = (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "."
					+ (ip >> 24 & 0xff);

			return ipString;
		} catch (Exception ex) {
			System.out.println("IP Address" + ex.toString());
		}

		return "";
	}

	@Override
	public void setDeviceToken(String token) {
		storedValue = token;
	}

	// Returns true when any network is connected
	@Override
	public boolean isNetworkConnected() {
		ConnectivityManager cons = (ConnectivityManager) CoreApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cons != null) {
			NetworkInfo[] info = cons.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					// Returns on the first CONNECTED entry; a missing service or list counts as
					// offline.
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public boolean getNetworkState(String background) {
		// The flag is ignored; the answer is the same as isNetworkConnected.
		return isNetworkConnected();
	}

	// Returns the app's version name
	@Override
	public String getAppVersionName() {
		PackageManager manager = CoreApplication.getAppContext().getPackageManager();
		String version = "";
		try {
			PackageInfo info = manager.getPackageInfo(CoreApplication.getAppContext().getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	@Override
	public void showNotification(String channelId, String url_android, String body) {
		Intent notificationIntent;
		Context context = CoreApplication.getAppContext();
		String pkgname = context.getPackageName();
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(pkgname);
		// Throws NullPointerException if the package has no launch intent.
		launchIntent.putExtra("NOTIFICATION_URL", url_android);
		launchIntent.putExtra("body", body);
		notificationIntent = launchIntent;
		// CLEAR_TOP with SINGLE_TOP reuses a running activity instead of stacking a new one when
		// the notification is tapped.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The extra is already set from the original body, so only the notification text gets the
		// empty fallback.
		if (body == null || body.length() <= 0) {
			body = "";
		}

		FCMService.showNotification(context, channelId, body, notificationIntent, 0, "");

	}

	@Override
	public String getLocalContentLocation() {
		// returns the location of the local content

		String filePath = "";
		try {
			// reading the local url from the config file
			String localurl = getLocalUrlConfig();
			// A configured local url wins; bootstrap.html is checked only when none is set.
			if (localurl.length() > 0) {

				filePath = localurl;
			}
			// Checking bootstrap.html file is available in the local content folder beside conf.txt
			else if (FileManager.isFileExists(getExternalFilesDir() + File.separator + "elvonia" + File.separator
					+ AppConfig.getInstance().getConfig("client_name") + File.separator + "html" + File.separator + "bootstrap.html")) {
				filePath = "file:///" + getExternalFilesDir() + File.separator + "elvonia"
						+ File.separator + AppConfig.getInstance().getConfig("client_name");
			}

			return filePath;
		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger().logError("loadFileFormLocalUrl " + e.toString());
		}

		return "";

	}

	@Override
	public void refresh() {
		String mediaFilePath = AppConfig.getInstance().getConfig("documentroot");
		File mediaSize = new File(mediaFilePath);
		String mediaSizeTxt = FileSizeUtils.getSizeString(mediaSize);
		AppConfig.getInstance().putConfig("documentrootsize", mediaSizeTxt);
	}

	// Returns the path of the local config file
	@Override
	public String getLocalConfigPath() {
		try {
			// getExternalFilesDir can return null, which lands in the catch and yields an empty
			// path.
			return getExternalFilesDir().getAbsolutePath() + File.separator + "elvonia" + File.separator + "conf.txt";
		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger().logError("getCorvaneFolderPath Exception " + e.getMessage());
		}
		return "";
	}

	@Override
	public String startDownload(String download) {
		try {
			JSONObject jObject = new JSONObject(download);

			FileManager.startAsyncDownload(jObject);
		} catch (Exception jsonEx) {
		}
		// Always "0", whether or not the JSON parsed and the download started.
		return "0";
	}

	@Override
	public String getUserAgent() {
		return "corvanehttpmobileclient/android/" + AppUtils.getVersionName(CoreApplication.getAppContext()) + "/"
				+ Build.VERSION.RELEASE + "/" + Build.MODEL;
	}

	@Override
	public boolean isConnected() {
		try {
			return isNetworkConnected();
		} catch (Exception e) {
			// Failure to check is treated as online.
			return true;

		}
	}

	@Override
	public void showEventNotification(String channelId, String url_android, String event_id, String body) {
		Context context = CoreApplication.getAppContext();
		String pkgname = context.getPackageName();
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(pkgname);
		launchIntent.putExtra("NOTIFICATION_URL", url_android);
		launchIntent.putExtra("body", body);
		Intent notificationIntent = launchIntent;
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		if (body == null || body.length() <= 0) {
			body = "";
		}
		// Same as showNotification but passes type 2 and the event id to the notification.
		FCMService.showNotification(context, channelId, body, notificationIntent, 2, event_id);

	}

	@Override
	public String getDeviceToken() {

		return storedValue;
	}

	@Override
	public File getExternalFilesDir() {
		return CoreApplication.getAppContext().getExternalFilesDir(null);
	}

	@Override
	public boolean isUserBlocked() {
		return ObjectHandler.isUserBlocked();
	}

	// Shows the given message as a short toast
	@Override
	public void showToast(final String erroMsg) {

		CoreApplication.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(CoreApplication.getAppContext(), erroMsg, Toast.LENGTH_SHORT).show();
			}
		});

	}

	// ******************************* Mobile Content Delivery
	// ***********************************//

	/**
	 * Returns the local content location from the config file, or an empty
	 * string when none is configured
	 */
	public String getLocalUrlConfig() {
		String value = "";
		try {
			if (hasLocalConfigFile()) {
				JSONObject jsonObject = CommonUtils.readJsonConfigFile(getLocalConfigPath());
				if (jsonObject != null && jsonObject.has("localurl")) {
					String isUnifiedPlatform = AppConfig.getInstance().getConfig("ui_unified_platform");
					if (!(CommonUtils.isEmptyString(isUnifiedPlatform))) {
						if (isUnifiedPlatform.equalsIgnoreCase("true")) {
							// In unified platform mode the raw localurl is returned without
							// client_name appended.
							return jsonObject.getString("localurl");
						}
					}
					String localUrl = jsonObject.getString("localurl");
					value = localUrl + File.separator + AppConfig.getInstance().getConfig("client_name");
				}
			}
			return value;
		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger().logError("isLocalURLConfigAvailable Exception " + e.getMessage());
			return "";
		}
	}

	// Update checking applies when a version URL is configured; AppUpdater reads the version info
	// from it
	@Override
	public boolean isUpdateRequired() {
		return !CommonUtils.isEmptyString(AppConfig.getInstance().getConfig("version_url"));
	}

	/**
	 * Returns the device licence key from the local config file, or an empty string when there is
	 * none
	 */
	@Override
	public String getLicenseKey() {
		try {
			if (hasLocalConfigFile()) {
				JSONObject jsonObject = CommonUtils.readJsonConfigFile(getLocalConfigPath());
				if (jsonObject != null && jsonObject.has("license")) {
					return jsonObject.getString("license");
				}
			}
		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger().logError("getLicenseKey Exception " + e.getMessage());
		}
		return "";
	}

	// Returns the numeric platform type code from the config ("devicetype"), "0" when none is set
	@Override
	public String getTypeCode() {
		String code = AppConfig.getInstance().getConfig("devicetype");
		return code != null && code.matches("\\d+") ? code : "0";
	}

	// Returns the app's name as the prefix of messages shown to the user
	@Override
	public String getMessagePrefix() {
		Context context = CoreApplication.getAppContext();
		return context.getApplicationInfo().loadLabel(context.getPackageManager()) + ": ";
	}

	// Queued transfers may run while a network is connected
	@Override
	public boolean canSync() {
		return isNetworkConnected();
	}

	// True when the config's sync options turn off the days-since-last-sync check
	@Override
	public boolean isSyncCheckDisabled() {
		return AppConfig.getInstance().getJsonObject("sync").optBoolean("sync_check_disabled", false);
	}
}
