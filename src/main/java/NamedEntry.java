/**
 * Linked node recording a cache entry with a kind byte, a size and a static label.
 */
public class NamedEntry extends LinkNode {
   CacheEntry archive;
   byte kind;
   int size;
   static String label;

   NamedEntry() {
   }
}
