/*
 * Drives a client through login against a GameServer on port 43594: the ISAAC ciphers of both
 * sides agree, bad input keeps the title screen, and a dropped connection is shown and then
 * recovered. titleScreen starts listening before the client so that it can connect, then waits for
 * state 10. SilentServer's play reads and drops bytes without end, which leaves the client waiting
 * in state 45.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoginTest {

	@TempDir
	Path home;

	/**
	 * These client parameters are also passed by GameTest and RegionTest.
	 */
	static final Map<String, String> LIVE = Map.of("8", "0", "12", "3", "14", "0");

	ClientRun titleScreen(GameServer server) throws Exception {
		server.listen(43594);
		ClientRun run = new ClientRun(home, LIVE);
		ClientRun.waitFor(ClientRun.check(() -> run.gameState() == 10));
		return run;
	}

	@Test
	void loginReachesTheRegionLoadWithTheCiphersSeededAlike() throws Exception {
		GameServer server = new SilentServer() {
			@Override
			void play(DataInputStream in, DataOutputStream out) throws IOException {
				// This one packet, opcode 0, is all the client reads before state 25.
				send(out, 0, 3200, 2, 3200, 2);
				super.play(in, out);
			}
		};
		try {
			ClientRun run = titleScreen(server);
			run.type("player\tpassword\n");
			ClientRun.waitFor(ClientRun.check(() -> run.gameState() == 25));
			// The client has read one packet (the region) and sent none.
			GameServer.Isaac inbound = new GameServer.Isaac(server.seeds);
			int[] seeds = server.seeds.clone();
			for (int index = 0; index < 4; index++) {
				seeds[index] += 50;
			}
			GameServer.Isaac outbound = new GameServer.Isaac(seeds);
			// One value is skipped because the client's inbound cipher already decoded the one
			// packet it read.
			outbound.next();
			for (int value = 0; value < 300; value++) {
				assertEquals(inbound.next(), run.nextCipherValue("outBuffer"));
				assertEquals(outbound.next(), run.nextCipherValue("inBuffer"));
			}
			run.applet.stop();
		} finally {
			server.close();
		}
	}

	@Test
	void emptyFieldsAndWrongPasswordsStayOnTheTitleScreen() throws Exception {
		GameServer server = new GameServer(new File("stubs/content"));
		try {
			ClientRun run = titleScreen(server);
			run.type("player\n\n");
			Thread.sleep(200);
			assertEquals(10, run.gameState());
			assertEquals("Enter your username & password.", run.get("client", "loginMessage"));
			// The empty password is refused before any connection, so no worker exists.
			assertNull(run.get("TaskRunner", "worker"));

			// A wrong password is sent, refused by the server, and leaves the client on state 10
			// with the server's message.
			run.type("wrong\n");
			ClientRun.waitFor(ClientRun.check(() -> "Invalid username or password.".equals(run.get("client", "loginMessage"))));
			assertEquals(10, run.gameState());
			run.applet.stop();
		} finally {
			server.close();
		}
	}

	// Logs in but sends nothing after it, so that the client waits for the world (state 45).
	static class SilentServer extends GameServer {
		SilentServer() throws IOException {
			super(new File("stubs/content"));
		}

		@Override
		void play(DataInputStream in, DataOutputStream out) throws IOException {
			// The loop ends only when a read throws, as it does once the connection closes.
			while (true) {
				in.readUnsignedByte();
			}
		}
	}

	@Test
	void aLostConnectionIsShownAndLoggedInAgain() throws Exception {
		GameServer server = new SilentServer();
		ClientRun run = titleScreen(server);
		run.type("player\tpassword\n");
		ClientRun.waitFor(ClientRun.check(() -> run.gameState() == 45));
		// Closing the server drops the connection; state 40, the lost-connection screen, must last
		// half a second.
		server.close();
		ClientRun.waitFor(ClientRun.check(() -> run.gameState() == 40));
		Thread.sleep(500);
		assertEquals(40, run.gameState());

		// A new server on the same port lets the client log in again by itself; a non-null inbound
		// cipher shows that the login came through.
		GameServer again = new SilentServer();
		again.listen(43594);
		try {
			ClientRun.waitFor(ClientRun.check(() -> run.gameState() == 45));
			assertNotNull(again.inbound);
			run.applet.stop();
		} finally {
			again.close();
		}
	}
}
