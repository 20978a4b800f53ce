/**
 * Keyed node carrying one byte array, so it can be stored in the keyed hash tables.
 */
public class ByteNode extends KeyedNode {

	public byte[] data;

	public ByteNode(byte[] data) {
		this.data = data;
	}
}
