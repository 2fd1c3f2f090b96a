package unnamed;

import java.util.concurrent.Executors;

public abstract class DispatcherHolder {
   // The default dispatcher: a shared pool of daemon threads.
   public static final TaskDispatcher DEFAULT = new TaskDispatcher(Executors.newCachedThreadPool(task -> {
      Thread thread = new Thread(task, "DefaultDispatcher");
      thread.setDaemon(true);
      return thread;
   }));
}
