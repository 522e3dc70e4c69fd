package sqlite.framework;

/**
 * A query with its SQL and the arguments that it binds to a program.
 */
public interface SupportQuery {
    /**
     * @return The SQL query to compile.
     */
    String getSql();

    /**
     * Binds the query's arguments to the given program.
     *
     * @param program The program to bind the arguments to.
     */
    void bindTo(SupportProgram program);
}
