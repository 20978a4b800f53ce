/**
 * Static fields shared program-wide; the constructor always throws an Error, so no instance can be
 * made.
 */
public class GlobalState {
	public static SequenceDecoder musicTrack;
	public static CacheArchive secondaryCache;
	public static RenderState2 musicPlayer;
	static int sequence;
	public static CacheArchive tertiaryCache;
	public static int counter;
	public static int flags = 0;

	GlobalState() throws Throwable {
		throw new Error();
	}
}
