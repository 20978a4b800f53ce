/**
 * An instance flag, running, volatile so other threads see each write promptly.
 */
class LandscapeLoader {
	volatile boolean running;
}
