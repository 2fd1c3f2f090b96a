package unnamed;

import android.view.MenuItem;

import java.lang.reflect.Method;

public final class MenuItemClickAdapter implements MenuItem.OnMenuItemClickListener {
   public static final Class[] PARAM_TYPES = new Class[]{MenuItem.class};
   /**
    * Fixed at construction: 0 for the no-argument constructor and 1 for the target-and-listener
    * constructor.
    */
   public final int mode;
   // In mode 0 target holds the reflective Method and listener the object it is invoked on.
   public Object target;
   public Object listener;

   public MenuItemClickAdapter(MenuItemTarget target, MenuItem.OnMenuItemClickListener listener) {
      this.mode = 1;
      this.target = target;
      this.listener = listener;
   }

   public MenuItemClickAdapter() {
      this.mode = 0;
   }

   @Override
   public boolean onMenuItemClick(MenuItem item) {
      switch (mode) {
         case 0:
            Object receiver = this.listener;
            Method method = (Method) this.target;
            try {
               boolean handled;
               // A primitive boolean return becomes the click result; any other return type counts
               // as handled and yields true.
               if (method.getReturnType() == Boolean.TYPE) {
                  handled = (Boolean) method.invoke(receiver, item);
               } else {
                  method.invoke(receiver, item);
                  handled = true;
               }
               return handled;
            } catch (Exception e) {
               throw new RuntimeException(e);
            }
         default:
            // Mode 1 passes the adapted item, not the original, to the wrapped listener.
            return ((MenuItem.OnMenuItemClickListener) listener).onMenuItemClick(((MenuItemTarget) target).adapt(item));
      }
   }
}
