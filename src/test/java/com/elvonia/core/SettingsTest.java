package com.elvonia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.AppConfig;
import app.database.DatabaseManager;
import backend.BackendServer;
import com.elvonia.aakashpgplus.MainActivity;
import com.elvonia.core.utils.LogActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Both settings screens act on the running shell. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
  private BackendServer backend;
  private MainActivity shell;

  @Before
  public void start() throws Exception {
    backend = new BackendServer().start(BackendServer.DEFAULT_PORT);
    shell = Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  @After
  public void stop() throws Exception {
    backend.stop();
  }

  private String loadedPage() {
    return shadowOf(shell.getWebview()).getLastLoadedUrl();
  }

  /** The Settings screen: the dump password opens "Dump Database", show log opens the log, clear cache reloads the shell's page. */
  @Test
  public void settingsScreenShowsTheLogAndClearsTheCache() throws Exception {
    Settings screen = Robolectric.buildActivity(Settings.class).setup().get();
    SettingsFragment settings = (SettingsFragment) screen.getFragmentManager().findFragmentById(ResourceIds.app);

    settings.onPreferenceChange(settings.findPreference("enable_system_settings"),
        AppConfig.getInstance().getConfig("dump_db_password"));
    assertNotNull(settings.findPreference("db_dump"));
    assertTrue(settings.findPreference("mail_db").isEnabled());

    // The log lives in the user database, which the first login installs.
    DatabaseManager.getInstance().loadAssetDatabase("pgplus_10", backend.baseUrl());
    AppLog.logMessage("settings test message");
    shadowOf(screen).clearNextStartedActivities();
    settings.onPreferenceClick(settings.findPreference("show_log"));
    Intent log = shadowOf(screen).getNextStartedActivity();
    assertEquals(LogActivity.class.getName(), log.getComponent().getClassName());
    LogActivity logScreen = Robolectric.buildActivity(LogActivity.class, log).setup().get();
    ListView lines = (ListView) ((ViewGroup) logScreen.findViewById(android.R.id.content)).getChildAt(0);
    boolean shown = false;
    for (int i = 0; i < lines.getCount(); i++) {
      shown |= lines.getItemAtPosition(i).toString().contains("settings test message");
    }
    assertTrue(shown);

    settings.onPreferenceClick(settings.findPreference("clear_cache"));
    assertTrue(loadedPage().contains("/html/bootstrap.html"));
  }

  /** The settings over the page: the password opens the system list, a confirmed Bootstrap loads its page, clear cache closes the settings. */
  @Test
  public void settingsOverThePageBootstrapAndClearCache() {
    app.settings.SettingsFragment settings = new app.settings.SettingsFragment();
    shell.getWebview().setVisibility(View.GONE);
    shell.getSupportFragmentManager().beginTransaction()
        .add(ResourceIds.framelayout, settings).addToBackStack(null).commit();
    shell.getSupportFragmentManager().executePendingTransactions();
    View view = settings.getView();

    // the password as the settings give it, letter case and all
    view.findViewById(ResourceIds.id_usersettings_text).performLongClick();
    Dialog password = ShadowDialog.getLatestDialog();
    ((EditText) password.findViewById(ResourceIds.settingsView_password_input)).setText("settings_password");
    password.findViewById(ResourceIds.setting_dialog_accept).performClick();
    assertEquals(View.GONE, view.findViewById(ResourceIds.settingsView_systemsettings_layout).getVisibility());
    view.findViewById(ResourceIds.id_usersettings_text).performLongClick();
    password = ShadowDialog.getLatestDialog();
    ((EditText) password.findViewById(ResourceIds.settingsView_password_input)).setText("SETTINGS_PASSWORD");
    password.findViewById(ResourceIds.setting_dialog_accept).performClick();
    assertEquals(View.VISIBLE, view.findViewById(ResourceIds.settingsView_systemsettings_layout).getVisibility());

    row(view, ResourceIds.settingsView_systemsettings_recyclerview, 0).performClick();
    ShadowDialog.getLatestDialog().findViewById(ResourceIds.btn_positive).performClick();
    assertTrue(loadedPage().contains("/html/bootstrap.html"));

    row(view, ResourceIds.settingsView_usersettings_recyclerview, 1).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.VISIBLE, shell.getWebview().getVisibility());
    assertEquals(0, shell.getSupportFragmentManager().getBackStackEntryCount());
  }

  private static View row(View settings, int list, int position) {
    RecyclerView recycler = settings.findViewById(list);
    int size = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
    recycler.measure(size, size);
    recycler.layout(0, 0, 1000, 1000);
    return recycler.findViewHolderForAdapterPosition(position).itemView;
  }
}
