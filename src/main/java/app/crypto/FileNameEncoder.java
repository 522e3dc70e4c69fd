package app.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Encoded names of stored files and folders (PATH_ENCODE): the MD5 of the name in lower-case
 * hex, the same on every device and safe on any file system.
 */
public final class FileNameEncoder {

    private FileNameEncoder() {
    }

    public static String encode(String name) {
        try {
            // Always 32 hex characters; the same name gives the same result everywhere.
            return CryptoUtils.toHex(MessageDigest.getInstance("MD5").digest(name.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encodeComponent(String name) {
        // encodeComponent and encodeName give the same result as encode.
        return encode(name);
    }

    public static String encodeName(String name) {
        return encode(name);
    }
}
