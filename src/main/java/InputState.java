class InputState {
	static InputState instance;

	static int idleTicks;

	static int readIndex;

	static int processedIndex;

	static int writeIndex;

	static int pressedCount;

	static int eventWriteIndex;

	static int eventReadIndex;

	static int[] events;

	static boolean[] pressed;

	static int[] pressedKeys;
}
