package unnamed;

/**
 * One method call from the UI side: the method's name and its arguments.
 */
public final class PlatformCall {
   public final String method;
   public final Object arguments;

   public PlatformCall(String method, Object arguments) {
      this.method = method;
      this.arguments = arguments;
   }
}
