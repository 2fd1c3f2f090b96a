package unnamed;

/**
 * A part of an execution context, known by its key.
 */
public abstract class ContextElement {
   public final ContextKey key;

   public ContextElement(ContextKey key) {
      this.key = key;
   }
}
