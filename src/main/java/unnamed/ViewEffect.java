package unnamed;

/**
 * An effect on a view, handed in by the caller. info.operation completes it.
 */
public class ViewEffect {
   public final Info info;

   public ViewEffect(Info info) {
      this.info = info;
   }

   public static class Info {
      public final EffectOperation operation;

      public Info(EffectOperation operation) {
         this.operation = operation;
      }
   }
}
