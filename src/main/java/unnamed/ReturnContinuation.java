package unnamed;

public final class ReturnContinuation extends ContinuationFrame {
   public PlatformCall call;
   public Object value;
   public ReturnHelper helper;
   public int state;
   public final ReturnHelper owner;

   public ReturnContinuation(ReturnHelper owner, ContinuationFrame completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object resumeWith(Object value) {
      this.value = value;
      // The sign bit flags a resume while the lower state bits survive. process is static and
      // takes the owner explicitly.
      this.state |= Integer.MIN_VALUE;
      return ReturnHelper.process(this.owner, this);
   }
}
