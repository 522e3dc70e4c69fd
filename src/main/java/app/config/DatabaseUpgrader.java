/*
 * Brings existing SQLite databases up to a newer schema. migrate opens the user database and the
 * current content database through DatabaseManager, and applySchemaUpgrade then runs a fixed
 * series of statements against them. Column additions go to the user database; indexes and the
 * objectcache table go to the current database. Each statement runs in its own try block, so one
 * failure is printed and the rest still run.
 */
package app.config;

import android.database.sqlite.SQLiteDatabase;

import app.database.DatabaseManager;

public class DatabaseUpgrader{

     public static int databaseVersion = 1 ;
     /**
      * Read once, when the class is first initialised, from whatever AppConfig holds at that
      * moment; a later change to database_name is not seen here.
      */
     public static String databaseName = AppConfig.getInstance().getConfig("database_name");
     public static boolean upgraded = false;

     /**
      * Only an oldVersion of exactly 10 triggers the upgrade; newVersion is passed through but
      * does not affect the choice. For example, migrate(9, 11) does nothing.
      */
     public static void migrate(int oldVersion,int newVersion){
          try{
               // The user database is looked up by the enum constant's name, and the content
               // database by the name DatabaseManager currently reports.
               SQLiteDatabase userDatabase = DatabaseManager.getInstance().getDatabase(Constants.DbType.USER_DB.name());
               SQLiteDatabase ourDatabase = DatabaseManager.getInstance().getDatabase(DatabaseManager.
                       getInstance().getCurrentDatabaseName()) ;

               if(oldVersion == 10){
                    applySchemaUpgrade(ourDatabase,userDatabase,oldVersion,newVersion);
               }

          }catch (Exception exception){
          }
     }


     /**
      * Statements are not wrapped in a transaction. Each one that succeeds stays applied even when
      * a later one fails.
      */
     public static void applySchemaUpgrade(SQLiteDatabase ourDatabase,
                                    SQLiteDatabase userDatabase,int oldVersion,int newVersion){
          try{
               // In SQLite, ALTER TABLE ADD fails if the column already exists, so running this
               // again only prints that error and moves on.
               String sql = "alter table fileexpirytable ADD expiry_timestamp INTEGER";
               userDatabase.execSQL(sql);
          }catch (Exception exception){
               exception.printStackTrace();
          }

          try{
               String sql = "alter table videoviewhistory ADD last_seen_time text";
               userDatabase.execSQL(sql);
          }catch (Exception exception){
               exception.printStackTrace();
          }

          try{
               // CREATE INDEX IF NOT EXISTS makes these index steps repeatable: an index that is
               // already present is left as it is.
               String createOBjectRelationTable = "CREATE INDEX IF NOT EXISTS index_objectstorerel_objectid " +
                       " on objectrelation (object_id)";
               ourDatabase.execSQL(createOBjectRelationTable);
          } catch (Exception e) {
               e.printStackTrace();
          }

          try{
               String createOBjectRelationTable = "CREATE INDEX IF NOT EXISTS index_objectstorerel_relobjectid " +
                       " on objectrelation (relation_object_id)";
               ourDatabase.execSQL(createOBjectRelationTable);
          } catch (Exception e) {
               e.printStackTrace();
          }

          try{
               String createOBjectRelationTable = "CREATE INDEX IF NOT EXISTS index_objectstorerel_relobjecttype " +
                       " on objectrelation (relation_object_type)";
               ourDatabase.execSQL(createOBjectRelationTable);
          } catch (Exception e) {
               e.printStackTrace();
          }
          try{
               String createOBjectRelationTable = "CREATE INDEX IF NOT EXISTS index_objectstorerel_objecttype " +
                       " on objectrelation (object_type)";
               ourDatabase.execSQL(createOBjectRelationTable);
          } catch (Exception e) {
               e.printStackTrace();
          }

          try{
               String createOBjectRelationTable = "CREATE INDEX IF NOT EXISTS index_objectstore_objectid " +
                       " on objectrelation (object_id)";
               ourDatabase.execSQL(createOBjectRelationTable);
          }catch (Exception e) {
               e.printStackTrace();
          }

          try{
               String createOBjectRelationTable = "CREATE INDEX IF NOT EXISTS index_objectstore_objectvalue " +
                       " on objectrelation (object_value)";
               ourDatabase.execSQL(createOBjectRelationTable);
          }catch (Exception e) {
               e.printStackTrace();
          }

          try{
               String createVideoHistoryTable = "CREATE INDEX IF NOT EXISTS index_videoviewhistory_resourceid " +
                       "ON  videoviewhistory (resource_id)";
               ourDatabase.execSQL(createVideoHistoryTable);
          }catch (Exception e) {
               e.printStackTrace();
          }

          try{
               String createVideoHistoryTable = "CREATE INDEX IF NOT EXISTS index_videoviewhistory_subjectid " +
                       "ON  videoviewhistory (subject_id)";
               ourDatabase.execSQL(createVideoHistoryTable);
          }catch (Exception e) {
               e.printStackTrace();
          }

          try{
               String createVideoHistoryTable = "CREATE INDEX IF NOT EXISTS index_videoviewhistory_courseid " +
                       "ON  videoviewhistory (course_id)";
               ourDatabase.execSQL(createVideoHistoryTable);
          }catch (Exception e) {
               e.printStackTrace();
          }

          try{
               String createVideoHistoryTable = "CREATE INDEX IF NOT EXISTS index_videoviewhistory_chapterid " +
                       "ON  videoviewhistory (chapter_id)";
               ourDatabase.execSQL(createVideoHistoryTable);
          }catch (Exception e) {
               e.printStackTrace();
          }

          try{
               // The table must exist before the index on cache_id below can be created, which is
               // why this step comes first.
               String createObjectCacheTable = "create table if not exists objectcache(id integer primary key autoincrement," +
                       "cache_id text,cache_value text,expire_at text,created_time text,updated_time text)";
               ourDatabase.execSQL(createObjectCacheTable);
          }catch (Exception e) {
               e.printStackTrace();
          }

          try{
               String createObjectCacheIndex = "CREATE INDEX IF NOT EXISTS index_objectcache " +
                       "on objectcache (cache_id)";
               ourDatabase.execSQL(createObjectCacheIndex);
          }catch (Exception e) {
               e.printStackTrace();
          }

          try{
               String createObjectRelationIndex = "CREATE INDEX IF NOT EXISTS index_objectstorerel_offset " +
                       "ON  objectrelation (offset)";
               ourDatabase.execSQL(createObjectRelationIndex);
          }catch (Exception e) {
               e.printStackTrace();
          }

          try{
               // There is no IF EXISTS here, so the statement throws when the index is absent; the
               // catch lets the remaining steps continue.
               String dropObjectRelationIndex = "DROP INDEX index_objectstorerel";
               ourDatabase.execSQL(dropObjectRelationIndex);
          }catch (Exception e) {
               e.printStackTrace();
          }

          try{
               // This index name was already created earlier in this method. When that earlier
               // step succeeded, IF NOT EXISTS makes this one a no-op.
               String createObjectRelationIndex = "CREATE INDEX IF NOT EXISTS index_objectstorerel_objectid " +
                       "ON  objectrelation (object_id)";
               ourDatabase.execSQL(createObjectRelationIndex);
          }catch (Exception e) {
               e.printStackTrace();
          }

          try{
               // Like the other column additions, this fails harmlessly on a database that already
               // has container_id.
               String addExpiryFileId = "alter table fileexpirytable ADD container_id text";
               userDatabase.execSQL(addExpiryFileId);
          }catch (Exception exception){
               exception.printStackTrace();
          }

     }




}
