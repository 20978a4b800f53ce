/*
 * Tests world logic without any server: path finding around walls and towards blocked
 * destinations, NPC placement and stepping, chat history size, and the right-click menu for an
 * NPC. Path steps are ints packing x << 16 | y, and actor positions are in scene units of 128 a
 * tile.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class WorldTest {

	@Test
	void pathsGoAroundWallsAndStopNearestABlockedDestination() {
		CollisionMap map = new CollisionMap(104, 104);
		// A wall along the west side of x = 12, from y = 8 to 12.
		for (int y = 8; y <= 12; y++) {
			map.addWallEdges(12, y, 0, 0, false, 0);
		}
		int[] path = Utilities.findPath(10, 10, Utilities.tileDestination(14, 10), map);
		// (10, 10) packs to 10 << 16 | 10 = 655370.
		int last = 10 << 16 | 10;
		for (int step : path) {
			int fromX = last >> 16;
			int toX = step >> 16;
			int y = step & 0xffff;
			// No step may cross from x 11 or less to x 12 or more at a y that the wall covers, and
			// no step may move more than one tile on either axis.
			assertFalse(fromX <= 11 && toX >= 12 && y >= 8 && y <= 12, "crossed the wall");
			assertTrue(Math.abs(toX - fromX) <= 1 && Math.abs(y - (last & 0xffff)) <= 1);
			last = step;
		}
		assertEquals(14 << 16 | 10, last);
		assertTrue(path.length > 4);

		// With nothing in the way it goes straight.
		assertEquals(4, Utilities.findPath(10, 20, Utilities.tileDestination(14, 20), map).length);

		// A destination inside a solid object: the nearest tile reached instead.
		map.fillFlags(30, 30, 3, 3, false, 0);
		// fillFlags covers x and y 30 to 32, so the path from the west ends at (29, 31), the
		// nearest free tile.
		int[] blocked = Utilities.findPath(25, 31, Utilities.tileDestination(31, 31), map);
		assertEquals(29 << 16 | 31, blocked[blocked.length - 1]);
	}

	@Test
	void npcsFarAwayArePlacedAndNearOnesWalk() {
		MovementQueue npc = new MovementQueue();
		npc.addWaypoint(10, 10, true, 0);
		npc.addWaypoint(12, 11, false, 0);
		// A waypoint two tiles away queues one step.
		assertEquals(1, npc.stepCount * -1120615269);
		npc.addWaypoint(30, 11, false, 0);
		// One 18 tiles away puts the NPC straight there with no steps, at the tile centre 30 * 128
		// + 64 = 3904.
		assertEquals(0, npc.stepCount * -1120615269);
		assertEquals(30 * 128 + 64, npc.sceneX * 814007655);

		// Walking: 4 units a tick, facing the step, until the tile is reached.
		npc.addWaypoint(31, 11, false, 0);
		Utilities.stepActor(npc);
		// One stepActor moves it 4 units: 3904 + 4 = 3908; 32 ticks cover the 128 units to the
		// next centre.
		assertEquals(30 * 128 + 68, npc.sceneX * 814007655);
		// 1536 is the heading for this step to the east.
		assertEquals(1536, npc.faceDir);
		for (int tick = 0; tick < 31; tick++) {
			Utilities.stepActor(npc);
		}
		assertEquals(0, npc.stepCount * -1120615269);
		assertEquals(31 * 128 + 64, npc.sceneX * 814007655);
	}

	@Test
	void theChatKeepsTheLatestHundredMessages() {
		MessageHistory chat = new MessageHistory();
		for (int message = 0; message < 101; message++) {
			chat.addMessage(0, "someone", "line " + message, null, (byte) 0);
		}
		assertEquals(100, chat.getCount(0));
		assertEquals("line 100", chat.getMessage(0, 0).text);
		assertEquals("line 1", chat.getMessage(99, 0).text);
	}

	@Test
	void aRightClickListsTheOptionsOfTheNpcsOnTheTile() throws Exception {
		ObjectDefinition guard = new ObjectDefinition();
		Buffer data = new Buffer(40);
		// The definition bytes are opcode and value pairs ended by a 0 byte, and decodeAll reads
		// them in order.
		data.writeByte(2, 0);
		data.writeStringRaw("Guard", (byte) 0);
		data.writeByte(30, 0);
		data.writeStringRaw("Talk-to", (byte) 0);
		data.writeByte(31, 0);
		data.writeStringRaw("Hidden", (byte) 0);
		data.writeByte(101, 0);
		data.writeByte(-5, 0);
		data.writeByte(0, 0);
		guard.decodeAll(new Buffer(data.data), 0);
		// Opcode 101 is the lighting contrast that the rendered model adds to 850.
		assertEquals(-5, guard.mapSceneId * -557283681);
		MovementQueue npc = client.movementQueues[7] = new MovementQueue();
		npc.owner = guard;
		npc.addWaypoint(20, 21, true, 0);
		// Queue 7 is listed as active, and the hovered tile (20, 21) is the NPC's.
		client.queueIndices[client.queueCount++] = 7;
		Widget.hoverX = 20;
		Widget.hoverY = 21;
		InputState.click = 2;
		Utilities.handleClick();
		// Only Talk-to reaches the menu beside Walk here, which sits at slot 0.
		assertEquals(2, client.menuCount);
		assertEquals("Talk-to", client.menuOption[1]);
		assertEquals("Guard", client.menuTargets[1]);
		assertEquals("Walk here", client.menuOption[0]);
	}
}
