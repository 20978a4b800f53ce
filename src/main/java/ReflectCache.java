/*
 * Data-only node: extends KeyedNode with public arrays of reflected Field and Method objects, int
 * values, offsets, hashes and byte blobs.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectCache extends KeyedNode {
	public int[]	   intValues;
	public int		   count;
	public int[]	   offsets;
	public Field[]	   fields;
	public int[]	   hashes;
	public int		   length;
	public Method[]	   methods;
	public byte[][][]  blobs;
}
