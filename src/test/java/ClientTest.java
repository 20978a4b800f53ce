/*
 * Starts the client applet in this JVM against a stub and a local update server, then checks the
 * static state the start leaves behind. start resets statics that an earlier start left set, so
 * the tests can run one after another. The update server answers 0 to each handshake. The tests
 * cover ticking and stopping, how parameters 8 and 12 pick the game mode and environment, a window
 * mode that survives a restart, and how presses and releases reach InputState on a cycle.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Canvas;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Path;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientTest {

	@TempDir
	Path home;

	static AppletStub stub(Map<String, String> parameters) throws Exception {
		URL base = new URL("http://localhost/");
		return new AppletStub() {
			public boolean isActive() {
				return true;
			}

			public URL getDocumentBase() {
				return base;
			}

			public URL getCodeBase() {
				return base;
			}

			public String getParameter(String name) {
				// Unknown parameter names give null, as Map.get does.
				return parameters.get(name);
			}

			public AppletContext getAppletContext() {
				return null;
			}

			public void appletResize(int width, int height) {
			}
		};
	}

	static client start(Path home, Map<String, String> parameters) throws Exception {
		System.setProperty("user.home", home.toString());
		// The client's statics outlive a stopped applet, so they are reset before each start.
		client.gameState = 0;
		CacheFiles.dataFile = null;
		client applet = new client();
		applet.setStub(stub(parameters));
		applet.init();
		return applet;
	}

	// Accepts the update server handshake (byte 15, revision 115) and answers 0.
	static ServerSocket updateServer() throws Exception {
		// Binds port 43594 on every call; the try-with-resources in each test closes it so the
		// next test can bind again.
		ServerSocket server = new ServerSocket(43594);
		Thread thread = new Thread(() -> {
			try {
				// Loops until accept throws, which closing the server socket causes, and that ends
				// the daemon thread.
				while (true) {
					Socket socket = server.accept();
					InputStream in = socket.getInputStream();
					// Reads byte 15 and the four bytes after it, then writes 0; any other first
					// byte gets no reply.
					if (in.read() == 15 && in.readNBytes(4).length == 4) {
						socket.getOutputStream().write(0);
					}
				}
			} catch (Exception e) {
			}
		});
		thread.setDaemon(true);
		thread.start();
		return server;
	}

	static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
		// Up to 200 polls of 25 ms, about 5 seconds.
		for (int wait = 0; wait < 200 && !condition.getAsBoolean(); wait++) {
			Thread.sleep(25);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	void clientStartsTicksAndStops() throws Exception {
		try (ServerSocket server = updateServer()) {
			client applet = start(home, Map.of("8", "0", "12", "3", "3", "1", "14", "0"));
			int from = AppletShell.cycle;
			// More than ten cycles after the start show that the game thread is running.
			waitFor(() -> AppletShell.cycle > from + 10);
			assertEquals(0, client.gameState * -202743379);
			assertNull(applet.errorCode);
			assertNotNull(AudioState.soundBank);
			File directory = new File(home.toFile(), ".oldschool_game");
			assertTrue(new File(directory, "main_file_cache.dat2").exists());
			assertTrue(new File(directory, "main_file_cache.idx255").exists());
			assertTrue(new File(directory, "main_file_cache.idx15").exists());
			assertSame(applet, ClientContext.client);

			// stop must end the game thread and release the key listener and the toolkit before it
			// returns.
			applet.stop();
			assertFalse(applet.gameThread.isAlive());
			assertNull(InputState.instance);
			assertFalse(Bitmap.toolkit.isActive(0));
		}
	}

	@Test
	void gameModeAndEnvironmentComeFromTheParameters() throws Exception {
		try (ServerSocket server = updateServer()) {
			// Mode 1 and environment 3 (LOCAL): the beta's cache folder, the primary settings.
			client applet = start(home, Map.of("8", "1", "12", "3", "14", "0"));
			assertSame(GameMode.BETA, client.currentMode);
			assertSame(Environment.LOCAL, SortEntry.environment);
			assertSame(Cache2.primary, VertexNormal.cache);
			assertTrue(new File(home.toFile(), ".oldschool_beta").isDirectory());
			assertFalse(new File(home.toFile(), ".oldschool_game").exists());
			applet.stop();
			assertNull(applet.errorCode);

			// Mode 0 and environment 0 (PRIMARY): the game's folder, the fallback settings.
			applet = start(home, Map.of("8", "0", "12", "0", "14", "0"));
			assertSame(GameMode.GAME, client.currentMode);
			assertSame(Environment.PRIMARY, SortEntry.environment);
			assertSame(Cache2.fallback, VertexNormal.cache);
			assertTrue(new File(home.toFile(), ".oldschool_game").isDirectory());
			applet.stop();
			assertNull(applet.errorCode);
		}
	}

	@Test
	void windowModeIsSavedWithThePreferences() throws Exception {
		try (ServerSocket server = updateServer()) {
			client applet = start(home, Map.of("8", "0", "12", "3"));
			waitFor(() -> GzipInflater.settings != null && client.instance == applet && AppletShell.cycle > 0);
			// A first start in a fresh home, with no saved preferences, has window mode 1.
			assertEquals(1, GzipInflater.settings.windowMode * 2061921183);
			Utilities.setWindowMode(2, 0);
			applet.stop();

			// Cleared so that the wait below sees the settings loaded by the second start.
			GzipInflater.settings = null;
			client again = start(home, Map.of("8", "0", "12", "3"));
			waitFor(() -> GzipInflater.settings != null);
			// The mode set before stop was saved and read back, and mode 2 leaves the client
			// resizable.
			assertEquals(2, GzipInflater.settings.windowMode * 2061921183);
			assertTrue(client.resizable);
			again.stop();
		}
	}

	@Test
	void keyRingDrainsPressesAndReleases() throws Exception {
		Canvas canvas = new Canvas();
		// Installs InputState.instance on the canvas; no applet is started here.
		Utilities.attachKeyListener(canvas, 0);
		client applet = new client();
		client.gameState = -701456248;
		InputState.instance.keyPressed(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a'));
		InputState.instance.keyPressed(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_B, 'b'));
		// The count below stays 2 although A is pressed twice.
		InputState.instance.keyPressed(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a'));
		InputState.instance.keyReleased(new KeyEvent(canvas, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_B, 'b'));
		// One cycle drains the queued events: A is held, B is released, and the keys are listed in
		// the order first pressed.
		applet.updateCycle((byte) 0);
		assertTrue(InputState.pressed[KeyEvent.VK_A]);
		assertFalse(InputState.pressed[KeyEvent.VK_B]);
		assertEquals(2, InputState.pressedCount * -741814231);
		assertEquals(KeyEvent.VK_A, InputState.pressedKeys[0]);
		assertEquals(KeyEvent.VK_B, InputState.pressedKeys[1]);

		// Losing the focus lets every key go on the next tick.
		InputState.instance.focusLost(null);
		applet.updateCycle((byte) 0);
		assertFalse(InputState.pressed[KeyEvent.VK_A]);
		assertEquals(0, InputState.pressedCount * -741814231);
	}
}
