/*
 * Made with an int capacity argument; the class declares no fields or methods.
 */
package unnamed;

public final class LookupMap {
   public LookupMap(int capacity) {
   }
}
