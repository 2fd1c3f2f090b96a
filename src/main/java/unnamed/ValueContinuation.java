package unnamed;

public final class ValueContinuation extends ContinuationFrame {
   public Object value;
   public int state;
   public ValueCollector collectorRef;
   public boolean started;
   public final FlowBlock owner;

   public ValueContinuation(FlowBlock owner, ContinuationFrame completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object resumeWith(Object value) {
      this.value = value;
      // The sign bit marks this frame as resumed. The lower bits keep the saved state, and the
      // same frame is handed back to the owner.
      this.state |= Integer.MIN_VALUE;
      return this.owner.invoke(null, this);
   }
}
