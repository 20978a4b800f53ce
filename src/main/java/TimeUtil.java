/*
 * Static-only store: five counters with a 5000-entry bucket each, 1000-entry timestamps and
 * labels, 50 handler slots, a Calendar for the default time zone and locale, and English month
 * abbreviations with January at index 0; the constructor throws Error.
 */
import java.util.Calendar;

public class TimeUtil {

	static int[] counts = new int[5];
	static int[][] buckets = new int[5][5000];
	static int[] timestamps;
	static int index;
	static ProjectileSpec loader;
	static Calendar calendar;
	static final String[] monthNames;
	static String[] labels;
	static Handler[] handlers;
	static int depth;

	TimeUtil() throws Throwable {
		throw new Error();
	}


	static {
		timestamps = new int[1000];
		labels = new String[1000];
		handlers = new Handler[50];
		depth = 0;
		calendar = Calendar.getInstance();
		monthNames = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
		index = 0;
	}
}
