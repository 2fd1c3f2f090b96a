/*
 * Completes a ViewEffect; ViewEffect.Info holds the operation that completes its effect.
 */
package unnamed;

public interface EffectOperation {
   void completeEffect(ViewEffect effect);
}
