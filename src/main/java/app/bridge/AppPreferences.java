package app.bridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.PreferenceManager;

import com.elvonia.core.CoreApplication;

import app.config.Constants;
import app.config.Session;
import app.database.DatabaseManager;

import files.LoggerHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Every accessor goes to the default shared preferences except getString, setSetting, getDatabaseName
 * and setDatabaseName, which read and write the single "data" JSON entry of db.properties under
 * DatabaseManager.DATABASES_PATH.
 */
public class AppPreferences implements Session {

	private Context context;
	private String tag = "Preference";

	/**
	 * The field starts null, so the check always passes and the application context is taken from
	 * CoreApplication.
	 */
	AppPreferences(){
		if(context == null){
			context = CoreApplication.getAppContext();
		}
	}

	/**
	 * Saves the bootstrap value in the shared preferences.
	 * @param key bootstrap value
	 * @return true if saved, false on error
	 */
    @Override
    public boolean setBootStrap(String key) {
		// The value is written under "bootStrap"; apply() is asynchronous, so true only means the
		// edit was queued.
		try{
			PreferenceManager.getDefaultSharedPreferences(context).edit().
					putString("bootStrap", key).apply();
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
    	return false;
    }

	/**
	 * Set Latest URL in Preference
	 * @param lastURL last URL
	 */
	@SuppressLint("CommitPrefEdits")
	@Override
	public void setLastUrl(String lastURL) {

		// Stored under "lastUri", the same key getLastUrl reads back.
		PreferenceManager.getDefaultSharedPreferences(context).edit().
				putString("lastUri",lastURL).apply();
	}


	/**
	 * Gets the bootstrap value from the shared preferences, or the default one
	 */
	@Override
	public String getBootStrap() {
		// Falls back to Constants.ViewState.defaultBootStrap until setBootStrap has stored a value.
		return  PreferenceManager.getDefaultSharedPreferences(context).
				getString("bootStrap", Constants.ViewState.defaultBootStrap);
	}


	/**
	 * Reads the value for the given key from the db.properties file.
	 * An empty key returns all stored data as JSON.
	 * @param key
	 * @return value, or an empty string if missing
	 */
	@Override
	public String getString(String key){

		InputStream input = null;

		Properties properties =  new Properties();
		String fileName = DatabaseManager.DATABASES_PATH + "db.properties";
		try {
			File file = new File(fileName);
			// A missing file yields "", which setSetting treats as an empty store.
			if(!file.exists()) {
				return "";
			}

			input = new FileInputStream(fileName);
			properties.load(input);
			// The whole file is one JSON object held under the "data" property; a file without it
			// ends in the catch and returns "".
			JSONObject objProperties = new JSONObject(properties.getProperty("data"));
			// Null or empty key returns the whole object, which setSetting relies on to merge a
			// new key.
			if(key == null || key.length() == 0){
				return objProperties.toString();
			}else if(objProperties.has(key)){
				return objProperties.getString(key);
			}
			return "";
		}catch (Exception ex) {
			LoggerHolder.getLogger().getLogger().logError("AndroidPreference getProperty " + ex.getMessage());
		}
		finally {
			if(input != null){
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return "";
	}

	/**
	 * Deletes a specific setting
	 * @param key
	 */
	@SuppressLint("CommitPrefEdits")
	@Override
	public void clearSetting(String key) {

		try{

			PreferenceManager.getDefaultSharedPreferences(context).edit().
					remove(key).apply();
		}catch(Exception e){
			LoggerHolder.getLogger().getLogger().logError(tag + " deletePreference " + e.getMessage());
		}
	}

	/**
	 * Gets the user id from the session
	 */
	@Override
	public String getUserId() {
		return PreferenceManager.getDefaultSharedPreferences(context).
				getString("userid","");
	}


	/**
	 * method clears the shared pref
	 */
	@Override
	public void clear() {
		// Removes every shared preference, including userid, lastUri and bootStrap; db.properties
		// is not touched.
		PreferenceManager.getDefaultSharedPreferences(context).edit().
				clear().apply();
	}

	/**
	 * Returns the last url saved in last uri
	 * @return url
	 */
	@Override
	public String getLastUrl() {

		String lastUri = PreferenceManager.getDefaultSharedPreferences(context).
				getString("lastUri","");
		return lastUri;
	}

	/*
	gets the setting for the given key from the user session preference
	 */
	@Override
	public String getSetting(String key) {

		try{

			return PreferenceManager.getDefaultSharedPreferences(context).
					getString(key,"");
		}catch(Exception e){
			LoggerHolder.getLogger().getLogger().logError(tag + " getPreference " + e.getMessage());
		}
		return "";
	}


	/*
	Saves the setting in the db.properties file
     */
	@Override
	public void setSetting(String key, String value) {
		OutputStream out = null;
		try {
			JSONObject objProperties;
			// Read-modify-write: existing keys are kept and only the given key is replaced. Not
			// synchronized, so concurrent callers can lose each other's key.
			String config = getString("");
			if(config != null && config.length() != 0) {
				objProperties = new JSONObject(config);
			}else  {
				objProperties = new JSONObject();
			}
			objProperties.put(key,value);
			String fileName = DatabaseManager.DATABASES_PATH + "db.properties";
			Properties properties = new Properties();
			// Opening the stream truncates the file before store runs, so a failure in between
			// leaves db.properties empty.
			out = new FileOutputStream(fileName);
			properties.setProperty("data", objProperties.toString());
			properties.store(out, null);
		} catch (IOException ioex) {
			ioex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ioex) {
					ioex.printStackTrace();
				}
			}
		}
	}


    /**
     * Writes "messageNo", which no getter here reads.
     */
    @Override
    public void setMessageNo(String val) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().
				putString("messageNo",val).apply();
    }

	/**
	 * Gets the database name from the db.properties file, with a .db extension
	 * @return database name
     */
    @Override
    public String getDatabaseName() {
		// Example: a stored "course" comes back as "course.db"; "course.db" and "" come back
		// unchanged.
		String userName = getString("database");
		if(userName != null && userName.length() != 0 && !userName.endsWith(".db")){
			return userName + ".db";
		}else {
			return userName;
		}
    }

	/**
	 * This method is used to set the username into the shared pref
	 * @param userName
     */
	@Override
    public void setUserName(String userName) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().
				putString("username",userName).apply();

    }

    @Override
    public void setUserId(String userId) {

		PreferenceManager.getDefaultSharedPreferences(context).edit().
				putString("userid",userId).apply();
    }

	/**
	 * puts a string value inside shared preference
	 * @param key
	 * @param val
     */
	@Override
	public void setValue(String key, String val) {

		PreferenceManager.getDefaultSharedPreferences(context).edit().
				putString(key,val).apply();
	}

	/**
	 * Saves the database name in the db.properties file
	 */
    @Override
    public void setDatabaseName(String databaseName) {
		// Writes to db.properties under "database", the key getDatabaseName reads.
		setSetting("database",databaseName);
    }

	/**
	 * Whether the sync was stopped; SyncWorker ends its loop after the current item.
	 */
	@Override
	public boolean isStopped() {
		return Constants.SyncState.stopped;
	}

	/**
	 * Whether sync may fetch from the server: the given flag, unless sync is disabled.
	 */
	@Override
	public boolean isEnabled(String value) {
		return Boolean.parseBoolean(value) && !Constants.SyncState.disabled;
	}
}
