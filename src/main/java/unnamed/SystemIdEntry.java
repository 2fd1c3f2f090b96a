/*
 * Wraps one system id integer read from the SystemIdInfo table by SystemIdQuery.
 */
package unnamed;

public final class SystemIdEntry {
   public final int systemId;

   public SystemIdEntry(int systemId) {
      this.systemId = systemId;
   }
}
