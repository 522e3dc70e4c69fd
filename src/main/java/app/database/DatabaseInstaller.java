package app.database;

import com.elvonia.core.CoreApplication;

import files.FileUtils;

import app.tools.DownloadHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

class DatabaseInstaller {
    /**
     * Downloads ziped database file
     * and unzip it to databases folder
     *
     * @param url
     * @param zipFilePath will be used as a temp file to save downloaded file. And to unzip to
     *                    corresponding folder
     * @param dbname      database name
     */
    static void download(String url, String zipFilePath, String dbname, boolean forceUpdate) {
        // Without forceUpdate the target is the live path, so an existing file skips the download.
        // With forceUpdate the target is the "update" subfolder that DatabaseManager later swaps
        // in.
        String databaseFilePath = DatabaseManager.DATABASES_PATH + dbname + ".db";
        if (forceUpdate) {
            databaseFilePath = DatabaseManager.DATABASES_PATH + "update" + File.separator + dbname + ".db";
        }

        if ((new File(databaseFilePath)).exists() && !forceUpdate) {
            // No need to download files if already present
            return;
        }

        // create parent dirs
        FileUtils.createParentDirs(zipFilePath);
        FileUtils.createParentDirs(databaseFilePath);

        String augmentedUrl = DownloadHelper.buildAuthUrl(url, "GET", "");
        // Up to three attempts; the loop stops at the first success or when tries reaches 3.
        int tries = 0;
        boolean success;
        do {
            success = DownloadHelper.downloadFile(augmentedUrl, zipFilePath);
            tries++;
        } while (!success && tries != 3);

        if (!success) {
            throw new IllegalStateException("Database download failed with http status: " + success);
        }

        // The archive path minus ".zip" becomes the extraction folder, and the archive must
        // contain "<dbname>.db" at its top level.
        String outputPath = zipFilePath.replace(".zip", "");
        FileUtils.unzipFile(zipFilePath, outputPath);
        // Delete downloaded archive
        FileUtils.deleteRecursive(new File(zipFilePath));
        String unzippedDbFile = outputPath + "/" + dbname + ".db";

        // The extraction folder is removed only after the copy, because the copy reads from it.
        FileUtils.copyFile(new File(unzippedDbFile), new File(databaseFilePath));
        // Delete unzipped database
        FileUtils.deleteRecursive(new File(outputPath));
    }

    static void installFromAssets(String dbname, String databaseFilePath) throws IOException {
        FileUtils.createParentDirs(databaseFilePath);

        String assetName = "database/" + dbname;
        // An asset named "x.db" is looked up as "database/x.zip"; any other name gets ".zip"
        // appended.
        String assetZipName = assetName.endsWith(".db") ?
                assetName.replace(".db", ".zip") : assetName + ".zip";

        InputStream is = CoreApplication.getAppContext().getAssets().open(assetZipName);
        // The target path minus ".db" becomes a scratch extraction folder, and it is deleted once
        // the copy is done.
        String outputPath = databaseFilePath.replace(".db", "");
        FileUtils.unzip(is, outputPath);
        String unzippedDbFile = outputPath + "/" + dbname;
        if (!unzippedDbFile.endsWith(".db")) {
            unzippedDbFile += ".db";
        }
        FileUtils.copyFile(new File(unzippedDbFile), new File(databaseFilePath));
        FileUtils.deleteRecursive(new File(outputPath));
    }
}
