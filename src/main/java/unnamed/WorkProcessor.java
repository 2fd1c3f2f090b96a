/*
 * Holds what runners are built from (context, configuration, executors, database) plus three
 * shared collections: runners by work spec id, start tokens by id, and execution listeners.
 * findWorker and removeWorker take no lock of their own. ProcessorTask takes lock while it walks
 * the listeners.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Starts work specs and keeps their runners until they finish. Guard the maps with lock.
 */
public final class WorkProcessor {
   public static final String TAG = WorkLogger.tagWithPrefix("Processor");
   public final Object lock = new Object();
   public final Context appContext;
   public final Object configuration;
   public final WorkTaskExecutor taskExecutor;
   public final WorkDatabase database;
   public final Map<String, WorkRunner> runningWorkers = new HashMap<>();
   // The start tokens of each running work spec id.
   public final Map<String, Set<StartToken>> startTokens = new HashMap<>();
   public final List<WorkExecutedListener> executionListeners = new ArrayList<>();

   public WorkProcessor(Context appContext, Object configuration, WorkTaskExecutor taskExecutor,
         WorkDatabase database) {
      this.appContext = appContext;
      this.configuration = configuration;
      this.taskExecutor = taskExecutor;
      this.database = database;
   }

   public WorkRunner findWorker(String workSpecId) {
      return runningWorkers.get(workSpecId);
   }

   public WorkRunner removeWorker(String workSpecId) {
      // Removing from both maps keeps their keys in step; the removed runner is returned, or null
      // when the id had none.
      startTokens.remove(workSpecId);
      return runningWorkers.remove(workSpecId);
   }
}
