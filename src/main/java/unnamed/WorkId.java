package unnamed;

/**
 * A work spec id with the generation of that spec.
 */
public final class WorkId {
   public final String workSpecId;
   public final int generation;

   public WorkId(String workSpecId, int generation) {
      this.workSpecId = workSpecId;
      this.generation = generation;
   }

   @Override
   public String toString() {
      return "WorkId(" + workSpecId + ", " + generation + ")";
   }
}
