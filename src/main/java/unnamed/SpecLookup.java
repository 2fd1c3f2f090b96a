/*
 * Works on the writable database in two steps: it first appends the spec's tags, read by
 * KeyedQuery kind 20, to the caller's list, and then reads the spec's WorkSpec row into a
 * WorkSpecEntry.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Adds the tags of a work spec to tags and returns the spec, or null when it is not stored.
 */
public final class SpecLookup implements Callable<Object> {
   public final WorkProcessor processor;
   public final List tags;
   public final String workSpecId;

   public SpecLookup(WorkProcessor processor, List tags, String workSpecId) {
      this.processor = processor;
      this.tags = tags;
      this.workSpecId = workSpecId;
   }

   @Override
   public Object call() {
      SQLiteDatabase db = processor.database.getWritableDatabase();
      // Tags are added before the row is looked up, so the caller's list can grow even when call
      // returns null.
      tags.addAll((List) new KeyedQuery(workSpecId, 20).apply(db));
      try (Cursor cursor = db.rawQuery(
            "SELECT worker_class_name, state, generation FROM WorkSpec WHERE id = ?",
            new String[]{workSpecId})) {
         if (!cursor.moveToFirst()) return null;
         // State is stored as the enum constant's name; valueOf throws IllegalArgumentException
         // for any other text.
         return new WorkSpecEntry(workSpecId, cursor.getString(0),
               WorkSpecEntry.State.valueOf(cursor.getString(1)), cursor.getInt(2));
      }
   }
}
