/**
 * Declares reset and decode on a BitStream2; its only constructor throws an Error.
 */
public abstract class AbstractCodec extends KeyedNode {

    int tag;


    abstract void reset();

    abstract int decode(BitStream2 stream);


    AbstractCodec() throws Throwable {
        throw new Error();
    }
}
