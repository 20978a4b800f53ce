import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.net.URL;

/**
 * The applet around the client. startClient makes the canvas and the frame buffer and starts the
 * game thread: setUpGame once, then updateCycle every 20 ms and renderFrame once per pass, and
 * shutdown when the applet stops or an error is reported. Of the client's copies of each hook
 * only init, setUpGame, updateCycle, renderFrame and shutdown are called.
 */
abstract class AppletShell extends java.applet.Applet implements Runnable {
	/**
	 * Counts update ticks run since the game thread started; only the game thread changes it.
	 */
	static int cycle;

	boolean fullRedrawRequested;

	boolean pendingRefresh;

	boolean resizePending;

	Thread gameThread;
	/**
	 * Set by stop and reportError from other threads and read by the game loop on every pass, so
	 * it is volatile.
	 */
	volatile boolean stopRequested;
	String errorCode;

	/**
	 * The site lock: the page that holds the applet must come from the code base's host.
	 */
	boolean isHostAllowed(byte guard) {
		URL page = getDocumentBase();
		URL code = getCodeBase();
		// A page or code base that is null fails the check.
		return page != null && code != null && page.getHost().equalsIgnoreCase(code.getHost());
	}

	void startClient(int width, int height, int revision, byte guard) {
		Viewport.width = width * 865264543;
		ColorModel2.canvasHeight = height * 996988835;
		setLayout(null);
		setBackground(Color.black);
		// update goes straight to paint, so AWT's default clear to the background colour before
		// painting is skipped.
		CanvasHolder.canvas = new Canvas() {
			@Override
			public void update(Graphics graphics) {
				paint(graphics);
			}

			@Override
			public void paint(Graphics graphics) {
				// Any repaint of the canvas asks the game for a full redraw; while an error is up,
				// the error is drawn again.
				fullRedrawRequested = true;
				if (errorCode != null) {
					drawError(graphics);
				}
			}
		};
		CanvasHolder.canvas.setBounds(0, 0, width, height);
		CanvasHolder.canvas.setFocusTraversalKeysEnabled(false);
		add(CanvasHolder.canvas);
		CanvasHolder.canvas.setVisible(true);
		CanvasHolder.canvas.requestFocus();
		Bitmap.toolkit = new Toolkit();
		SharedBuffers.toolkit = Bitmap.toolkit;
		Utilities.resizeCanvas(0);
		gameThread = new Thread(this);
		gameThread.start();
	}

	@Override
	public void run() {
		try {
			setUpGame(0);
			Tag.frameTimer = new ThrottledTimer();
			while (!stopRequested) {
				// The updates due this pass. All of them run before the one render, and the stop
				// flag is checked between them.
				int ticks = Tag.frameTimer.computeValue(20, 1, (short) 0);
				for (int tick = 0; tick < ticks && !stopRequested; tick++) {
					updateCycle((byte) 0);
					cycle++;
				}
				if (!stopRequested) {
					renderFrame();
				}
			}
		} catch (Exception e) {
			// An Exception ends the loop and shows "crash"; shutdown is reached after that or
			// after a normal stop.
			Utilities.reportError(null, e, 0);
			reportError("crash", 0);
		}
		shutdown(0);
	}

	/**
	 * Shows the error code in place of the game and stops the game loop.
	 */
	void reportError(String code, int guard) {
		// Only the first error code is kept and drawn; later reports do nothing.
		if (errorCode == null) {
			errorCode = code;
			stopRequested = true;
			try {
				// getGraphics gives null while the canvas is not displayable; the failure is
				// ignored, and paint draws the error later.
				drawError(CanvasHolder.canvas.getGraphics());
			} catch (Exception e) {
			}
		}
	}

	void drawError(Graphics graphics) {
		graphics.setColor(Color.black);
		graphics.fillRect(0, 0, CanvasHolder.canvas.getWidth(), CanvasHolder.canvas.getHeight());
		graphics.setColor(Color.white);
		graphics.drawString("Error: " + errorCode, 30, 40);
	}

	Dimension getCanvasSize(int guard) {
		return CanvasHolder.canvas.getSize();
	}

	@Override
	public void stop() {
		stopRequested = true;
		// The game thread must not join itself. Any other caller waits at most 10 seconds for
		// shutdown to finish.
		if (gameThread != null && gameThread != Thread.currentThread()) {
			try {
				gameThread.join(10000L);
			} catch (InterruptedException e) {
			}
		}
	}

	@Override
	public void destroy() {
		stop();
	}

	@Override
	public void update(Graphics graphics) {
		paint(graphics);
	}

	@Override
	public void paint(Graphics graphics) {
		// Same as the canvas: a repaint only asks for a full redraw.
		fullRedrawRequested = true;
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
