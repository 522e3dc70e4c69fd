package sqlite.framework;

/**
 * Represents a statement which can be executed against a database.
 */
public interface SupportStatement extends SupportProgram {

    /**
     * Execute this SQL statement as an update or delete.
     */
    int executeUpdateDelete();

    /**
     * Execute this SQL statement and return the ID of the row inserted due to this call.
     */
    long executeInsert();
}
