/*
 * Runs the client against GameServer and checks the update protocol through the server's served
 * log: the first fill, reuse of stored groups, CRC failures, a revision mismatch and reconnecting
 * after a dropped stream. Each test starts a server and a ClientRun over a temporary home. It
 * waits on the client's game state, error or counters, and closes the server in a finally block so
 * that the port is free for the next test. Counters read through ClientRun.get are multiplied by
 * fixed constants before they are compared.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Path;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The client against the stand-in update server. Each start loads the client's classes anew, as
 * a new run of the program would.
 */
class UpdateTest {

	@TempDir
	Path home;

	static final File CONTENT = new File("stubs/content");

	/**
	 * The client parameters given to each ClientRun; the reconnect test passes a different map for
	 * its two ports.
	 */
	static final Map<String, String> LIVE = Map.of("8", "0", "12", "3", "14", "0");

	@Test
	void emptyCacheIsFilledAndASecondStartAsksForNothingStoredButWhatNoLongerMatches() throws Exception {
		GameServer server = new GameServer(CONTENT);
		server.listen(43594);
		try {
			ClientRun first = new ClientRun(home, LIVE);
			// Game state 10 with an idle client is taken as loading finished.
			ClientRun.waitFor(ClientRun.check(() -> first.gameState() == 10 && first.idle()));
			first.applet.stop();
			// The first start asks for as many groups as the server holds.
			assertEquals(server.groups.size(), server.served.size());

			Utilities.setCacheDirectory(new File(home.toFile(), ".oldschool_game"), 0);
			StreamBuffer data = new StreamBuffer(new FileStore(Utilities.getCacheFile("main_file_cache.dat2", 0), "r", -1L), 5200, 0);
			// Keys split as GameServer builds them, index << 16 | group; the master table is
			// skipped, since the second start shows it is fetched again each time.
			for (Map.Entry<Integer, byte[]> group : server.groups.entrySet()) {
				int index = group.getKey() >> 16;
				int id = group.getKey() & 0xffff;
				if (index == 255 && id == 255) {
					continue;
				}
				StreamBuffer indexFile = new StreamBuffer(new FileStore(Utilities.getCacheFile("main_file_cache.idx" + index, 0), "r", -1L), 6000, 0);
				assertArrayEquals(group.getValue(), new SoundBank(index, data, indexFile, 1000000).read(id));
			}

			server.served.clear();
			ClientRun second = new ClientRun(home, LIVE);
			ClientRun.waitFor(ClientRun.check(() -> second.gameState() == 10 && second.idle()));
			second.applet.stop();
			// A second start asks for nothing but the master table; every other group comes from
			// the cache.
			assertEquals(java.util.List.of("255/255"), server.served);

			// The stored table of index 4 replaced by that of index 5, and one byte of group 4 of
			// index 7 changed: no longer what the master table and index 7's table give, so exactly
			// those two are asked for again.
			StreamBuffer dataFile = new StreamBuffer(new FileStore(Utilities.getCacheFile("main_file_cache.dat2", 0), "rw", 1048576000L), 5200, 0);
			StreamBuffer masterIndex = new StreamBuffer(new FileStore(Utilities.getCacheFile("main_file_cache.idx255", 0), "rw", 1048576L), 6000, 0);
			StreamBuffer modelIndex = new StreamBuffer(new FileStore(Utilities.getCacheFile("main_file_cache.idx7", 0), "rw", 1048576L), 6000, 0);
			SoundBank master = new SoundBank(255, dataFile, masterIndex, 1000000);
			byte[] table = master.read(5);
			assertTrue(master.write(4, table, table.length));
			SoundBank models = new SoundBank(7, dataFile, modelIndex, 1000000);
			byte[] figure = models.read(4);
			figure[figure.length - 1] ^= 1;
			assertTrue(models.write(4, figure, figure.length));
			// The three stores are flushed so that the next run reads the changed bytes.
			dataFile.flush(0);
			masterIndex.flush(0);
			modelIndex.flush(0);
			server.served.clear();
			ClientRun third = new ClientRun(home, LIVE);
			ClientRun.waitFor(ClientRun.check(() -> third.gameState() == 10 && third.idle()));
			third.applet.stop();
			// The master table, index 4's table and group 4 of index 7, and the size check rules
			// out any of them being asked for twice.
			assertEquals(java.util.Set.of("255/255", "255/4", "7/4"), java.util.Set.copyOf(server.served));
			assertEquals(3, server.served.size());
		} finally {
			server.close();
		}
	}

	@Test
	void loadingRisesToTheTitleScreenWhichShowsTheTitleImage() throws Exception {
		GameServer server = new GameServer(CONTENT);
		server.listen(43594);
		try {
			ClientRun run = new ClientRun(home, LIVE);
			java.util.List<Integer> percents = new java.util.ArrayList<>();
			// Samples loadingPercent once a millisecond, for at most 10000 tries or until state
			// 10; the values must never fall and must end at 100.
			for (int wait = 0; wait < 10000 && run.gameState() != 10; wait++) {
				percents.add((Integer) run.get("TextUtil", "loadingPercent") * -2018124581);
				Thread.sleep(1);
			}
			assertEquals(10, run.gameState());
			for (int sample = 1; sample < percents.size(); sample++) {
				assertTrue(percents.get(sample - 1) <= percents.get(sample));
			}
			assertEquals(100, (Integer) run.get("TextUtil", "loadingPercent") * -2018124581);

			java.awt.image.BufferedImage title = javax.imageio.ImageIO.read(new File(CONTENT, "8/1-title/0.png"));
			int x = 0;
			int y = 0;
			// Steps x by 7 around the width, going down a row when x wraps to 0, until it finds a
			// pixel with alpha of at least 128, the kind GameServer.images keeps.
			while (title.getRGB(x, y) >>> 24 < 128) {
				x = (x + 7) % title.getWidth();
				y = x == 0 ? y + 1 : y;
			}
			// The title is centred in a 765-wide target and drawn 20 rows down; for a 500-wide
			// image and pixel (7, 0), at = 132 + 7 + 20 * 765 = 15439.
			int at = (765 - title.getWidth()) / 2 + x + (20 + y) * 765;
			int colour = title.getRGB(x, y) & 0xffffff;
			ClientRun.waitFor(ClientRun.check(() -> ((int[]) run.get("RenderTarget", "targetPixels"))[at] == colour));
			run.applet.stop();
		} finally {
			server.close();
		}
	}

	@Test
	void badGroupsAreCountedAskedAgainAndEndTheClientAtFour() throws Exception {
		GameServer server = new GameServer(CONTENT);
		// 8 << 16 is group 0 of index 8; with its last byte flipped, its CRC no longer matches the
		// one in index 8's table.
		byte[] good = server.groups.get(8 << 16);
		byte[] bad = good.clone();
		bad[bad.length - 1] ^= 1;
		server.groups.put(8 << 16, bad);
		server.listen(43594);
		try {
			ClientRun run = new ClientRun(home, LIVE);
			// Once the first CRC error is counted, the good bytes go back, and loading must finish
			// with no error.
			ClientRun.waitFor(ClientRun.check(() -> (Integer) run.get("Js5Stats", "crcErrors") * -1216327561 == 1));
			server.groups.put(8 << 16, good);
			ClientRun.waitFor(ClientRun.check(() -> run.gameState() == 10 && run.idle()));
			assertNull(run.error());
			run.applet.stop();

			// A fresh home holds no cache, and with the bad group left in, the client ends with
			// js5crc at four errors.
			server.groups.put(8 << 16, bad);
			home = home.resolve("again");
			ClientRun failing = new ClientRun(home, LIVE);
			ClientRun.waitFor(ClientRun.check(() -> "js5crc".equals(failing.error())));
			assertEquals(4, (Integer) failing.get("Js5Stats", "crcErrors") * -1216327561);
		} finally {
			server.close();
		}
	}

	@Test
	void anOutOfDateClientIsToldSoTwice() throws Exception {
		// Counts handshakes; with revision 116 the server answers every handshake with 6.
		java.util.concurrent.atomic.AtomicInteger handshakes = new java.util.concurrent.atomic.AtomicInteger();
		GameServer server = new GameServer(CONTENT) {
			@Override
			void serveUpdates(java.io.DataInputStream in, java.io.OutputStream out) throws IOException {
				handshakes.incrementAndGet();
				super.serveUpdates(in, out);
			}
		};
		server.revision = 116;
		server.listen(43594);
		try {
			ClientRun run = new ClientRun(home, LIVE);
			ClientRun.waitFor(ClientRun.check(() -> run.error() != null));
			assertEquals("js5connect_outofdate", run.error());
			assertEquals(1000, run.gameState());
			// The client tries twice, then stops with js5connect_outofdate in game state 1000.
			assertEquals(2, handshakes.get());
		} finally {
			server.close();
		}
	}

	@Test
	void aDroppedStreamIsReopenedOnTheOtherPortAndAsksAgain() throws Exception {
		GameServer second = new GameServer(CONTENT);
		second.listen(50001);
		GameServer first = new GameServer(CONTENT) {
			@Override
			void serve(Socket socket) {
				super.serve(socket);
				try {
					// After its first connection ends, the first server stops listening, so the
					// client can go on only through the second.
					close();
				} catch (IOException e) {
				}
			}
		};
		// 255 << 16 is group 0 of index 255; when the client asks for it, serveUpdates finds
		// nothing and drops the stream right after serving 255/255.
		first.groups.remove(255 << 16);
		first.listen(40001);
		try {
			ClientRun run = new ClientRun(home, Map.of("8", "0", "12", "3", "14", "1", "3", "1"));
			ClientRun.waitFor(ClientRun.check(() -> run.gameState() == 10 && run.idle()));
			assertEquals(java.util.List.of("255/255"), first.served);
			assertTrue(second.served.contains("255/0"));
			assertFalse(second.served.contains("255/255"));
			// The dropped stream counts as exactly one I/O error.
			assertEquals(1, (Integer) run.get("Js5Stats", "ioErrors") * -593441721);
			run.applet.stop();
		} finally {
			first.close();
			second.close();
		}
	}
}
