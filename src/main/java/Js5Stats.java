/**
 * Two static int counters, crcErrors and ioErrors, both starting at zero.
 */
class Js5Stats {
	static int crcErrors;

	static int ioErrors;
}
