/*
 * Turns a spec's id and generation into a WorkId.
 */
package unnamed;

public abstract class WorkSpecIds {
   public static WorkId generationalId(WorkSpecEntry spec) {
      return new WorkId(spec.id, spec.generation);
   }
}
