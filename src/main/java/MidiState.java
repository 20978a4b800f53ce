/**
 * One static Object slot, currentSong, typed as Object so any value fits.
 */
class MidiState {
	static Object currentSong;
}
