/*
 * Builds an ExecutionContext from a dispatcher and a job, and makes new JobHandles.
 */
package unnamed;

public abstract class CoroutineUtils {
   public static ExecutionContext combine(Dispatcher dispatcher, JobHandle job) {
      return new ExecutionContext(dispatcher, job);
   }

   public static JobHandle newJob() {
      return new JobHandle();
   }
}
