package app.crypto;

import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;

/**
 * Reads the content of a stream in the content format (see CryptoFactory); skip moves to any
 * offset, and available tells the content bytes left.
 */
public class DecryptingInputStream extends InputStream {

    private final InputStream in;
    private final long length;
    private final int head;
    private final CryptoFactory.Keys keys;
    private byte[] iv;
    private Cipher cipher;
    private long position;

    /**
     * @param length the content length, as its ".len" companion holds it
     */
    public DecryptingInputStream(InputStream in, int length) {
        // Always uses the non-video head size and the keys of this thread's profile at
        // construction.
        this(in, length, CryptoFactory.HEAD, CryptoFactory.currentKeys());
    }

    DecryptingInputStream(InputStream in, long length, int head, CryptoFactory.Keys keys) {
        this.in = in;
        this.length = length;
        this.head = head;
        this.keys = keys;
    }

    private void start() throws IOException {
        if (cipher != null) {
            return;
        }
        // Content within the head is read with the key's nonce.
        iv = keys.nonce;
        // The stored nonce is read on the first read or skip, so the constructor does no I/O.
        if (length > head) {
            iv = new byte[16];
            for (int n = 0; n < 16; ) {
                int read = in.read(iv, n, 16 - n);
                if (read < 0) {
                    throw new IOException("Content file too short");
                }
                n += read;
            }
        }
        cipher = keys.cipher(iv, 0);
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        start();
        if (position >= length) {
            return -1;
        }
        // Reads are capped at length, so bytes past the content are never returned.
        int n = in.read(b, off, (int) Math.min(len, length - position));
        if (n <= 0) {
            return n;
        }
        try {
            // Decrypts in place in the caller's buffer.
            cipher.update(b, off, n, b, off);
        } catch (Exception e) {
            throw new IOException(e);
        }
        position += n;
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        start();
        // Clamped to the bytes left; a negative n skips nothing.
        long wanted = Math.max(0, Math.min(n, length - position));
        long left = wanted;
        while (left > 0) {
            long skipped = in.skip(left);
            if (skipped <= 0) {
                // skip may return 0 before the end, so one byte is read to tell the end of the
                // stream apart.
                if (in.read() < 0) {
                    break;
                }
                skipped = 1;
            }
            left -= skipped;
        }
        position += wanted - left;
        // CTR keystream depends on the offset, so a new cipher is positioned at the new place.
        cipher = keys.cipher(iv, position);
        return wanted - left;
    }

    @Override
    public int available() {
        // Capped because available returns an int.
        return (int) Math.min(length - position, Integer.MAX_VALUE);
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
