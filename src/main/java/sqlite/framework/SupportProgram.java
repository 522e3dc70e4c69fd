package sqlite.framework;

import java.io.Closeable;

/**
 * All supported bind operations for a SQLite statement.
 */
@SuppressWarnings("unused")
public interface SupportProgram extends Closeable {
    /**
     * Bind a NULL value to this statement.
     *
     * @param index The 1-based index to bind at.
     */
    void bindNull(int index);

    /**
     * Binds a 64-bit floating point value to this program.
     *
     * @param index The 1-based index to bind at.
     * @param value The value to bind.
     */
    void bindDouble(int index, double value);

    /**
     * Binds a 64-bit signed integer value to this program.
     *
     * @param index The 1-based index to bind at.
     * @param value The value to bind.
     */
    void bindLong(int index, long value);

    /**
     * Binds a byte array value to this program.
     *
     * @param index The 1-based index to bind at.
     * @param value The value to bind.
     */
    void bindBlob(int index, byte[] value);

    /**
     * Binds a String value to this program.
     *
     * @param index The 1-based index to bind at.
     * @param value The value to bind.
     */
    void bindString(int index, String value);
}
