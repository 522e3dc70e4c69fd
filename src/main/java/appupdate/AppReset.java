/*
 * Wipes local app data while keeping the "fcmregid" setting and putting the bootstrap mode back to
 * its default.
 */
package appupdate;

import android.preference.PreferenceManager;

import com.elvonia.core.CoreApplication;

import app.bootstrap.BootstrapManager;
import app.config.Constants;
import app.database.DatabaseUpgradeHelper;
import files.LoggerHolder;

public class AppReset {

    //for key file update
    public static void resetAppData() {
        DatabaseUpgradeHelper.deleteLegacyDatabase();
        // Read before the default preferences are cleared and written back afterwards, so the
        // stored registration id survives the reset.
        String regId = LoggerHolder.getLogger().getSession().getSetting("fcmregid");

        /* clear prefs*/
        PreferenceManager.getDefaultSharedPreferences(CoreApplication.getAppContext()).edit().clear().apply();


        BootstrapManager.getInstance().clearCacheDirs();
        BootstrapManager.getInstance().clearCookies();
        LoggerHolder.getLogger().getSession().setValue("fcmregid", regId);
        LoggerHolder.getLogger().getSession().setBootStrap(Constants.Modes.DEFAULT);
    }
}
