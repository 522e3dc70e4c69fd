/*
 * Wraps a database file path and, at construction, splits its file name into a base name ending at
 * the first "_10" and whatever text follows it, so that files of one database family can be
 * matched by base name.
 */
package app.database;

import java.io.File;

public class DatabaseFile extends File {
    private String baseName = null;
    private String versionSuffix = "";
    private final String fullName;

    public DatabaseFile(String dbName) {
        super(dbName);
        this.fullName = dbName;
        parseName();
    }

    /**
     * Works on the last path part only: "x/iTutor_10_2.db" gives "iTutor_10_2", base "iTutor_10"
     * and suffix "_2". A name without "_10" keeps its whole extension-less name as its base.
     */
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

        // Without "_10" the whole name is the base name.
        baseName = dbName;
        int versionIndex = dbName.indexOf(version);
        if (versionIndex > -1) {
            int versionSuffixIndex = versionIndex + version.length();
            baseName = dbName.substring(0, versionSuffixIndex);
            versionSuffix = dbName.substring(versionSuffixIndex);
        }
    }

    /**
     * @return the name from its last '.', or "" when it has none
     */
    public String getExtension() {
        int index = getName().lastIndexOf(".");
        return index < 0 ? "" : getName().substring(index);
    }

    public String getBaseName() {
        return baseName;
    }
}
