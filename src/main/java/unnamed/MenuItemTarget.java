/*
 * Takes an android MenuItem and returns a MenuItem to use in its place.
 */
package unnamed;

import android.view.MenuItem;

public interface MenuItemTarget {
   MenuItem adapt(MenuItem item);
}
