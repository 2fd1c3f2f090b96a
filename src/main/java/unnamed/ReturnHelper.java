package unnamed;

/**
 * The owner of a ReturnContinuation, handed in by whoever makes it.
 */
public abstract class ReturnHelper {
   public abstract Object process(ContinuationFrame frame);

   // Re-enters the owner with the frame.
   public static Object process(ReturnHelper owner, ContinuationFrame frame) {
      return owner.process(frame);
   }
}
