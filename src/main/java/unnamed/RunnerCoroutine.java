package unnamed;

import java.util.concurrent.Callable;

/**
 * A block launched for the work processor. Kind 1 runs the WorkRunner in target.
 */
public final class RunnerCoroutine implements Callable<Object> {
   public final Object target;
   public final ContinuationHandle completion;
   public final int kind;

   public RunnerCoroutine(Object target, ContinuationHandle completion, int kind) {
      this.target = target;
      this.completion = completion;
      this.kind = kind;
   }

   @Override
   public Object call() throws Exception {
      return ((WorkRunner) target).launch();
   }
}
