import java.awt.Dimension;

abstract class AppletShell extends java.applet.Applet {
	static int cycle;

	boolean fullRedrawRequested;

	boolean pendingRefresh;

	boolean resizePending;

	boolean isHostAllowed(byte guard) {
		return false;
	}

	void startClient(int width, int height, int revision, byte guard) {
	}

	void reportError(String code, int guard) {
	}

	Dimension getCanvasSize(int guard) {
		return null;
	}

	protected abstract void onIdle(int guard);

	protected abstract void onIdleTick();

	public abstract void initClient();

	public abstract void initialize();

	public abstract void startUp();

	protected abstract void setUpGame(int guard);

	protected abstract void setUp();

	protected abstract void updateCycle(byte guard);

	protected abstract void updateGame();

	protected abstract void renderFrame();

	protected abstract void draw(int guard);

	protected abstract void drawScreen();

	protected abstract void drawFrame();

	protected abstract void drawClient();

	protected abstract void paintFrame();

	protected abstract void shutdown(int guard);

	protected abstract void shutdownClient();

	protected abstract void releaseResources();

	protected abstract void disposeResources();
}
