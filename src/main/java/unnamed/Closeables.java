package unnamed;

import java.io.Closeable;
import java.io.IOException;

public abstract class Closeables {
   /**
    * Closes the resource. When it is closed because of cause, a failure in close is added to
    * cause as suppressed instead of replacing it.
    */
   public static void closeFinally(Closeable closeable, Throwable cause) throws IOException {
      if (cause == null) {
         closeable.close();
         return;
      }
      try {
         closeable.close();
      } catch (Throwable closeError) {
         cause.addSuppressed(closeError);
      }
   }
}
