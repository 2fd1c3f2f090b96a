/*
 * Looks up the SystemIdInfo row keyed by work spec id and generation, and wraps its system_id in a
 * SystemIdEntry.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.function.Function;

/**
 * Kind 0 reads the system id stored for this work spec id and generation, or null.
 */
public final class SystemIdQuery implements Function<SQLiteDatabase, Object> {
   public final String workSpecId;
   public final int generation;
   public final int kind;

   public SystemIdQuery(String workSpecId, int generation, int kind) {
      this.workSpecId = workSpecId;
      this.generation = generation;
      this.kind = kind;
   }

   @Override
   public Object apply(SQLiteDatabase db) {
      try (Cursor cursor = db.rawQuery(
            "SELECT system_id FROM SystemIdInfo WHERE work_spec_id = ? AND generation = ?",
            new String[]{workSpecId, String.valueOf(generation)})) {
         // The primary key is (work_spec_id, generation), so at most one row matches; when no row
         // matches, the result is null.
         return cursor.moveToFirst() ? new SystemIdEntry(cursor.getInt(0)) : null;
      }
   }
}
