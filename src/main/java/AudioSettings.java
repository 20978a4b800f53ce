/**
 * One static boolean, stereo, which is false until something sets it.
 */
class AudioSettings {
	static boolean stereo;
}
