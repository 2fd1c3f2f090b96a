/*
 * Holds one final WorkDatabase reference, set once by its constructor.
 */
package unnamed;

public final class TagStore {
   public final WorkDatabase database;

   public TagStore(WorkDatabase database) {
      this.database = database;
   }
}
