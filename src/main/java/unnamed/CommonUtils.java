package unnamed;

import java.util.concurrent.Callable;

public abstract class CommonUtils {
   /**
    * Runs the block on the context's dispatcher. The future completes with the block's result,
    * or fails with what it threw.
    */
   public static LaunchedFuture launchFuture(ExecutionContext context, Callable block) {
      LaunchedFuture future = new LaunchedFuture();
      context.dispatcher.dispatch(context, () -> {
         try {
            future.delegate.set(block.call());
         } catch (Throwable thrown) {
            future.delegate.setException(thrown);
         }
      });
      return future;
   }
}
