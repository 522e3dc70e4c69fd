package sqlite.framework;

/**
 * A query given as an SQL string with optional bind arguments.
 */
@SuppressWarnings("unused")
public final class SimpleSqlQuery implements SupportQuery {
    private final String sql;
    private final Object[] bindArgs;

    /**
     * Creates a new SimpleSqlQuery with the given query and no bind arguments.
     *
     * @param query The SQL query to execute.
     */
    public SimpleSqlQuery(String query) {
        // With null arguments, bindTo binds nothing.
        this(query, null);
    }

    /**
     * Creates a new SimpleSqlQuery with the given query and bind arguments. The SQL string can have
     * placeholders (denoted by question marks) for the given bind arguments.
     *
     * @param query    The SQL query to execute.
     * @param bindArgs The list of bind arguments that are associated with the placeholders in the query.
     */
    @SuppressWarnings("unused")
    public SimpleSqlQuery(String query, Object[] bindArgs) {
        this.sql = query;
        this.bindArgs = bindArgs;
    }

    /**
     * Float is widened to double, and Integer, Short and Byte are widened to long. Any other type,
     * such as Character, throws IllegalArgumentException.
     */
    private static void bindArg(SupportProgram program, int position, Object arg) {
        if (arg == null) {
            program.bindNull(position);
        } else if (arg instanceof byte[]) {
            program.bindBlob(position, (byte[]) arg);
        } else if (arg instanceof Float) {
            program.bindDouble(position, (Float) arg);
        } else if (arg instanceof Double) {
            program.bindDouble(position, (Double) arg);
        } else if (arg instanceof Long) {
            program.bindLong(position, (Long) arg);
        } else if (arg instanceof Integer) {
            program.bindLong(position, ((Integer) arg).longValue());
        } else if (arg instanceof Short) {
            program.bindLong(position, ((Short) arg).longValue());
        } else if (arg instanceof Byte) {
            program.bindLong(position, ((Byte) arg).longValue());
        } else if (arg instanceof String) {
            program.bindString(position, (String) arg);
        } else if (arg instanceof Boolean) {
            // Booleans are bound as integer 0 (false) or 1 (true)
            boolean bool = (Boolean) arg;
            program.bindLong(position, (bool ? 1 : 0));
        } else {
            throw new IllegalArgumentException("Cannot bind " + arg + " at index " + position
                    + " Supported types: null, byte[], float, double, long, int, short, byte,"
                    + " string");
        }
    }

    /**
     * A null array binds nothing. Array index i binds at SQL position i + 1, because positions are
     * 1-based. The argument count is not checked against the number of placeholders.
     */
    public static void bindAll(SupportProgram program, Object[] bindArgs) {
        if (bindArgs == null) {
            return;
        }
        final int count = bindArgs.length;
        for (int i = 0; i < count; i++) {
            final Object arg = bindArgs[i];
            bindArg(program, i + 1, arg);
        }
    }

    @Override
    public String getSql() {
        return sql;
    }

    @Override
    public void bindTo(SupportProgram program) {
        bindAll(program, bindArgs);
    }
}
