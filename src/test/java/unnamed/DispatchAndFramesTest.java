/*
 * Checks two pieces of coroutine plumbing: ForwardingDispatcher, which must report that dispatch
 * is needed and run each block on another daemon thread, and five kinds of continuation frame.
 * Each frame is given a label and then resumed with a value. It must store that value in its own
 * field, set the top bit of its state, and re-enter its owner with itself as the frame.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class DispatchAndFramesTest {
   @Test
   public void forwardingDispatcherRunsBlocksOnTheDefaultPool() throws Exception {
      // A null context is passed to both calls, so the dispatcher is expected to work without one.
      assertTrue(ForwardingDispatcher.INSTANCE.isDispatchNeeded(null));
      CompletableFuture<Thread> ran = new CompletableFuture<>();
      ForwardingDispatcher.INSTANCE.dispatch(null, () -> ran.complete(Thread.currentThread()));
      // The bounded wait fails the test after five seconds if the block never runs, instead of
      // hanging.
      Thread thread = ran.get(5, TimeUnit.SECONDS);
      assertNotSame(Thread.currentThread(), thread);
      assertTrue(thread.isDaemon());
   }

   @Test
   public void resumingAFrameStoresTheValueMarksItAndReentersTheOwner() {
      List<Object> entered = new ArrayList<>();

      // Each owner records the frame it receives and returns a marker, so a matching marker proves
      // resumeWith handed back the owner's result unchanged.
      ValueContinuation value = new ValueContinuation((v, frame) -> entered.add(frame) ? "value" : null, null);
      value.state = 3;
      assertEquals("value", value.resumeWith("v1"));
      assertEquals("v1", value.value);
      // The label keeps its low bits and gains the sign bit, so 3 becomes 0x80000003.
      assertEquals(Integer.MIN_VALUE | 3, value.state);

      ResultContinuation result = new ResultContinuation((v, frame) -> entered.add(frame) ? "result" : null, null);
      result.state = 1;
      assertEquals("result", result.resumeWith("r1"));
      assertEquals("r1", result.result);
      assertEquals(Integer.MIN_VALUE | 1, result.state);

      SuspendCallContinuation call = new SuspendCallContinuation((v, frame) -> entered.add(frame) ? "call" : null, null);
      call.state = 2;
      assertEquals("call", call.resumeWith("c1"));
      assertEquals("c1", call.result);
      assertEquals(Integer.MIN_VALUE | 2, call.state);

      ReturnContinuation returned = new ReturnContinuation(new ReturnHelper() {
         public Object process(ContinuationFrame frame) {
            return entered.add(frame) ? "return" : null;
         }
      }, null);
      returned.state = 5;
      assertEquals("return", returned.resumeWith("x1"));
      assertEquals("x1", returned.value);
      assertEquals(Integer.MIN_VALUE | 5, returned.state);

      StateMachineContinuation machine = new StateMachineContinuation((arg, frame) -> entered.add(frame) ? "machine" : null, null);
      machine.state = 4;
      // Unlike the other frames, this one is expected to return the suspension marker rather than
      // the owner's "machine".
      assertSame(CoroutineIntrinsics.COROUTINE_SUSPENDED, machine.resumeWith("m1"));
      assertEquals("m1", machine.arg);
      assertEquals(Integer.MIN_VALUE | 4, machine.state);

      // Each frame must reach its owner exactly once, in the order the frames were resumed.
      assertEquals(List.of(value, result, call, returned, machine), entered);
   }
}
