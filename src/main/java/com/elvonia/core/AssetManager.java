/*
 * Maps asset paths listed in a changelist file to files under the app's private data directory,
 * and replaces that directory with a downloaded zip when a newer asset version is advertised. init
 * must run first, because it builds the map, the data directory path and the changelist location.
 * Until then resolvePath, openFile and hasFile report every file as absent, and checkForUpdate
 * returns at once. checkForUpdate compares the stored version with the one in the LocalStore JSON
 * and calls downloadAssets; on success it records the new version and rebuilds the map from the
 * fresh changelist. All of this state lives on the single shared instance.
 */
package com.elvonia.core;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import app.config.AppConfig;
import app.config.Constants;
import app.config.HttpHelper;
import app.config.HttpResult;
import files.FileUtils;
import files.LoggerHolder;
import store.LocalStore;

import org.json.JSONObject;

public class AssetManager {
	private static final String logTag = "a";
	private static AssetManager instance;
	private Map<String, String> fileMap;
	private File changelistFile;
	private String dataDir;
	private String clientName;
	
	private AssetManager() {}
	
	/**
	 * Returns true only when the server answers 200 and the unzip succeeds. On any other status
	 * the current data directory is left untouched.
	 */
	private boolean downloadAssets(String updateUrl) {
		boolean success = true;
		// The zip lands beside the overlay folder, which is replaced only once the zip has arrived
		String downloadZipPath = Constants.ApiUrls2.getDataFolder() + "/" + clientName + ".zip";
		// Removes any earlier zip at the target path before the download writes there.
		FileUtils.deleteRecursive(new File(downloadZipPath));
		
		HttpHelper h = new HttpHelper();
		HttpResult hr = h.rangeDownload(updateUrl, downloadZipPath, true, null);
		
		if (hr.getCode() != 200) {
			LoggerHolder.getLogger().getLogger().logError(logTag + " Error downloading asset update. Server response: " + hr.getCode());
			success = false;
		} else {
			// The whole data directory is deleted before unpacking, so a failed unzip leaves no
			// usable assets. That is why the map is emptied below: lookups then report nothing
			// instead of pointing at missing files.
			FileUtils.deleteRecursive(new File(dataDir));
			success = FileUtils.unzipFile(downloadZipPath, dataDir);
			if (!success) {
				fileMap.clear();
			}
			// The zip is removed whether the unzip worked or not; only the unpacked folder is
			// kept.
			FileUtils.deleteRecursive(new File(downloadZipPath));
		}
		
		return success;
	}
	
	/**
	 * Creates the instance lazily and takes the class lock only while no instance exists yet.
	 */
	public static AssetManager getInstance() {
		if (instance == null) {
			synchronized (AssetManager.class) {
				if (instance == null) {
					instance = new AssetManager();
				}
			}
		}
		
		return instance;
	}
	
	private boolean isLoaded() {
		return fileMap != null;
	}
	
	/**
	 * Each changelist line is stored as both key and value, so resolvePath only has to prefix
	 * dataDir. Lines are split on CRLF only. Entries are added without clearing, and repeated
	 * lines collapse into one key, so a caller that reloads must clear the map first.
	 */
	private synchronized void loadChangelist() {
		if (changelistExists()) {
			String changelist = FileUtils.readFileToString(changelistFile.getAbsolutePath());
			String[] changeLines = changelist.split("\r\n");
			
			for (String file : changeLines) {
				// The regex matches one backslash: a line "img\a.png" is stored as "img/a.png".
				file = file.replaceAll("\\\\", "/");
				fileMap.put(file, file);
			}
		}
	}
	
	public boolean changelistExists() {
		return changelistFile.exists();
	}
	
	/**
	 * The current version comes from the session setting "asset_version", or from the app config
	 * when that setting is empty. The new version defaults to the current one, so JSON without
	 * "asset_version" never triggers a download. For example, stored "3" and JSON "5" download and
	 * then record "5". A non-numeric version or a missing "asset_update_url" throws; the exception
	 * is logged and the version stays unchanged.
	 */
	public synchronized void checkForUpdate() {
		try {
			if (!isLoaded()) {
				return;
			}

			String strAppUpdateObj = LocalStore.getInstance().getJson();
			if (strAppUpdateObj == null || strAppUpdateObj.length() == 0) {
				return;
			}

			JSONObject appUpdateObj = new JSONObject(strAppUpdateObj);

			String versionString = LoggerHolder.getLogger().getSession().getSetting("asset_version");
			if (versionString == null || versionString.length() == 0) {
				versionString = AppConfig.getInstance().getConfig("asset_version");
			}

			int version = Integer.parseInt(versionString);
			int newVersion = version;

			if (appUpdateObj.has("asset_version")) {
				newVersion = Integer.parseInt(appUpdateObj.getString("asset_version"));
			}

			if (newVersion > version) {
				boolean success = downloadAssets(appUpdateObj.getString("asset_update_url"));
				if (success) {
					// The version is saved only after a successful download, so a failed download
					// is tried again on the next call.
					LoggerHolder.getLogger().getSession().setValue("asset_version", String.valueOf(newVersion));
					// The map is cleared before reloading because loadChangelist only adds
					// entries.
					fileMap.clear();
					loadChangelist();
				}
			}

		} catch(Exception e) {
			LoggerHolder.getLogger().getLogger().logError(logTag + " checkForUpdate " + e.getMessage());
		}
	}
	
	/**
	 * The key must use forward slashes, as the changelist entries were normalised. For example,
	 * "img/a.png" resolves to dataDir + "img/a.png". Returns null when the manager is not loaded
	 * or the file is not listed.
	 */
	public String resolvePath(String file) {
		if (isLoaded() && fileMap.containsKey(file)) {
			return dataDir + fileMap.get(file);
		}
		
		return null;
	}
	
	/**
	 * Returns null both for an unlisted file and for a listed file missing on disk (the latter is
	 * logged). The caller must close the stream it receives.
	 */
	public InputStream openFile(String file) {
		InputStream stream;
		String path = resolvePath(file);
		if (path == null) {
			return null;
		}

		try {
			File f = new File(path);
			stream = new FileInputStream(f);
		} catch (FileNotFoundException e) {
			stream = null;
			LoggerHolder.getLogger().getLogger().logError(logTag + " getFileInputStream " + e.getMessage());
		}

		return stream;
	}
	
	/**
	 * Each call replaces the map, so calling init again discards earlier entries. The changelist
	 * sits inside the client_name subfolder of the data directory.
	 */
	public void init(Context context) {
		fileMap = new HashMap<String, String>();
		clientName = AppConfig.getInstance().getConfig("client_name");
		dataDir = context.getApplicationInfo().dataDir + "/app/";
		changelistFile = new File(dataDir + clientName + "/changelist.info");
		loadChangelist();
	}
	
	public boolean hasFile(String file) {
		if (!isLoaded()) {
			return false;
		}
		
		return fileMap.containsKey(file);
	}	
}
