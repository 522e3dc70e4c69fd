package storage;

import android.os.Environment;

import com.elvonia.core.CoreApplication;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import files.FileUtils;

/**
 * The device's storage volumes and the identity of its removable card.
 */
public class StorageInfo {

    /**
     * The CID register of the removable card (the second MMC block device), "" when there is none.
     */
    public static String getSdCardCid() {
        File cid = new File("/sys/block/mmcblk1/device/cid");
        // Without a card, or without permission to read the file, the answer is "".
        if (!cid.canRead()) {
            return "";
        }
        // trim drops the newline that ends the sysfs file.
        return FileUtils.readFileToString(cid.getAbsolutePath()).trim();
    }

    /**
     * Roots of the storage volumes: "sdCard" the primary shared storage, "externalSdCard" a
     * removable card when one is mounted.
     */
    public static Map<String, File> getStorageDirectories() {
        Map<String, File> directories = new LinkedHashMap<>();
        // The primary storage is always listed, whether it is mounted or not.
        directories.put("sdCard", Environment.getExternalStorageDirectory());
        for (File appDir : CoreApplication.getAppContext().getExternalFilesDirs(null)) {
            // An entry is null when its volume is not available.
            if (appDir != null && Environment.isExternalStorageRemovable(appDir)
                    && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(appDir))) {
                String path = appDir.getAbsolutePath();
                // The app folder is cut back to the root of its volume:
                // "/storage/XXXX-XXXX/Android/data/p/files" gives "/storage/XXXX-XXXX".
                int appPart = path.indexOf("/Android/");
                // With more than one removable card, the last one found is kept.
                directories.put("externalSdCard", new File(appPart > 0 ? path.substring(0, appPart) : path));
            }
        }
        return directories;
    }
}
