package unnamed;

/**
 * An effect on a view, handed in by the caller. info.operation is the EffectOperation that
 * completes it.
 */
public class ViewEffect {
   public final Info info;

   public ViewEffect(Info info) {
      this.info = info;
   }

   public static class Info {
      public final Object operation;

      public Info(Object operation) {
         this.operation = operation;
      }
   }
}
