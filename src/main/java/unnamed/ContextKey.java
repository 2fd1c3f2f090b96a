/*
 * The type of the key that identifies each ContextElement; it declares no methods.
 */
package unnamed;

public interface ContextKey {
}
