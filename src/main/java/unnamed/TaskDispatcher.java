/*
 * Hands each block straight to the wrapped Executor and reports that dispatch is always needed,
 * whatever the context.
 */
package unnamed;

import java.util.concurrent.Executor;

/**
 * Dispatches every block to its executor.
 */
public final class TaskDispatcher extends AbstractDispatcher {
   public final Executor executor;

   public TaskDispatcher(Executor executor) {
      this.executor = executor;
   }

   @Override
   public boolean isDispatchNeeded(ExecutionContext context) {
      return true;
   }

   @Override
   public void dispatch(ExecutionContext context, Runnable block) {
      // Threading, ordering and rejection of blocks all follow the given executor.
      executor.execute(block);
   }
}
