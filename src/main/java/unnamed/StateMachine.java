package unnamed;

/**
 * The owner of a StateMachineContinuation, handed in by whoever makes it.
 */
public interface StateMachine {
   Object run(Object arg, ContinuationFrame frame);
}
