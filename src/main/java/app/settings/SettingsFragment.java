/*
 * Builds two lists of SettingItem entries in onCreate, shows them through two SettingsAdapter
 * instances in onCreateView, and maps a tapped position to an action. User rows start a forced
 * background sync, clear caches and reload the browser shell, or zip and mail the database folder.
 * System rows open a bootstrap page, the log viewer or a network bootstrap page, and rows flagged
 * confirmRequired go through showConfirmDialog before handleAction runs them. onCreate must run
 * before onCreateView, because the item lists, queryString and activity it sets are read there.
 */
package app.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvonia.core.CoreApplication;
import com.elvonia.core.DrawableIds2;
import com.elvonia.core.LayoutRes;
import com.elvonia.core.ResourceIds;
import com.elvonia.core.StringResources;
import com.elvonia.core.StyleIds;
import com.elvonia.core.SyncStatus;
import com.elvonia.core.activity.CustomAlertDialog;
import com.elvonia.core.utils.LogActivity;
import com.elvonia.core.webshell.BrowserShell;

import app.bootstrap.BootstrapManager;
import app.config.AppConfig;
import app.config.CommonUtils;
import app.config.Constants;
import app.config.ZipUtil;
import app.dialog.SyncDialog;
import app.tools.AppUtils;
import app.tools.LocaleHelper;

import files.FileUtils;
import files.LoggerHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Settings screen with a user list that is always shown and a system list that stays hidden. The
 * system list appears once the password entered after a long press on the user settings heading
 * matches the settings_password setting exactly.
 */
public class SettingsFragment extends Fragment {
    private static final String TAG = SettingsFragment.class.getSimpleName();
    /**
     * Set in onCreate; the actions below cast it to BrowserShell, so the fragment relies on being
     * hosted by one.
     */
    protected Activity activity;
    private RecyclerView userSettingsRecycler;
    private RecyclerView systemSettingsRecycler;
    private SettingsAdapter userAdapter, systemAdapter;
    /**
     * Holds the most recent confirm dialog; both of its button handlers dismiss whatever dialog
     * this field holds when they run.
     */
    private  CustomAlertDialog alertDialog;
    private ArrayList<SettingItem> userItems, systemItems;
    /**
     * Looked up from the same view id as userSettingsRecycler, which is the field the layout
     * manager and adapter are set on.
     */
    private RecyclerView userSettingsList;
    private RecyclerView systemSettingsList;
    private LinearLayout systemSettingsLayout;
    private TextView versionText;
    private TextView userSettingsText;
    /**
     * Kept so showPasswordDialog can refuse to open a second dialog while one is showing or after
     * the system list is already visible.
     */
    private Dialog passwordDialog;
    /**
     * Read once in onCreate; when non-null it is appended after a '?' to both bootstrap URLs.
     */
    private String queryString;
    public SettingsFragment() {
        // Required empty public constructor
    }

    private void hideLayout() {
        systemSettingsLayout.setVisibility(View.GONE);
    }

    private void showLayout() {
        systemSettingsLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Runs before the titles below are resolved with getString.
        LocaleHelper.applySavedLanguage(CoreApplication.getActivity());
        userItems = new ArrayList<>();
        systemItems = new ArrayList<>();
        // The order of userItems fixes the positions the user click switch matches: 0 force sync,
        // 1 clear cache, 2 mail database.
        userItems.add(new SettingItem(getString(StringResources.force_sync), null, DrawableIds2.sync_icon));
        userItems.add(new SettingItem(getString(StringResources.clear_cache), "", DrawableIds2.clear_cache_icon));
         userItems.add(new SettingItem(getString(StringResources.mail_database), "", DrawableIds2.mail_db_icon));
        // Items built with true go through showConfirmDialog, and handleAction then matches on the
        // title.
        systemItems.add(new SettingItem(getString(StringResources.bootstrap), null, DrawableIds2.network_bootstrap_user,true));
        // System positions are 0 bootstrap, 1 logs, 2 network bootstrap. Positions 0 and 2 carry
        // the confirm flag, so only position 1 reaches the click switch directly.
        systemItems.add(new SettingItem(getString(StringResources.show_logs), "", DrawableIds2.logs_icon));
        systemItems.add(new SettingItem(getString(StringResources.network_bootstrap), "", DrawableIds2.network_bootstrap_user, true));
        queryString = AppUtils.getUrlParams();
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutRes.fragment_settings, container, false);
        userSettingsList = view.findViewById(ResourceIds.settingsView_usersettings_recyclerview);
        systemSettingsList = view.findViewById(ResourceIds.settingsView_systemsettings_recyclerview);
        systemSettingsLayout = view.findViewById(ResourceIds.settingsView_systemsettings_layout);
        userSettingsRecycler = view.findViewById(ResourceIds.settingsView_usersettings_recyclerview);
        systemSettingsRecycler = view.findViewById(ResourceIds.settingsView_systemsettings_recyclerview);
        versionText = view.findViewById(ResourceIds.id_settings_version);
        userAdapter = new SettingsAdapter(CoreApplication.getAppContext(), userItems);
        systemAdapter = new SettingsAdapter(CoreApplication.getAppContext(), systemItems);
        // Each RecyclerView gets its own LinearLayoutManager, since a layout manager can be
        // attached to only one RecyclerView.
        RecyclerView.LayoutManager userLayoutManager = new LinearLayoutManager(CoreApplication.getAppContext());
        userSettingsRecycler.setLayoutManager(userLayoutManager);
        userSettingsRecycler.setItemAnimator(new DefaultItemAnimator());
        userSettingsRecycler.setAdapter(userAdapter);
        RecyclerView.LayoutManager systemLayoutManager = new LinearLayoutManager(CoreApplication.getAppContext());
        systemSettingsRecycler.setLayoutManager(systemLayoutManager);
        systemSettingsRecycler.setItemAnimator(new DefaultItemAnimator());
        systemSettingsRecycler.setAdapter(systemAdapter);

        // The label has the form name (library version); for example, app version 2.1 with library
        // version 3.4 gives "2.1 (3.4)". It reads activity, which onCreate set.
        String versionName = (AppUtils.getVersionName(activity.getBaseContext()) + " (" + AppUtils.getLibraryVersion() + ")");

        if (versionName != null) {
            versionText.setText(versionName);
        }
        userSettingsText = view.findViewById(ResourceIds.id_usersettings_text);
        // The long press is the only path to the password dialog and so to the system list.
        userSettingsText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPasswordDialog();
                return false;
            }
        });

        userAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                switch (position) {

                    case 0:
                        Toast.makeText(CoreApplication.getAppContext(), "Starting force sync",
                                Toast.LENGTH_SHORT).show();
                        // Both flags are set before startBackgroundService is called, so they are
                        // in place when the service starts.
                        LoggerHolder.getLogger().getSession().setValue("user_force_sync", "true");
                        BootstrapManager.getInstance().setBackgroundStarted(true);
                        BootstrapManager.getInstance().startBackgroundService();
                        break;
                    case 1:
                        // The shell's default URL is rebuilt with fresh URL parameters and stored
                        // as the session's last URL. loadUrl takes no argument and runs after that
                        // URL is stored and after the cache directories and WebView cache are
                        // cleared.
                        String defaultURI =  ((BrowserShell) BrowserShell.getBorwserShellActivity()).getDefaultURL(
                                AppUtils.getUrlParams());
                        LoggerHolder.getLogger().getSession().setLastUrl(defaultURI);
                        BootstrapManager.getInstance().clearCacheDirs();
                        ((BrowserShell)activity).getWebview().clearCache(true);
                        ((BrowserShell) activity).loadUrl();
                        // When this fragment is the only back stack entry, popping it returns to
                        // the WebView, which is made visible and redrawn.
                        if(getFragmentManager().getBackStackEntryCount()==1) {
                            getFragmentManager().popBackStack();
                            ((BrowserShell)activity).getWebview().setVisibility(View.VISIBLE);
                            ((BrowserShell)activity).getWebview().invalidate();
                        }
                        break;
                    case 2:
                        exportDatabase();
                        break;
                    case 3:
                        new SyncDialog(CoreApplication.getActivity()).show();
                        break;
                }
            }
        });
        systemAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                SettingItem item=systemItems.get(position);
                if(item.isConfirmRequired()){
                    // The title serves as the action key. handleAction compares it with the same
                    // string resources, so item titles and handleAction must stay in step.
                    showConfirmDialog("Are you sure?",item.getTitle());
                }else {
                    switch (position) {
                        case 0:
                            loadBootstrapPage();
                            break;
                        case 1:
                            Intent intent = new Intent(getActivity(), LogActivity.class);
                            startActivity(intent);
                            break;
                        case 2:
                            loadNetworkBootstrapPage();
                            break;
                    }
                }
            }
        });
        hideLayout();
        return view;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Compares against the localized titles of the two confirm-required items; any other title
     * does nothing.
     */
    private void handleAction(String action){
        if (action.equals(getString(StringResources.bootstrap))) {
            loadBootstrapPage();
        } else if (action.equals(getString(StringResources.network_bootstrap))) {
            loadNetworkBootstrapPage();
        }
    }

    /**
     * Copies the databases folder under datadir to files/upload/<client_name> under documentroot,
     * zips that copy into <client_name>.zip in files/upload, deletes the copy, and opens an email
     * chooser addressed to the test_mail_id setting with the archive attached. For example,
     * documentroot /doc and client_name shop give the copy /doc/files/upload/shop and the archive
     * /doc/files/upload/shop.zip.
     */
    public static void mailDatabase() {
        String dbPath, localDir, backupName;
        dbPath = AppConfig.getInstance().getConfig("datadir") + "/" + "databases";
        Constants.ApiUrls2.initialize();
        localDir = AppConfig.getInstance().getConfig("documentroot") + "/" + "files" + "/" + "upload" +
                "/" + AppConfig.getInstance().getConfig("client_name");
        String zipDir = AppConfig.getInstance().getConfig("documentroot") + "/" + "files" + "/" + "upload" + "/";
        backupName =  AppConfig.getInstance().getConfig("client_name") + ".zip";
        File sourceDir;
        File zipFile;

        try {
            File file = new File(localDir);
            // Removes any copy left by an earlier run, so the archive holds only the current
            // database files.
            if (file.exists()) {
                CommonUtils.deleteRecursively(localDir);
            }
            sourceDir = new File(dbPath);
            zipFile = new File(zipDir+"/" + backupName);
            FileUtils.createParentDirs(localDir);
            zipFile.createNewFile();
            FileUtils.copyPath(sourceDir, new File(localDir));
            ZipUtil zipUtil = new ZipUtil();
            zipUtil.zipFile(localDir, zipDir+"/" + backupName);
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(TAG +
                    " mailDatabase " + e.getMessage());
        } finally {
            // The copied folder is deleted on both the success and failure paths.
            CommonUtils.deleteRecursively(localDir);
            File backupFile = new File(zipDir+"/" + backupName);
            // Open a generic Activity Chooser with email and addresses pre-populated
            if (backupFile.exists()) {
                final String path = backupFile.getAbsolutePath();
                String[] filePath = {path};
                final String[] addr = {AppConfig.getInstance().getConfig("test_mail_id")};
                final String subject = " Database dump ";
                final String body = "";
                AppUtils.sendEmailWithChooser(addr, subject,
                        filePath, body);
            }
        }
    }

    private void exportDatabase() {
        activity.getDatabasePath(AppConfig.getInstance().getConfig("database_name")).getAbsolutePath();
        Objects.toString(Environment.getExternalStorageDirectory());
        AppConfig.getInstance().getConfig("database_name");
        mailDatabase();
    }

    /**
     * Builds the base URL plus /html/bootstrap.html, with the LOCALDOMAIN setting in front only
     * when the local content location is empty, and ?queryString when one was read. For example,
     * base /app and query a=1 give /app/html/bootstrap.html?a=1. The URL is then stored as the
     * last URL, loaded, and the background service is started.
     */
    private void loadBootstrapPage() {
        String docRoot = LoggerHolder.getLogger().getDeviceInfo().getLocalContentLocation();
        String finalUrl;

        // A null docRoot makes equalsIgnoreCase return false, so it takes this first branch, the
        // same as any non-empty location.
        if(!"".equalsIgnoreCase(docRoot))
            finalUrl = (new StringBuilder()).append(Constants.ApiUrls2.getBaseUrl()).append("/html/bootstrap.html").append(queryString != null ? "?"+queryString:"").toString();
        else
            finalUrl = (new StringBuilder()).append(AppConfig.getInstance().getConfig("LOCALDOMAIN")).append(Constants.ApiUrls2.getBaseUrl()).append("/html/bootstrap.html").append(queryString != null ? "?"+queryString:"").toString();

        SyncStatus.noOp();
        // The cache directories and the WebView cache are cleared before the URL is stored and
        // loadUrl runs.
        BootstrapManager.getInstance().clearCacheDirs();
        ((BrowserShell) activity).getWebview().clearCache(true);
        LoggerHolder.getLogger().getSession().setLastUrl(finalUrl);
        ((BrowserShell)activity).loadUrl();
        BootstrapManager.getInstance().startBackgroundService();
    }

    /**
     * Builds its URL the same way as loadBootstrapPage but with networkbootstrap.html. It also
     * wipes the default preferences, pops the back stack and recreates the activity instead of
     * calling loadUrl.
     */
    private void loadNetworkBootstrapPage() {

        String docRoot = LoggerHolder.getLogger().getDeviceInfo().getLocalContentLocation();
        String finalUrl;
        if(!"".equalsIgnoreCase(docRoot)) {
            finalUrl = (new StringBuilder()).append(Constants.ApiUrls2.getBaseUrl()).append("/html/networkbootstrap.html").append(queryString != null ? "?"+queryString:"").toString();
        } else {
            finalUrl = (new StringBuilder()).append(AppConfig.getInstance().getConfig("LOCALDOMAIN")).append(Constants.ApiUrls2.getBaseUrl()).append("/html/networkbootstrap.html").append(queryString != null ? "?"+queryString:"").toString();
        }
        // Removes every key in the default SharedPreferences; apply writes the change
        // asynchronously.
        PreferenceManager.getDefaultSharedPreferences(CoreApplication.getAppContext()).edit().clear().apply();
        SyncStatus.markReady();
        BootstrapManager.getInstance().clearCacheDirs();
        ((BrowserShell) activity).getWebview().clearCache(true);
        LoggerHolder.getLogger().getSession().setLastUrl(finalUrl);
        // getFragmentManager returns null once the fragment is detached, so the pop is guarded.
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
        // recreate only schedules the rebuild, so startBackgroundService below runs before the new
        // activity instance exists. The last URL was stored in the session beforehand.
        activity.recreate();
        BootstrapManager.getInstance().startBackgroundService();
    }

    /**
     * A non-static inner class, so each item keeps a reference to the fragment that created it.
     */
    public class SettingItem {

        private int icon;
        private String title;
        private String subtitle;
        private boolean confirmRequired;

        public SettingItem(String title, String subtitle, int icon, boolean confirmRequired) {
            this.title = title;
            this.subtitle = subtitle;
            this.icon = icon;
            this.confirmRequired=confirmRequired;
        }

        /**
         * The three-argument form leaves confirmRequired false, so those rows act on tap without
         * confirmation.
         */
        public SettingItem(String title, String subtitle, int icon) {
            this.title = title;
            this.subtitle = subtitle;
            this.icon = icon;
            this.confirmRequired=false;
        }

        public int getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }

        boolean isConfirmRequired(){
            return confirmRequired;
        }
    }
    /**
     * Both buttons dismiss the dialog, and only the positive one then runs handleAction with the
     * given title. The dialog is built on CoreApplication.getActivity() rather than on this
     * fragment's activity.
     */
    public  void showConfirmDialog(String message, final String action) {
        alertDialog = new CustomAlertDialog(CoreApplication.getActivity(), StyleIds.Theme_Dialog);
        alertDialog.setMessage(message);
        alertDialog.setNegativeButtonOnClickListener(new CustomAlertDialog.OnClickListener() {
            @Override
            public void onClick() {
                if (null != alertDialog && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });
        alertDialog.setPositiveButtonOnClickListener(new CustomAlertDialog.OnClickListener() {
            @Override
            public void onClick() {
                if (null != alertDialog && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                handleAction(action);

            }
        });
        alertDialog.show();
    }

    public void showPasswordDialog() {
        // Both checks apply only once a dialog exists. On the first long press passwordDialog is
        // null and the system list is still hidden, so that call always builds and shows the
        // dialog.
        if (passwordDialog != null && (passwordDialog.isShowing()||systemSettingsLayout.getVisibility() == View.VISIBLE)) {
            return;
        }
        passwordDialog = new Dialog(getActivity(), StyleIds.AppTheme);
        passwordDialog.setContentView(LayoutRes.dialog_text_view);
        LocaleHelper.applySavedLanguage(CoreApplication.getActivity());
        final EditText passwordInput = passwordDialog.findViewById(ResourceIds.settingsView_password_input);
        final TextView acceptButton = passwordDialog.findViewById(ResourceIds.setting_dialog_accept);
        final TextView cancelButton = passwordDialog.findViewById(ResourceIds.setting_dialog_cancel);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entry must be non-empty and equal the settings_password setting character
                // for character, so an empty entry is rejected even when that setting is empty.
                if (passwordInput.getText() != null) {
                    final String input = passwordInput.getText().toString();
                    // The dialog closes after either outcome, so a wrong entry needs another long
                    // press.
                    if (input != null && input.length() > 0 && input.equals(AppConfig.getInstance().getConfig("settings_password"))) {
                        showLayout();
                    } else {
                        Toast.makeText(CoreApplication.getAppContext(), "Wrong password",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                if (passwordDialog != null && passwordDialog.isShowing()) {
                    passwordDialog.dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (passwordDialog != null && passwordDialog.isShowing()) {
                    passwordDialog.dismiss();
                }
            }
        });
        passwordDialog.show();

    }


}
