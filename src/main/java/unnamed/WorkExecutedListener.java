/*
 * ProcessorTask kind 9 calls each registered listener with needsReschedule set to false.
 */
package unnamed;

public interface WorkExecutedListener {
   void onExecuted(WorkId id, boolean needsReschedule);
}
