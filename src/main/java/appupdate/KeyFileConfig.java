/*
 * Moves key data from a legacy database into a key file once, then resets app data. The
 * "db_upgrade" setting marks completion, so later calls return at once.
 */
package appupdate;

import com.elvonia.core.CoreApplication;

import app.database.DatabaseUpgradeHelper;
import files.FileUtils;
import files.LoggerHolder;

public class KeyFileConfig {

    public static String keyFilePath = CoreApplication.getAppContext().getExternalFilesDir(null) + "/key.txt";

    public static KeyFileConfig instance;

    public static KeyFileConfig getInstance() {
        if (instance == null) {
            instance = new KeyFileConfig();
        }
        return instance;
    }


    public void syncKeyFile() {
        try {

            if ("true".equalsIgnoreCase(LoggerHolder.getLogger().getSession().getSetting("db_upgrade"))) {
                return;
            }
            DatabaseUpgradeHelper.getInstance().findLegacyDatabase();
            String keyData = DatabaseUpgradeHelper.getInstance().readLegacyKeys();
            // Empty key data leaves the flag unset, so the migration is attempted again on the
            // next call.
            if (!keyData.equals("") && keyData.length() > 0) {
                FileUtils.createFile(keyFilePath);
                FileUtils.writeStringToFile(keyFilePath, keyData, false);

                AppReset.resetAppData();
                // Written only after resetAppData has cleared the default preferences.
                LoggerHolder.getLogger().getSession().setValue("db_upgrade", "true");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
