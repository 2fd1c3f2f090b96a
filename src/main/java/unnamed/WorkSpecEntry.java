/*
 * One row of the WorkSpec table held in final fields; SpecLookup builds it, and
 * WorkSpecIds.generationalId turns its id and generation into a WorkId.
 */
package unnamed;

/**
 * One stored work spec.
 */
public final class WorkSpecEntry {
   public enum State { ENQUEUED, RUNNING, SUCCEEDED, FAILED, BLOCKED, CANCELLED }

   public final String id;
   public final String workerClassName;
   public final State state;
   public final int generation;

   public WorkSpecEntry(String id, String workerClassName, State state, int generation) {
      this.id = id;
      this.workerClassName = workerClassName;
      this.state = state;
      this.generation = generation;
   }
}
