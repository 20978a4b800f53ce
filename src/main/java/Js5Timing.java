/**
 * One static long, connectTime, which starts at zero until assigned.
 */
class Js5Timing {
	static long connectTime;
}
