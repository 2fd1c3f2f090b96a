package unnamed;

import java.util.concurrent.Executor;

/**
 * Where the work processor runs things: the main thread, and a dispatcher for the runners.
 */
public final class WorkTaskExecutor {
   public final MainThreadExecutor mainThreadExecutor = new MainThreadExecutor();
   public final TaskDispatcher dispatcher;

   public WorkTaskExecutor(Executor background) {
      this.dispatcher = new TaskDispatcher(background);
   }
}
