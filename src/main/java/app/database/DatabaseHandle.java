package app.database;

import android.database.sqlite.SQLiteDatabase;

import com.elvonia.core.CoreApplication;

import app.config.AppConfig;
import app.config.Constants.DbType;

import files.LoggerHolder;

import java.io.File;

import static app.config.Constants.DbType.META_DB;

/**
 * One database file, "&lt;name&gt;.db" in DatabaseManager.DATABASES_PATH. A meta database that is
 * not there yet is installed from the asset "database/&lt;name&gt;.zip" when it opens.
 */
public class DatabaseHandle {
    private final String name;
    private final DbType dbType;
    private SQLiteDatabase database;

    public DatabaseHandle(String name) {
        this(name, META_DB);
    }

    public DatabaseHandle(String name, DbType dbType) {
        // Strips one trailing ".db", so "quiz.db" and "quiz" name the same file. open adds ".db"
        // back when it builds the path.
        this.name = name.endsWith(".db") ? name.substring(0, name.length() - 3) : name;
        this.dbType = dbType;
    }

    /**
     * @return the name without ".db"
     */
    public String getName() {
        return name;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public boolean isOpen() {
        return database != null && database.isOpen();
    }

    public void open() {
        try {
            String path = DatabaseManager.DATABASES_PATH + name + ".db";
            // Only a meta database is installed from assets, and only when its file is missing.
            // Other types open without any install step.
            if (dbType == META_DB && !new File(path).exists()) {
                DatabaseInstaller.installFromAssets(name, path);
            }
            // A process started for a service or receiver has no activity to set the version.
            int version = CoreApplication.getDatabaseVersion() > 0 ? CoreApplication.getDatabaseVersion()
                    : Integer.parseInt(AppConfig.getInstance().getConfig("database_version"));
            // Any failure is only logged. database then keeps its earlier value, which is null
            // before the first open, so callers should check isOpen.
            database = new DatabaseOpenHelper(CoreApplication.getAppContext(), path, null,
                    version, dbType).getWritableDatabase();
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("DatabaseHandle open " + name + " " + e.getMessage());
        }
    }

    public void close() {
        if (database != null) {
            database.close();
        }
    }

    /**
     * Downloads the zipped database from url into DATABASES_PATH, then opens it.
     */
    public void restoreDatabase(String url) {
        try {
            DatabaseInstaller.download(url, downloadPath(), name, false);
            open();
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("DatabaseHandle restoreDatabase " + name + " " + e.getMessage());
        }
    }

    /**
     * Downloads the zipped database from url into the "update" folder, which DatabaseManager swaps
     * in on the next start.
     */
    public void importArchive(String url) {
        try {
            DatabaseInstaller.download(url, downloadPath(), name, true);
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("DatabaseHandle importArchive " + name + " " + e.getMessage());
        }
    }

    private String downloadPath() {
        // One zip per database name in the cache dir. restoreDatabase and importArchive for the
        // same name download to the same file.
        return CoreApplication.getAppContext().getCacheDir() + File.separator + name + ".zip";
    }
}
