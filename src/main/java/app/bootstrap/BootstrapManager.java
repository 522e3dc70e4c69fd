/*
 * Bootstraps an Android app that serves content from an embedded local web server. initialize
 * loads the bundled config.txt asset, prepares the document root and file-filter settings, loads
 * databases, installs a process-wide HTTP cache and cookie handler, and starts a WebServer with
 * asset, media and web-service handlers. After login, downloadUserMeta resolves the user's
 * database and groups, then reuses or loads that database; for a new database, downloadKeyStore
 * picks a content key and starts background sync. Keys are stored encrypted under
 * CryptoUtils.getKey(), and applyEncryptionKey decrypts them into CryptoFactory. State is shared
 * through a lazily built singleton and the static appContext, so initialize must run before any
 * method that touches appContext.
 */
package app.bootstrap;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.http.HttpResponseCache;
import android.preference.PreferenceManager;

import com.elvonia.core.AssetManager;
import com.elvonia.core.CoreApplication;
import com.elvonia.core.SyncStatus;
import com.elvonia.core.webshell.BrowserShell;

import files.FileUtils;
import files.LoggerHolder;
import files.WebServer;

import app.sync2.DeviceSync;
import app.sync2.NotificationSync;
import app.sync2.SyncManager;
import app.sync2.SyncSubscription;

import app.database.DatabaseAccess;
import app.database.DatabaseManager;

import app.dialog.RateAppDialog;

import app.assets.AssetRequestHandler;
import app.bridge.BridgeFactory;
import app.client.ClientSelector;
import app.config.AppConfig;
import app.config.CommonUtils;
import app.config.Constants;
import app.config.DatabaseUpgrader;
import app.config.FileManager;
import app.config.HttpHelper;
import app.config.HttpResult;
import app.crypto.CryptoFactory;
import app.crypto.CryptoUtils;
import app.net.http.CookieStore;
import app.tools.AppUtils;
import app.objects.ObjectHandler;

import images.ImageCache;
import appupdate.ClientCustomizer;
import appupdate.KeyFileConfig;
import content.server.MediaFileHandler;
import content.server.WebServiceHandler;

import java.io.File;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers reach one shared instance through getInstance; the public constructor still allows extra
 * instances that would not share the non-static fields.
 */
public class BootstrapManager {

	private BridgeFactory storage;
	private WebServer webServer;
	/**
	 * Starts at defaultPort and is replaced in initialize by application_port when that value
	 * parses and lies in 0..65535; startServer passes it to the WebServer.
	 */
	public int port = 9999;
	final private int defaultPort = 9999;
	private boolean showDialog = false;
	private boolean ready = false;
	private boolean backgroundStarted = false;
	private String currentDbName = "";
	private static String logTag = "MobilePlatform";
	/**
	 * Set only by initialize; service control, cache clearing, rating prefs and
	 * configureResourceFilters dereference it, so they fail if called first.
	 */
	private static Context appContext;
	private String message = "";
	private CookieManager cookieManager;
	/**
	 * Created on the first getInstance call and then reused for the life of the process.
	 */
	private static BootstrapManager instance = null;

	public BootstrapManager() {
	}

	public static BootstrapManager getInstance() {
		if (instance == null) {
			instance = new BootstrapManager();
		}
		return instance;
	}

	/**
	 * Order matters: storage must exist before any logging, config.txt must load before any
	 * getConfig, and configureResourceFilters must write encryptedfilelist before startServer
	 * reads it. Returns whether the server started; any exception is logged and yields false.
	 */
	public boolean initialize(Context context) {
		try {

			appContext = context;
			CoreApplication.setAppContext(context);
			// A second call after the server is up only refreshes the stored contexts and reports
			// success without rebuilding anything.
			if (webServer != null)
				return true;
			// Registers the BridgeFactory as LoggerHolder's logger, which every later log call,
			// including the catch block below, goes through.
			initStorage();
			InputStream inputStream = appContext.getAssets().open(
					"config.txt");
			AppConfig.getInstance().load(inputStream);
			String based = Constants.PathConfig.getDocumentRoot();

			FileUtils.createParentDirs(based);

			setDocumentRoot(based);

			if (AppConfig.getInstance().getConfig("client_name")
					.equalsIgnoreCase("chanakyaelearning")) {
				KeyFileConfig.getInstance().syncKeyFile();
			}
			configureResourceFilters();
			// With no usable database, the session is forced to the logged-out view and any
			// leftover currentuser row is removed, so an earlier login is not resumed.
			if (DatabaseManager.getInstance().isDatabaseAvailable() == false) {
				LoggerHolder.getLogger().getSession()
						.setBootStrap(Constants.ViewState.LOGGED_OUT);
				markCurrentUserIfPresent();
			}
			DatabaseManager.getInstance().loadAllDatabases();

			ImageCache.init(appContext);
			AssetManager.getInstance().init(appContext);
			String portname = AppConfig.getInstance().getConfig(
					"application_port");
			// Example: "8080" gives port 8080; "70000" is out of range and resets to 9999; "abc"
			// throws, is logged, and port keeps its previous value.
			if (portname != null && portname.length() > 0) {
				try {
					port = Integer.parseInt(portname);
					if (port < 0 || port > 65535) {
						port = defaultPort;
					}
				} catch (Exception e) {
					LoggerHolder.getLogger().getLogger()
							.logError(logTag + " error getting port number " + e.getMessage());
				}
			}
			// HttpResponseCache and CookieHandler.setDefault act process-wide on
			// HttpURLConnection, so they are in place before later key and database downloads.
			installHttpCache(appContext);
			installCookieManager();
			boolean initialized = startServer();
			// LOCALDOMAIN is built from webServer.getPort(), so it is only written once the server
			// really started.
			if (initialized == true) {
				setLocalDomain();
			}
			storePrivateIp();
			String protocol = AppConfig.getInstance().getConfig("use_https");
			LoggerHolder.getLogger().getSession().setValue("use_https", protocol);
			return initialized;

		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger()
					.logError("Error occurred while initialize application"
							+ e.getMessage());
			return false;
		}

	}

	/**
	 * Stored under documentroot, the key that getDocumentRoot, startServer and clearDocumentRoot
	 * all read back.
	 */
	private void setDocumentRoot(String value) {
		AppConfig.getInstance().putConfig("documentroot", value);
	}

	/**
	 * Idempotent: a second call keeps the existing factory and logger.
	 */
	private void initStorage() {
		if (storage == null) {
			storage = new BridgeFactory();
			LoggerHolder.setLogger(storage);
		}
	}

	/**
	 * Refuses to start with an empty document root; a missing encryptedfilelist becomes an empty
	 * pattern. Handlers are added before start so the first requests already see them.
	 */
	private boolean startServer() {
		try {
			if (getDocumentRoot().length() == 0) {
				LoggerHolder.getLogger().getLogger()
						.logError("Document root is empty");
				return false;
			}
			String encryptionList = "";
			if (AppConfig.getInstance().getConfig("encryptedfilelist") != null) {
				encryptionList = AppConfig.getInstance().getConfig(
						"encryptedfilelist");
			}

			webServer = new WebServer(
					null,
					port,
					getDocumentRoot(),
					encryptionList, "");
			webServer.addHandler(new AssetRequestHandler());
			webServer.addHandler(new MediaFileHandler());
			webServer.addHandler(new WebServiceHandler());

			webServer.start();

			return true;
		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger()
					.logError("Error occurred while starting the server"
							+ e.getMessage());
			return false;
		}

	}

	public boolean isDatabaseOpen() {
		return DatabaseManager.getInstance().isCurrentDatabaseOpen();
	}

	/**
	 * True when at least one enc_key row exists in userobjectstore; the finally block closes the
	 * cursor on every path, including the early return.
	 */
	public boolean isEncryptionKeyAvailable() {
		Cursor cursor = null;

		try {

			String query = "select object_value from userobjectstore where object_type = 'enc_key' ";

			cursor = DatabaseAccess.rawQuery(query, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					return true;
				}
			}

		} catch (Exception ex) {
			LoggerHolder.getLogger().getLogger()
					.logError(logTag + " isEncryptionKeyAvailable " + ex.getMessage());
		} finally {
			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}

		return false;
	}

	/**
	 * Drops the currentuser object with id 1, marks the session logged out, then clears the
	 * WebView cache and loads the default URL. The WebView work is posted because Android requires
	 * WebView calls on its UI thread. A failed cast or missing activity is caught and logged.
	 */
	public void logOffUser() {
		try {
			LoggerHolder.getLogger().getLogger()
					.logError("Logging off User");
			ObjectHandler.removeObject("currentuser", "1");
			LoggerHolder.getLogger().getSession()
					.setBootStrap(Constants.ViewState.LOGGED_OUT);
			LoggerHolder.getLogger().getLogger()
					.logError("Loading Default Url");

			final Context activity = BrowserShell.getBorwserShellActivity();

			((BrowserShell) activity).getWebview().post(new Runnable() {
				public void run() {

					((BrowserShell) activity).getWebview().clearCache(true);
					((BrowserShell) activity).loadDefaultUrl("");

				}
			});

		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger()
					.logError(logTag + " logOffUser " + e.getMessage());
		}

	}

	/**
	 * Failures are printed to standard output and logged, never thrown to the caller.
	 */
	public void showRateAppDialog() {
		try {

			RateAppDialog.getInstance().showDialog();
		} catch (Exception e) {
			System.out.println("Testing showRateAppDialog exception " + e.getMessage());
			LoggerHolder.getLogger().getLogger()
					.logError(logTag + " showRateAppDialog " + e.getMessage());
		}

	}

	/**
	 * Only checks expiry when the sync config has product_sync true. Dates compare by day: an
	 * expiry equal to today or earlier counts as expired, tomorrow does not. A missing sync
	 * object, absent flag or unparseable date lands in the catch and reports not expired.
	 */
	@SuppressLint("SimpleDateFormat")
	public boolean isProductExpired() {
		try {
			boolean productSync;
			AppConfig config = AppConfig.getInstance();
			JSONObject syncInfo = config.getJsonObject("sync");
			productSync = syncInfo.getBoolean("product_sync");
			if (productSync == false) {
				return false;
			}
			String productExpiryDate = ObjectHandler.getProductExpiry();
			// A literal "null" string is treated the same as a missing or empty expiry.
			if ("null".equalsIgnoreCase(productExpiryDate)
					|| productExpiryDate == null
					|| productExpiryDate.length() <= 0) {
				return false;
			}
			Calendar c = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			String currentDT = sdf.format(c.getTime());
			boolean isExpired = false;

			Date d1 = sdf.parse(productExpiryDate);
			// Formatting today and parsing it back drops the time of day, so both Dates sit at
			// midnight and equals can match the expiry day exactly.
			Date d2 = sdf.parse(currentDT);
			System.out.println(sdf.format(d1));
			System.out.println(sdf.format(d2));
			if (d2.equals(d1) || d2.after(d1))
				isExpired = true;

			if (isExpired == true) {
				LoggerHolder.getLogger().getLogger()
						.logError("ProductExpired");
				return true;

			}
			return false;
		} catch (Exception e) {
			e.getMessage();
			return false;
		}

	}

	@SuppressLint("SimpleDateFormat")
	public boolean isDateInvalid() {
		try {
			Calendar c = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
			String currentY = sdf.format(c.getTime());
			int year = Integer.parseInt(currentY);
			if (year < 2015) {
				return true;
			}
		} catch (Exception e) {
			e.getMessage();
		}
		return false;

	}

	/**
	 * Post-login setup, run only with a non-empty user JSON and an open current database. It
	 * applies saved locales, client settings, the 10 to 11 migration, flag refresh, the
	 * notification update, the content key and any block, then starts the background service and
	 * default dialog. The result only reports whether the username is already stored.
	 */
	public boolean saveUserObject(String userobj) {
		boolean result;
		try {

			if (userobj.length() == 0)
				return false;
			if (isDatabaseOpen() == false)
				return false;

			CoreApplication.setLocaleCodes(ObjectHandler.getSavedLanguages());
			ClientSelector.getInstance().initializeClient();
			DatabaseUpgrader.migrate(10, 11);

			Constants.AppFlags.refresh();

			NotificationSync.updateShownFcmNotification();
			applyEncryptionKey();
			// A blocked device sends the current session user to the error page before the
			// background service is started.
			if (LoggerHolder.getLogger().getDeviceInfo().isUserBlocked()) {
				blockUser(LoggerHolder.getLogger().getSession().getUserId());
			}
			startBackgroundService();
			showDefaultDialog();

			if(AppConfig.getInstance().getConfig("client_name").equalsIgnoreCase("iibedu")){
				ClientCustomizer.updateContentExpiry();
			}

			result = isUserExistInDB(userobj);
			return result;

		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger()
					.logError("Error occurred while saveUserObject" + e.getMessage());
			return false;
		}
	}

	/**
	 * Matches usernames case-insensitively against every stored user object, expecting the store
	 * to return {"user":[...]}. Example: stored "Alice" and input "alice" gives true. Empty input,
	 * no user records or any parse error gives false.
	 */
	public boolean isUserExistInDB(String userobj) {
		try {
			if (userobj.length() == 0) {
				LoggerHolder.getLogger().getLogger()
						.logError("isUserExistInDB json file is empty = " + userobj);
				return false;
			}
			JSONObject userObject = new JSONObject(userobj);
			String users = ObjectHandler.getObjectsOfType("user");
			if (users.length() == 0) {
				LoggerHolder.getLogger().getLogger()
						.logError("There is no user record in DB");
				return false;
			}
			JSONObject usersObject = new JSONObject(users);
			// The user value is turned back into text and reparsed, so it is read as an array
			// whether it came back as an array or as array text.
			JSONArray userList = new JSONArray(String.valueOf(usersObject.get("user")));
			for (int i = 0; i < userList.length(); i++) {
				if (userList.getJSONObject(i).getString("username")
						.equalsIgnoreCase(userObject.getString("username"))) {
					return true;
				}
			}
		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger()
					.logError(logTag + " isUserExistInDB " + e.getMessage());
		}
		return false;
	}

	/**
	 * Static so initialize can call it before any user state is loaded; it only deletes
	 * currentuser id 1 when such a row exists.
	 */
	public static void markCurrentUserIfPresent() {
		try {
			final String query = "select object_value from userobjectstore where object_type = 'currentuser' ";
			Cursor cursor = DatabaseAccess.rawQuery(query, null);
			if (cursor == null)
				return;
			if (cursor.moveToFirst()) {
				ObjectHandler.removeObject("currentuser", "1");
			}

		} catch (Exception ex) {
			LoggerHolder.getLogger().getLogger()
					.logError(logTag + " isEncryptionKeyAvailable " + ex.getMessage());
		}
	}

	/**
	 * Encrypts key and algorithm separately with the fixed 256-bit app key and stores
	 * {"key":..,"algo":..} as an enc_key object whose id is the current database name;
	 * applyEncryptionKey reads this same shape back. Without a current database it throws
	 * IllegalStateException and stores nothing.
	 */
	private void saveEncryptedKey(String encryptedkey, String algo)
			throws JSONException {

		String encryptedkeyString = CryptoUtils.encryptString(
				CryptoUtils.getKey(), 256, encryptedkey);
		String algoString = CryptoUtils.encryptString(CryptoUtils.getKey(),
				256, algo);
		JSONObject encryptedKeyObject = new JSONObject();
		encryptedKeyObject.put("key", encryptedkeyString);
		encryptedKeyObject.put("algo", algoString);
		String currentDB = DatabaseManager.getInstance().getCurrentDatabaseName();
		if (currentDB == null || currentDB.length() == 0)
			throw new IllegalStateException("Current Database not set");

		ObjectHandler.saveObject("enc_key", currentDB, "content",
				encryptedKeyObject.toString());
	}

	/**
	 * Does nothing when the device has no license key; otherwise the whole {"key":..} JSON is
	 * encrypted before it is saved.
	 */
	private void saveLicense() throws JSONException {

		String licensekey = LoggerHolder.getLogger().getDeviceInfo().getLicenseKey();
		if (licensekey.length() > 0) {
			JSONObject licenseObject = new JSONObject();
			licenseObject.put("key", licensekey);
			ObjectHandler.saveObject("license", "lic-123", "content",
					CryptoUtils.encryptString(CryptoUtils.getKey(), 256,
							licenseObject.toString()));
		}

	}

	/**
	 * Deletes the served content tree and then both cache directories.
	 */
	public void clearDocumentRoot() {
		FileManager.deleteFolder(AppConfig.getInstance().getConfig(
				"documentroot"));
		clearCacheDirs();
	}

	public void resetCoreState() {
		SyncStatus.markSyncDone();
	}

	/**
	 * Both external and internal cache dirs are checked for null because Android returns null for
	 * a cache dir that is not currently available.
	 */
	public void clearCacheDirs() {
		if (appContext.getApplicationContext().getExternalCacheDir() != null)
			FileManager.deleteFolder(appContext.getApplicationContext()
					.getExternalCacheDir().getAbsolutePath());
		if (appContext.getApplicationContext().getCacheDir() != null)
			FileManager.deleteFolder(appContext.getApplicationContext()
					.getCacheDir().getAbsolutePath());
	}

	/**
	 * Caps the response cache at 10 * 1024 * 1024 = 10,485,760 bytes in cacheDir/http; failure is
	 * only logged and startup goes on without it.
	 */
	private void installHttpCache(Context context) {
		try {
			File httpCacheDir = new File(context.getApplicationContext().getCacheDir(), "http");
			long httpCacheSize = 10 * 1024 * 1024;
			HttpResponseCache.install(httpCacheDir, httpCacheSize);
		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger()
					.logError("Error occurred while adding cache dir"
							+ e.getMessage());
		}
	}

	/**
	 * Accepts all cookies; the manager is kept in a field so clearCookies can empty its store
	 * later.
	 */
	private void installCookieManager() {
		CookieStore cookieStore = new CookieStore();
		cookieManager = new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL);
		CookieHandler.setDefault(cookieManager);
	}

	private void storePrivateIp() {
		String ipAddress = LoggerHolder.getLogger().getDeviceInfo().getWifiIpAddress();
		AppConfig.getInstance().putConfig("privateip", ipAddress);
	}

	private void setLocalDomain() {
		AppConfig.getInstance().putConfig("LOCALDOMAIN",
				"http://localhost:" + webServer.getPort());
	}
	/**
	 * Used for a newly loaded database. It saves the license, obtains a content key in one of
	 * three ways, then starts a background thread for subscriptions, video data, sd-card sync,
	 * rating opt-out and language. Any failure returns a failed status JSON, so the thread only
	 * starts once a key step succeeded.
	 */
	private String downloadKeyStore(JSONObject obj) {
		try {
			resolveGroups(obj);
			String uid = obj.getString("uid");
			ObjectHandler.scheduleModifiedObjectsSync(uid);
			saveLicense();

			Constants.AppFlags.refresh();

			// Use the server key store when configured, otherwise the stored or a new key
			if (AppConfig.getInstance().getConfig("key_url").length() > 0) {
				boolean isEncryptionKeyDownloaded = downloadEncryptionKey(uid);
				if (isEncryptionKeyDownloaded == false) {
					throw new IllegalStateException("key_store_download_failed");

				}

			} else {
				if (isEncryptionKeyAvailable()) {
					boolean bResult = applyEncryptionKey();
					if (bResult == false) {
						throw new IllegalStateException(
								"key_store_download_failed");
					}

				} else {
					boolean bResult = saveDefaultKey();
					if (bResult == false) {
						throw new IllegalStateException(
								"key_store_download_failed");
					}

				}

			}
			// The session switches to LOGGED_IN only inside this thread after the sync calls, so
			// downloadKeyStore can return success before the logged-in state is set.
			new Thread(new Runnable() {

				public void run() {
					Thread.currentThread().setName("BACKGROUND_THREAD");

					SyncSubscription.updateSubscriptions(false);
					SyncManager.syncVideoData();
					DeviceSync.syncUserSdcards();
					updateRatingOptOut();
					LoggerHolder.getLogger()
							.getSession().setBootStrap(Constants.ViewState.LOGGED_IN);
					LoggerHolder.getLogger().getSession()
							.setValue("update_download_timestamp", "false");
					SyncManager.saveUserLanguage();
				}

			}).start();
			ObjectHandler.scheduleModifiedObjectsSync(uid);
			// Example: groups "g1,g2" become ["g1","g2"]; the group list is only stored when the
			// session has a database name.
			String grouList = new JSONArray(resolveGroups(obj).split(",")).toString();
			String db = LoggerHolder.getLogger().getSession().getDatabaseName();
			if (grouList.length() > 0 && db != null && db.length() > 0) {
				CommonUtils.storeDatabaseGroup(db, grouList);
			}
			setBackgroundStarted(true);
			LoggerHolder.getLogger().getSession()
			.setValue("db_upgrade", "true");
		} catch (Exception e) {
			e.printStackTrace();
			String error = CommonUtils.getClientMessage("download_user_meta_failed");
			// Only the key-store failure gets its own client message; every other error keeps the
			// generic download_user_meta_failed text.
			if ("key_store_download_failed".equals(e.getMessage())) {
				error = CommonUtils.getClientMessage(e.getMessage());
			}
			return buildStatusJson(error, "failed");
		}
		String downloadKeyResult = buildStatusJson(
				"Download key store success", "success");
		return downloadKeyResult;

	}

	/**
	 * A rating value of "1", in any case, sets rta_opt_out true; null or anything else sets it
	 * false. commit writes synchronously.
	 */
	public static void updateRatingOptOut() {
		try {

			String ratingopt = AppUtils.getAppRatings();
			SharedPreferences.Editor editor = appContext.getSharedPreferences(
					"RateThisApp", Context.MODE_PRIVATE).edit();
			if (ratingopt != null && ratingopt.equalsIgnoreCase("1")) {
				editor.putBoolean("rta_opt_out", true);
			} else {
				editor.putBoolean("rta_opt_out", false);
			}
			editor.commit();
		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger()
					.logError(logTag + " setAppRatingStatus " + e.getMessage());
		}

	}

	/**
	 * Flags the background as started before launching the service, so isBackgroundStarted is true
	 * even if the start call fails.
	 */
	public void startBackgroundJob() {
		try {
			BootstrapManager.getInstance().setBackgroundStarted(true);
			BootstrapManager.getInstance().startBackgroundService();
		} catch (Exception ex) {
			LoggerHolder.getLogger().getLogger()
					.logError("startBackGroundJOB =" + ex.getMessage());
		}

	}

	/**
	 * The error page URL is the server path followed by the ERROR_PRODUCTEXPIRY config value; it
	 * is passed to ObjectHandler.blockUser and then loaded on the WebView's UI thread.
	 */
	public void blockUser(String uid) {
		try {
			String server_path = "";
			server_path = server_path + Constants.PathConfig.getServerPath();
			final String errorpage = server_path
					+ AppConfig.getInstance().getConfig("ERROR_PRODUCTEXPIRY");
			ObjectHandler.blockUser(uid, errorpage);
			final Context activity = BrowserShell.getBorwserShellActivity();
			((BrowserShell) activity).getWebview().post(new Runnable() {
				public void run() {
					BootstrapManager.showErrorPage(activity, errorpage);
				}
			});

		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger()
					.logError(logTag + " blockUser " + e.getMessage());
		}

	}

	/**
	 * After the one-argument ObjectHandler.blockUser call, the WebView cache is cleared and the
	 * default URL reloaded on the UI thread.
	 */
	public void unblockUser(String uid) {
		try {
			ObjectHandler.blockUser(uid);
			final Context activity = BrowserShell.getBorwserShellActivity();
			((BrowserShell) activity).getWebview().post(new Runnable() {
				public void run() {
					((BrowserShell) activity).getWebview().clearCache(true);
					((BrowserShell) activity).loadDefaultUrl("");
				}
			});

		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger()
					.logError(logTag + " unblockUser " + e.getMessage());
		}

	}

	/**
	 * Must run on the UI thread; both callers reach it through WebView.post.
	 */
	private static void showErrorPage(Context context, String url) {
		BrowserShell activity = ((BrowserShell) context);
		activity.getWebview().clearCache(true);
		activity.loadErrorURL(url);
	}

	/**
	 * key_url gets "&uid=" appended, so the configured URL must already contain a query string. A
	 * 200, 206 or 302 response body is decrypted with the app key and must be JSON with key and
	 * algo, which saveEncryptedKey encrypts again before storing. Other codes or any exception
	 * give false.
	 */
	public boolean downloadEncryptionKey(String uid) {
		HttpResult result = null;
		try {

			String url = AppConfig.getInstance().getConfig("key_url") + "&uid="
					+ uid;
			HttpHelper helper = new HttpHelper();
			result = HttpResult.empty();
			result = helper.get(url);

			if (result.getCode() == HttpURLConnection.HTTP_OK
					|| result.getCode() == HttpURLConnection.HTTP_PARTIAL
					|| result.getCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
				String message = CryptoUtils.decryptString(CryptoUtils.getKey(),
						256, result.getMessage());
				JSONObject res = new JSONObject(message);
				String key1 = res.getString("key");
				String algo = res.getString("algo");
				saveEncryptedKey(key1, algo);
			} else {
				return false;
			}
			return true;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	
	/**
	 * Parses a fixed JSON whose showdialog is false and message empty; org.json accepts its single
	 * quotes and unquoted callback key. The raw string is then handed to PostTask on the browser
	 * activity.
	 */
	private void showDefaultDialog() {
		try {

			String defValue = "{'data' : '' , 'message' : '', 'url' : '', 'localurl' : '', 'method' : 'Device', 'showdialog' : 'false' , callback : '' }";
			JSONObject jObject = new JSONObject(defValue);
			BootstrapManager.getInstance().setMessage(
					jObject.getString("message"));
			BootstrapManager.getInstance().setShowDialog(
					Boolean.parseBoolean(jObject.getString("showdialog")));
			new PostTask(BrowserShell.getBorwserShellActivity())
					.execute(new String[] { defValue });
		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * Reuses an already open database, otherwise loads it from the database URL with groups, uid
	 * and version and runs the 10 to 11 migration. The text "Using a existing database" is
	 * compared exactly in downloadUserMeta, so changing it breaks that branch.
	 */
	private String initDatabase(JSONObject obj) {
		String databaseDownloadResult = "";
		try {
			String db_name = resolveDatabaseName(obj);
			String groups = resolveGroups(obj);
			String uid = obj.getString("uid");
			String version = AppConfig.getInstance().getConfig(
					"database_version");

			if (DatabaseManager.getInstance().isDatabaseOpen(db_name)) {
				DatabaseManager.getInstance().setCurrentDatabase(db_name);
				databaseDownloadResult = buildStatusJson(
						"Using a existing database", "success");
				return databaseDownloadResult;
			}
			String downloadurl = Constants.ServerEndpoints.DATABASE_URL
					+ "&groups=" + groups + "&uid=" + uid + "&version="
					+ version;
			DatabaseManager.getInstance()
					.loadAssetDatabase(db_name, downloadurl);
			DatabaseUpgrader.migrate(10, 11);
			databaseDownloadResult = buildStatusJson("Initialized a new Database", "success");
			return databaseDownloadResult;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return buildStatusJson("Database download Failed", "failed");

	}

	/**
	 * The key is one random hex value; the algorithm string is the first 16 characters of a second
	 * random hex value. Both go through saveEncryptedKey, and any failure returns false.
	 */
	public boolean saveDefaultKey() {
		try {
			saveEncryptedKey(CryptoUtils.randomKeyHex(), CryptoUtils
					.randomKeyHex().substring(0, 16));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Writes the filter patterns the server and media code read from config. Example: "lesson.mp4"
	 * matches encryptedfilelist and medialist, while "style.css" only matches appencryptedfilelist
	 * when isappencrypted is "true", otherwise that pattern stays empty. Reads appContext, so it
	 * must run after initialize stores it.
	 */
	private static void configureResourceFilters() {
		String allowedFiles = "(.*)(\\.ts|\\.mp4|\\.mp3|\\.png|\\.jpeg|\\.jpg|\\.toc|\\.txt|\\.quiz|\\.pdf|\\.page|\\.zip|\\.cid|\\.m3u8)";
		AppConfig.getInstance().putConfig("resource_encrypt", "true");
		AppConfig.getInstance().putConfig("encryptedfilelist", allowedFiles);
		String appEncrypted = "";
		if (AppConfig.getInstance().getConfig("isappencrypted")
				.equals("true")) {
			appEncrypted = "(.*)(\\.css|\\.js|\\.html)";
		}

		AppConfig.getInstance().putConfig("appencryptedfilelist",
				appEncrypted);
		String isAppAuthendicationEnabled = "true";
		AppConfig.getInstance().putConfig("isappauthendicationenabled",
				isAppAuthendicationEnabled);
		AppConfig.getInstance()
				.putConfig("downloadfilelist",
						"(.*)(\\.png|\\.jpeg|\\.jpg|\\.gif)");
		AppConfig
				.getInstance()
				.putConfig("medialist",
						"(.*)(\\.ts|\\.mp3|\\.mp4|\\.emp4|\\.png|\\.jpeg|\\.jpg)");
		AppConfig.getInstance().putConfig("package",
				appContext.getPackageName());
		AppConfig.getInstance().putConfig("datadir",
				appContext.getApplicationInfo().dataDir);
	}

	/**
	 * Wipes local state: stops the service, deletes content and caches, resets sync status, clears
	 * default preferences and cookies, cancels notifications, and reloads the default page. Any
	 * failure is logged and returns false.
	 */
	public boolean deleteDatabase() {

		try {
			stopBackgroundService();
			BootstrapManager.getInstance().clearDocumentRoot();
			BootstrapManager.getInstance().resetCoreState();
			// The push registration id is read before the preferences are cleared and written back
			// at the end, so it survives the wipe.
			String fcmRegId = LoggerHolder.getLogger().getSession().getSetting("fcmregid");
			PreferenceManager.getDefaultSharedPreferences(CoreApplication.getAppContext()).edit().clear().apply();
			BootstrapManager.getInstance().clearCacheDirs();
			BootstrapManager.getInstance().clearCookies();

			NotificationManager notMgr = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
			if (notMgr != null) {
				notMgr.cancelAll();
			}

			final Context activity = BrowserShell.getBorwserShellActivity();

			((BrowserShell) activity).getWebview().post(new Runnable() {
				public void run() {
					((BrowserShell) activity).getWebview().clearCache(true);
					((BrowserShell) activity).loadDefaultUrl("");
				}
			});
			LoggerHolder.getLogger().getSession().setValue("fcmregid", fcmRegId);
			return true;

		} catch (Exception ex) {
			LoggerHolder.getLogger().getLogger().logError("deleteDatabase ="		+ ex.getMessage());
			return false;
		}
	}

	/**
	 * Empty input fails at once. A non-success database status is passed back unchanged. Otherwise
	 * user groups are refreshed, and a reused database logs in and applies the stored key
	 * immediately, while a new database goes through downloadKeyStore. currentDbName keeps the
	 * database that was current before this call.
	 */
	public String downloadUserMeta(String user) {
		this.currentDbName = DatabaseManager.getInstance()
				.getCurrentDatabaseName();
		String error = CommonUtils.getClientMessage("download_user_meta_failed");
		try {
			if (user.length() <= 0) {
				error = buildStatusJson("Input json is empty", "failed");
				return error;
			}
			JSONObject userObj = new JSONObject(user);
			String databasestatus = initDatabase(userObj);
			LoggerHolder.getLogger().getSession()
					.setValue("split_db_update", "false");
			JSONObject databasestatusobj = new JSONObject(databasestatus);
			if (databasestatusobj.getString("bootstrap_status")
					.equalsIgnoreCase("success") == false)
				return databasestatus;

			updateCurrentUserGroups(userObj.getString("uid"));

			if (databasestatusobj.getString("bootstrap_message").equals(
					"Using a existing database"))
			{
				LoggerHolder.getLogger().getSession()
						.setBootStrap(Constants.ViewState.LOGGED_IN);
				applyEncryptionKey();

				return databasestatus;
			}
			return downloadKeyStore(userObj);

		} catch (Exception e) {
			e.printStackTrace();
			if ("key_store_download_failed".equals(e.getMessage())) {
				error = CommonUtils.getClientMessage(e.getMessage());
			}
			error = buildStatusJson(error, "failed");
		}
		return error;

	}

	/**
	 * Works only when resource_encrypt parses as true. A key file on disk takes priority: it is
	 * saved as the enc_key object and deleted, so later calls read the stored object, otherwise
	 * the first stored enc_key is used. The decrypted key and algorithm are installed in
	 * CryptoFactory for "content". Disabled encryption or any error gives false.
	 */
	public boolean applyEncryptionKey() {

		try {
			if (AppConfig.getInstance().getConfig("resource_encrypt") != null) {
				if (Boolean.parseBoolean(AppConfig.getInstance().getConfig(
						"resource_encrypt")) == true) {
					String current_database = "";
					current_database = DatabaseManager.getInstance()
							.getCurrentDatabaseName();
					// Example: "course_11.db" becomes "course_11", matching the id that
					// saveEncryptedKey uses.
					if (current_database.endsWith(".db")) {
						current_database = current_database.replace(".db", "");
					}
					String encryptdata;
					File f = new File(KeyFileConfig.keyFilePath);
					if (f.exists()) {
						encryptdata = FileUtils
								.readFileToString(KeyFileConfig.keyFilePath);
						ObjectHandler.saveObject("enc_key", current_database,
								"content", encryptdata);
						f.delete();
					} else {
						String value = ObjectHandler
								.getObjectsByType("enc_key");
						JSONObject obj = new JSONObject(value);
						JSONArray encryptList = obj.getJSONArray("enc_key");
						encryptdata = encryptList.getJSONObject(0).toString();

					}
					JSONObject encjSONObject = new JSONObject(encryptdata);
					String key = encjSONObject.getString("key");
					String algo = encjSONObject.getString("algo");
					String keyvalue = CryptoUtils.decryptString(
							CryptoUtils.getKey(), 256, key);
					String algovalue = CryptoUtils.decryptString(
							CryptoUtils.getKey(), 256, algo);
					CryptoFactory.setKeyAndAlgorithm(keyvalue, algovalue,
							"content");
					return true;
				}
			}

		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger()
					.logError("Error occurred while starting the server" + e.getMessage());
		}
		return false;
	}

	/**
	 * Asks the server for a JSON array, adding redirect=false, and uses the first non-null entry's
	 * database_name. Example: "Database/math.zip" gives "math"; "math" with version "11" gives
	 * "math_11". A bad response or error returns "".
	 */
	private String fetchDatabaseName(String url) {
		String db_name = "";
		try {
			HttpResult result = new HttpHelper().get(url + "&redirect=false");

			if (result.getCode() == HttpURLConnection.HTTP_OK
					&& result.getMessage() != null) {
				String res = result.getMessage();
				JSONArray databaseListobj;
				try {
					databaseListobj = new JSONArray(res);
				} catch (Exception exception) {
					LoggerHolder.getLogger().getLogger()
							.logError(logTag
									+ "\n get database name from the admin failed = "
									+ exception.getMessage());
					return "";
				}
				if (databaseListobj.length() > 0) {
					for (int i = 0; i < databaseListobj.length(); i++) {
						JSONObject current = databaseListobj.getJSONObject(i);
						if (current == null)
							continue;
						db_name = current.getString("database_name");

						if (db_name.startsWith("Database/"))
							db_name = db_name.substring(9);
						if (db_name.endsWith(".zip")) {
							String temp_db_name = db_name.substring(0,
									db_name.length() - 4);
							db_name = temp_db_name;
						} else if (db_name.endsWith(AppConfig.getInstance()
								.getConfig("database_version")) == false) {
							db_name = db_name
									+ "_"
									+ AppConfig.getInstance().getConfig(
											"database_version");
						}
						break;
					}
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			db_name = "";
		}
		return db_name;
	}

	/**
	 * An explicit database_name in the user JSON wins. Otherwise the first group is mapped to a
	 * name locally, using the AppUtils version or the configured one, and the server is asked only
	 * when that mapping is empty.
	 */
	private String resolveDatabaseName(JSONObject obj) throws JSONException {

		if (obj.has("database_name"))
			return obj.getString("database_name");

		String db_name = "";
		String groups = resolveGroups(obj);
		String version = AppUtils.getDatabaseVersion();
		if (version == null || version.length() == 0) {
			version = AppConfig.getInstance().getConfig("database_version");
		}
		String uid = obj.getString("uid");
		if (groups.contains(","))
			db_name = CommonUtils.getDatabaseNameFromGroup(groups.split(",")[0]);
		else
			db_name = CommonUtils.getDatabaseNameFromGroup(groups);
		if(db_name == null || db_name.length() == 0)
		{
			String downloadurl = Constants.ServerEndpoints.DATABASE_URL + "&uid="
					+ uid + "&groups=" + groups + "&version=" + version;
			db_name = fetchDatabaseName(downloadurl);		}
		return db_name;

	}
	
	/**
	 * A plain groups string that does not start with "[" is returned unchanged; array text is
	 * parsed, and if reading or parsing fails the value is read as a JSONArray. Callers split the
	 * result on commas.
	 */
	private String resolveGroups(JSONObject obj) throws JSONException {
		JSONArray groupArray;
		String groups = "";
		try {
			groups = obj.getString("groups");
			if(groups.trim().startsWith("[") == false)
				return groups;
			groupArray = new JSONArray(groups);

		} catch (Exception e) {
			groupArray = obj.getJSONArray("groups");
		}
		return CommonUtils.toCommaSeparatedString(groupArray);

	}

	/**
	 * setBackgroundStarted is called here and again inside startBackgroundJob; the repeat has no
	 * further effect.
	 */
	public void resumeBackgroundJob() {
		setBackgroundStarted(true);
		startBackgroundJob();

	}

	/**
	 * Replaces groups on both the currentuser (id 1) and the user uid objects with the nid of
	 * every stored group object. The unused getJSONArray call throws when the user has no groups
	 * array, which skips both saves; errors are only logged.
	 */
	private void updateCurrentUserGroups(String uid) {
		try {
			String userstring = ObjectHandler.getObjectProperty("user", uid,
					"content");
			JSONObject userobj = new JSONObject(userstring);
			String currentuserString = ObjectHandler.getObjectProperty(
					"currentuser", "1", "content");
			JSONObject currentuserobj = new JSONObject(currentuserString);
			userobj.getJSONArray("groups");
			String groups = ObjectHandler.getObjectsByType("group");
			JSONObject groupobj = new JSONObject(groups);
			JSONArray groupList = groupobj.getJSONArray("group");
			JSONArray newGroupList = new JSONArray();
			for (int index = 0; index < groupList.length(); index++) {
				JSONObject currentgroup = groupList.getJSONObject(index);
				String name = currentgroup.getString("nid");
				newGroupList.put(name);
			}
			currentuserobj.put("groups", newGroupList);
			userobj.put("groups", newGroupList);
			ObjectHandler.saveObject("currentuser", "1", "content",
					currentuserobj.toString());
			ObjectHandler.saveObject("user", uid, "content",
					userobj.toString());

		} catch (Exception e) {
			LoggerHolder
					.getLogger()
					.getLogger()
					.logError(logTag + " updateCurrentUserGroups " + e.getMessage());
		}

	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public void setBackgroundStarted(boolean backgroundStarted) {
		this.backgroundStarted = backgroundStarted;
	}

	public String getMessage() {
		return message;
	}



	public String getDocumentRoot() {
		return AppConfig.getInstance().getConfig("documentroot");
	}

	public boolean isReady() {
		return ready;
	}

	public boolean isBackgroundStarted() {
		return backgroundStarted;
	}

	/**
	 * Reads the live server, so it only works after startServer has created webServer; the public
	 * port field holds the configured value.
	 */
	public int getPort() {
		return webServer.getPort();
	}

	public boolean isShowDialog() {
		return showDialog;
	}



	/**
	 * Does nothing before installCookieManager has run.
	 */
	public void clearCookies() {
		if(cookieManager!= null )
		{
			cookieManager.getCookieStore().removeAll();
		}
	}

	/**
	 * Builds the same intent as startBackgroundService so stopService targets the service that was
	 * started.
	 */
	public void stopBackgroundService() {
		try {

			Intent serviceIntent = new Intent(appContext.getPackageName() + ".ServiceClass");
			serviceIntent.setPackage(appContext.getPackageName());
			serviceIntent.setAction("com.elvonia.core.START_BACKGROUND_SERVICE");
			appContext.stopService(serviceIntent);

		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger()
					.logError("stopService" + e.getLocalizedMessage());
		}
	}

	/**
	 * Started through the application context; failures are logged, not thrown.
	 */
	public void startBackgroundService() {
		try {
			Intent serviceIntent = new Intent(appContext.getPackageName() + ".ServiceClass");
			serviceIntent.setPackage(appContext.getPackageName());
			serviceIntent.setAction("com.elvonia.core.START_BACKGROUND_SERVICE");
			appContext.getApplicationContext().startService(serviceIntent);
		} catch (Exception e) {
			LoggerHolder.getLogger().getLogger()
					.logError("startService" + e.getLocalizedMessage());
		}
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}

	/**
	 * Marks the manager ready before the service starts.
	 */
	public void enableAndStartService() {
		setReady(true);
		startBackgroundService();
	}

	/**
	 * Example: ("Initialized a new Database", "success") gives
	 * {"bootstrap_status":"success","bootstrap_message":"Initialized a new Database"}; if a put
	 * throws, failed and "unknown reason" are written instead.
	 */
	public String buildStatusJson(String message, String status) {
		JSONObject error = new JSONObject();
		try {
			error.put("bootstrap_status", status);
			error.put("bootstrap_message", message);
		} catch (Exception e) {
			try {
				error.put("bootstrap_status", "failed");
				error.put("bootstrap_message", "unknown reason");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		}
		return error.toString();
	}
}
