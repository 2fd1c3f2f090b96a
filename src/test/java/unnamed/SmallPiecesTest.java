/*
 * Robolectric tests of several small Android helpers, each built on the shared application
 * context. The first checks that UpdateTask ends a view transition before completing a ViewEffect.
 * The second checks that MenuItemClickAdapter reaches either a reflectively bound method or a
 * listener behind an item-mapping function. The last two check that AsyncTrace opens and closes
 * ShadowTrace sections, and that JobInfoNetworkHelper sets the required network on a
 * JobInfo.Builder.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowTrace;

@RunWith(RobolectricTestRunner.class)
public class SmallPiecesTest {
   Context context = RuntimeEnvironment.getApplication();

   /**
    * Handler methods matching PARAM_TYPES, one for each outcome: a false result, a void method and
    * a throw.
    */
   public static class Receiver {
      public boolean refuse(MenuItem item) { return false; }

      public void take(MenuItem item) { }

      public void fail(MenuItem item) { throw new IllegalStateException("handler failed"); }
   }

   @Test
   public void endingATransitionCompletesTheEffectAfterTheChildLeaves() {
      FrameLayout container = new FrameLayout(context);
      View child = new View(context);
      container.addView(child);
      // startViewTransition keeps the removed child attached, so its parent stays the container
      // until the transition is ended.
      container.startViewTransition(child);
      container.removeView(child);
      assertSame(container, child.getParent());
      List<Object> parentsAtCompletion = new ArrayList<>();
      // The callback records the child's parent at completion. A single recorded null proves the
      // task ended the transition before completing the effect, and completed it only once.
      ViewEffect effect = new ViewEffect(new ViewEffect.Info(
            completed -> parentsAtCompletion.add(child.getParent())));
      new UpdateTask(container, child, effect, 0).run();
      assertEquals(1, parentsAtCompletion.size());
      assertNull(parentsAtCompletion.get(0));
   }

   /**
    * Binds a fresh Receiver to the method of that name that takes PARAM_TYPES; getMethod throws
    * NoSuchMethodException for an unknown name.
    */
   MenuItemClickAdapter reflective(String method) throws Exception {
      MenuItemClickAdapter adapter = new MenuItemClickAdapter();
      adapter.listener = new Receiver();
      adapter.target = Receiver.class.getMethod(method, MenuItemClickAdapter.PARAM_TYPES);
      return adapter;
   }

   @Test
   public void menuClicksReachTheReflectiveMethodOrTheAdaptedListener() throws Exception {
      MenuItem item = new RoboMenuItem(1);
      assertFalse(reflective("refuse").onMenuItemClick(item));
      // A void target counts as handled, so the click returns true.
      assertTrue(reflective("take").onMenuItemClick(item));
      RuntimeException thrown = assertThrows(RuntimeException.class, () -> reflective("fail").onMenuItemClick(item));
      // The handler's exception comes back two levels deep: reflection wraps it in an
      // InvocationTargetException, and a RuntimeException wraps that.
      assertTrue(thrown.getCause().getCause() instanceof IllegalStateException);

      MenuItem adapted = new RoboMenuItem(2);
      // The mapper turns item into adapted, and the listener accepts only adapted, so a true
      // result shows the click went through the mapping.
      MenuItemClickAdapter adapter = new MenuItemClickAdapter(original -> original == item ? adapted : null,
            clicked -> clicked == adapted);
      assertTrue(adapter.onMenuItemClick(item));
   }

   @Test
   public void anAsyncSectionStaysOpenUntilItsEnd() {
      // Sections are found by equality, so the name and cookie here must match the ones passed to
      // AsyncTrace.
      ShadowTrace.AsyncTraceSection section =
            ShadowTrace.AsyncTraceSection.newBuilder().setSectionName("load").setCookie(7).build();
      AsyncTrace.beginAsyncSection("load", 7);
      assertTrue(ShadowTrace.getCurrentAsyncSections().contains(section));
      AsyncTrace.endAsyncSection("load", 7);
      assertFalse(ShadowTrace.getCurrentAsyncSections().contains(section));
      // Ending the section moves it from the current list to the previous one.
      assertTrue(ShadowTrace.getPreviousAsyncSections().contains(section));
   }

   @Test
   public void theBuiltJobCarriesTheRequiredNetwork() {
      NetworkRequest request = new NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
      JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(context, "app.SyncService"));
      JobInfoNetworkHelper.setRequiredNetwork(builder, request);
      assertEquals(request, builder.build().getRequiredNetwork());
   }
}
