/*
 * Runs the client against a GameServer serving stubs/content, logs in, then reads the client's
 * state by reflection to see that server packets and a mouse click take effect. playing waits for
 * the title screen (state 10), types the credentials and waits for state 30, the world. The client
 * runs on its own threads, so every check polls through ClientRun.waitFor. Each test listens on
 * port 43594, stops the applet, and closes the server in finally so that the next test can bind
 * the port again.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GameTest {

	@TempDir
	Path home;

	// A start of the client, logged in as player and in the world.
	ClientRun playing() throws Exception {
		ClientRun run = new ClientRun(home, LoginTest.LIVE);
		ClientRun.waitFor(ClientRun.check(() -> run.gameState() == 10));
		// The tab separates the username from the password, and the newline submits the login.
		run.type("player\tpassword\n");
		ClientRun.waitFor(ClientRun.check(() -> run.gameState() == 30));
		return run;
	}

	@Test
	void theStandInsScenePlaysIntoTheWorld() throws Exception {
		GameServer server = new GameServer(new File("stubs/content"));
		server.listen(43594);
		try {
			ClientRun run = playing();
			// movementQueues holds the NPCs by index; the server's scene fills slots 1 and 2.
			Object[] npcs = (Object[]) run.get("client", "movementQueues");
			ClientRun.waitFor(ClientRun.check(() -> npcs[1] != null && npcs[2] != null));
			Object[] players = (Object[]) run.get("client", "entities");
			assertNotNull(players[1]);
			// The local player is entry 1 of entities, the index that localPlayerIndex reports.
			assertEquals(1, run.get("client", "localPlayerIndex"));

			Object chat = run.get("MessageIds", "chat");
			// The chat store is read through its private getCount and getMessage; channel 0 must
			// hold exactly one line, the guide's welcome.
			java.lang.reflect.Method count = chat.getClass().getDeclaredMethod("getCount", int.class);
			count.setAccessible(true);
			ClientRun.waitFor(ClientRun.check(() -> (Integer) count.invoke(chat, 0) == 1));
			java.lang.reflect.Method message = chat.getClass().getDeclaredMethod("getMessage", int.class, int.class);
			message.setAccessible(true);
			Object line = message.invoke(chat, 0, 0);
			assertEquals("Guide", RegionTest.field(line, "sender"));
			assertEquals("Welcome to the game.", RegionTest.field(line, "text"));
			// Varp 5 is set by the server to 1234, and the client keeps it in VarpStore.values.
			ClientRun.waitFor(ClientRun.check(() -> ((int[]) run.get("VarpStore", "values"))[5] == 1234));
			Object[][][] items = (Object[][][]) run.get("client", "tileLists");
			// tileLists is indexed by level and scene tile, so world tile (3201, 3202) less the
			// scene base 3152 gives [0][49][50].
			ClientRun.waitFor(ClientRun.check(() -> items[0][3201 - 3152][3202 - 3152] != null));
			Object list = items[0][3201 - 3152][3202 - 3152];
			Object item = list.getClass().getMethod("startBackward").invoke(list);
			assertEquals(0 * 2025650515, RegionTest.field(item, "itemId"));
			assertEquals(1 * -996194933, RegionTest.field(item, "count"));
			// The server's song request must make song 1 current in MidiState.
			ClientRun.waitFor(ClientRun.check(() -> Integer.valueOf(1).equals(run.get("MidiState", "currentSong"))));

			// NPC 1 walks from 3203 to 3205, east: its fine x grows to tile 3205 - 3152.
			java.lang.reflect.Field x = npcs[1].getClass().getSuperclass().getDeclaredField("sceneX");
			x.setAccessible(true);
			// A tile centre is 128 fine units a tile plus 64, so scene tile 3205 - 3152 = 53 gives
			// 6784 + 64 = 6848.
			ClientRun.waitFor(ClientRun.check(() -> (Integer) x.get(npcs[1]) * 814007655 == (3205 - 3152) * 128 + 64));
			// Its last walk, at tick 12, brings it back to 3203: it is still the guard.
			ClientRun.waitFor(ClientRun.check(() -> (Integer) x.get(npcs[1]) * 814007655 == (3203 - 3152) * 128 + 64));
			// owner is the NPC's definition, whose name and menu actions come from the served
			// content.
			java.lang.reflect.Field owner = npcs[1].getClass().getDeclaredField("owner");
			owner.setAccessible(true);
			Object guard = owner.get(npcs[1]);
			assertEquals("Guard", guard.getClass().getField("name").get(guard));
			String[] options = (String[]) guard.getClass().getField("actions").get(guard);
			assertEquals("Talk-to", options[0]);
			assertEquals("Attack", options[2]);
			run.applet.stop();
		} finally {
			server.close();
		}
	}

	@Test
	void aLeftClickOnTheGroundWalksThePlayerThere() throws Exception {
		GameServer server = new GameServer(new File("stubs/content"));
		server.listen(43594);
		try {
			ClientRun run = playing();
			Object[] players = (Object[]) run.get("client", "entities");
			ClientRun.waitFor(ClientRun.check(() -> players[1] != null));
			Object player = players[1];

			// The mouse goes two tiles west of the player; the frame picks the tile under it.
			java.awt.Component canvas = (java.awt.Component) run.get("CanvasHolder", "canvas");
			// InputState.instance is both the mouse and the motion listener, so events are fed to
			// it directly rather than through AWT.
			java.awt.event.MouseListener mouse = (java.awt.event.MouseListener) run.get("InputState", "instance");
			((java.awt.event.MouseMotionListener) mouse).mouseMoved(new java.awt.event.MouseEvent(canvas, java.awt.event.MouseEvent.MOUSE_MOVED, 0, 0, 260, 330, 0, false));
			// The move must first set a hover position, so that the press lands on a tile already
			// picked.
			ClientRun.waitFor(ClientRun.check(() -> (Integer) run.get("Widget", "hoverX") >= 0));
			mouse.mousePressed(new java.awt.event.MouseEvent(canvas, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, 260, 330, 1, false, java.awt.event.MouseEvent.BUTTON1));
			mouse.mouseReleased(new java.awt.event.MouseEvent(canvas, java.awt.event.MouseEvent.MOUSE_RELEASED, 0, 0, 260, 330, 1, false, java.awt.event.MouseEvent.BUTTON1));

			// The click sends the path to the tile (its end flagged); the stand-in moves the player a
			// tile a tick and sends each step back.
			ClientRun.waitFor(ClientRun.check(() -> (Integer) run.get("client", "flagX") > 0));
			java.lang.reflect.Field pathX = player.getClass().getSuperclass().getDeclaredField("pathXs");
			java.lang.reflect.Field pathY = player.getClass().getSuperclass().getDeclaredField("pathYs");
			pathX.setAccessible(true);
			pathY.setAccessible(true);
			// Waits until the first entry of the player's path equals the flag tile, that is,
			// until the server's steps arrive.
			ClientRun.waitFor(ClientRun.check(() -> ((int[]) pathX.get(player))[0] == (Integer) run.get("client", "flagX") && ((int[]) pathY.get(player))[0] == (Integer) run.get("client", "flagY")));
			// The player stands at world x 3200; less the scene base 3152 and two tiles west, that
			// is scene x 46.
			assertEquals(3200 - 3152 - 2, ((int[]) pathX.get(player))[0]);
			run.applet.stop();
		} finally {
			server.close();
		}
	}
}
