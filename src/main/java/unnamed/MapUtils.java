package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class MapUtils {
   /**
    * A map of the entries in their given order. A later entry with the same key wins.
    */
   public static Map mapOf(KeyValue... entries) {
      Map map = new LinkedHashMap<>();
      for (KeyValue entry : entries) map.put(entry.key, entry.value);
      return map;
   }
}
