package unnamed;

/**
 * It has a single abstract method, so implementations can be lambdas or method references.
 */
public interface ResultListener {
   void accept(Command command, int value);
}
