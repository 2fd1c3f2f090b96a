/*
 * Keeps a single final WorkDatabase reference that its constructor supplies.
 */
package unnamed;

public final class UniqueNameStore {
   public final WorkDatabase database;

   public UniqueNameStore(WorkDatabase database) {
      this.database = database;
   }
}
