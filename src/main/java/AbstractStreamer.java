/**
 * Abstract base declaring a byte handler and a three-argument int computation, plus a shared
 * counter.
 */
public abstract class AbstractStreamer {
   static int counter;

   abstract void handleByte(byte value);

   abstract int computeValue(int first, int second, short guard);

   AbstractStreamer() {
   }
}
