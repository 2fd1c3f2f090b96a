package unnamed;

/**
 * Resuming overwrites result and passes this same frame back to the owner rather than a new one.
 */
public final class ResultContinuation extends ContinuationFrame {
   public Object result;
   public int state;
   public final ResultBlock owner;

   public ResultContinuation(ResultBlock owner, ContinuationHandle completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object resumeWith(Object result) {
      this.result = result;
      // Sets the sign bit as a resume marker and keeps the lower state bits intact.
      this.state |= Integer.MIN_VALUE;
      return this.owner.invoke(null, this);
   }
}
