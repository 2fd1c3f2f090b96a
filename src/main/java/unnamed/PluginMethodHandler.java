package unnamed;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;

import androidx.core.content.FileProvider;

import in.tavira.mobile.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class PluginMethodHandler implements CallHandler {
   /**
    * Fixed at construction; 0 and 1 select their own method sets, and every other value selects
    * the sharing methods.
    */
   public final int kind;
   public final MainActivity activity;

   public PluginMethodHandler(MainActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final void handle(PlatformCall call, CallResult result) {
      try {
         switch (kind) {
            case 0: {
               String method = call.method;
               if (method.equals("info")) {
                  PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                  // API 28 and up read the long version code, and older releases fall back to the
                  // int field. A NameNotFoundException here is not caught locally and leaves
                  // through the outer catch.
                  long versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode()
                        : packageInfo.versionCode;
                  KeyValue[] entries = new KeyValue[2];
                  entries[0] = new KeyValue("versionCode", versionCode);
                  entries[1] = new KeyValue("versionName", packageInfo.versionName);
                  result.success(MapUtils.mapOf(entries));
               } else if (method.equals("install")) {
                  // The flag is set here before the task is queued, so a second install call while
                  // it is still true gets BUSY instead of a second task.
                  if (!ApkUpdates.inProgress.compareAndSet(false, true)) {
                     result.error("BUSY", "Update already in progress", null);
                  } else {
                     // The task receives the result and answers it later, so this branch returns
                     // without a reply of its own.
                     ApkUpdates.executor.execute(new UpdateTask(call, activity, result, 1));
                  }
               } else {
                  result.notImplemented();
               }
               return;
            }
            case 1: {
               String method = call.method;
               if (method.equals("model")) {
                  KeyValue[] entries = new KeyValue[3];
                  // Joins manufacturer and model with a space and trims outer whitespace, so a
                  // blank part leaves no stray space at either end.
                  String model = StringUtils.trim(Build.MANUFACTURER + " " + Build.MODEL).toString();
                  entries[0] = new KeyValue("model", model);
                  entries[1] = new KeyValue("platform", "Android");
                  entries[2] = new KeyValue("osVersion", Build.VERSION.RELEASE);
                  result.success(MapUtils.mapOf(entries));
               } else if (method.equals("appVersion")) {
                  PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                  long versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode()
                        : packageInfo.versionCode;
                  // Same values as info, but listed in the opposite order.
                  KeyValue[] entries = new KeyValue[2];
                  entries[0] = new KeyValue("versionName", packageInfo.versionName);
                  entries[1] = new KeyValue("versionCode", versionCode);
                  result.success(MapUtils.mapOf(entries));
               } else {
                  result.notImplemented();
               }
               return;
            }
            default: {
               Object arguments = call.arguments;
               String method = call.method;
               if (method.equals("availableTargets")) {
                  ArrayList installed = new ArrayList<>();
                  // Keeps only share targets whose key names an installed package. A missing
                  // package throws NameNotFoundException and is skipped, so the reply keeps the
                  // original order without absent apps and is empty if none are installed.
                  for (KeyValue target : activity.shareTargets) {
                     String packageName = (String) target.key;
                     try {
                        activity.getPackageManager().getPackageInfo(packageName, 0);
                     } catch (PackageManager.NameNotFoundException e) {
                        continue;
                     }
                     installed.add(target);
                  }
                  ArrayList entries = new ArrayList<>(installed.size());
                  int size = installed.size();
                  int position = 0;
                  // Each kept target becomes a map with package taken from its key and label taken
                  // from its value.
                  while (position < size) {
                     KeyValue[] pair = new KeyValue[2];
                     KeyValue target = (KeyValue) installed.get(position);
                     position++;
                     pair[0] = new KeyValue("package", target.key);
                     pair[1] = new KeyValue("label", target.value);
                     entries.add(MapUtils.mapOf(pair));
                  }
                  result.success(entries);
                  return;
               } else if (method.equals("shareImages")) {
                  Map map;
                  // Arguments of the wrong type degrade to null, so a non-map argument and a
                  // missing or non-list images entry all end in the same INVALID_ARGUMENTS error.
                  if (arguments instanceof Map) {
                     map = (Map) arguments;
                  } else {
                     map = null;
                  }
                  Object images;
                  if (map != null) {
                     images = map.get("images");
                  } else {
                     images = null;
                  }
                  Iterable imageList;
                  if (images instanceof List) {
                     imageList = (List) images;
                  } else {
                     imageList = null;
                  }
                  ArrayList byteArrays;
                  if (imageList != null) {
                     byteArrays = new ArrayList<>();
                     // Elements that are not byte arrays are dropped silently; the call fails only
                     // when nothing usable remains.
                     for (Object image : imageList) {
                        if (image instanceof byte[]) {
                           byteArrays.add(image);
                        }
                     }
                  } else {
                     byteArrays = null;
                  }
                  if (byteArrays == null || byteArrays.isEmpty()) {
                     result.error("INVALID_ARGUMENTS", "Image is missing", null);
                     return;
                  }
                  try {
                     // Files go to a shared_reports folder in the cache dir. If mkdirs fails,
                     // FileOutputStream throws, and the error is reported as IMAGE_SHARE_FAILED.
                     File directory = new File(activity.getCacheDir(), "shared_reports");
                     directory.mkdirs();
                     ArrayList uris = new ArrayList<>();
                     // One timestamp per call ties the batch's names together; three images give
                     // names ending -0.png, -1.png and -2.png.
                     long nanoTime = System.nanoTime();
                     int count = byteArrays.size();
                     int position = 0;
                     int imageIndex = 0;
                     while (position < count) {
                        Object image = byteArrays.get(position);
                        position++;
                        int nextIndex = imageIndex + 1;
                        // imageIndex turns negative only after int overflow; the
                        // ArithmeticException then ends up as IMAGE_SHARE_FAILED.
                        if (imageIndex < 0) {
                           throw new ArithmeticException("Index overflow has happened.");
                        }
                        byte[] bytes = (byte[]) image;
                        File file = new File(directory, "brightpath-" + nanoTime + "-" + imageIndex + ".png");
                        FileOutputStream stream = new FileOutputStream(file);
                        // On a write failure, the stream is closed with the error passed along,
                        // and the error is then rethrown to the outer catch.
                        try {
                           stream.write(bytes);
                        } catch (Throwable writeError) {
                           Closeables.closeFinally(stream, writeError);
                           throw writeError;
                        }
                        stream.close();
                        // The authority must match a FileProvider declared for this package,
                        // otherwise getUriForFile throws IllegalArgumentException.
                        uris.add(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
                        imageIndex = nextIndex;
                     }
                     // A single file uses ACTION_SEND with one stream extra; two or more use
                     // ACTION_SEND_MULTIPLE with the whole URI list.
                     Intent intent = new Intent(uris.size() == 1
                           ? Intent.ACTION_SEND
                           : Intent.ACTION_SEND_MULTIPLE);
                     intent.setType("image/png");
                     if (uris.size() == 1) {
                        intent.putExtra(Intent.EXTRA_STREAM, (Parcelable) uris.get(0));
                     } else {
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                     }
                     Object subjectValue;
                     if (map != null) {
                        subjectValue = map.get("subject");
                     } else {
                        subjectValue = null;
                     }
                     String subject;
                     if (subjectValue instanceof String) {
                        subject = (String) subjectValue;
                     } else {
                        subject = null;
                     }
                     // A missing or non-string subject falls back to a fixed default.
                     intent.putExtra(Intent.EXTRA_SUBJECT, subject == null ? "BRIGHTPATH" : subject);
                     // Lets the receiving app read the cached files through the provider URIs.
                     intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                     Object packageValue;
                     if (map != null) {
                        packageValue = map.get("packageName");
                     } else {
                        packageValue = null;
                     }
                     String packageName;
                     if (packageValue instanceof String) {
                        packageName = (String) packageValue;
                     } else {
                        packageName = null;
                     }
                     // A supplied package sends the intent straight to that app; without one, the
                     // user picks from a chooser.
                     if (packageName != null) {
                        intent.setPackage(packageName);
                     }
                     activity.startActivity(intent.getPackage() == null
                           ? Intent.createChooser(intent, "Share image") : intent);
                     result.success(null);
                  } catch (Exception e) {
                     // Any failure from writing, URI creation or startActivity becomes
                     // IMAGE_SHARE_FAILED with the exception message.
                     result.error("IMAGE_SHARE_FAILED", e.getMessage(), null);
                  }
                  return;
               } else if (method.equals("sharePdf")) {
                  Map map;
                  // Read the same tolerant way as for images: bytes, packageName, filename and
                  // subject each become null unless present with the right type.
                  if (arguments instanceof Map) {
                     map = (Map) arguments;
                  } else {
                     map = null;
                  }
                  Object bytesValue;
                  if (map != null) {
                     bytesValue = map.get("bytes");
                  } else {
                     bytesValue = null;
                  }
                  byte[] bytes;
                  if (bytesValue instanceof byte[]) {
                     bytes = (byte[]) bytesValue;
                  } else {
                     bytes = null;
                  }
                  Object packageValue;
                  if (map != null) {
                     packageValue = map.get("packageName");
                  } else {
                     packageValue = null;
                  }
                  String packageName;
                  if (packageValue instanceof String) {
                     packageName = (String) packageValue;
                  } else {
                     packageName = null;
                  }
                  Object filenameValue;
                  if (map != null) {
                     filenameValue = map.get("filename");
                  } else {
                     filenameValue = null;
                  }
                  String filename;
                  if (filenameValue instanceof String) {
                     filename = (String) filenameValue;
                  } else {
                     filename = null;
                  }
                  // Missing filename and subject take fixed defaults, so only the bytes and the
                  // package can make the call fail here.
                  if (filename == null) {
                     filename = "brightpath-report.pdf";
                  }
                  Object subjectValue;
                  if (map != null) {
                     subjectValue = map.get("subject");
                  } else {
                     subjectValue = null;
                  }
                  String subject;
                  if (subjectValue instanceof String) {
                     subject = (String) subjectValue;
                  } else {
                     subject = null;
                  }
                  if (subject == null) {
                     subject = "BRIGHTPATH report";
                  }
                  // Missing bytes, a missing package and a blank package all share the single
                  // INVALID_ARGUMENTS reply at the end.
                  if (bytes != null && packageName != null && !StringUtils.isBlank(packageName)) {
                     try {
                        // The target package is checked before any file is written, so an absent
                        // app causes no disk write.
                        activity.getPackageManager().getPackageInfo(packageName, 0);
                     } catch (PackageManager.NameNotFoundException e) {
                        result.error("NOT_INSTALLED", "Selected WhatsApp is not installed.", null);
                        return;
                     }
                     File file;
                     FileOutputStream stream;
                     try {
                        File directory = new File(activity.getCacheDir(), "shared_reports");
                        directory.mkdirs();
                        // Every character outside letters, digits, dot, underscore and hyphen
                        // becomes an underscore, e.g. "my report/1.pdf" becomes "my_report_1.pdf",
                        // so the name holds no path separator. A repeated name overwrites the
                        // earlier file.
                        Pattern pattern = Pattern.compile("[^A-Za-z0-9._-]");
                        String safeName = pattern.matcher(filename).replaceAll("_");
                        file = new File(directory, safeName);
                        stream = new FileOutputStream(file);
                     } catch (Exception e) {
                        result.error("WHATSAPP_SHARE_FAILED", e.getMessage(), null);
                        return;
                     }
                     // Write, URI and launch errors are all reported under the same share-failed
                     // code with the exception message.
                     try {
                        try {
                           stream.write(bytes);
                        } catch (Throwable writeError) {
                           Closeables.closeFinally(stream, writeError);
                           throw writeError;
                        }
                        stream.close();
                        // Unlike the image branch, this authority is built from the application
                        // context's package name.
                        Uri uri = FileProvider.getUriForFile(activity,
                              activity.getApplicationContext().getPackageName() + ".fileprovider", file);
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("application/pdf");
                        intent.setPackage(packageName);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        // The subject is sent both as the subject and as the body text.
                        intent.putExtra(Intent.EXTRA_TEXT, subject);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        activity.startActivity(intent);
                        result.success(null);
                     } catch (Exception e) {
                        result.error("WHATSAPP_SHARE_FAILED", e.getMessage(), null);
                     }
                     return;
                  }
                  result.error("INVALID_ARGUMENTS", "PDF or WhatsApp target is missing.", null);
                  return;
               }
               // Reached for method names not matched by the sharing group.
               result.notImplemented();
               return;
            }
         }
      } catch (Throwable thrown) {
         // Checked exceptions, such as a NameNotFoundException for this app's own package, leave
         // handle unwrapped.
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows checked exceptions such as NameNotFoundException without declaring them.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
