/*
 * Drives the three channels of MainActivity under Robolectric: each test sends PlatformCalls and
 * checks the recorded answer and the activities the call started. Answer keeps a placeholder until
 * a callback method replaces it. settle waits on the single-thread update executor and then drains
 * the main looper. install and releaseOnServer prepare the fake package manager. The update tests
 * pair a served file with matching archive info and signers, so a download can be checked from
 * request to installer.
 */
package in.tavira.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;

import unnamed.ApkUpdates;
import unnamed.CallResult;
import unnamed.PlatformCall;
import unnamed.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
   MainActivity activity;
   ShadowPackageManager packages;

   // Keeps the one answer a call gets.
   static final class Answer implements CallResult {
      /**
       * Stays "no answer" when no callback runs, so a call that never answers fails the equality
       * checks.
       */
      Object value = "no answer";

      public void success(Object value) { this.value = value; }

      /**
       * Only the code is kept, so tests compare against "error CODE" and ignore the message and
       * details.
       */
      public void error(String code, String message, Object details) { value = "error " + code; }

      public void notImplemented() { value = "notImplemented"; }
   }

   @Before
   public void start() throws Exception {
      // FileProvider keeps each authority's roots for the life of the process, and Robolectric
      // gives every test a cache dir of its own.
      Field roots = FileProvider.class.getDeclaredField("sCache");
      // sCache is private, so reflection opens it; clearing it before the activity is built drops
      // roots that point at the previous test's directory.
      roots.setAccessible(true);
      ((Map) roots.get(null)).clear();
      activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      packages = shadowOf(activity.getPackageManager());
   }

   Answer call(String channel, String method, Object arguments) {
      Answer answer = new Answer();
      // The channel must be one of update, device or share; otherwise get returns null and handle
      // throws.
      activity.channels.get(channel).handle(new PlatformCall(method, arguments), answer);
      return answer;
   }

   void settle() throws Exception {
      // Waits for every task queued earlier on the one-thread executor, then runs what those tasks
      // posted to the main looper; the order matters because the posted callbacks exist only after
      // the background work.
      ApkUpdates.executor.submit(() -> { }).get();
      shadowOf(Looper.getMainLooper()).idle();
   }

   void install(String packageName) {
      PackageInfo info = new PackageInfo();
      info.packageName = packageName;
      packages.installPackage(info);
   }

   static Map<String, Object> map(Object... pairs) {
      Map<String, Object> map = new LinkedHashMap<>();
      // Arguments are read as key, value pairs; an odd count throws
      // ArrayIndexOutOfBoundsException, and a key that is not a String throws ClassCastException.
      for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
      return map;
   }

   @Test
   public void infoAndAppVersionReportTheManifestVersion() {
      // versionCode is expected as a Long, so the map needs 1L; an Integer 1 would not be equal.
      assertEquals(map("versionCode", 1L, "versionName", "1.0"), call("update", "info", null).value);
      Object appVersion = call("device", "appVersion", null).value;
      // Map equality ignores order, so it is the toString check below that fixes versionName
      // before versionCode.
      assertEquals(map("versionName", "1.0", "versionCode", 1L), appVersion);
      assertEquals("{versionName=1.0, versionCode=1}", appVersion.toString());
   }

   @Test
   public void modelJoinsManufacturerAndModelTrimmed() {
      // With an empty manufacturer the expected model is exactly "M1", so joining the two values
      // must not leave a separating space.
      ShadowBuild.setManufacturer("");
      ShadowBuild.setModel("M1");
      ShadowBuild.setVersionRelease("15");
      assertEquals(map("model", "M1", "platform", "Android", "osVersion", "15"), call("device", "model", null).value);
   }

   @Test
   public void unknownMethodsAreNotImplemented() {
      // Each of the three channels is expected to answer notImplemented to a method it does not
      // know.
      assertEquals("notImplemented", call("update", "other", null).value);
      assertEquals("notImplemented", call("device", "other", null).value);
      assertEquals("notImplemented", call("share", "other", null).value);
   }

   @Test
   public void availableTargetsListsOnlyInstalledApps() {
      // Only the second target's package is installed, so only that target is expected, given as a
      // map with package and label.
      install("com.whatsapp.w4b");
      assertEquals(List.of(map("package", "com.whatsapp.w4b", "label", "WhatsApp Business")),
            call("share", "availableTargets", null).value);
   }

   @Test
   public void shareImagesWritesPngsAndSendsThemThroughAChooser() throws Exception {
      byte[] first = {1, 2};
      byte[] second = {3};
      // The middle string is not a byte array; the test expects success with null and two URIs,
      // one per byte array.
      assertNull(call("share", "shareImages", map("images", List.of(first, "skipped", second))).value);
      Intent chooser = shadowOf(activity).getNextStartedActivity();
      assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
      Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
      assertEquals("BRIGHTPATH", send.getStringExtra(Intent.EXTRA_SUBJECT));
      List<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
      assertEquals(2, uris.size());
      // The second URI is read back because its file must hold the second image's bytes, which
      // shows that order is kept.
      assertEquals("in.tavira.mobile.fileprovider", uris.get(1).getAuthority());
      // The written file is the URI's last path segment inside the shared_reports folder of the
      // cache dir.
      File written = new File(activity.getCacheDir(), "shared_reports/" + uris.get(1).getLastPathSegment());
      assertEquals(Arrays.toString(second), Arrays.toString(Files.readAllBytes(written.toPath())));
   }

   @Test
   public void sharePdfSendsTheFileToTheChosenApp() {
      install("com.whatsapp");
      assertNull(call("share", "sharePdf",
            map("bytes", new byte[]{5}, "packageName", "com.whatsapp", "filename", "q1 report/v2.pdf")).value);
      Intent send = shadowOf(activity).getNextStartedActivity();
      assertEquals(Intent.ACTION_SEND, send.getAction());
      assertEquals("com.whatsapp", send.getPackage());
      assertEquals("application/pdf", send.getType());
      assertEquals("BRIGHTPATH report", send.getStringExtra(Intent.EXTRA_TEXT));
      // "q1 report/v2.pdf" is expected as q1_report_v2.pdf: the space and the slash each become an
      // underscore.
      assertEquals(Uri.parse("content://in.tavira.mobile.fileprovider/shared_reports/q1_report_v2.pdf"),
            send.getParcelableExtra(Intent.EXTRA_STREAM));
   }

   @Test
   public void sharingRefusesMissingImagesAndMissingOrBlankApps() {
      // A list with no byte array at all and null arguments are both expected to be rejected.
      assertEquals("error INVALID_ARGUMENTS", call("share", "shareImages", map("images", List.of("x"))).value);
      assertEquals("error INVALID_ARGUMENTS", call("share", "shareImages", null).value);
      // The target package is not installed in this test, so NOT_INSTALLED is expected.
      assertEquals("error NOT_INSTALLED",
            call("share", "sharePdf", map("bytes", new byte[]{5}, "packageName", "com.whatsapp")).value);
      // A whitespace-only package name counts as invalid, not as an app that is not installed.
      assertEquals("error INVALID_ARGUMENTS",
            call("share", "sharePdf", map("bytes", new byte[]{5}, "packageName", "  ")).value);
      // No rejected call may write files or start an activity.
      assertFalse(new File(activity.getCacheDir(), "shared_reports").exists());
      assertNull(shadowOf(activity).getNextStartedActivity());
   }

   // Serves version 2 and lets the phone read it as this app, signed by the installed app's signer.
   Map<String, Object> releaseOnServer(File root) throws Exception {
      byte[] apk = "version 2".getBytes();
      // Lowercase hex SHA-256 of the served bytes, the same form ApkUpdates.sha256Hex produces.
      String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(apk));
      // Placed where the release for versionCode 2 is expected to be served from, under the server
      // root.
      File served = new File(root, "mobile-download/versions/2/app-mobile.apk");
      served.getParentFile().mkdirs();
      Files.write(served.toPath(), apk);

      // The installed app and the archive get the same signer list, so their sets of signer
      // digests are equal.
      Signature[] signers = {new Signature("0102")};
      PackageInfo installed = packages.getInternalMutablePackageInfo("in.tavira.mobile");
      installed.signingInfo = new SigningInfo();
      shadowOf(installed.signingInfo).setSignatures(signers);
      PackageInfo archive = new PackageInfo();
      archive.packageName = "in.tavira.mobile";
      // Version 2 is newer than the installed versionCode 1 that the info test checks.
      archive.setLongVersionCode(2);
      archive.signingInfo = new SigningInfo();
      shadowOf(archive.signingInfo).setSignatures(signers);
      // Archive info is registered only for the path the download is expected to land on,
      // update-<versionCode>-<sha256>.apk under verified_updates; any other path would get no
      // archive info.
      File landed = new File(activity.getCacheDir(), "verified_updates/update-2-" + hash + ".apk");
      packages.setPackageArchiveInfo(landed.getPath(), archive);
      // The release a caller would send: package, version, byte size ("version 2" has 9 bytes) and
      // hash.
      return map("packageId", "in.tavira.mobile", "versionCode", 2, "bytes", apk.length, "sha256", hash);
   }

   @Test
   public void installDownloadsVerifiesAndOpensTheInstaller() throws Exception {
      File root = Files.createTempDirectory("updates").toFile();
      HttpsServer server = UpdateServer.start(root);
      try {
         Map<String, Object> release = releaseOnServer(root);
         // Granting the install permission leads to the installer rather than to the settings
         // screen.
         packages.setCanRequestPackageInstalls(true);
         Answer answer = call("update", "install", release);
         // The answer comes only after the background download and the hand-back to the main
         // thread, so settle runs before it is read.
         settle();
         assertEquals("installerOpened", answer.value);
         Intent view = shadowOf(activity).getNextStartedActivity();
         assertEquals(Intent.ACTION_VIEW, view.getAction());
         assertEquals("application/vnd.android.package-archive", view.getType());
         // The installer is given a content URI under the updates authority, not a file path.
         assertEquals("content://in.tavira.mobile.updates/verified_updates/update-2-" + release.get("sha256") + ".apk",
               view.getData().toString());
         // The flag must be cleared again once the installer has opened.
         assertFalse(ApkUpdates.inProgress.get());
      } finally {
         // Stopping the server in finally means a failed assertion does not leave it bound.
         server.stop(0);
      }
   }

   @Test
   public void installWithoutThePermissionOpensItsSettings() throws Exception {
      File root = Files.createTempDirectory("updates").toFile();
      HttpsServer server = UpdateServer.start(root);
      try {
         // Without setCanRequestPackageInstalls, the test expects the settings screen for unknown
         // sources and the answer permissionRequired.
         Answer answer = call("update", "install", releaseOnServer(root));
         settle();
         assertEquals("permissionRequired", answer.value);
         assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).getNextStartedActivity().getAction());
         assertFalse(ApkUpdates.inProgress.get());
      } finally {
         server.stop(0);
      }
   }

   @Test
   public void installIsBusyWhileOneRunsAndAFailedOneFreesTheFlag() throws Exception {
      // An uppercase hash fails the release checks before any download.
      Map<String, Object> release = map("packageId", "in.tavira.mobile", "versionCode", 2, "bytes", 9,
            "sha256", "AB".repeat(32));
      CountDownLatch hold = new CountDownLatch(1);
      // Occupies the single executor thread until hold is released, so the first install stays
      // queued while the flag is set.
      ApkUpdates.executor.execute(() -> {
         try {
            hold.await();
         } catch (InterruptedException ignored) {
         }
      });
      Answer first = call("update", "install", release);
      // While the first install is pending, a second one is refused at once with BUSY and does not
      // wait on the executor.
      assertEquals("error BUSY", call("update", "install", release).value);
      hold.countDown();
      // Releasing the latch lets the first install run; its hash check fails, so it answers
      // UPDATE_FAILED.
      settle();
      assertEquals("error UPDATE_FAILED", first.value);
      // A new install after the failure is accepted again, which shows the failure cleared
      // inProgress.
      Answer next = call("update", "install", release);
      settle();
      assertEquals("error UPDATE_FAILED", next.value);
      assertFalse(ApkUpdates.inProgress.get());
   }
}
