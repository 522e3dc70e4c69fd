package sqlite.framework;

import android.database.Cursor;
import android.os.CancellationSignal;
import android.util.Pair;

import java.io.Closeable;
import java.util.List;

/**
 * A database abstraction to support using different SQLite libraries.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public interface SupportDatabase extends Closeable {
    /**
     * Compiles the given SQL statement.
     *
     * @param sql The query to compile.
     * @return A compiled SQL statement.
     */
    SupportStatement compileStatement(String sql);

    /**
     * Begins a transaction.
     */
    void beginTransaction();

    /**
     * Ends a transaction.
     */
    void endTransaction();

    /**
     * Marks the current transaction as successful.
     */
    void setTransactionSuccessful();

    /**
     * @return True if there is a transaction currently active.
     */
    boolean inTransaction();

    /**
     * Runs the provided SQL and returns a {@link Cursor} over the result set.
     *
     * @param query The SQL query.
     * @return {@link Cursor} over the result set.
     */
    Cursor query(String query);

    /**
     * Executes the requested SQL query and returns a {@link Cursor} over the result set.
     *
     * @param query The SQL query.
     * @return A {@link Cursor} over the result set.
     */
    Cursor query(SupportQuery query);

    // Takes a CancellationSignal in addition to the query, so the caller can request cancellation.
    // As with query, the caller owns the returned Cursor and must close it.
    Cursor queryWithSignal(SupportQuery supportQuery, CancellationSignal cancellationSignal);

    /**
     * Execute a single SQL statement that is not a query. For example, CREATE TABLE, DELETE, INSERT, etc.
     *
     * @param sql The SQL statement to be executed.
     */
    void execute(String sql);

    // Counterpart of execute for statements with "?" placeholders. The array elements are matched
    // to placeholders in order.
    void executeWithArgs(String sql, Object[] bindArgs);

    /**
     * @return True if the database is opened.
     */
    boolean isOpen();

    List<Pair<String, String>> getAttachedDbs();

    String getPath();
}
