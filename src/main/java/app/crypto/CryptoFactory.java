package app.crypto;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keys and streams of the content format.
 *
 * A content file holds its bytes encrypted with AES in CTR mode, so any offset can be read and a
 * partial file can be continued. Up to a head size (65536 bytes for video and audio names, 2048
 * for all others) the file is as long as its content and uses the key's own nonce; past the head
 * it starts with a random 16 byte nonce of its own, so it is 16 bytes longer than its content.
 * Each write also leaves "&lt;path&gt;.len" holding the content length.
 */
public final class CryptoFactory {

    /**
     * Content up to this many bytes is stored with the key's own nonce and no stored nonce.
     */
    static final int HEAD = 2048;
    static final int VIDEO_HEAD = 65536;
    /**
     * find() with no end anchor: "a.mp4.txt" and "a.tsx" also get VIDEO_HEAD.
     */
    private static final Pattern VIDEO = Pattern.compile("(.*)(\\.ts|\\.mp3|\\.mp4|\\.emp4)", Pattern.CASE_INSENSITIVE);

    private static final Map<String, Keys> profiles = new ConcurrentHashMap<String, Keys>();

    // Each thread picks its profile with CryptoUtils.initSettings before it opens a stream.
    private static final ThreadLocal<String> profile = new ThreadLocal<String>() {
        @Override
        protected String initialValue() {
            // Threads that never call initSettings use the "content" profile.
            return "content";
        }
    };

    private CryptoFactory() {
    }

    /**
     * Sets the key of a profile; algo is the nonce text that goes with the key.
     */
    public static void setKeyAndAlgorithm(String key, String algo, String profileName) {
        // Streams already open keep the Keys they were built with; only later streams use the new
        // key.
        profiles.put(profileName, new Keys(key, algo));
    }

    public static boolean hasKey() {
        // Checks only the calling thread's profile.
        return profiles.containsKey(profile.get());
    }

    public static void clearKey() {
        // Removes every profile, "app" too; initSettings("app") creates it again.
        profiles.clear();
    }

    /**
     * Opens path for writing content in the content format. An existing file is continued after
     * its content, as a resumed download needs.
     */
    public static OutputStream openEncryptedOutput(String path) throws IOException {
        // Unlike openEncryptedInput, a missing key throws IllegalStateException here.
        return new EncryptingOutputStream(new File(path), headSize(path), currentKeys());
    }

    /**
     * Opens the content file stored at encodedPath; plainPath is its name before encoding, which
     * tells its head size. Returns null when the file or the key is missing.
     */
    public static InputStream openEncryptedInput(String plainPath, String encodedPath) {
        try {
            File file = new File(encodedPath);
            if (!file.isFile() || !hasKey()) {
                return null;
            }
            int head = headSize(plainPath);
            // Example: a 70000 byte ".mp4" file holds 69984 content bytes after its nonce; a file
            // of 2048 bytes or less under a non-video name is all content.
            long length = file.length() > head ? file.length() - 16 : file.length();
            // The returned stream owns and closes the FileInputStream.
            return new DecryptingInputStream(new FileInputStream(file), length, head, currentKeys());
        } catch (Exception e) {
            return null;
        }
    }

    static void selectProfile(String profileName) {
        profile.set(profileName);
    }

    static boolean hasProfile(String profileName) {
        return profiles.containsKey(profileName);
    }

    static Keys currentKeys() {
        Keys keys = profiles.get(profile.get());
        if (keys == null) {
            throw new IllegalStateException("No key for " + profile.get());
        }
        return keys;
    }

    static int headSize(String path) {
        // "x.MP4" gives 65536, "x.pdf" gives 2048.
        return VIDEO.matcher(path).find() ? VIDEO_HEAD : HEAD;
    }

    static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The AES key and nonce of one profile. */
    static final class Keys {
        final SecretKeySpec key;
        final byte[] nonce;

        Keys(String key, String algo) {
            // SHA-256 gives 32 bytes, so this is always an AES-256 key.
            this.key = new SecretKeySpec(sha256(key), "AES");
            // The first 16 bytes of SHA-256 of algo.
            this.nonce = Arrays.copyOf(sha256(algo), 16);
        }

        /** A CTR cipher positioned at the given content offset. */
        Cipher cipher(byte[] iv, long offset) {
            byte[] counter = iv.clone();
            // Adds offset / 16 to the IV as a big-endian 128-bit counter; offset 40 adds 2 blocks.
            long carry = offset / 16;
            for (int i = 15; i >= 0 && carry != 0; i--) {
                // At most 255 + 255 = 510, so sum >>> 8 carries 0 or 1 into the next byte; a carry
                // past byte 0 is dropped.
                long sum = (counter[i] & 0xff) + (carry & 0xff);
                counter[i] = (byte) sum;
                carry = (carry >>> 8) + (sum >>> 8);
            }
            try {
                Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(counter));
                // Discards offset % 16 keystream bytes, 8 for offset 40, so the next byte lines up
                // with the content offset.
                cipher.update(new byte[(int) (offset % 16)]);
                return cipher;
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static final class EncryptingOutputStream extends OutputStream {
        private final File file;
        private final int head;
        private final Keys keys;
        // Content is held here while it fits in the head; null once the file has its own nonce.
        private ByteArrayOutputStream pending = new ByteArrayOutputStream();
        private OutputStream out;
        private Cipher cipher;
        private long length;
        private boolean closed;

        EncryptingOutputStream(File file, int head, Keys keys) throws IOException {
            this.file = file;
            this.head = head;
            this.keys = keys;
            // A stored length above head means the file starts with its own nonce and is continued
            // in place.
            long stored = file.length();
            if (stored > head) {
                byte[] iv = new byte[16];
                DataInputStream in = new DataInputStream(new FileInputStream(file));
                try {
                    in.readFully(iv);
                } finally {
                    in.close();
                }
                length = stored - 16;
                // Positioned at the content length, so appended bytes continue the keystream.
                cipher = keys.cipher(iv, length);
                out = new FileOutputStream(file, true);
                pending = null;
            } else if (stored > 0) {
                // A file within the head is decrypted into pending, because it is rewritten whole
                // at close or on growing past the head.
                byte[] bytes = new byte[(int) stored];
                DataInputStream in = new DataInputStream(new FileInputStream(file));
                try {
                    in.readFully(bytes);
                } finally {
                    in.close();
                }
                pending.write(keys.cipher(keys.nonce, 0).update(bytes));
                length = stored;
            }
        }

        @Override
        public void write(int b) throws IOException {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            length += len;
            if (pending != null) {
                pending.write(b, off, len);
                // Crossing the head rewrites the whole file under a fresh random nonce,
                // re-encrypting the earlier bytes.
                if (length > head) {
                    byte[] iv = new byte[16];
                    new SecureRandom().nextBytes(iv);
                    // Truncates, so the old head-format bytes are replaced.
                    out = new FileOutputStream(file, false);
                    out.write(iv);
                    cipher = keys.cipher(iv, 0);
                    out.write(cipher.update(pending.toByteArray()));
                    pending = null;
                }
            } else if (len > 0) {
                // A zero-length write passes no bytes to the cipher.
                out.write(cipher.update(b, off, len));
            }
        }

        @Override
        public void flush() throws IOException {
            if (out != null) {
                out.flush();
            }
        }

        @Override
        public void close() throws IOException {
            if (closed) {
                return;
            }
            closed = true;
            // Still within the head: the whole file is rewritten with the key's nonce; zero
            // content leaves an empty file.
            if (pending != null) {
                out = new FileOutputStream(file, false);
                if (length > 0) {
                    out.write(keys.cipher(keys.nonce, 0).update(pending.toByteArray()));
                }
            }
            // out is set in both branches by now.
            out.close();
            // The ".len" file is written only on close, so a stream that is never closed leaves it
            // missing or stale.
            FileOutputStream len = new FileOutputStream(file.getPath() + ".len", false);
            try {
                len.write(String.valueOf(length).getBytes(StandardCharsets.UTF_8));
            } finally {
                len.close();
            }
        }
    }
}
