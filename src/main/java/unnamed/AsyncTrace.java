/*
 * Forwards async trace section begin and end calls, keyed by name and cookie, plus the enabled
 * check, to android.os.Trace.
 */
package unnamed;

import android.os.Trace;

public abstract class AsyncTrace {
    public static void beginAsyncSection(String name, int cookie) {
        Trace.beginAsyncSection(name, cookie);
    }

    public static void endAsyncSection(String name, int cookie) {
        Trace.endAsyncSection(name, cookie);
    }

    public static boolean isTracingEnabled() {
        return Trace.isEnabled();
    }
}
