/*
 * Creates the schema of a user or meta SQLite database, chosen by the DbType given at
 * construction. On a version upgrade it calls DatabaseManager's group refresh rather than altering
 * any tables.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.config.AppConfig;
import app.config.Constants.DbType;
import app.db.CoreDbSchema;
import app.db.UserDbSchema;

import static app.config.Constants.DbType.META_DB;
import static app.config.Constants.DbType.USER_DB;

public class DatabaseOpenHelper extends SQLiteOpenHelper {
    private Context context;
    private DbType dbType;
    private AppConfig clientConfig = AppConfig.getInstance();


    public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DbType dbType) {
        super(context, name, factory, version);
        this.context = context;
        this.dbType = dbType;
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (dbType == USER_DB) {
            UserDbSchema.createSchema(db);
        }

        if (dbType == META_DB) {
            CoreDbSchema.createSchema(db);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Runs on every open, so CoreDbSchema.createSchema has to tolerate tables that already
        // exist.
        if (dbType == META_DB) {
            // ensure meta db tables are there
            CoreDbSchema.createSchema(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newers) {
        // getInstance may construct the manager here, and that runs its update-file swap before
        // returning.
        DatabaseManager.getInstance().refreshGroups(true);
    }
}
