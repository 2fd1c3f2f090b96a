package unnamed;

public final class ForwardingDispatcher extends AbstractDispatcher {
   public static final ForwardingDispatcher INSTANCE = new ForwardingDispatcher();
   public static final Dispatcher dispatcher = DispatcherHolder.DEFAULT;

   public ForwardingDispatcher() {
   }

   @Override
   public boolean isDispatchNeeded(ExecutionContext context) {
      // Fails with NullPointerException if the shared dispatcher is null; the context argument is
      // otherwise ignored.
      dispatcher.getClass();
      return true;
   }

   @Override
   public void dispatch(ExecutionContext context, Runnable block) {
      dispatcher.dispatch(context, block);
   }
}
