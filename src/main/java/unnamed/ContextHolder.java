package unnamed;

/**
 * Adds no state of its own. Its identity comes entirely from the key passed to ContextElement.
 */
public final class ContextHolder extends ContextElement {
   public ContextHolder(ContextKey key) {
      super(key);
   }
}
