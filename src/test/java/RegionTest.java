import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RegionTest {

	@TempDir
	Path home;

	// The scene starts at region (49, 49) tile 16, so region (50, 50) starts at scene tile 48.
	static final int ORIGIN = 48;

	ClientRun loggedIn(GameServer server) throws Exception {
		server.listen(43594);
		ClientRun run = new ClientRun(home, LoginTest.LIVE);
		ClientRun.waitFor(ClientRun.check(() -> run.gameState() == 10));
		run.type("player\tpassword\n");
		return run;
	}

	int flags(ClientRun run, int x, int y) throws Exception {
		Object map = ((Object[]) run.get("client", "collisionMaps"))[0];
		java.lang.reflect.Field flags = map.getClass().getField("flags");
		return ((int[][]) flags.get(map))[x][y];
	}

	Object tile(ClientRun run, int x, int y) throws Exception {
		return ((Object[][][]) run.get("Widget", "scene"))[0][x][y];
	}

	static Object field(Object owner, String name) throws Exception {
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	void theRegionLoadsWithTheTilesFlagsAndObjectsOfItsFiles() throws Exception {
		GameServer server = new GameServer(new File("stubs/content"));
		try {
			ClientRun run = loggedIn(server);
			ClientRun.waitFor(ClientRun.check(() -> run.gameState() == 30));
			// 3152 is 49 * 64 + 16. Region 50 starts at 3200, scene tile 3200 - 3152 = 48.
			assertEquals(3152, run.get("client", "baseX"));
			assertEquals(4, ((int[]) run.get("client", "regionIds")).length);
			// Row 0 of region (50, 50) is path, the rest grass; (3, 2) is blocked.
			Object path = field(tile(run, ORIGIN + 5, ORIGIN), "placement");
			Object grass = field(tile(run, ORIGIN + 5, ORIGIN + 1), "placement");
			// Path and grass differ in their placement's x.
			assertNotEquals(field(path, "x"), field(grass, "x"));
			// 0x200000 marks the blocked tile; (5, 3) close by stays open.
			assertEquals(0x200000, flags(run, ORIGIN + 3, ORIGIN + 2) & 0x200000);
			assertEquals(0, flags(run, ORIGIN + 5, ORIGIN + 3) & 0x200000);

			// A wall on the west side of (4, 2): the step across it is blocked from both sides,
			// the tile's other sides are open.
			assertEquals(128, flags(run, ORIGIN + 4, ORIGIN + 2) & 0xff);
			// In the low byte, the wall sets 128 on (4, 2) and 8 on (3, 2), the tile across it.
			assertEquals(8, flags(run, ORIGIN + 3, ORIGIN + 2) & 0xff);
			assertEquals(0, flags(run, ORIGIN + 5, ORIGIN + 2) & 0xff);
			assertEquals(0, flags(run, ORIGIN + 4, ORIGIN + 1) & 0xff);
			assertNotNull(field(tile(run, ORIGIN + 4, ORIGIN + 2), "frame"));

			// An object of size 2 at (8, 8) blocks its four tiles and no more.
			for (int x = 7; x <= 10; x++) {
				for (int y = 7; y <= 10; y++) {
					boolean inside = x >= 8 && x <= 9 && y >= 8 && y <= 9;
					// Flag 256 marks the object's tiles, checked one tile past each edge.
					assertEquals(inside ? 256 : 0, flags(run, ORIGIN + x, ORIGIN + y) & 256);
				}
			}
			run.applet.stop();
		} finally {
			server.close();
		}
	}

	@Test
	void aMissingRegionFileHoldsTheLoadUntilItComes() throws Exception {
		CountDownLatch arrives = new CountDownLatch(1);
		// Group 5/12593 is asked for in advance before the login and only made urgent by the
		// region load: its answer alone waits until the test lets it go, the other answers (each
		// a header, then the container) go at once.
		GameServer server = new GameServer(new File("stubs/content")) {
			@Override
			void serveUpdates(DataInputStream in, OutputStream out) throws IOException {
				super.serveUpdates(in, new OutputStream() {
					// Each answer is written twice, header then container. The header is kept
					// until the container comes, so the two go out together.
					byte[] header;

					@Override
					public void write(int value) throws IOException {
						out.write(value);
					}

					@Override
					public void write(byte[] data, int offset, int length) throws IOException {
						if (header == null) {
							header = java.util.Arrays.copyOfRange(data, offset, offset + length);
							return;
						}
						byte[] answer = header;
						byte[] container = java.util.Arrays.copyOfRange(data, offset, offset + length);
						header = null;
						Runnable send = () -> {
							// The held answer is written from another thread while others go on,
							// so writes share a lock on out.
							synchronized (out) {
								try {
									out.write(answer);
									out.write(container);
								} catch (IOException e) {
								}
							}
						};
						// Header byte 0 is the index and bytes 1 and 2 the group, big-endian: 5
						// and 12593.
						if (answer[0] == 5 && ((answer[1] & 255) << 8 | answer[2] & 255) == 12593) {
							new Thread(() -> {
								try {
									arrives.await();
								} catch (InterruptedException e) {
								}
								send.run();
							}).start();
						} else {
							send.run();
						}
					}
				});
			}
		};
		try {
			ClientRun run = loggedIn(server);
			// regionsRemaining above 0 means the load is waiting on a file.
			ClientRun.waitFor(ClientRun.check(() -> run.gameState() == 25 && (Integer) run.get("client", "regionsRemaining") * -475639683 > 0));
			Thread.sleep(300);
			// After 300 ms the held group must still keep the load from finishing.
			assertEquals(25, run.gameState());
			arrives.countDown();
			ClientRun.waitFor(ClientRun.check(() -> run.gameState() == 30));
			run.applet.stop();
		} finally {
			// Released here too, so the waiting thread ends when a check fails.
			arrives.countDown();
			server.close();
		}
	}
}
