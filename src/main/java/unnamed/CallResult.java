package unnamed;

/**
 * The answer to one PlatformCall, handed in by the UI side. Exactly one method is called.
 */
public interface CallResult {
   void success(Object value);

   void error(String code, String message, Object details);

   void notImplemented();
}
