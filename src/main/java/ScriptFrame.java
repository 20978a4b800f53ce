/**
 * Holds pc, stackDepth, arrayIndex, intArg and stringArg per instance, with intStack shared by all
 * instances.
 */
public class ScriptFrame {

	int intArg;
	int pc;
	String stringArg;
	static int[] intStack;
	int arrayIndex;
	int stackDepth;

	ScriptFrame() {
	}

}
