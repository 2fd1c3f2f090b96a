/*
 * A dispatcher that can also report whether a block needs dispatching at all.
 */
package unnamed;

public abstract class AbstractDispatcher implements Dispatcher {
   public abstract boolean isDispatchNeeded(ExecutionContext context);

   @Override
   public abstract void dispatch(ExecutionContext context, Runnable block);
}
