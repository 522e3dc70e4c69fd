package app.crypto;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's own key, the values it stores encrypted, and the key profile of each thread.
 */
public final class CryptoUtils {

    /** The app key, the same in every install: config.txt ships APPKEY and APPSECRET sealed with it. */
    private static final String APP_KEY = "21559b702e3dbe21a4eec53874a21a67";

    private CryptoUtils() {
    }

    /**
     * The app key, with which the shipped settings and the values the app stores are sealed.
     */
    public static String getKey() {
        return APP_KEY;
    }

    /** Salt of the local URL signatures, from the app key. */
    public static String getIv() {
        // The first 16 hex characters of the hash; used as the algo text, whose SHA-256 then
        // becomes the "app" nonce.
        return toHex(CryptoFactory.sha256("iv:" + getKey())).substring(0, 16);
    }

    /** Secret of the page's local URL signatures, from the app key. */
    public static String getMacKey() {
        // 32 hex characters, that is the first 128 bits of the hash.
        return toHex(CryptoFactory.sha256("mac:" + getKey())).substring(0, 32);
    }

    /**
     * Picks the key profile of this thread's next streams: "content" (the key set from the
     * enc_key object) or "app" (the app key).
     */
    public static void initSettings(String profile) {
        // "app" is created once, on first use, until clearKey; other profiles must already have
        // been set, since selectProfile does not check.
        if ("app".equals(profile) && !CryptoFactory.hasProfile("app")) {
            CryptoFactory.setKeyAndAlgorithm(getKey(), getIv(), "app");
        }
        CryptoFactory.selectProfile(profile);
    }

    /**
     * Stores the downloaded file src, which the server sends as plain bytes, at dst in the
     * content format (with dst.len), as the files of the encrypted list are kept.
     */
    public static boolean decryptFile(String src, String dst) {
        try {
            // Deleted first so openEncryptedOutput starts a new file instead of continuing an old
            // one.
            new File(dst).delete();
            InputStream in = new FileInputStream(src);
            try {
                OutputStream out = CryptoFactory.openEncryptedOutput(dst);
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return true;
        } catch (Exception e) {
            // A partly written dst may be left behind.
            return false;
        }
    }

    /**
     * Encrypts text with AES-GCM under a key of keySize bits made from key; Base64 of nonce and
     * ciphertext.
     */
    public static String encryptString(String key, int keySize, String text) {
        try {
            // A new random nonce per call, so the same text encrypts differently each time.
            byte[] nonce = new byte[12];
            new SecureRandom().nextBytes(nonce);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, stringKey(key, keySize), new GCMParameterSpec(128, nonce));
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // Layout is nonce (12), ciphertext, tag (16); a 5-byte text gives 33 bytes, 44 Base64
            // characters.
            return Base64.encodeToString(ByteBuffer.allocate(12 + sealed.length).put(nonce).put(sealed).array(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("Encryption failed", e);
        }
    }

    /** Reverses encryptString; throws when text was not sealed with this key. */
    public static String decryptString(String key, int keySize, String text) {
        try {
            byte[] sealed = Base64.decode(text, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, stringKey(key, keySize), new GCMParameterSpec(128, sealed, 0, 12));
            // doFinal checks the tag and fails on a wrong key or altered text.
            return new String(cipher.doFinal(sealed, 12, sealed.length - 12), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("Decryption failed", e);
        }
    }

    private static SecretKeySpec stringKey(String key, int keySize) {
        // Only keySize 128, 192 or 256 gives a valid AES key; other sizes fail in cipher init and
        // surface as the wrapped exceptions.
        return new SecretKeySpec(Arrays.copyOf(CryptoFactory.sha256(key), keySize / 8), "AES");
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Two lower-case hex digits per byte.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** Hex of byteCount random bytes. */
    public static String randomHex(int byteCount) {
        byte[] bytes = new byte[byteCount];
        new SecureRandom().nextBytes(bytes);
        return toHex(bytes);
    }

    /** A new random 256-bit key as 64 hex characters. */
    public static String randomKeyHex() {
        // 32 bytes give 64 characters.
        return randomHex(32);
    }
}
