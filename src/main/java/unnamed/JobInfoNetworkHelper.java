package unnamed;

import android.app.job.JobInfo;
import android.net.NetworkRequest;

public abstract class JobInfoNetworkHelper {
   /**
    * setRequiredNetwork exists only from API 28, so callers must check the SDK level first.
    */
   public static void setRequiredNetwork(JobInfo.Builder builder, NetworkRequest request) {
      builder.setRequiredNetwork(request);
   }
}
