/*
 * Takes a result object and returns an object; ContinuationFrame implements it.
 */
package unnamed;

public interface ContinuationHandle {
   Object resumeWith(Object result);
}
