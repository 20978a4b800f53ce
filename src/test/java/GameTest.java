import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GameTest {

	@TempDir
	Path home;

	@Test
	void theStandInsScenePlaysIntoTheWorld() throws Exception {
		GameServer server = new GameServer(new File("stubs/content"));
		server.listen(43594);
		try {
			ClientRun run = new ClientRun(home, LoginTest.LIVE);
			ClientRun.waitFor(ClientRun.check(() -> run.gameState() == 10));
			run.type("player\tpassword\n");
			ClientRun.waitFor(ClientRun.check(() -> run.gameState() == 30));
			Object[] npcs = (Object[]) run.get("client", "movementQueues");
			ClientRun.waitFor(ClientRun.check(() -> npcs[1] != null && npcs[2] != null));
			Object[] players = (Object[]) run.get("client", "entities");
			assertNotNull(players[1]);
			assertEquals(1, run.get("client", "localPlayerIndex"));

			Object chat = run.get("MessageIds", "chat");
			java.lang.reflect.Method count = chat.getClass().getDeclaredMethod("getCount", int.class);
			count.setAccessible(true);
			ClientRun.waitFor(ClientRun.check(() -> (Integer) count.invoke(chat, 0) == 1));
			ClientRun.waitFor(ClientRun.check(() -> ((int[]) run.get("VarpStore", "values"))[5] == 1234));
			Object[][][] items = (Object[][][]) run.get("client", "tileLists");
			ClientRun.waitFor(ClientRun.check(() -> items[0][3201 - 3152][3202 - 3152] != null));
			ClientRun.waitFor(ClientRun.check(() -> Integer.valueOf(1).equals(run.get("MidiState", "currentSong"))));

			// NPC 1 walks from 3203 to 3205, east: its fine x grows to tile 3205 - 3152.
			java.lang.reflect.Field x = npcs[1].getClass().getSuperclass().getDeclaredField("destX");
			x.setAccessible(true);
			ClientRun.waitFor(ClientRun.check(() -> (Integer) x.get(npcs[1]) * 814007655 == (3205 - 3152) * 128 + 64));
			// Its last walk, at tick 12, brings it back to 3203: it is still the guard.
			ClientRun.waitFor(ClientRun.check(() -> (Integer) x.get(npcs[1]) * 814007655 == (3203 - 3152) * 128 + 64));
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
}
