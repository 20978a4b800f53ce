public class NamedEntry extends LinkNode {
   CacheEntry header;
   byte kind;
   int size;
   static String label;

   NamedEntry() {
   }
}
