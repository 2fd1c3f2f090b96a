/*
 * Runs a block for an execution context; TaskDispatcher hands each block to an executor.
 */
package unnamed;

public interface Dispatcher {
   void dispatch(ExecutionContext context, Runnable block);
}
