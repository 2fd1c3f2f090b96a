package unnamed;

import com.google.common.util.concurrent.SettableFuture;

/**
 * The result of a block started by CommonUtils.launchFuture.
 */
public final class LaunchedFuture {
   public final SettableFuture delegate = SettableFuture.create();
}
