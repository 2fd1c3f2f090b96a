package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Reads one column of the rows of a work spec id. Kind 7 reads its unique names, kind 20 its tags.
 */
public final class KeyedQuery implements Function<SQLiteDatabase, Object> {
   public final String id;
   public final int kind;

   public KeyedQuery(String id, int kind) {
      this.id = id;
      this.kind = kind;
   }

   @Override
   public Object apply(SQLiteDatabase db) {
      String sql = kind == 7
            ? "SELECT name FROM WorkName WHERE work_spec_id = ?"
            : "SELECT tag FROM WorkTag WHERE work_spec_id = ?";
      List<String> values = new ArrayList<>();
      try (Cursor cursor = db.rawQuery(sql, new String[]{id})) {
         while (cursor.moveToNext()) values.add(cursor.getString(0));
      }
      return values;
   }
}
