/*
 * Drives WorkProcessor against a real WorkDatabase under Robolectric. Rows inserted straight into
 * WorkSpec name a Runnable class and a generation, and start sends a StartToken for an id and
 * generation through UpdateTask and ProcessorStartTask. Workers run on one background thread, and
 * the execution listener records each completion. settle must be called before checking
 * completions. The last test fills the name, tag and system id tables and checks the text table
 * that Diagnostics builds from them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WorkProcessorTest {
   WorkDatabase database;
   /**
    * With a single thread, a task submitted last finishes only after every earlier one, and settle
    * depends on this.
    */
   ExecutorService background = Executors.newSingleThreadExecutor();
   WorkProcessor processor;
   List<String> heard = new ArrayList<>();

   public static class Counting implements Runnable {
      /**
       * The counter is static and shared by every run and test, so tests compare it with a
       * snapshot taken just before starting.
       */
      static final AtomicInteger runs = new AtomicInteger();

      public void run() { runs.incrementAndGet(); }
   }

   public static class Failing implements Runnable {
      public void run() { throw new IllegalStateException("worker failed"); }
   }

   /**
    * Blocks the background thread until release is counted down, which keeps worker d running when
    * the second start arrives. The latch works only once, so any later run returns at once.
    */
   public static class Waiting implements Runnable {
      static final CountDownLatch release = new CountDownLatch(1);

      public void run() {
         try {
            release.await();
         } catch (InterruptedException e) {
            throw new IllegalStateException(e);
         }
      }
   }

   @Before
   public void setUp() {
      database = new WorkDatabase(RuntimeEnvironment.getApplication(), null);
      processor = new WorkProcessor(RuntimeEnvironment.getApplication(), null, new WorkTaskExecutor(background), database);
      // Records each completion as the spec id and the reschedule flag, for example "a false".
      processor.executionListeners.add((id, reschedule) -> heard.add(id.workSpecId + " " + reschedule));
   }

   void store(String id, Class worker, int generation) {
      // Rows go in as ENQUEUED with the given generation, and start must ask for that generation
      // for the work to run.
      database.getWritableDatabase().execSQL("INSERT INTO WorkSpec (id, worker_class_name, state, generation)"
            + " VALUES (?, ?, 'ENQUEUED', ?)", new Object[]{id, worker.getName(), generation});
   }

   void start(String id, int generation) {
      new UpdateTask(new ProcessorStartTask(processor), new StartToken(new WorkId(id, generation)), null, 4).run();
   }

   void settle() throws Exception {
      // Waiting on a no-op drains everything queued earlier on the single thread. Idling the main
      // looper then runs anything posted there.
      background.submit(() -> { }).get();
      shadowOf(Looper.getMainLooper()).idle();
   }

   @Test
   public void startedWorkRunsAndIsReportedDone() throws Exception {
      store("a", Counting.class, 0);
      int before = Counting.runs.get();
      start("a", 0);
      // The worker is registered during start itself, before any background work has run.
      assertTrue(processor.runningWorkers.containsKey("a"));
      settle();
      assertEquals(before + 1, Counting.runs.get());
      assertEquals(List.of("a false"), heard);
      assertTrue(processor.runningWorkers.isEmpty());
   }

   @Test
   public void aFailingWorkerNeedsAReschedule() throws Exception {
      store("b", Failing.class, 0);
      start("b", 0);
      settle();
      assertEquals(List.of("b true"), heard);
   }

   @Test
   public void unknownSpecsAndOtherGenerationsStartNothing() throws Exception {
      store("c", Counting.class, 1);
      // Neither an unknown id nor generation 0 of a spec stored at generation 1 starts a worker.
      // Each one still reports a completion without a reschedule.
      start("missing", 0);
      start("c", 0);
      assertTrue(processor.runningWorkers.isEmpty());
      settle();
      assertEquals(List.of("missing false", "c false"), heard);
   }

   @Test
   public void aSecondStartOfTheSameGenerationJoinsTheRunningOne() throws Exception {
      store("d", Waiting.class, 0);
      start("d", 0);
      start("d", 0);
      assertEquals(1, processor.runningWorkers.size());
      // The second token joins the running worker under the same id, and only one completion is
      // heard.
      assertEquals(2, processor.startTokens.get("d").size());
      Waiting.release.countDown();
      settle();
      assertEquals(List.of("d false"), heard);
   }

   @Test
   public void diagnosticsListsNamesTagsAndTheJobIdOfTheSpecsGeneration() {
      SQLiteDatabase db = database.getWritableDatabase();
      for (String name : new String[]{"daily", "sync"}) {
         db.execSQL("INSERT INTO WorkName (name, work_spec_id) VALUES (?, 'e')", new Object[]{name});
         db.execSQL("INSERT INTO WorkTag (tag, work_spec_id) VALUES (?, 'e')", new Object[]{name + "-tag"});
      }
      // Spec e has a system id for generation 2, which matches its spec. Spec f has one only for
      // generation 0 while its spec is at generation 1, so its Job Id prints null.
      db.execSQL("INSERT INTO SystemIdInfo (work_spec_id, generation, system_id) VALUES ('e', 2, 42), ('f', 0, 7)");
      String table = Diagnostics.formatWorkSpecs(new UniqueNameStore(database), new TagStore(database),
            new SystemIdStore(database), List.of(
                  new WorkSpecEntry("e", "app.Sync", WorkSpecEntry.State.RUNNING, 2),
                  new WorkSpecEntry("f", "app.Clean", WorkSpecEntry.State.ENQUEUED, 1)));
      // The table is a header and then one line per spec, with fields separated by tabs. Names and
      // tags are joined with commas and left empty when there are none.
      assertEquals("\n Id \t Class Name\t Job Id\t State\t Unique Name\t Tags\t"
            + "\ne\t app.Sync\t 42\t RUNNING\t daily,sync\t daily-tag,sync-tag\t"
            + "\nf\t app.Clean\t null\t ENQUEUED\t \t \t", table);
   }
}
