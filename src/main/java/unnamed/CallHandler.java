package unnamed;

/**
 * Answers the method calls of one channel.
 */
public interface CallHandler {
   void handle(PlatformCall call, CallResult result);
}
