import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class InterfaceTest {
	// What the client sends; the panel of the stand-in sits at 565, 232 of the raster.
	ByteArrayOutputStream sent = new ByteArrayOutputStream();
	/**
	 * A 765 by 503 raster, indexed below as column + row * 765.
	 */
	int[] raster = new int[765 * 503];

	// An archive of the stand-in's index, whose groups come from the stand-in as from the cache.
	static CacheArchive archive(GameServer server, int index) {
		CacheArchive archive = new CacheArchive(false, false) {
			@Override
			void loadGroup(int group, int guard) {
				rawData[group] = server.group(index, group);
			}
		};
		// Index 255 holds each archive's table.
		archive.readIndex(server.group(255, index), 0);
		return archive;
	}

	// The stand-in's panel opened (packet 11) and its inventory given (packet 12): items 1, 2
	// and 3, counts 1, 5 and 250.
	@BeforeEach
	void openPanel() throws Exception {
		GameServer server = new GameServer(new File("stubs/content"));
		ProjectileSpec.interfaceArchive = archive(server, 3);
		ActionType.handler = archive(server, 8);
		AssetArchives.secondary = archive(server, 13);
		SizeClass.registry = new Registry();
		SizeClass.registry.font = Utilities.loadAsset(ActionType.handler, AssetArchives.secondary, 2, 0, 0);
		// Reset for each test; packet 11 below fills it with the panel's group 1.
		GroupComparator.groupTable = null;
		Utilities.setRaster(raster, 765, 503);
		// The socket reads nothing and writes into sent, so every byte the client sends can be
		// checked.
		TaskRunner.worker = new SoundCodec(new Socket() {
			@Override
			public void setTcpNoDelay(boolean on) {
			}

			@Override
			public InputStream getInputStream() {
				return InputStream.nullInputStream();
			}

			@Override
			public OutputStream getOutputStream() {
				return sent;
			}
		}, null);
		client.outBuffer.initGenerator(new int[4], 0);
		Utilities.handlePacket(11, new Buffer(new byte[] {0, 1}));
		// Packet 12: component 1 << 16 | 3, then the item total 3, then id and count in two bytes
		// each.
		Utilities.handlePacket(12, new Buffer(new byte[] {0, 1, 0, 3, 3, 0, 1, 0, 1, 0, 2, 0, 5, 0, 3, 0, (byte) 250}));
	}

	// A game tick with the mouse at x, y, its click and the button held.
	static boolean tick(int x, int y, int click, int held) throws Exception {
		// The click and the current position are set alike, so the click falls where the mouse is.
		InputState.mouseX = client.clickedX = x;
		InputState.mouseY = client.clickedY = y;
		InputState.click = click;
		InputState.heldButton = held;
		return Utilities.processInterfaces();
	}

	int count(int x, int y, int width, int height, int colour) {
		int count = 0;
		for (int row = y; row < y + height; row++) {
			for (int column = x; column < x + width; column++) {
				count += raster[column + row * 765] == colour ? 1 : 0;
			}
		}
		return count;
	}

	@Test
	void theOpenPanelDrawsItsSpriteTextAndInventory() throws Exception {
		tick(-1, -1, 0, 0);
		Utilities.drawInterfaces();
		// The stone tiled from the panel's corner, and nothing left of it.
		assertEquals(0x4b3f31, raster[565 + 232 * 765]);
		assertEquals(0x2e261d, raster[565 + 31 + (232 + 23) * 765]);
		assertEquals(0, raster[564 + 300 * 765]);
		// The title, its shadow, the button's text; the icons of items 1 and 2 and the count 5.
		assertTrue(count(565, 238, 190, 16, 0xff981f) > 20);
		assertTrue(count(565, 238, 190, 16, 0) > 20);
		assertTrue(count(610, 447, 100, 28, 0xffff00) > 20);
		assertEquals(0xc83232, raster[578 + 16 + (262 + 16) * 765]);
		assertEquals(0x8a8a8a, raster[620 + 16 + (262 + 16) * 765]);
		assertTrue(count(620, 262, 32, 16, 0xffff00) > 5);
		assertEquals(0, count(578, 262, 32, 16, 0xffff00));

		// Varp 5, the panel's trigger, marks it for redraw.
		assertFalse(GroupComparator.groupTable[1][0].dirty);
		// Packet 8: varp 5 in two bytes, then its value 1 in four.
		Utilities.handlePacket(8, new Buffer(new byte[] {0, 5, 0, 0, 0, 1}));
		tick(-1, -1, 0, 0);
		assertTrue(GroupComparator.groupTable[1][0].dirty);
		// Only the root, whose trigger is varp 5, is marked. Component 1 is not.
		assertFalse(GroupComparator.groupTable[1][1].dirty);
	}

	@Test
	void eachLayoutDecodesThePanelsComponents() {
		ProjectileSpec[] panel = GroupComparator.groupTable[1];
		// 0xFF first: the root, placed from the right and bottom, with varp 5 as its trigger; the
		// background, as big as the root less 0, its sprite tiled.
		assertEquals(0, panel[0].typeCode * -114997179);
		assertEquals(-1, panel[0].parentId * 384363255);
		assertEquals(2, panel[0].offsetX * 190737663);
		assertEquals(2, panel[0].offsetY * -1369486969);
		assertArrayEquals(new int[] {5}, panel[0].varTriggers);
		assertEquals(1 << 16, panel[1].parentId * 384363255);
		assertEquals(1, panel[1].hotspotX * 1216251751);
		assertEquals(20, panel[1].baseSpriteA * 190759267);
		assertTrue(panel[1].tiled);
		// Else the old layout: the title, the inventory and the button, its empty option "Ok".
		assertEquals("Inventory", panel[2].text);
		assertEquals(2, panel[2].fontId * 1624385543);
		assertEquals(0xff981f, panel[2].color * -1804897447);
		assertEquals(1 << 16, panel[3].parentId * 384363255);
		assertEquals(16, panel[3].sortKeys.length);
		assertArrayEquals(new String[] {"Use", "Drop", null, null, null}, panel[3].menuActions);
		assertEquals(0x10000000 | 3 << 23, panel[3].effectFlags * 565204351);
		assertEquals(1, panel[5].flagGroup * 418877435);
		assertEquals("Ok", panel[5].actionText);
	}

	@Test
	void aClickInsideAHiddenComponentDoesNothing() throws Exception {
		// Shown, the button sends its action: 5 [size][component 1 << 16 | 5].
		assertTrue(tick(660, 460, 1, 0));
		// Byte 0 goes through the generator, so the comparison starts at the size.
		assertArrayEquals(new byte[] {4, 0, 1, 0, 5}, Arrays.copyOfRange(sent.toByteArray(), 1, 6));
		sent.reset();
		GroupComparator.groupTable[1][5].hidden = true;
		assertTrue(tick(660, 460, 1, 0));
		// Click 2 on the hidden button adds no menu entry either.
		assertTrue(tick(660, 460, 2, 0));
		assertEquals(0, client.menuCount);
		// The panel hidden, its parts are too: the click is not the interface's.
		GroupComparator.groupTable[1][0].hidden = true;
		// The interface no longer takes the click, and nothing is sent.
		assertFalse(tick(600, 300, 1, 0));
		assertEquals(0, sent.size());
	}

	@Test
	void aDragSwapsTheTwoSlots() throws Exception {
		ProjectileSpec inventory = GroupComparator.groupTable[1][3];
		// Pressed with the button held over slot 0, then dragged to slot 2. While the button is
		// held nothing is swapped.
		tick(594, 278, 1, 1);
		tick(680, 278, 0, 1);
		assertEquals(1, inventory.sortKeys[0]);
		// Let go over slot 2: items 1 and 3 change places, and the server is told.
		tick(680, 278, 0, 0);
		assertArrayEquals(new int[] {3, 2, 1, 0}, Arrays.copyOf(inventory.sortKeys, 4));
		assertArrayEquals(new int[] {250, 5, 1, 0}, Arrays.copyOf(inventory.sortValues, 4));
		// The swap: size 8, component 1 << 16 | 3, then slots 0 and 2 in two bytes each.
		assertArrayEquals(new byte[] {8, 0, 1, 0, 3, 0, 0, 0, 2}, Arrays.copyOfRange(sent.toByteArray(), 1, 10));
		assertNull(client.draggedSpec);
	}
}
