package unnamed;

/**
 * One request to start the work of id.
 */
public final class StartToken {
   public final WorkId id;

   public StartToken(WorkId id) {
      this.id = id;
   }
}
