package unnamed;

public abstract class CollectionText {
   /**
    * Joins the items with the separator. Bits of mask mark the arguments left at their defaults:
    * 2 no prefix, 4 no postfix.
    */
   public static String joinToString(Iterable items, CharSequence separator, CharSequence prefix,
         CharSequence postfix, CharSequence truncated, int mask) {
      StringBuilder sb = new StringBuilder();
      if ((mask & 2) == 0) sb.append(prefix);
      int count = 0;
      for (Object item : items) {
         if (count++ > 0) sb.append(separator);
         sb.append(item);
      }
      if ((mask & 4) == 0) sb.append(postfix);
      return sb.toString();
   }
}
