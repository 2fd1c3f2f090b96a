package unnamed;

/**
 * Runs on the main thread for the processor. Kind 9 tells the listeners that id ran and needs no
 * reschedule.
 */
public final class ProcessorTask implements Runnable {
   public final WorkProcessor processor;
   public final int kind;
   public final WorkId id;

   public ProcessorTask(WorkProcessor processor, int kind, WorkId id) {
      this.processor = processor;
      this.kind = kind;
      this.id = id;
   }

   @Override
   public final void run() {
      if (kind == 9) {
         synchronized (processor.lock) {
            for (WorkExecutedListener listener : processor.executionListeners) {
               listener.onExecuted(id, false);
            }
         }
      }
   }
}
