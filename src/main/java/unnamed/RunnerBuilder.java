/*
 * Holds seven inputs in final fields, each set once by the constructor and never reassigned; of
 * these, WorkRunner reads only workSpec and taskExecutor.
 */
package unnamed;

import android.content.Context;

import java.util.List;

/**
 * What a WorkRunner is made from.
 */
public final class RunnerBuilder {
   public final Context appContext;
   public final Object configuration;
   public final WorkTaskExecutor taskExecutor;
   public final WorkProcessor processor;
   public final WorkDatabase database;
   /**
    * WorkRunner.launch loads and runs the class named by this spec's workerClassName.
    */
   public final WorkSpecEntry workSpec;
   public final List tags;

   public RunnerBuilder(Context appContext, Object configuration, WorkTaskExecutor taskExecutor,
         WorkProcessor processor, WorkDatabase database, WorkSpecEntry workSpec, List tags) {
      this.appContext = appContext;
      this.configuration = configuration;
      this.taskExecutor = taskExecutor;
      this.processor = processor;
      this.database = database;
      this.workSpec = workSpec;
      this.tags = tags;
   }
}
