package in.tavira.mobile;

import android.app.Activity;
import android.os.Bundle;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CallHandler;
import unnamed.KeyValue;
import unnamed.PluginMethodHandler;

/**
 * The app's one activity. The UI side sends its method calls to the handlers in channels.
 */
public class MainActivity extends Activity {
   // The apps that reports can be shared to: package name and label.
   public final List<KeyValue> shareTargets = Arrays.asList(
         new KeyValue("com.whatsapp", "WhatsApp"),
         new KeyValue("com.whatsapp.w4b", "WhatsApp Business"));
   public final Map<String, CallHandler> channels = new HashMap<>();

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      channels.put("update", new PluginMethodHandler(this, 0));
      channels.put("device", new PluginMethodHandler(this, 1));
      channels.put("share", new PluginMethodHandler(this, 2));
   }
}
