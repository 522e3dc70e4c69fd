/*
 * Builds the settings screen in code from the "setting_menu" configuration. Its user_settings
 * flags choose the entries of a user category, and its system_settings flags add entries to a
 * system category that stays disabled until a password is entered. Every entry sends clicks to
 * onPreferenceClick, which dispatches on the preference key. The actions clear caches, start
 * background sync, reload or recreate the BrowserShell at a bootstrap page, email a database dump
 * or metadata report, open the log viewer, delete content, or open the WiFi picker. onAttach
 * stores the activity, and onCreate sets the shared config and system category that the listeners
 * use afterwards.
 */
package com.elvonia.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvonia.core.utils.LogActivity;
import com.elvonia.core.webshell.BrowserShell;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.zip.ZipOutputStream;

import app.bootstrap.BootstrapManager;
import app.config.AppConfig;
import app.config.CommonUtils;
import app.config.Constants;
import app.config.FileManager;
import app.config.Logger;
import app.report.MetaReportGenerator;
import app.tools.AppUtils;
import files.FileUtils;
import files.LoggerHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends PreferenceFragment
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Static and reassigned in each onCreate; the listeners read passwords, names and paths from
     * it.
     */
    private static AppConfig config;

    private Logger logger;
    protected Activity activity;
    /**
     * Kept so that a correct password can later enable the category and add the dump entry.
     */
    PreferenceCategory systemCategory;

    /**
     * Copies the database file to targetPath and zips that copy as <client_name>.zip in internal
     * storage, after deleting any earlier zip. It then deletes the plain copy and offers the zip
     * by email to the configured test address. With client_name "demo", the archive is the
     * internal path of "demo.zip". Any exception stops the chain and logs one error, so the mail
     * is offered only when every step succeeded.
     */
    private void dumpDatabase(String sourcePath, String targetPath) {
        try {
            FileInputStream inStream = new FileInputStream(sourcePath);
            FileOutputStream outStream = new FileOutputStream(targetPath);
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
            inStream.close();
            outStream.close();
            inChannel.close();
            outChannel.close();
            String zipPath = CommonUtils.getInternalPath(AppConfig.getInstance().getConfig("client_name")+".zip");
            CommonUtils.deleteRecursively(zipPath);
            FileOutputStream dest = new FileOutputStream(zipPath);
            ZipOutputStream out = new ZipOutputStream(dest);
            FileUtils.addFileToZip(targetPath, out);
            // Closing the zip stream finishes the archive and closes the file stream under it.
            out.close();
            CommonUtils.deleteRecursively(targetPath);
            AppUtils.sendEmailWithChooser(new String[]{AppConfig.getInstance().getConfig("test_mail_id")}, " Database dump ", new String[]{zipPath}, "");
        } catch (Exception e) {
            logger.logError("database Dump creation Fialed");
        }
    }

    /**
     * The shell whose page the settings act on; the Settings screen itself is a separate
     * activity.
     */
    private static BrowserShell shell() {
        return (BrowserShell) BrowserShell.getBorwserShellActivity();
    }

    @Override
    public void onAttach(Activity act) {
        // The activity is stored before onCreate, which the framework calls after onAttach and
        // which needs it to build the preferences.
        activity = act;
        super.onAttach(act);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger = LoggerHolder.getLogger().getLogger();
        config = AppConfig.getInstance();
        PreferenceScreen prefScr = getPreferenceManager().createPreferenceScreen(activity);
        // A JSONException from any lookup ends building at that point; the screen is still set
        // below with the entries added so far.
        try {
            JSONObject jsonObject = config.getJsonObject("setting_menu").getJSONObject("user_settings");
            JSONObject jsonObject2 = config.getJsonObject("setting_menu").getJSONObject("system_settings");

            PreferenceCategory userCategory = new PreferenceCategory(activity);
            userCategory.setTitle("User Settings " + AppUtils.getVersionName(activity.getBaseContext()));
            prefScr.addPreference(userCategory);

            systemCategory = new PreferenceCategory(activity);
            systemCategory.setTitle("System Settings");
            systemCategory.setKey("system_settings");
            // The category stays disabled until onPreferenceChange accepts a password; its entries
            // are visible but cannot be clicked.
            systemCategory.setEnabled(false);
            prefScr.addPreference(systemCategory);

            if (jsonObject.has("force_sync") && jsonObject.getBoolean("force_sync")) {
                Preference force_sync = new Preference(activity);
                force_sync.setKey("force_sync");
                force_sync.setTitle("Force Sync");
                force_sync.setOnPreferenceClickListener(this);
                force_sync.setDefaultValue(0);
                userCategory.addPreference(force_sync);
            }

            // Bootstrap and Mail Database are always present in the system category, unlike the
            // flag-driven entries.
            Preference boot_strap = new Preference(activity);
            boot_strap.setKey("boot_strap");
            boot_strap.setTitle("BootStrap");
            boot_strap.setDefaultValue(0);
            boot_strap.setOnPreferenceClickListener(this);
            systemCategory.addPreference(boot_strap);

            Preference mail_db = new Preference(activity);
            mail_db.setKey("mail_db");
            mail_db.setTitle("Mail Database");
            mail_db.setOnPreferenceClickListener(this);
            systemCategory.addPreference(mail_db);

            if (jsonObject2.has("mail_meta") && jsonObject2.getBoolean("mail_meta")) {
                Preference mail_meta = new Preference(activity);
                mail_meta.setKey("mail_meta");
                mail_meta.setTitle("Mail Meta");
                mail_meta.setDefaultValue(0);
                systemCategory.addPreference(mail_meta);
                mail_meta.setOnPreferenceClickListener(this);
            }


            if (jsonObject2.has("network_boot_strap") && jsonObject2.getBoolean("network_boot_strap")) {
                Preference nwbts = new Preference(activity);
                nwbts.setKey("network_boot_strap");
                nwbts.setTitle("Network Bootstrap");
                nwbts.setDefaultValue(0);
                systemCategory.addPreference(nwbts);
                nwbts.setOnPreferenceClickListener(this);
            }


            if (jsonObject2.has("show_log") && jsonObject2.getBoolean("show_log")) {
                Preference show_log = new Preference(activity);
                show_log.setKey("show_log");
                show_log.setTitle("Show Log");
                show_log.setDefaultValue(0);
                systemCategory.addPreference(show_log);
                show_log.setOnPreferenceClickListener(this);
            }


            // clear_cache and enable_system_settings are read without has(), so a user_settings
            // object lacking either key throws here and stops building.
            if (jsonObject.getBoolean("clear_cache")) {
                Preference clr_cache = new Preference(activity);
                clr_cache.setKey("clear_cache");
                clr_cache.setTitle("Clear Cache");
                clr_cache.setDefaultValue(0);
                userCategory.addPreference(clr_cache);
                clr_cache.setOnPreferenceClickListener(this);
            }


            // The same key may also exist in the system category; both copies open the log viewer.
            if (jsonObject.has("show_log") && jsonObject.getBoolean("show_log")) {
                Preference show_log = new Preference(activity);
                show_log.setKey("show_log");
                show_log.setTitle("Show Log");
                show_log.setDefaultValue(0);
                userCategory.addPreference(show_log);
                show_log.setOnPreferenceClickListener(this);
            }

            if (jsonObject.has("delete_content") && jsonObject.getBoolean("delete_content")) {
                Preference delete_content = new Preference(activity);
                delete_content.setKey("delete_content");
                delete_content.setTitle("Delete Content");
                delete_content.setDefaultValue(0);
                userCategory.addPreference(delete_content);
                delete_content.setOnPreferenceClickListener(this);
            }


            if (jsonObject.has("wifi_settings") && jsonObject.getBoolean("wifi_settings")) {
                Preference wifi_settings = new Preference(activity);
                wifi_settings.setKey("wifi_settings");
                wifi_settings.setTitle("WiFi Settings");
                wifi_settings.setDefaultValue(0);
                userCategory.addPreference(wifi_settings);
                wifi_settings.setOnPreferenceClickListener(this);
            }


            if (jsonObject.getBoolean("enable_system_settings")) {
                EditTextPreference enable_system_settings = new EditTextPreference(activity);
                enable_system_settings.setKey("enable_system_settings");
                enable_system_settings.setTitle("Enable System Settings");
                enable_system_settings.setDialogMessage("please provide password enable system settings");
                enable_system_settings.setDialogTitle("Enable System Settings");
                enable_system_settings.setOnPreferenceChangeListener(this);
                // The password input type masks the typed text in the dialog.
                enable_system_settings.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                userCategory.addPreference(enable_system_settings);
            }

        } catch (JSONException e) {
            logger.logError("settints" + e.getMessage());
        }
        setPreferenceScreen(prefScr);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The screen uses its own layout resource instead of the default preference layout.
        return inflater.inflate(LayoutRes.preference_setting, null);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference.getKey().contains("enable_system_settings")) {
            // The entry is compared case-insensitively against two configured passwords. The first
            // only enables the system category; the second also appends a Dump Database entry with
            // key db_dump. Each later match of the second adds another such entry.
            String pass = (String) newValue;
            if (config.getConfig("mail_db_password").equalsIgnoreCase(pass)) {
                systemCategory.setEnabled(true);
            } else if (config.getConfig("dump_db_password").equalsIgnoreCase(pass)) {
                Preference dump_db = new Preference(activity);
                dump_db.setKey("db_dump");
                dump_db.setTitle("Dump Database");
                dump_db.setOnPreferenceClickListener(this);
                systemCategory.addPreference(dump_db);
                systemCategory.setEnabled(true);
            } else {
                return false;
            }
        }
        // Returning false in every case keeps the typed password from being saved into shared
        // preferences.
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The bootstrap URL is the base URL's /html/bootstrap.html, plus "?" and the parameters
        // when there are any; an empty user id prefixes the LOCALDOMAIN config. For base B,
        // parameters x=1 and a non-empty id, script is B/html/bootstrap.html?x=1. A null id
        // differs from "" and takes the first form.
        String urlparams = AppUtils.getUrlParams();
        String script;
        String userId = LoggerHolder.getLogger().getSession().getUserId();
        if (!"".equalsIgnoreCase(userId)) {
            script = Constants.ApiUrls2.getBaseUrl() + "/html/bootstrap.html" + (urlparams != null ? "?" + urlparams : "");
        } else {
            script = config.getConfig("LOCALDOMAIN") + Constants.ApiUrls2.getBaseUrl() + "/html/bootstrap.html" + (urlparams != null ? "?" + urlparams : "");
        }

        // Some keys match with contains() and others with an exact compare, so order matters:
        // "mail_db" is tested before "mail_meta"; "db_dump" dumps the database as "mail_db" does.
        String key = preference.getKey();
        if (key.contains("clear_cache")) {
            // Stores the bootstrap URL as the last URL and clears the caches, then falls through
            // to the shared loadUrl at the end.
            LoggerHolder.getLogger().getSession().setLastUrl(script);
            BootstrapManager.getInstance().clearCacheDirs();
            shell().getWebview().clearCache(true);
        } else if (key.contains("force_sync")) {
            // Starts background sync without reloading the page.
            BootstrapManager.getInstance().setBackgroundStarted(true);
            BootstrapManager.getInstance().startBackgroundService();
            return true;
        } else if (key.equalsIgnoreCase("boot_strap")) {
            SyncStatus.noOp();
            BootstrapManager.getInstance().clearCacheDirs();
            shell().getWebview().clearCache(true);
            LoggerHolder.getLogger().getSession().setLastUrl(script);
            shell().loadUrl();
            BootstrapManager.getInstance().startBackgroundService();
            return true;
        } else if (key.equalsIgnoreCase("network_boot_strap")) {

            if (!"".equalsIgnoreCase(userId)) {
                script = Constants.ApiUrls2.getBaseUrl() + "/html/networkbootstrap.html" + (urlparams != null ? "?" + urlparams : "");
            } else {
                script = config.getConfig("LOCALDOMAIN") + Constants.ApiUrls2.getBaseUrl() + "/html/networkbootstrap.html" + (urlparams != null ? "?" + urlparams : "");
            }

            // Network bootstrap wipes all default shared preferences before recreating the
            // shell with the new boot URL.
            PreferenceManager.getDefaultSharedPreferences(CoreApplication.getAppContext()).edit().clear().apply();
            SyncStatus.markReady();
            BootstrapManager.getInstance().clearCacheDirs();
            shell().getWebview().clearCache(true);
            LoggerHolder.getLogger().getSession().setLastUrl(script);
            // The fragment is popped before the shell activity is recreated with the network
            // bootstrap URL.
            getFragmentManager().popBackStack();
            shell().recreate();
            BootstrapManager.getInstance().startBackgroundService();
            return true;
        } else if (key.contains("mail_db") || key.equals("db_dump")) {
            // The database path is resolved from its configured name, and dumpDatabase does the
            // copy, zip and mail.
            String dbPath = activity.getDatabasePath(config.getConfig("database_name")).getAbsolutePath();
            // Export goes to the app's internal storage, named after the database.
            String exportPath = CommonUtils.getInternalPath(config.getConfig("database_name"));
            dumpDatabase(dbPath, exportPath);
            return true;
        } else if (key.contains("mail_meta")) {
            // The report is built before the mail is composed; the attachment is meta.csv under
            // the storage path.
            String receipent_mail = AppConfig.getInstance().getConfig("test_mail_id");
            String attachment = Constants.ApiUrls2.getStoragePath() + "/" + "meta.csv";
            new MetaReportGenerator().buildReport();
            AppUtils.sendEmailWithChooser(new String[]{receipent_mail}, " Meta Data ", new String[]{attachment}, "");
            return true;
        } else if (key.contains("show_log")) {
            Intent cc = new Intent(activity, LogActivity.class);
            startActivity(cc);
            return true;
        } else if (key.contains("delete_content")) {
            // Deletes the configured document root folder, clears the caches, sets the bootstrap
            // URL and closes this fragment before the shared reload below.
            FileManager.deleteFolder(config.getConfig("documentroot"));
            BootstrapManager.getInstance().clearCacheDirs();
            shell().getWebview().clearCache(true);
            LoggerHolder.getLogger().getSession().setLastUrl(script);
            getFragmentManager().popBackStack();
        } else {
            // Unknown keys do nothing and still report the click as handled.
            if (key.contains("wifi_settings")) {
                // The picker is started for a result with request code 1; the extras are passed to
                // it as set.
                Intent intent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
                intent.putExtra("only_access_points", true);
                intent.putExtra("extra_prefs_show_button_bar", true);
                intent.putExtra("wifi_enable_next_on_connect", true);
                startActivityForResult(intent, 1);
            }
            return true;
        }
        // Only the clear_cache and delete_content branches reach this reload.
        shell().loadUrl();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
