package unnamed;

public enum ConflictPolicy {
   APPEND(0),
   KEEP(1),
   REPLACE(2),
   UPDATE(3);

   /**
    * value is stored explicitly and currently equals ordinal(). Reordering the constants would
    * make the two differ.
    */
   public static final LookupMap LOOKUP = new LookupMap(11);
   public final int value;

   private ConflictPolicy(int value) {
      this.value = value;
   }
}
