package unnamed;

/**
 * The owner of a frame, handed in by whoever makes it. The frame re-enters it on resume.
 */
public interface FlowBlock {
   Object invoke(Object value, ContinuationFrame frame);
}
