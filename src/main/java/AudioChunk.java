/**
 * Keyed node holding a byte array, an offset, its owning sound bank and a cache entry.
 */
public class AudioChunk extends KeyedNode {
   byte[] data;
   SoundBank owner;
   int offset;
   CacheEntry header;

   AudioChunk() {
   }
}
