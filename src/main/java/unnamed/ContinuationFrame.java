package unnamed;

/**
 * The saved state of a suspended block. completion is resumed when the block is done.
 */
public abstract class ContinuationFrame implements ContinuationHandle {
   public final ContinuationHandle completion;

   public ContinuationFrame(ContinuationHandle completion) {
      this.completion = completion;
   }
}
