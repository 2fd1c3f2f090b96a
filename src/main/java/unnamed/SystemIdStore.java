/*
 * Holds one WorkDatabase reference, set in the constructor and never reassigned.
 */
package unnamed;

public final class SystemIdStore {
   public final WorkDatabase database;

   public SystemIdStore(WorkDatabase database) {
      this.database = database;
   }
}
