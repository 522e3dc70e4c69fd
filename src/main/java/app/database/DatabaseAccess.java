package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import java.io.FileNotFoundException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static access to the app's databases. Each call runs on the database that holds its table, as
 * DatabaseManager.getDatabaseFor routes it: user tables to the user database, everything else to
 * the current database.
 */
public class DatabaseAccess {
    /**
     * Table names in SQL text: the word after FROM, JOIN, INTO or UPDATE.
     */
    private static final Pattern TABLE_NAME =
            Pattern.compile("\\b(?:from|join|into|update)\\s+([A-Za-z_]\\w*)", Pattern.CASE_INSENSITIVE);

    private static SQLiteDatabase databaseFor(String table) {
        return DatabaseManager.getInstance().getDatabaseFor(table);
    }

    public static Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                               String groupBy, String having, String orderBy) {
        return queryWithLimit(table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
    }

    public static Cursor queryWithLimit(String table, String[] columns, String selection, String[] selectionArgs,
                                        String groupBy, String having, String orderBy, String limit) {
        return queryDistinct(false, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    /**
     * A blank column name selects an empty value, so the other columns keep their positions.
     */
    public static Cursor queryDistinct(boolean distinct, String table, String[] columns, String selection,
                                       String[] selectionArgs, String groupBy, String having, String orderBy,
                                       String limit) {
        // Copied so the caller's array is left unchanged; an element must not be null.
        String[] selected = columns == null ? null : columns.clone();
        for (int i = 0; selected != null && i < selected.length; i++) {
            // For example {"id", " ", "name"} becomes {"id", "''", "name"}.
            if (selected[i].trim().isEmpty()) {
                selected[i] = "''";
            }
        }
        return databaseFor(table).query(distinct, table, selected, selection, selectionArgs, groupBy, having,
                orderBy, limit);
    }

    /**
     * Runs on the database of the first table named in the SQL. A table of the other database named
     * in the same SQL is reached by attaching that database's file.
     */
    public static Cursor rawQuery(String sql, String[] selectionArgs) {
        // "SELECT * FROM a JOIN b" yields a, then b; words after these keywords inside string
        // literals match too.
        Matcher tables = TABLE_NAME.matcher(sql);
        SQLiteDatabase database = null;
        while (tables.find()) {
            SQLiteDatabase tableDatabase = databaseFor(tables.group(1));
            if (database == null) {
                database = tableDatabase;
            } else if (tableDatabase != null && tableDatabase != database) {
                attach(database, tableDatabase);
            }
        }
        if (database == null) {
            // No table name found: databaseFor("") routes to the current database.
            database = databaseFor("");
        }
        return database.rawQuery(sql, selectionArgs);
    }

    private static void attach(SQLiteDatabase database, SQLiteDatabase other) {
        for (Pair<String, String> attached : database.getAttachedDbs()) {
            // Already attached by file path, so the same file is never attached twice on this
            // connection.
            if (attached.second.equals(other.getPath())) {
                return;
            }
        }
        // The list includes main, so the first attachment is named "attached1"; SQLite then finds
        // the other table by its bare name unless main has one of the same name.
        database.execSQL("ATTACH DATABASE ? AS ?",
                new Object[]{other.getPath(), "attached" + database.getAttachedDbs().size()});
    }

    public static int delete(String table, String whereClause, String[] whereArgs) {
        return databaseFor(table).delete(table, whereClause, whereArgs);
    }

    /**
     * @return the new row id, or -1 on any failure
     */
    public static long insertQuietly(String table, String nullColumnHack, ContentValues values) {
        try {
            return insert(databaseFor(table), table, nullColumnHack, values);
        } catch (Exception e) {
            // -1 also covers failures in choosing the database.
            return -1;
        }
    }

    /**
     * Does not create the DatabaseManager, so that logging while it starts does not recurse.
     *
     * @return the new row id, or -999 when no writable database holds the table
     */
    public static long insertOrThrow(String table, String nullColumnHack, ContentValues values)
            throws FileNotFoundException {
        // isInstanceCreated is checked first so that logging during start-up never creates the
        // DatabaseManager.
        SQLiteDatabase database = DatabaseManager.isInstanceCreated() ? databaseFor(table) : null;
        if (database == null || !database.isOpen() || database.isReadOnly()) {
            // -999 stays apart from the -1 SQLite's insert returns.
            return -999;
        }
        // Constraint failures throw a SQLException instead of returning -1.
        return database.insertOrThrow(table, nullColumnHack, values);
    }

    public static int updateTable(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return update(databaseFor(table), table, values, whereClause, whereArgs);
    }

    public static int update(SQLiteDatabase database, String table, ContentValues values, String whereClause,
                             String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    public static long insert(SQLiteDatabase database, String table, String nullColumnHack, ContentValues values) {
        return database.insert(table, nullColumnHack, values);
    }
}
