import java.util.ArrayList;

/**
 * The stream of the sound effects that play, at the head of the client's mixer: it mixes its
 * voices in and lets go of those that have ended. The game thread adds voices while the audio
 * thread mixes them.
 */
class EffectMixer extends Effect {
	static EffectMixer current;
	/**
	 * Shared by the game thread and the audio thread, so it is only touched under this object's
	 * lock.
	 */
	ArrayList<PcmVoice> voices = new ArrayList<>();
	int cursor;

	synchronized void add(PcmVoice voice) {
		voices.add(voice);
	}

	@Override
	protected synchronized Effect firstChild() {
		// Restarts the walk; nextChild then hands out the voices in order until it returns null.
		cursor = 0;
		return nextChild();
	}

	@Override
	protected synchronized Effect nextChild() {
		return cursor < voices.size() ? voices.get(cursor++) : null;
	}

	@Override
	protected int readSample() {
		// All sound comes from fill, so sample by sample this stream is silent.
		return 0;
	}

	@Override
	protected void skip(int length) {
		// Moves every voice on without mixing.
		fill(null, 0, length);
	}

	// Mixes each voice in (those the mixer's budget left out only move on); with no buffer each
	// only moves on.
	@Override
	protected synchronized void fill(int[] buffer, int offset, int length) {
		for (PcmVoice voice : voices) {
			if (buffer == null) {
				voice.skip(length);
			} else {
				voice.mixInto(buffer, offset, length);
			}
		}
		// Ended voices are dropped after the pass, so the list is not changed while it is walked.
		voices.removeIf(PcmVoice::ended);
	}
}
