package unnamed;

/**
 * Runs on the UI thread to answer a call. Kind 7 reports a failed update.
 */
public final class UiTask implements Runnable {
   public final int kind;
   public final CallResult result;

   public UiTask(int kind, CallResult result) {
      this.kind = kind;
      this.result = result;
   }

   @Override
   public final void run() {
      if (kind == 7) {
         result.error("UPDATE_FAILED", "Update could not be downloaded or verified", null);
      }
   }
}
