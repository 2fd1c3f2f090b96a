package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.Callable;

/**
 * The SQLite store of work specs, their unique names, tags and system ids. A null name keeps
 * the database in memory.
 */
public final class WorkDatabase extends SQLiteOpenHelper {
   public WorkDatabase(Context context, String name) {
      super(context, name, null, 1);
   }

   @Override
   public void onCreate(SQLiteDatabase db) {
      db.execSQL("CREATE TABLE WorkSpec (id TEXT NOT NULL PRIMARY KEY, worker_class_name TEXT NOT NULL,"
            + " state TEXT NOT NULL, generation INTEGER NOT NULL DEFAULT 0)");
      db.execSQL("CREATE TABLE WorkName (name TEXT NOT NULL, work_spec_id TEXT NOT NULL,"
            + " PRIMARY KEY (name, work_spec_id))");
      db.execSQL("CREATE TABLE WorkTag (tag TEXT NOT NULL, work_spec_id TEXT NOT NULL,"
            + " PRIMARY KEY (tag, work_spec_id))");
      db.execSQL("CREATE TABLE SystemIdInfo (work_spec_id TEXT NOT NULL, generation INTEGER NOT NULL,"
            + " system_id INTEGER NOT NULL, PRIMARY KEY (work_spec_id, generation))");
   }

   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
   }

   /**
    * Runs the block in one transaction, committed only when it returns normally.
    */
   public Object runInTransaction(Callable block) {
      SQLiteDatabase db = getWritableDatabase();
      db.beginTransaction();
      try {
         Object value = block.call();
         db.setTransactionSuccessful();
         return value;
      } catch (RuntimeException e) {
         throw e;
      } catch (Exception e) {
         throw new IllegalStateException(e);
      } finally {
         db.endTransaction();
      }
   }
}
