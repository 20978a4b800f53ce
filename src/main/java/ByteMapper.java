/**
 * Maps one byte to an int value.
 */
public interface ByteMapper {


    /**
     * @param b Byte of input to be processed by the method
     */
    int map(byte b);

}
