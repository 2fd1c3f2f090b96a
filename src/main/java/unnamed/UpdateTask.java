/*
 * Runs one of several unrelated jobs chosen by taskKind, casting its three Object arguments to
 * fixed types for that kind. Kind 1 validates a release map, then downloads and verifies an APK.
 * On success it posts a kind 2 task to the UI thread, which opens the system installer or the
 * unknown-sources settings. ApkUpdates.inProgress is cleared either by kind 1 on failure or by
 * kind 2 once it finishes. Any kind not listed looks up a work spec and registers a new WorkRunner
 * in WorkProcessor, with a kind 3 task as the listener on its future; that task unregisters the
 * runner and notifies the execution listeners. Kind 0 ends a view transition and completes its
 * effect.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import in.tavira.mobile.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

/**
 * The arguments are untyped, and each kind casts them on run. A task built with arguments that
 * don't fit its kind therefore fails with ClassCastException only when it runs, not when it is
 * constructed.
 */
public final class UpdateTask implements Runnable {
    public final int taskKind;      // 0 end view transition | 1 download update | 2 open installer | 3 worker finished | other: start work
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;

    /**
     * The three payload objects come first and the kind comes last, matching how the tasks below
     * construct follow-up tasks.
     */
    public UpdateTask(Object a, Object b, Object c, int kind) {
        this.taskKind = kind;
        this.firstArg = a;
        this.secondArg = b;
        this.thirdArg = c;
    }

    @Override
    public final void run() {
        switch (taskKind) {
            // Ends the child view's transition in its parent before marking the effect completed
            // through its owning operation.
            case 0: {
                ((ViewGroup) firstArg).endViewTransition((View) secondArg);
                ((ViewEffect) thirdArg).info.operation.completeEffect((ViewEffect) thirdArg);
                break;
            }
            case 1: {
                // This branch does blocking network and file I/O, so it must not run on the UI
                // thread. It reaches the UI only through runOnUiThread.
                PlatformCall call = (PlatformCall) firstArg;
                MainActivity activity = (MainActivity) secondArg;
                CallResult result = (CallResult) thirdArg;
                try {
                    Object arguments = call.arguments;
                    // The call arguments must be a map. A missing or wrongly typed field throws,
                    // and every exception in this branch lands in the catch below, which reports
                    // failure.
                    Map release = arguments instanceof Map ? (Map) arguments : null;
                    if (release == null) throw new IllegalStateException("Invalid release");
                    Object versionValue = release.get("versionCode");
                    Number versionNumber = versionValue instanceof Number ? (Number) versionValue : null;
                    if (versionNumber == null) throw new IllegalStateException("Missing version");
                    // versionCode may be any Number; longValue drops fractions, so 5.9 becomes 5.
                    final long version = versionNumber.longValue();
                    Object sizeValue = release.get("bytes");
                    Number sizeNumber = sizeValue instanceof Number ? (Number) sizeValue : null;
                    if (sizeNumber == null) throw new IllegalStateException("Missing size");
                    final long sizeBytes = sizeNumber.longValue();
                    Object hashValue = release.get("sha256");
                    String hash = hashValue instanceof String ? (String) hashValue : null;
                    if (hash == null) throw new IllegalStateException("Missing hash");

                    // Both the release's packageId and this app's own package name must equal one
                    // fixed package name.
                    if (!Objects.equals(release.get("packageId"), activity.getPackageName())
                            || !Objects.equals(activity.getPackageName(), "in.tavira.mobile")) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    // Accepts versions 1 through 2100000000 and sizes 1 through 536870912 bytes
                    // (512 MiB). The hash must be exactly 64 lowercase hex characters, so an
                    // uppercase digest is rejected.
                    if (!(1L <= version && version < 2100000001L && 1L <= sizeBytes && sizeBytes < 536870913L)
                            || !Pattern.compile("[a-f0-9]{64}").matcher(hash).matches()) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    // Signing info is requested here because the installed signers are compared
                    // with the downloaded APK's signers further down.
                    PackageInfo installed = activity.getPackageManager().getPackageInfo(
                            activity.getPackageName(),
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                                    ? PackageManager.GET_SIGNING_CERTIFICATES
                                    : PackageManager.GET_SIGNATURES);
                    long installedVersion = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                            ? installed.getLongVersionCode()
                            : installed.versionCode;
                    // Only strict upgrades pass; a release at the installed version, for example
                    // 42 against 42, is rejected.
                    if (version <= installedVersion) throw new IllegalArgumentException("Failed requirement.");

                    // The mkdirs result is ignored. If the directory can't be created, the later
                    // file writes throw and the catch reports failure.
                    File directory = new File(activity.getCacheDir(), "verified_updates");
                    //noinspection ResultOfMethodCallIgnored
                    directory.mkdirs();
                    // The name embeds both version and hash, so a cached file can only be reused
                    // for the same release.
                    File installFile = new File(directory, "update-" + version + "-" + hash + ".apk");
                    // Reuse a previously verified download when it is still intact
                    if (!installFile.isFile() || installFile.length() != sizeBytes || !ApkUpdates.sha256Hex(installFile).equals(hash)) {
                        // The body goes to a fixed staging file and is renamed only after the size
                        // and hash checks pass. installFile is therefore only written by renaming
                        // a staged file that passed both checks.
                        File staging = new File(directory, "download.part");
                        try {
                            HttpsURLConnection connection = (HttpsURLConnection) new URL(
                                    "https://updates.example/mobile-download/versions/" + version + "/app-mobile.apk"
                            ).openConnection();
                            try {
                                // Redirects are not followed, so a redirect status fails the
                                // HTTP_OK check below.
                                connection.setInstanceFollowRedirects(false);
                                connection.setConnectTimeout(15_000);
                                connection.setReadTimeout(30_000);
                                // Asks for an uncompressed body so that the byte count can be
                                // compared with the declared size.
                                connection.setRequestProperty("Accept-Encoding", "identity");
                                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                                    throw new IllegalArgumentException("Failed requirement.");
                                }
                                // A Content-Length of -1 means the server sent none; the streaming
                                // count below still enforces the size.
                                if (connection.getContentLengthLong() != -1L
                                        && connection.getContentLengthLong() != sizeBytes) {
                                    throw new IllegalArgumentException("Failed requirement.");
                                }
                                try (InputStream in = connection.getInputStream();
                                     FileOutputStream out = new FileOutputStream(staging)) {
                                    // Copies in 64 KiB chunks. A stream longer than declared is
                                    // rejected before the overflowing chunk is written, so the
                                    // staging file never exceeds sizeBytes.
                                    byte[] buffer = new byte[64 * 1024];
                                    long read = 0;
                                    int chunk;
                                    while ((chunk = in.read(buffer)) >= 0) {
                                        read += chunk;
                                        if (read > sizeBytes) throw new IllegalArgumentException("Failed requirement.");
                                        out.write(buffer, 0, chunk);
                                    }
                                    // A short stream, such as 1000 bytes against a declared 1024,
                                    // is rejected as well.
                                    if (read != sizeBytes) throw new IllegalArgumentException("Failed requirement.");
                                }
                                // The hash is computed after try-with-resources has closed the
                                // output stream, so every written byte is included.
                                if (!ApkUpdates.sha256Hex(staging).equals(hash)) {
                                    throw new IllegalArgumentException("Failed requirement.");
                                }
                                // A failed rename is treated like any other failed check.
                                if (!staging.renameTo(installFile)) {
                                    throw new IllegalArgumentException("Failed requirement.");
                                }
                            } finally {
                                // The connection is released whether or not the download
                                // succeeded.
                                connection.disconnect();
                            }
                        } finally {
                            // Removes partial data after a failure. After a successful rename the
                            // staging file no longer exists, so this delete does nothing.
                            staging.delete();
                        }
                    }

                    // Parses the file on disk, whether freshly downloaded or reused from the
                    // cache, to confirm that its package name and version match what the release
                    // map promised.
                    PackageInfo downloaded =
                            activity.getPackageManager().getPackageArchiveInfo(
                                    installFile.getPath(),
                                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                                            ? PackageManager.GET_SIGNING_CERTIFICATES
                                            : PackageManager.GET_SIGNATURES);
                    if (downloaded == null) throw new IllegalStateException("Invalid APK");
                    if (!Objects.equals(
                            downloaded.packageName,
                            activity.getPackageName()) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                            ? downloaded.getLongVersionCode()
                            : downloaded.versionCode) != version) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    // The downloaded APK must be signed by the same signers as the installed app
                    Collection installedSigners = ApkUpdates.signerDigests(installed);
                    // An empty installed signer set is rejected so that two empty sets can't
                    // compare equal.
                    if (installedSigners.isEmpty() || !installedSigners.equals(ApkUpdates.signerDigests(downloaded))) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    // Deletes every other cached .apk and keeps only the verified file; files
                    // without the .apk suffix are left alone. listFiles returns null on an I/O
                    // error, and cleanup is then skipped.
                    File[] cached = directory.listFiles();
                    if (cached != null) {
                        List<File> stale = new ArrayList<>();
                        for (File file : cached) {
                            if (!Objects.equals(file, installFile) && file.getName().endsWith(".apk")) stale.add(file);
                        }
                        for (File file : stale) file.delete();
                    }
                    // The success path leaves inProgress set, and the kind 2 task clears it on the
                    // UI thread.
                    activity.runOnUiThread(new UpdateTask(activity, result, installFile, 2));
                    return;
                } catch (Exception ignored) {
                    // Any failure, including a failed requirement, clears the in-progress flag and
                    // posts a UiTask carrying the result to the UI thread.
                    ApkUpdates.inProgress.set(false);
                    activity.runOnUiThread(new UiTask(7, result));
                    return;
                }
            }
            case 2: {
                Context context = (MainActivity) firstArg;
                CallResult result = (CallResult) secondArg;
                File installFile = (File) thirdArg;
                try {
                    // On Android O and later, installing needs this app's unknown-sources grant.
                    // Without the grant, the settings screen for this package opens and the call
                    // completes with permissionRequired instead of installing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.getPackageManager().canRequestPackageInstalls()) {
                        context.startActivity(new Intent(
                                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                Uri.parse("package:" + context.getPackageName())));
                        result.success("permissionRequired");
                    } else {
                        // The file is exposed through a FileProvider under the authority
                        // packageName + ".updates". The read-grant flag lets the installer open
                        // the resulting content URI.
                        Uri uri = FileProvider.getUriForFile(
                                context,
                                context.getPackageName() + ".updates",
                                installFile);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        context.startActivity(intent);
                        result.success("installerOpened");
                    }
                } catch (Exception ignored) {
                    // Covers a missing installer activity as well as a FileProvider that can't map
                    // the file.
                    result.error("INSTALL_FAILED", "Android installer unavailable", null);
                } finally {
                    // Clears the flag on every outcome of this step, success or error.
                    ApkUpdates.inProgress.set(false);
                }
                break;
            }
            // Runs as the completion listener of a worker's future.
            case 3: {
                final WorkProcessor scheduler = (WorkProcessor) firstArg;
                final LaunchedFuture future = (LaunchedFuture) secondArg;
                final WorkRunner workerWrapper = (WorkRunner) thirdArg;

                boolean rescheduleNeeded;
                try {
                    // The task was registered as a completion listener, so this get does not wait.
                    // A failed or interrupted future counts as needing a reschedule.
                    rescheduleNeeded = (boolean) future.delegate.get();
                } catch (InterruptedException | ExecutionException e) {
                    rescheduleNeeded = true;
                }
                synchronized (scheduler.lock) {
                    final WorkId internalId = WorkSpecIds.generationalId(workerWrapper.workSpec);
                    final String workSpecId = internalId.workSpecId;
                    // Removes the entry only if it still maps to this runner, so a newer runner
                    // registered under the same id stays in place.
                    if (scheduler.findWorker(workSpecId) == workerWrapper) {
                        scheduler.removeWorker(workSpecId);
                    }
                    WorkLogger.get().debug(WorkProcessor.TAG, WorkProcessor.class.getSimpleName() + " " + workSpecId +
                            " executed; reschedule = " + rescheduleNeeded);
                    // Listeners are notified while the lock is still held.
                    for (WorkExecutedListener listener : scheduler.executionListeners) {
                        listener.onExecuted(internalId, rescheduleNeeded);
                    }
                }
                break;
            }
            default: {
                ProcessorStartTask ownerTask = (ProcessorStartTask) firstArg;
                StartToken startRequest = (StartToken) secondArg;
                final WorkProcessor scheduler = ownerTask.processor;
                final WorkId id = startRequest.id;
                String workSpecId = id.workSpecId;
                final ArrayList tags = new ArrayList<>();
                // tags starts empty and is handed to SpecLookup, which runs inside a database
                // transaction; the same list is then passed to the runner builder.
                WorkSpecEntry workSpec = (WorkSpecEntry) scheduler.database.runInTransaction(
                        new SpecLookup(scheduler, tags, workSpecId));
                if (workSpec == null) {
                    WorkLogger.get().warning(WorkProcessor.TAG,
                            "Didn't find WorkSpec for id " + id);
                    // When the spec is missing, the start is abandoned by posting ProcessorTask 9
                    // with the id to the main thread executor.
                    scheduler.taskExecutor.mainThreadExecutor.execute(new ProcessorTask(
                            scheduler,
                            9,
                            id));
                    return;
                }

                synchronized (scheduler.lock) {
                    final boolean isEnqueued;
                    synchronized (scheduler.lock) {
                        isEnqueued = scheduler.findWorker(workSpecId) != null;
                    }
                    // When a runner already exists for this id, a token of the same generation
                    // joins the existing set and nothing new starts. Every token in a set shares
                    // one generation, because only matching tokens are added, so checking the
                    // first is enough. A different generation goes the ProcessorTask 9 path
                    // instead.
                    if (isEnqueued) {
                        Set<StartToken> set = scheduler.startTokens.get(workSpecId);
                        if (set.iterator().next().id.generation == id.generation) {
                            set.add(startRequest);
                            WorkLogger.get().debug(WorkProcessor.TAG,
                                    "Work " + id + " is already enqueued for processing");
                        } else {
                            scheduler.taskExecutor.mainThreadExecutor.execute(new ProcessorTask(
                                    scheduler,
                                    9,
                                    id));
                        }
                        return;
                    }

                    // A token whose generation differs from the stored spec, for example token
                    // generation 2 against spec generation 3, is not run.
                    if (workSpec.generation != id.generation) {
                        scheduler.taskExecutor.mainThreadExecutor.execute(new ProcessorTask(
                                scheduler,
                                9,
                                id));
                        return;
                    }

                    RunnerBuilder builder = new RunnerBuilder(
                            scheduler.appContext,
                            scheduler.configuration,
                            scheduler.taskExecutor,
                            scheduler,
                            scheduler.database,
                            workSpec,
                            tags);
                    WorkRunner worker = new WorkRunner(builder);
                    TaskDispatcher dispatcher = worker.taskExecutor.dispatcher;
                    // Launches the runner coroutine on the executor's dispatcher, combined with a
                    // fresh job.
                    LaunchedFuture execution = CommonUtils.launchFuture(
                            CoroutineUtils.combine(dispatcher, CoroutineUtils.newJob()),
                            new RunnerCoroutine(worker, null, 1));

                    UpdateTask listener = new UpdateTask(
                            scheduler,
                            execution,
                            worker,
                            3);
                    // Completion is handled on the main thread executor by the kind 3 task, which
                    // later calls removeWorker for this id.
                    execution.delegate.addListener(listener, scheduler.taskExecutor.mainThreadExecutor);

                    // The runner and its token set are registered together under the lock, so
                    // findWorker and startTokens stay in step for later start requests.
                    scheduler.runningWorkers.put(workSpecId, worker);
                    HashSet set = new HashSet();
                    set.add(startRequest);
                    scheduler.startTokens.put(workSpecId, set);
                }

                // Logged after the lock is released; an early return above skips this message.
                WorkLogger.get().debug(WorkProcessor.TAG, WorkProcessor.class.getSimpleName() + ": processing " + id);
                break;
            }
        }
    }
}
