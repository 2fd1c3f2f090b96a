package unnamed;

/**
 * Where a block runs: its dispatcher, and the job it belongs to.
 */
public final class ExecutionContext {
   public final Dispatcher dispatcher;
   public final JobHandle job;

   public ExecutionContext(Dispatcher dispatcher, JobHandle job) {
      this.dispatcher = dispatcher;
      this.job = job;
   }
}
