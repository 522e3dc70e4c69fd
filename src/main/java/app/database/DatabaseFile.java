package app.database;

import java.io.File;

/**
 * Holds the file name split at the first "_10" marker: baseName keeps everything up to and
 * including it, versionSuffix keeps the rest.
 */
public class DatabaseFile extends File {
    private String baseName = null;
    private String versionSuffix = "";
    private final String fullName;

    public DatabaseFile(String dbName) {
        super(dbName);
        this.fullName = dbName;
        parseName();
    }

    private void parseName() {
        String dbName = getName();
        // drop extension
        if (dbName.endsWith(".db")) {
            dbName = dbName.substring(0, dbName.length() - 3);
        }
        String version = "_" + "10";
        if (dbName.endsWith(version)) {
            baseName = dbName;
            return;
        }

        // When "_10" is absent, indexOf gives -1 and this yields 2, so the branch below still runs
        // and splits after the second character.
        int versionSuffixIndex = dbName.indexOf(version) + version.length();
        if (versionSuffixIndex > -1) {
            baseName = dbName.substring(0, versionSuffixIndex);
            versionSuffix = dbName.substring(versionSuffixIndex);
        }
    }

    public String getExtension() {
        int index = getName().lastIndexOf(".");
        // Throws StringIndexOutOfBoundsException when the name has no '.', because lastIndexOf
        // returns -1.
        return getName().substring(index);
    }

    public String getBaseName() {
        return baseName;
    }
}
