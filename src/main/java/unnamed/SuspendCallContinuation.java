package unnamed;

public final class SuspendCallContinuation extends ContinuationFrame {
   public SharedCollector collector;
   public int state;
   public SuspendBlock machine;
   public Object first;
   public Object second;
   public Object result;
   public final SuspendBlock owner;

   public SuspendCallContinuation(SuspendBlock owner, ContinuationFrame completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object resumeWith(Object result) {
      this.result = result;
      // Sets the sign bit to mark a resume and keeps the lower state bits. The owner is re-entered
      // with this same frame.
      this.state |= Integer.MIN_VALUE;
      return this.owner.invoke(null, this);
   }
}
