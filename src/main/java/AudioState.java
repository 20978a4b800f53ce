/**
 * Static slots for a pending track object and a SoundBank store.
 */
class AudioState {
	static Object pendingTrack;

	static SoundBank soundBank;
}
