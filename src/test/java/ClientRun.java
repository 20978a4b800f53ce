/*
 * Starts the client in a class loader of its own whose parent is the platform loader, so the
 * client's classes and their static fields start fresh and are not shared with the test's own
 * copy. The other methods read those statics by reflection through the same loader, type keys into
 * the canvas, step a stream cipher, and poll until a condition holds.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.applet.Applet;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * A start of the client, as a new run of the program: its classes are loaded anew.
 */
class ClientRun {
	Class<?> type;
	Applet applet;

	ClientRun(Path home, Map<String, String> parameters) throws Exception {
		System.setProperty("user.home", home.toString());
		URL classes = client.class.getProtectionDomain().getCodeSource().getLocation();
		type = new URLClassLoader(new URL[] {classes}, ClassLoader.getPlatformClassLoader()).loadClass("client");
		applet = (Applet) type.getDeclaredConstructor().newInstance();
		// The stub hands the client the given parameters by name.
		applet.setStub(ClientTest.stub(parameters));
		applet.init();
	}

	Object get(String className, String field) throws Exception {
		java.lang.reflect.Field member = type.getClassLoader().loadClass(className).getDeclaredField(field);
		member.setAccessible(true);
		return member.get(null);
	}

	int gameState() throws Exception {
		return (Integer) get("client", "gameState") * -202743379;
	}

	String error() throws Exception {
		// errorCode is declared on the client's superclass and is read from this run's applet.
		java.lang.reflect.Field member = type.getSuperclass().getDeclaredField("errorCode");
		member.setAccessible(true);
		return (String) member.get(applet);
	}

	// Types on the canvas, as the key listener gets it.
	void type(String text) throws Exception {
		java.awt.Component canvas = (java.awt.Component) get("CanvasHolder", "canvas");
		java.awt.event.KeyListener listener = (java.awt.event.KeyListener) get("InputState", "instance");
		for (char character : text.toCharArray()) {
			listener.keyTyped(new java.awt.event.KeyEvent(canvas, java.awt.event.KeyEvent.KEY_TYPED, 0, 0, java.awt.event.KeyEvent.VK_UNDEFINED, character));
		}
	}

	// The next value of the cipher of the client's buffer named.
	int nextCipherValue(String buffer) throws Exception {
		Object stream = get("client", buffer);
		java.lang.reflect.Field field = stream.getClass().getDeclaredField("generator");
		field.setAccessible(true);
		Object generator = field.get(stream);
		java.lang.reflect.Method next = generator.getClass().getDeclaredMethod("nextValue", int.class);
		next.setAccessible(true);
		return (Integer) next.invoke(generator, 0);
	}

	boolean idle() throws Exception {
		Object pending = get("NetState", "pending");
		// Idle when NetState's pending list has no first node.
		return pending.getClass().getMethod("firstNode").invoke(pending) == null;
	}


	static void waitFor(BooleanSupplier condition) throws Exception {
		// Polls every 25 ms for up to 400 tries, about 10 seconds, then asserts once more so that
		// a timeout fails the test.
		for (int wait = 0; wait < 400 && !condition.getAsBoolean(); wait++) {
			Thread.sleep(25);
		}
		assertTrue(condition.getAsBoolean());
	}

	static BooleanSupplier check(java.util.concurrent.Callable<Boolean> condition) {
		// Wraps checked exceptions so that a reflective condition fits a BooleanSupplier.
		return () -> {
			try {
				return condition.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		};
	}
}
