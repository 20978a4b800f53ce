/**
 * The second mixer on the sound sink (slot 1 of the audio thread), for the music; the client also
 * pumps it each frame while audio is enabled.
 */
class SoundTask extends SoundChannel {
	/**
	 * Set once by Utilities.startAudio; null until the loading steps reach it.
	 */
	static SoundTask current;

	SoundTask(Toolkit toolkit, int channelId) {
		super(toolkit, channelId);
	}

	void update(int guard) {
		pump(guard);
	}

	void shutdown(int guard) {
		close(guard);
	}
}
