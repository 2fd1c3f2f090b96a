/*
 * A single shared instance forwards debug and warning messages to android Log; tagWithPrefix
 * prepends "WM-", so "Processor" becomes "WM-Processor".
 */
package unnamed;

import android.util.Log;

/**
 * Logs of the work processor, written to android.util.Log.
 */
public final class WorkLogger {
   private static final WorkLogger INSTANCE = new WorkLogger();

   public static String tagWithPrefix(String tag) {
      return "WM-" + tag;
   }

   public static WorkLogger get() {
      return INSTANCE;
   }

   public void debug(String tag, String message) {
      Log.d(tag, message);
   }

   public void warning(String tag, String message) {
      Log.w(tag, message);
   }
}
