/*
 * A final class with no state, so two instances differ only by identity.
 */
package unnamed;

public final class JobHandle {
}
