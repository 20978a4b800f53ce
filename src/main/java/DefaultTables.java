/**
 * Four static short arrays, each null until some code assigns it.
 */
class DefaultTables {
	static short[] widths;

	static short[] palette;

	static short[] values;

	static short[] limits;
}
