/**
 * The update server link: the stream connectJs5 is opening, the one in use, and the requests.
 * A request is a NamedEntry keyed by index << 16 | group, kind 1 urgent or 0 prefetch; it stays
 * in pending until answered, and sits in urgent or prefetch until sent.
 */
class NetState {
	static SoundCodec js5Stream;
	static SoundCodec stream;
	/**
	 * Keys fit in 24 bits: the index in bits 16 to 23, the group below.
	 */
	static HashBuckets pending = new HashBuckets(4096);
	static CircularList urgent = new CircularList();
	static CircularList prefetch = new CircularList();
	static int prefetchesSent;
	// The response being read: its request, and its bytes so far.
	static NamedEntry current;
	/**
	 * Sized for the whole container: 5 header bytes, 4 more when packed, then its length.
	 */
	static byte[] response;
	static int received;
	// The CRC of each index's reference table, from the master table (index 255, group 255).
	static int[] tableCrcs;
}
