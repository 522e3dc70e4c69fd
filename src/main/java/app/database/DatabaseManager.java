/*
 * Singleton that keeps the app's SQLite databases open by name, routes table and object names to
 * the user database or the current meta database, and manages the files under databases/.
 * getInstance builds it and, before publishing it, runs swapDatabases. That step moves each file
 * waiting in databases/update/ into place, moves the file it replaces into databases/backup/ and
 * re-keys the session's "group-db" entry. loadAllDatabases and loadAssetDatabase open files and
 * register handles, which getDatabase and getDatabaseFor then look up. checkForDatabaseUpdate asks
 * the server for a newer meta database and starts its import, and the current database name is
 * kept both in a field and in the session.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;

import com.elvonia.core.CoreApplication;

import app.config.AppConfig;
import app.config.CommonUtils;
import app.config.Constants.ApiUrls;
import app.config.Constants.DbType;
import app.config.Constants.SyncState;
import app.config.HttpHelper;
import app.config.HttpResult;
import app.db.CoreDbSchema;
import app.db.UserDbSchema;
import app.objects.ObjectHandler;
import app.objects.UserDataMigrator;
import app.sync2.DatabaseGroupSync;
import app.sync3.CronManager;

import files.FileUtils;
import files.LoggerHolder;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static app.config.Constants.DbType.META_DB;
import static app.config.Constants.DbType.USER_DB;

public class DatabaseManager {
    private final static String LOG_TAG = "f";
    /**
     * Resolved once at class load from the app's data directory. It ends with "/", so file names
     * are appended directly.
     */
    public final static String DATABASES_PATH = CoreApplication.getInstance().getApplicationInfo().dataDir + "/databases/";
    public boolean enabled = false;
    /**
     * volatile, so threads taking the unlocked path in getInstance only see the manager once it is
     * fully set up.
     */
    private static volatile DatabaseManager instance;
    /**
     * Keyed by database name without a trailing ".db"; registerDatabase and getDatabase both
     * normalise names that way. clearDatabases replaces the whole map, so the field is not final.
     */
    private Map<String, DatabaseHandle> openDatabases = new HashMap<>();
    /**
     * Maps each table name to the database that reads go to. getDatabaseFor sends any table
     * missing here to the current meta database.
     */
    private final Map<String, DbType> readDbTypes = new HashMap<>();
    /**
     * Maps cache table and object type names to the database that writes go to; used by getDbType.
     */
    private final Map<String, DbType> writeDbTypes = new HashMap<>();
    /**
     * Names for which getDbType found no mapping; only the keys carry meaning.
     */
    private final Map<String, String> unmappedObjects = new HashMap<>();
    /**
     * Seeded from the session with ".db" dropped, and null when the session holds no name.
     */
    private String currentDbName;
    private DatabaseManager() {
        // init
        for (String table : UserDbSchema.getTableNames()) {
            readDbTypes.put(table, USER_DB);
        }
        // Core tables are put after user tables, so a name present in both schemas maps to
        // META_DB.
        for (String table : CoreDbSchema.getTableNames()) {
            readDbTypes.put(table, META_DB);
        }
        for (String table : UserDbSchema.getCacheTableNames()) {
            writeDbTypes.put(table, USER_DB);
        }
        // Object types go in after cache tables, so a name in both lists maps to META_DB.
        for (String objectType : CoreDbSchema.getObjectTypes()) {
            writeDbTypes.put(objectType, META_DB);
        }

        String settingsDbName = LoggerHolder.getLogger().getSession().getDatabaseName();
        if (settingsDbName != null && settingsDbName.length() > 0) {
            if (settingsDbName.endsWith(".db")) {
                settingsDbName = settingsDbName.substring(0, settingsDbName.length() - 3);
            }
            this.currentDbName = settingsDbName;
        }
    }
    /**
     * FilenameFilter test for backups: the file must have the same base name (through "_10") and
     * an extension of exactly ".db". For "iTutor_10_3.db", "iTutor_10_1.db" matches, but
     * "iTutor_10_1.db-wal" does not, because its extension is ".db-wal".
     */
    private static boolean isSameVersionDb(DatabaseFile currentDbFile, File baseDir, String dbName) {
        DatabaseFile thisDb = new DatabaseFile(dbName);

        boolean sameBaseDb = currentDbFile.getBaseName().equals(thisDb.getBaseName());
        boolean isDBFile = thisDb.getExtension().equals(".db");

        return sameBaseDb && isDBFile;
    }

    /**
     * Plain prefix and suffix test that picks the database file for a key; side files such as
     * "-wal" fail the ".db" suffix check.
     */
    private static boolean startsWithPrefixAndDb(String dbPrefix, File dir, String filename) {
        return filename.startsWith(dbPrefix) && filename.endsWith(".db");
    }

    /**
     * Matches any entry whose name begins with the USER_DB enum name, side files included.
     */
    private static boolean startsWithUserDb(File dir, String filename) {
        return filename.startsWith(USER_DB.name());
    }

    /**
     * Registers the handle only when the open succeeded, so a failed open leaves openDatabases
     * unchanged.
     */
    private void loadDatabase(String databaseName) {
        DatabaseHandle databaseHandle = new DatabaseHandle(databaseName);
        databaseHandle.open();
        if (databaseHandle.isOpen()) {
            registerDatabase(databaseName, databaseHandle);
        }
    }

    /**
     * Always registered under the USER_DB enum name, which is the key getDatabaseFor uses for user
     * tables.
     */
    private void loadUserDatabase() {
        String userDbName = USER_DB.name();
        DatabaseHandle databaseHandle = new DatabaseHandle(userDbName, USER_DB);
        databaseHandle.open();
        if (databaseHandle.isOpen()) {
            registerDatabase(userDbName, databaseHandle);
        }
    }

    /**
     * Moves a database file and its associated files (journal, shm, wal)
     */
    private boolean moveDatabaseFiles(File sourceFile, File destinationFile) {
        // Side-file paths come from String.replace on the absolute path, which rewrites every
        // ".db" in it, so the path should hold ".db" only as its extension. For example,
        // ".../databases/iTutor_10.db" gives ".../databases/iTutor_10.db-wal".
        String sourcePath = sourceFile.getAbsolutePath();
        String destinationPath = destinationFile.getAbsolutePath();

        // Handle journal file
        File sourceJournal = new File(sourcePath.replace(".db", ".db-journal"));
        File destinationJournal = new File(destinationPath.replace(".db", ".db-journal"));
        // Side files are moved first and their rename results are ignored; only the main file's
        // rename decides the return value.
        if (sourceJournal.exists()) {
            sourceJournal.renameTo(destinationJournal);
        }

        // Handle shm file
        File sourceShm = new File(sourcePath.replace(".db", ".db-shm"));
        File destinationShm = new File(destinationPath.replace(".db", ".db-shm"));
        if (sourceShm.exists()) {
            sourceShm.renameTo(destinationShm);
        }

        // Handle wal file
        File sourceWal = new File(sourcePath.replace(".db", ".db-wal"));
        File destinationWal = new File(destinationPath.replace(".db", ".db-wal"));
        if (sourceWal.exists()) {
            sourceWal.renameTo(destinationWal);
        }

        // Move main database file
        if (sourceFile.exists()) {
            return sourceFile.renameTo(destinationFile);
        }

        // Returns false when the main file is absent, even if side files were moved.
        return false;
    }

    /**
     * Copies data from every registered non-user database into the user database through
     * UserDataMigrator. It returns early, after the update-folder cleanup, when nothing but the
     * user database is registered.
     */
    private void mergeIntoUserDatabase() {
        LoggerHolder.getLogger().getLogger().logInfo("Database: updating database");
        Set<String> databases = openDatabases.keySet();
        List<DatabaseHandle> dataHandles = new ArrayList<>();

        // Pending downloads in update/ are discarded before merging, whether or not anything gets
        // merged.
        FileUtils.deleteRecursive(new File(DATABASES_PATH + "update"));

        for (String database : databases) {
            if (database.equals(USER_DB.name())) {
                continue;
            }
            dataHandles.add(openDatabases.get(database));
        }
        if (dataHandles.isEmpty()) {
            return;
        }

        // Opened here so that openDatabases holds the target under the USER_DB key. If the open
        // fails, the migrator gets whatever that key held before.
        loadUserDatabase();
        new UserDataMigrator(openDatabases.get(USER_DB.name()), dataHandles).runMigration();
    }

    /**
     * A null name or handle is ignored. An existing entry under the same normalised name is
     * replaced, so "iTutor_10_2.db" and "iTutor_10_2" share one key.
     */
    private void registerDatabase(String databaseName, DatabaseHandle databaseHandle) {
        if (databaseName == null || databaseHandle == null) {
            return;
        }

        // normalising db name, we always refer a database by name without extension
        String databaseNameNormalised = databaseName;
        // drop extension, if needs to
        if (databaseNameNormalised.endsWith(".db")) {
            databaseNameNormalised = databaseNameNormalised.substring(0, databaseNameNormalised.length() - 3);
        }
        openDatabases.put(databaseNameNormalised, databaseHandle);
    }

    /**
     * Deletes a database file and its associated files (journal, shm, wal)
     */
    private boolean deleteDatabaseFiles(File databaseFile) {
        // Side-file paths are derived with the same ".db" replacement as in moveDatabaseFiles.
        String filePath = databaseFile.getAbsolutePath();

        File journalFile = new File(filePath.replace(".db", ".db-journal"));
        File shmFile = new File(filePath.replace(".db", ".db-shm"));
        File walFile = new File(filePath.replace(".db", ".db-wal"));

        // Side files that are not there do not count; the result is the main file's.
        journalFile.delete();
        shmFile.delete();
        walFile.delete();
        return databaseFile.delete();
    }

    /**
     * Delete any existing backup files
     */
    private void deleteExistingBackup(String backupPath) {
        // Deletes only the first sibling .db file that shares the backup's base name, in File.list
        // order, together with its side files. A missing backup folder lists as null, so nothing
        // is deleted, and any exception is printed and swallowed.
        try {
            DatabaseFile backupFile = new DatabaseFile(backupPath);
            String[] oldBackupCandidates =
                    backupFile.getParentFile().list((dir, filename) -> isSameVersionDb(backupFile, dir, filename));
            if (oldBackupCandidates != null && oldBackupCandidates.length > 0) {
                String oldBackup = oldBackupCandidates[0];
                File oldBackupFile = new File(backupFile.getParent(), oldBackup);
                deleteDatabaseFiles(oldBackupFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs once per manager, from getInstance. For each file in update/, it finds the active file
     * with the same key, moves that file and its side files to backup/, moves the new file up into
     * databases/, then updates the current database name and "group-db". A failed step logs and
     * skips that file, while an exception ends the whole loop.
     */
    private void swapDatabases() {
        try {
            LoggerHolder.getLogger().getLogger().logInfo("Database: doDatabaseSwap");
            LoggerHolder.getLogger().getSession().getUserId();
            // With no USER_DB file in databases/, nothing is swapped and the files stay in
            // update/.
            if (!hasUserDatabase()) {
                LoggerHolder.getLogger().getLogger().logInfo("Database: user database is not present. Updating from an older version");
                return;
            }
            loadUserDatabase();
            List<File> updateFiles = listUpdateFiles();
            for (File databaseUpdateFile : updateFiles) {
                String databaseUpdateName = databaseUpdateFile.getName();
                // With database version 10, "iTutor_10_4.db" gives the key "iTutor_10".
                String databaseBaseName = databaseKey(databaseUpdateName);
                File databasesDir = new File(DATABASES_PATH);

                // find currently Active database
                String[] matches = databasesDir.list((dir, filename) ->
                        startsWithPrefixAndDb(databaseBaseName, dir, filename));
                // Takes the first matching name in File.list order; with no match the name is
                // empty.
                String oldDatabaseName = matches != null && matches.length > 0 ? matches[0] : "";

                // Build file paths
                String newDatabasePath = DATABASES_PATH + "update/" + databaseUpdateName;
                String oldDatabasePath = DATABASES_PATH + oldDatabaseName;
                // The backup keeps the old file's name under databases/backup/. Before it is
                // written, an older backup with the same base name is cleared, even if that file's
                // name differs.
                String backupDatabasePath = DATABASES_PATH + "backup/" + oldDatabaseName;

                // Delete existing backup if any
                deleteExistingBackup(backupDatabasePath);

                // Get current active database
                File oldDatabaseFile = new File(oldDatabasePath);
                if (!oldDatabaseFile.exists()) {
                    LoggerHolder.getLogger().getLogger().logError(LOG_TAG + " Error switching databases. Current Database not found at path: " + oldDatabaseFile.getAbsolutePath());
                    continue;
                }

                // Get new database file
                File newDatabaseFile = new File(newDatabasePath);
                // Drops the last three characters, the ".db", so the result can serve as the
                // current database name.
                String newDatabaseFileName = newDatabaseFile.getName().substring(0, newDatabaseFile.getName().length() - 3);
                if (!newDatabaseFile.exists()) {
                    LoggerHolder.getLogger().getLogger().logError(LOG_TAG + " Error switching databases. New Database not found at path: " + newDatabaseFile.getAbsolutePath());
                    continue;
                }

                // Handle backup file
                File newBackupDatabaseFile = new File(backupDatabasePath);
                String databaseFileName = newBackupDatabaseFile.getName().substring(0, newBackupDatabaseFile.getName().length() - 3);

                // Delete existing backup files
                if (newBackupDatabaseFile.exists()) {
                    // A backup with this exact name must be removed before the move; otherwise
                    // this update file is skipped.
                    if (!deleteDatabaseFiles(newBackupDatabaseFile)) {
                        LoggerHolder.getLogger().getLogger().logError(LOG_TAG + " Error deleting old database files.");
                        continue;
                    }
                }

                // Create parent directories if they don't exist
                File parentDir = newBackupDatabaseFile.getParentFile();
                if (!parentDir.exists()) {
                    parentDir.mkdirs();
                }

                // Move current database and its associated files to backup
                if (!moveDatabaseFiles(oldDatabaseFile, newBackupDatabaseFile)) {
                    LoggerHolder.getLogger().getLogger().logError(LOG_TAG + " Error renaming old database.");
                    continue;
                }

                // Move new database to main location
                File newDatabaseNewPath = new File(newDatabaseFile.getParentFile().getParentFile(), newDatabaseFile.getName());
                boolean success = newDatabaseFile.renameTo(newDatabaseNewPath);

                if (!success) {
                    LoggerHolder.getLogger().getLogger().logError(LOG_TAG + " Error renaming the new database.");
                    continue;
                }

                // Update database groups configuration
                String groupDbData = LoggerHolder.getLogger().getSession().getSetting("group-db");
                // Without group data, the swapped-in file becomes the current database, whichever
                // key it belongs to.
                if (groupDbData == null || groupDbData.length() == 0) {
                    setCurrentDatabase(newDatabaseFileName);
                    continue;
                }

                JSONObject dbGroup = new JSONObject(groupDbData);
                // With group data, the current database moves to the new file only if its name
                // starts with this key.
                if (getCurrentDatabaseName().startsWith(databaseBaseName)) {
                    setCurrentDatabase(newDatabaseFileName);
                }
                Iterator<String> dbGroupKeys = dbGroup.keys();
                while (dbGroupKeys.hasNext()) {
                    String key = dbGroupKeys.next();
                    // Only the first key that starts with the database key is re-keyed, to the new
                    // file name including ".db". The value is stored back as the array's text.
                    if (key.startsWith(databaseBaseName)) {
                        JSONArray groupData = new JSONArray(dbGroup.getString(key));
                        // The group entry is re-keyed to the new file name.
                        dbGroup.remove(key);
                        dbGroup.put(newDatabaseFile.getName(), groupData.toString());
                        break;
                    }
                }
                // Saved after each update file, so later files see the re-keyed entries.
                LoggerHolder.getLogger().getSession().setValue("group-db", dbGroup.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists every entry in databases/update/, directories included. A missing or empty folder, or
     * any exception, gives an empty list. Arrays.asList is fixed-size, so callers cannot add to
     * the result.
     */
    private List<File> listUpdateFiles() {
        List<File> updateFiles = new ArrayList<>();
        try {
            File[] files = new File(DATABASES_PATH, "update").listFiles();
            if (files == null || files.length == 0) {
                return updateFiles;
            }
            return Arrays.asList(files);
        } catch (Exception e) {
            e.printStackTrace();
            return updateFiles;
        }
    }

    /**
     * Get database type key (all dbs with same db type has same key and form valid group)
     */
    private String databaseKey(String databaseFileName) {
        if (databaseFileName.endsWith(".db")) {
            databaseFileName = databaseFileName.substring(0,
                    databaseFileName.length() - 3);
        }
        // A name of the form "iTutor..._<version>" is its own key; any other name drops its last
        // "_" part. With version 10, "iTutor_10.db" gives "iTutor_10" and "iTutor_10_4.db" also
        // gives "iTutor_10". A name with no "_" makes substring throw
        // StringIndexOutOfBoundsException.
        String version = "_" + CoreApplication.getDatabaseVersion();
        if (databaseFileName.startsWith("iTutor") && databaseFileName.endsWith(version)) {
            return databaseFileName;
        }

        return databaseFileName.substring(0, databaseFileName.lastIndexOf("_"));
    }

    /**
     * Queries the lookup URL, which must already hold a query string because "&redirect=false" is
     * appended. It takes the file name from the first result's decoded "database_url" path.
     * Returns null on a non-200 reply or on a JSON or URL error; other exceptions reach the
     * caller.
     */
    private String extractDatabaseName(String url) {
        String dbname = null;
        try {
            url += "&redirect=false";
            HttpHelper httpHelper = new HttpHelper();
            HttpResult result = httpHelper.get(url);
            if (result.getCode() != 200) {
                return null;
            }

            JSONArray response = new JSONArray(result.getMessage());
            JSONObject firstResult = response.getJSONObject(0);
            String downloadUrl = CommonUtils.decodeUrl(firstResult.getString("database_url"));
            String[] paths = new URL(downloadUrl).getPath().split("/");
            dbname = paths[paths.length - 1];
            // Drops the last four characters, so "iTutor_10_4.zip" becomes "iTutor_10_4".
            dbname = dbname.substring(0, dbname.length() - 3 - 1);
        } catch (JSONException | MalformedURLException e) {
            e.printStackTrace();
        }

        return dbname;
    }

    public static DatabaseManager getInstance() {
        // The unlocked first check avoids locking once the instance exists. The second check
        // inside the lock stops two threads from both constructing a manager.
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    LoggerHolder.getLogger().getLogger().logInfo("Database: Database Manager instance not present. Creating");
                    DatabaseManager manager = new DatabaseManager();
                    // The swap runs once, inside the lock, right after construction. The
                    // instance is published only after the swap finishes.
                    manager.swapDatabases();
                    instance = manager;
                }
            }
        }
        return instance;
    }

    /**
     * Adds ".db" when it is missing before the group lookup, which strips it again. groups is ""
     * when none are stored.
     */
    private String buildUpdateUrl(String databaseName) {
        String aDatabaseName = !databaseName.endsWith(".db") ? databaseName + ".db" : databaseName;
        String groups = DatabaseGroups.getGroupForDatabase(aDatabaseName);
        String userId = LoggerHolder.getLogger().getSession().getUserId();
        String dbVersionStr = AppConfig.getInstance().getConfig("database_version");
        return ApiUrls.DATABASE_LOOKUP + "&groups=" + groups + "&uid=" + userId + "&version=" + dbVersionStr;
    }

    /**
     * True only after both the constructor and the swap have finished, since instance is assigned
     * last.
     */
    public static boolean isInstanceCreated() {
        return instance != null;
    }

    /**
     * True when any file in update/ has the same key as the given name. For example, "iTutor_10_2"
     * and a pending "iTutor_10_5.db" both give "iTutor_10".
     */
    private boolean hasDatabaseVersion(String searchDbName) {
        List<File> databaseList = listUpdateFiles();
        for (File aFile : databaseList) {
            String key = databaseKey(aFile.getName());
            if (key.equals(databaseKey(searchDbName))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks only in databases/ itself, not in update/ or backup/.
     */
    private boolean hasUserDatabase() {
        String[] files = new File(DATABASES_PATH).list((dir, name) -> startsWithUserDb(dir, name));
        return files != null && files.length > 0;
    }

    /**
     * Opens every .db file whose name starts with the lower-cased client_name, so several versions
     * may be registered at once, plus the user database if its file is present. The prefix match
     * is case-sensitive, and side files fail the ".db" test. A missing client_name, or any other
     * exception, is printed and stops loading.
     */
    public void loadAllDatabases() {
        try {
            LoggerHolder.getLogger().getLogger().logInfo("Database: loadAllDatabases");
            String[] databases = new File(DATABASES_PATH).list();
            if (databases == null || databases.length == 0) {
                return;
            }

            String databaseName = AppConfig.getInstance().getConfig("client_name").toLowerCase();
            boolean hasUser = false;
            boolean hasItutor = false;
            for (String dbLoc : databases) {
                if (dbLoc.endsWith(".db") && dbLoc.startsWith(databaseName)) {
                    loadDatabase(dbLoc);
                    hasItutor = true;
                }

                if (dbLoc.endsWith(".db") && dbLoc.startsWith(USER_DB.name())) {
                    loadUserDatabase();
                    hasUser = true;
                }
            }

            // Special case
            // userDB is not present, but metaDB available
            // We should migrate data from metaDB to userDB
            if (!hasUser && hasItutor) {
                LoggerHolder.getLogger().getLogger().logInfo("Database: userDB is not present");
                // Merge previous metaDB into userDB
                mergeIntoUserDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Load database from the asset folder, or restore it from the given path
     */
    public void loadAssetDatabase(String databaseName, String path) throws IOException {
        try {
            List<String> files = Arrays.asList(CoreApplication.getAppContext().getAssets().list("database"));
        } catch (IOException e) {
            List<String> emptList = new ArrayList<>();
        }

        // Asset names listed under the "database" asset folder.
        String[] files = CoreApplication.getAppContext().getAssets().list("database");

        DatabaseHandle currentDb;
        // The prefix is the given name up to its last "_"; a name without "_" throws here.
        String prefix = databaseName.substring(0, databaseName.lastIndexOf("_"));
        String assetDatabaseFile = "";

        // The last matching zip in list order wins, because the loop does not stop at a match.
        for (String file : files) {
            if (file.startsWith(prefix) && file.endsWith(".zip")) {
                assetDatabaseFile = file;
            }
        }

        if (!CommonUtils.isEmptyString(assetDatabaseFile)) {
            // The asset's name without ".zip" replaces the given name, and that name is the one
            // opened, registered and made current.
            databaseName = assetDatabaseFile.replace(".zip", "");

            currentDb = new DatabaseHandle(databaseName);
            currentDb.open();

        } else {
            currentDb = new DatabaseHandle(databaseName);

            // With no matching asset, the database is restored from the given path instead.
            currentDb.restoreDatabase(path);
        }

        if (currentDb.isOpen()) {
            registerDatabase(databaseName, currentDb);
        }

        // Makes sure the user database is open alongside the loaded one.
        if (!openDatabases.containsKey(USER_DB.name())) {
            loadUserDatabase();
        }

        // Any database other than the user database becomes the current database, whether or not
        // its open succeeded.
        if (!databaseName.startsWith(USER_DB.name())) {
            setCurrentDatabase(databaseName);
        }
    }

    /**
     * Builds the lookup URL from the name's groups, the user id and the configured version, then
     * has a new META_DB handle import the archive from it. The handle is not registered in
     * openDatabases here.
     */
    public void updateMetaDatabase(String databaseName) {
        String url = buildUpdateUrl(databaseName);
        DatabaseHandle databaseHandle = new DatabaseHandle(databaseName, META_DB);
        databaseHandle.importArchive(url);
    }

    /**
     * Also written to the session, from which a new manager's constructor seeds currentDbName.
     */
    public void setCurrentDatabase(String databaseName) {
        this.currentDbName = databaseName;
        LoggerHolder.getLogger().getSession().setDatabaseName(databaseName);
    }

    /**
     * Syncs each group list stored in "group-db". A missing or malformed setting, or a failure on
     * any one key, ends in the catch and skips the remaining keys.
     */
    public void refreshGroups(boolean asynchronous) {
        try {
            String groupDbData = LoggerHolder.getLogger().getSession().getSetting("group-db");
            JSONObject dbGroups = new JSONObject(groupDbData);
            Iterator<String> dbGroupKeys = dbGroups.keys();
            while (dbGroupKeys.hasNext()) {
                String key = dbGroupKeys.next();
                DatabaseGroupSync.syncGroup(CommonUtils.getCommaSeperatedString(dbGroups.getString(key)), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return true if an update file exists for the current database
     */
    public boolean hasCurrentDatabaseUpdate() {
        try {
            String currentDb = LoggerHolder.getLogger().getSession().getDatabaseName();
            String dbkey;

            // "iTutor_10_2.db" gives "iTutor_10_2". A null session name ends in the catch and
            // returns false.
            if (currentDb.contains(".")) {
                dbkey = currentDb.split("\\.")[0];
            } else {
                dbkey = currentDb;
            }

            return hasDatabaseVersion(dbkey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Closes every registered handle before deleting all of databases/, including update/ and
     * backup/, then starts with an empty map.
     */
    public void clearDatabases() {
        try {
            File itutorClientdb = new File(DATABASES_PATH);
            for (String aDatabase : openDatabases.keySet()) {
                DatabaseHandle db = openDatabases.get(aDatabase);
                if (db != null) {
                    db.close();
                }
            }
            FileUtils.deleteRecursive(itutorClientdb);
            openDatabases = new HashMap<String, DatabaseHandle>();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void forceUpdateDatabase() {
        try {
            // A null currentDbName makes buildUpdateUrl throw, and that exception is logged here.
            updateMetaDatabase(currentDbName);
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(LOG_TAG + " forceUpdateDatabase " + e.getMessage());
        }
    }

    public String getCurrentDatabaseName() {
        return currentDbName;
    }

    public SQLiteDatabase getDatabase(String name) {
        // Returns null for an empty name or for one that is not registered.
        if (name == null || name.length() == 0) {
            // invalid db name
            return null;
        }

        // normalising db name, we always refer a database by name without extension
        // drop extension, if needs to
        if (name.endsWith(".db")) {
            name = name.substring(0, name.length() - 3);
        }

        if (openDatabases.containsKey(name) && openDatabases.get(name) != null) {
            return openDatabases.get(name).getDatabase();
        } else {
            return null;
        }
    }

    /**
     * Returns database that contains given table
     *
     * @param tablename
     * @return corresponding database
     */
    public SQLiteDatabase getDatabaseFor(String tablename) {
        DbType dbType = readDbTypes.get(tablename);
        // A table that is not in readDbTypes yields null and so goes to the current meta database.
        return getDatabase(dbType == USER_DB ? USER_DB.name() : currentDbName);
    }

    public DbType getDbType(String objectName) {
        // Unmapped names default to META_DB and are recorded in unmappedObjects.
        DbType dbType = META_DB;

        if (writeDbTypes.containsKey(objectName)) {
            dbType = writeDbTypes.get(objectName);
        } else {
            System.out.println("Object type " + objectName + " does not have a specified db");
            unmappedObjects.put(objectName, "");
        }

        return dbType;
    }

    /**
     * Returns the database type that a combination of tables refer
     */
    public DbType getCombinedDbType(String objectName, String objectName2) {
        // Both names go through getDbType, so every unmapped one is recorded.
        DbType dbType = getDbType(objectName);

        DbType dbType2 = getDbType(objectName2);

        if (dbType == USER_DB || dbType2 == USER_DB) {
            // if one of the objects is from user database
            // the items should be stored in user database
            dbType = USER_DB;
        } else {
            // both objects are from meta database
            dbType = META_DB;
        }
        return dbType;
    }

    public boolean isDatabaseAvailable() {
        try {
            String[] dbLocs = new File(DATABASES_PATH).list();
            // Uses the same lower-cased client_name prefix test as loadAllDatabases. A missing
            // directory or any exception gives false.
            String dbName = AppConfig.getInstance().getConfig("client_name").toLowerCase();
            if (dbLocs == null) {
                return false;
            }
            for (String dbLoc : dbLocs) {
                if (dbLoc.endsWith(".db") && dbLoc.startsWith(dbName)) {
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            LoggerHolder.getLogger().getLogger().logError(LOG_TAG + " isDatabaseAvailable " + e.getMessage());
        }
        return false;
    }

    public boolean isCurrentDatabaseOpen() {
        if (currentDbName == null || currentDbName.length() == 0) {
            return false;
        }

        return isDatabaseOpen(currentDbName);
    }

    public boolean isDatabaseOpen(String databaseName) {
        // Removes ".db" anywhere in the name, whereas getDatabase removes only a trailing one; a
        // null name throws.
        String name = databaseName.replace(".db", "");
        return openDatabases.containsKey(name) && openDatabases.get(name) != null;
    }

    /**
     * Check whether a database update is available and start updating if so
     */
    public synchronized boolean checkForDatabaseUpdate() {
        // Synchronized on the manager, so checks run one at a time. Returns true only when the
        // server reports an update and an import has started. A running sync, an update already in
        // update/, a non-200 reply or any exception gives false.
        try {
            boolean syncInProgress = SyncState.inProgress;
            if (syncInProgress) {
                return false;
            }
            String currentDb = LoggerHolder.getLogger().getSession().getDatabaseName();
            String dbkey = currentDb.split("\\.")[0];
            boolean hasVersion = hasDatabaseVersion(dbkey);
            if (hasVersion) {
                // an update for this database is already downloaded
                return false;
            }

            String userid = LoggerHolder.getLogger().getSession().getUserId();
            String possibleGroups = ObjectHandler.getUserGroups(userid);
            // The last cron time stamp must parse as a long; otherwise NumberFormatException ends
            // in the catch.
            long lastCronTimeStamp = Long.parseLong(CronManager.getLastCronTimeStamp(userid));
            String timestamp = String.valueOf(lastCronTimeStamp);
            String dbusurl = ApiUrls.DB_UPDATE_STATUS + "?uid=" + userid + "&timestamp=" + timestamp + "&dbname=" + dbkey + "&requestfrom=syncservice";

            HttpHelper httpHelper = new HttpHelper();
            HttpResult result = httpHelper.get(dbusurl);
            if (result.getCode() == 200 && result.getMessage() != null) {
                JSONObject responseObj = new JSONObject(result.getMessage());
                boolean dbUpdateStatus = responseObj.optBoolean("status");
                if (dbUpdateStatus) {
                    //updating database
                    String metaDB = LoggerHolder.getLogger().getSession().getDatabaseName();
                    String database = metaDB.split("\\.")[0];

                    LoggerHolder.getLogger().getLogger().logInfo("updateDatabase: isDatabaseUpdateAvailable containsKey Thread id: " + Thread.currentThread().getId());
                    String dbSearchUrl = ApiUrls.DATABASE_LOOKUP + "&uid=" + userid + "&groups=" + possibleGroups;
                    // A null name here makes buildUpdateUrl throw, so the method logs the error
                    // and returns false.
                    String _databaseName = extractDatabaseName(dbSearchUrl);

                    updateMetaDatabase(_databaseName);

                    return true;
                }
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(LOG_TAG + " isDatabaseUpdateAvailable " + e.getMessage());
        }
        return false;
    }
}
