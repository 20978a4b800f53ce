public class FlagDefinition extends LinkNode {
  static LruCache cache = new LruCache(64);
  public int flags = 0;
  public static CacheArchive spriteRef;

/**
 * Reads attribute opcodes until a zero opcode is met.
 */
  void decodeAll(Buffer buffer, int unused) {
    while (true) {
      int opcode = buffer.readUnsignedByte(-161947660);
      if (opcode == 0) {
        return;
      }
      decodeField(buffer, opcode, 510931890);
    }
  }


  FlagDefinition() {}

/**
 * Reads the value of a single attribute opcode.
 */
  void decodeField(Buffer buffer, int opcode, int unused) {
    // Only opcode 2 is recognized here. Any other nonzero opcode reads no bytes in this method.
    if (2 == opcode) {
      flags = buffer.readUnsignedShort(601309731) * 1361885681;
    }
  }


}
