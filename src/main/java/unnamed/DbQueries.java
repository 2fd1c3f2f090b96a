package unnamed;

import android.database.sqlite.SQLiteDatabase;

import java.util.function.Function;

public abstract class DbQueries {
   /**
    * Runs the query on the database, in a transaction of its own when inTransaction is set.
    */
   public static Object query(WorkDatabase database, boolean readOnly, boolean inTransaction,
         Function<SQLiteDatabase, Object> query) {
      SQLiteDatabase db = readOnly ? database.getReadableDatabase() : database.getWritableDatabase();
      return inTransaction ? database.runInTransaction(() -> query.apply(db)) : query.apply(db);
   }
}
