package unnamed;

public final class StateMachineContinuation extends ContinuationFrame {
   public Object first;
   public int state;
   public StateMachine machine;
   public Object arg;
   public Completion continuation;
   public JobHandle job;
   public ParentLink parent;
   public final StateMachine owner;

   public StateMachineContinuation(StateMachine owner, ContinuationHandle completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object resumeWith(Object arg) {
      this.arg = arg;
      this.state |= Integer.MIN_VALUE;
      this.owner.run(null, this);
      // Always returns COROUTINE_SUSPENDED whatever run does. Callers of resumeWith never get a
      // value directly from this method.
      return CoroutineIntrinsics.COROUTINE_SUSPENDED;
   }
}
