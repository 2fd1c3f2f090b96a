package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * State and checks shared by the install steps. inProgress is set while an install runs.
 */
public abstract class ApkUpdates {
   public static final AtomicBoolean inProgress = new AtomicBoolean(false);
   // Downloads and checks run on this one background thread.
   public static final ExecutorService executor = Executors.newSingleThreadExecutor();

   /**
    * The lowercase hex SHA-256 of the file's content.
    */
   public static String sha256Hex(File file) throws IOException {
      MessageDigest digest = sha256();
      try (InputStream in = new FileInputStream(file)) {
         byte[] buffer = new byte[64 * 1024];
         int chunk;
         while ((chunk = in.read(buffer)) >= 0) digest.update(buffer, 0, chunk);
      }
      return hex(digest.digest());
   }

   /**
    * The SHA-256 digests of the package's signing certificates, empty when it has none.
    */
   public static Set<String> signerDigests(PackageInfo info) {
      Signature[] signatures;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
         SigningInfo signingInfo = info.signingInfo;
         signatures = signingInfo == null ? null : signingInfo.getApkContentsSigners();
      } else {
         signatures = info.signatures;
      }
      Set<String> digests = new HashSet<>();
      if (signatures != null) {
         for (Signature signature : signatures) digests.add(hex(sha256().digest(signature.toByteArray())));
      }
      return digests;
   }

   private static MessageDigest sha256() {
      try {
         return MessageDigest.getInstance("SHA-256");
      } catch (NoSuchAlgorithmException e) {
         throw new IllegalStateException(e);
      }
   }

   private static String hex(byte[] bytes) {
      StringBuilder sb = new StringBuilder(bytes.length * 2);
      for (byte b : bytes) sb.append(String.format("%02x", b));
      return sb.toString();
   }
}
