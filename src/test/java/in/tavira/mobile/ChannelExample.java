/*
 * Builds the activity and registers fake installed packages. It then splits the call property into
 * a channel and a method, turns the JSON arguments into maps, lists and byte arrays, and hands the
 * call to that channel's handler with a printing callback. Before it reads the started activities,
 * it waits for the background update executor and then drains the main looper, so that answers and
 * intents posted from background work are already in place.
 */
package in.tavira.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ApkUpdates;
import unnamed.CallResult;
import unnamed.PlatformCall;

/**
 * Plays the UI side: starts MainActivity under Robolectric, installs the packages named in
 * -Dinstalled=a,b, sends -Dcall=CHANNEL/METHOD with -Dargs=JSON, and prints the answer and each
 * activity started. Run it with: mvn -q test -Dtest=ChannelExample -Dcall=device/model
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelExample {
   @Test
   public void send() throws Exception {
      MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      // An empty -Dinstalled gives [""], and "a,,b" gives an empty middle entry; both are skipped.
      for (String packageName : System.getProperty("installed", "").split(",")) {
         if (packageName.isEmpty()) continue;
         PackageInfo info = new PackageInfo();
         info.packageName = packageName;
         shadowOf(activity.getPackageManager()).installPackage(info);
      }
      // Limit 2 keeps any later slash in the method, so "share/a/b" gives channel "share" and
      // method "a/b"; a value without a slash leaves call[1] missing and throws
      // ArrayIndexOutOfBoundsException.
      String[] call = System.getProperty("call", "device/model").split("/", 2);
      String args = System.getProperty("args");
      // nextValue accepts any JSON value, so args may be an object, array, string or number, not
      // only an object.
      Object arguments = args == null ? null : fromJson(new JSONTokener(args).nextValue());
      // A channel name missing from the map gives null here, and calling handle on it throws
      // NullPointerException.
      activity.channels.get(call[0]).handle(new PlatformCall(call[1], arguments), new CallResult() {
         public void success(Object value) {
            System.out.println("success: " + value);
         }

         public void error(String code, String message, Object details) {
            System.out.println("error: " + code + ": " + message);
         }

         public void notImplemented() {
            System.out.println("notImplemented");
         }
      });
      // An empty task submitted and awaited acts as a barrier: the executor has one thread, so
      // every earlier task has finished first.
      ApkUpdates.executor.submit(() -> { }).get();
      // Idling the main looper next runs whatever those tasks posted back to the main thread,
      // before the started activities are read.
      shadowOf(Looper.getMainLooper()).idle();
      Intent started;
      // getNextStartedActivity removes each intent it returns, so the loop ends after the last
      // one.
      while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
         Bundle extras = started.getExtras();
         Map<String, Object> shown = new LinkedHashMap<>();
         // Extras are copied into a map so they print as key=value pairs rather than as the Bundle
         // itself.
         if (extras != null) for (String key : extras.keySet()) shown.put(key, extras.get(key));
         System.out.println("started: " + started + " extras " + shown);
      }
   }

   // Objects become maps, arrays of integers byte[], other arrays lists.
   static Object fromJson(Object json) throws Exception {
      if (json instanceof JSONObject) {
         Map<String, Object> map = new LinkedHashMap<>();
         for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, fromJson(((JSONObject) json).get(key)));
         }
         return map;
      }
      if (json instanceof JSONArray) {
         JSONArray array = (JSONArray) json;
         List<Object> list = new ArrayList<>();
         boolean integers = true;
         // Each element is converted first; integers stays true only if every converted element is
         // an Integer.
         for (int i = 0; i < array.length(); i++) {
            list.add(fromJson(array.get(i)));
            integers &= list.get(i) instanceof Integer;
         }
         // An empty array keeps integers true and becomes an empty byte[]; [1, 300] becomes the
         // bytes 1 and 44, because byteValue keeps only the low eight bits; [1, 2.5] stays a list.
         if (!integers) return list;
         byte[] bytes = new byte[list.size()];
         for (int i = 0; i < bytes.length; i++) bytes[i] = ((Integer) list.get(i)).byteValue();
         return bytes;
      }
      // JSONObject.NULL becomes Java null; strings, booleans and numbers pass through unchanged.
      return json == JSONObject.NULL ? null : json;
   }
}
