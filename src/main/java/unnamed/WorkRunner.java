package unnamed;

/**
 * Runs the worker of one work spec: the Runnable class that workerClassName names, made with its
 * no-arg constructor.
 */
public final class WorkRunner {
   public final WorkSpecEntry workSpec;
   public final WorkTaskExecutor taskExecutor;

   public WorkRunner(RunnerBuilder builder) {
      this.workSpec = builder.workSpec;
      this.taskExecutor = builder.taskExecutor;
   }

   /**
    * Answers whether the work needs a reschedule: false once the worker has run. What the worker
    * throws is thrown on.
    */
   public boolean launch() throws Exception {
      ((Runnable) Class.forName(workSpec.workerClassName).getDeclaredConstructor().newInstance()).run();
      return false;
   }
}
