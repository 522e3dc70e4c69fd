package storage;

import android.os.Environment;

import java.io.File;

/**
 * Free and total space as "&lt;n&gt;MB", "&lt;n&gt;KB" or "&lt;n&gt;" bytes, the form
 * CommonUtils.isWithinDocumentRootSize reads back.
 */
public class FileSizeUtils {

    /**
     * The space left for files at path (the nearest existing folder above it when it is missing).
     */
    public static String getSizeString(File path) {
        File existing = path.getAbsoluteFile();
        // getUsableSpace gives 0 for a missing path, so the nearest existing folder above it is
        // measured instead.
        while (existing != null && !existing.exists()) {
            existing = existing.getParentFile();
        }
        // When no folder above the path exists, the answer is "0".
        return format(existing == null ? 0 : existing.getUsableSpace());
    }

    public static String getTotalInternalMemory() {
        return format(Environment.getDataDirectory().getTotalSpace());
    }

    public static String getAvailableInternalMemory() {
        return format(Environment.getDataDirectory().getUsableSpace());
    }

    private static String format(long bytes) {
        // Integer division drops the fraction: 1,572,864 bytes give "1MB", and 1536 bytes give
        // "1KB".
        if (bytes >= 1024 * 1024) {
            return bytes / (1024 * 1024) + "MB";
        }
        if (bytes >= 1024) {
            return bytes / 1024 + "KB";
        }
        // Below 1024 the number is returned with no unit.
        return String.valueOf(bytes);
    }
}
