package unnamed;

/**
 * Starts work on its processor, through UpdateTask's default kind.
 */
public final class ProcessorStartTask {
   public final WorkProcessor processor;

   public ProcessorStartTask(WorkProcessor processor) {
      this.processor = processor;
   }
}
