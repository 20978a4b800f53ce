/*
 * Tests scene building and drawing, model animation and lighting, graphic lifetimes and varbit
 * reads, all against content that GameServer packs from stubs/content. Before each test,
 * openContent fills one CacheArchive per index straight from the server's packed groups, so
 * archive loading runs without a socket. The tests then drive the static state of client, Widget
 * and Utilities that this setup leaves in place. The model helper turns text model lines into a
 * lit render model through GameServer.model.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SceneTest {

	/**
	 * One archive per index that GameServer packs, indexed by that index; openContent replaces
	 * every slot before each test.
	 */
	CacheArchive[] archives = new CacheArchive[GameServer.INDEXES];

	// The stand-in's content, read as the update server serves it, opened as the loading steps do.
	@BeforeEach
	void openContent() throws Exception {
		GameServer server = new GameServer(new File("stubs/content"));
		// The loop variable is copied into id because the anonymous subclass below may only
		// capture an effectively final value.
		for (int index = 0; index < archives.length; index++) {
			int id = index;
			// loadGroup is overridden so that a requested group is copied from server's containers
			// into rawData instead of being fetched over the update stream.
			archives[index] = new CacheArchive(false, false) {
				@Override
				void loadGroup(int group, int guard) {
					rawData[group] = server.group(id, group);
				}
			};
			// Group index of index 255 is that index's reference table, the same container
			// GameServer's constructor stores and takes the master CRC of.
			archives[index].readIndex(server.group(255, index), 0);
		}
		// The archives are handed to the static holders that models, colours and action types are
		// read from, and initTables runs after them.
		Utilities.openModelArchives(archives);
		ColorDefinition.configArchive = archives[2];
		ActionType.handler = archives[8];
		Utilities.initTables((byte) 0);
	}

	Model2 model(String... lines) throws Exception {
		// Packs the text lines as GameServer.model does, decodes them and lights the result with
		// the arguments the lighting test expects to light faces from straight above.
		return new Model(GameServer.model(List.of(lines))).toRenderModel(64, 1024, 0, -100, 0);
	}

	static int hsl(int hue, int saturation, int lightness) {
		// Packs a colour as GameServer.model writes face colours, with lightness in the low 7
		// bits; hsl(8, 2, 60) = 8192 + 256 + 60 = 8508.
		return hue << 10 | saturation << 7 | lightness;
	}

	@Test
	void theRegionIsDrawnWithItsFloorAndTheWallWhereTheCameraPutsThem() {
		// Four region ids and a base coordinate describe the scene that buildScene reads from
		// archive 5.
		client.regionIds = new int[] {12593, 12594, 12849, 12850};
		client.baseX = 3152;
		client.baseY = 3152;
		Utilities.buildScene(archives[5]);
		// middle below is row 60, column 80 of this 160 by 120 raster: 60 * 160 + 80 = 9680.
		int[] raster = new int[160 * 120];
		Utilities.setRaster(raster, 160, 120);
		Utilities.drawGame(0);

		// No player yet: the camera looks north at the middle of tile (52, 52), grass; the wall on
		// the tile's west side shows left of it, in its stone colour, and nothing right of it.
		int floor = Widget.scene[0][52][52].placement.flags * 1798248171;
		int middle = 60 * 160 + 80;
		assertEquals(floor, raster[middle]);
		int left = middle;
		// Walks left from the centre; the first pixel that is not floor colour is taken as the
		// wall's.
		while (raster[left] == floor) {
			left--;
		}
		int wall = raster[left];
		// Shading may give the wall any lightness, so every gamma-mapped colour of hue 8 and
		// saturation 2, with lightness 2 to 126, is accepted.
		assertTrue(java.util.stream.IntStream.range(2, 127).anyMatch(lightness -> MathTables.gammaTable[hsl(8, 2, lightness)] == wall));
		// Mirrors the wall's distance to the right: if the wall is 30 pixels left of the centre,
		// pixel middle + 30 must still be floor.
		assertEquals(floor, raster[middle + (middle - left)]);
		assertNotNull(Widget.scene[0][52][52].frame.bitmap);
		// Drawing the game leaves exactly one dirty rectangle, and that is the first.
		assertEquals(1, client.rectCount * -1181984659);
		assertTrue(client.rectDirty[0]);
	}

	@Test
	void aFrameMovesOnlyTheVerticesOfItsGroups() {
		// Group 4 of the model archive holds the figure, whose vertex groups are animation labels
		// 0, 1 and 2.
		Model2 figure = Utilities.loadModel(archives[7], 4, 0).toRenderModel(64, 850, -30, -50, -30);
		int[] heights = figure.vertexY.clone();
		// buildModel returns a separate model, which is why figure's heights are still the saved
		// ones at the end.
		Model2 walking = Utilities.getAnimationFrames(0, 0).buildModel(figure, 0, 0);
		for (int label = 0; label < 3; label++) {
			for (int v : figure.vertexGroups[label]) {
				boolean moved = walking.vertexY[v] != figure.vertexY[v] || walking.vertexZ[v] != figure.vertexZ[v];
				// Label 0 vertices must stay where they are, and every label 1 or 2 vertex must
				// move in y or z.
				assertEquals(label != 0, moved);
			}
		}
		// The west leg swings forward (south), the east one back; the model itself stays.
		java.util.function.IntUnaryOperator z = label -> java.util.Arrays.stream(figure.vertexGroups[label]).map(v -> walking.vertexZ[v]).sum();
		// Summing z over a label's vertices gives its net direction: a negative sum is south and a
		// positive one north.
		assertTrue(z.applyAsInt(1) < 0 && z.applyAsInt(2) > 0);
		assertArrayEquals(heights, figure.vertexY);
	}

	@Test
	void aBlendedAnimationAppliesEachFrameToItsOwnGroups() throws Exception {
		Model2 figure = Utilities.loadModel(archives[7], 4, 0).toRenderModel(64, 850, -30, -50, -30);
		AnimationFrames walk = Utilities.getAnimationFrames(0, 0);
		// The walk's frames again, with label 1 (the west leg) as its own.
		AnimationFrames westLeg = new AnimationFrames();
		// The bytes are written in GameServer.data's notation; the decoded frames take label 1 as
		// their own.
		westLeg.decodeAll(new Buffer(GameServer.data("1 2:2 15:2 15:2 0:2 1:2 0:2 0:2  3 1 1  0")), (byte) 0);
		// The check below expects label 0 to match the untouched figure, label 1 walk's frame 0
		// and label 2 walk's frame 1.
		Model2 blended = westLeg.buildBlended(figure, 0, walk, 1, 0);
		Model2[] frames = {figure, walk.buildModel(figure, 0, 0), walk.buildModel(figure, 1, 0)};
		for (int label = 0; label < 3; label++) {
			for (int v : figure.vertexGroups[label]) {
				assertEquals(frames[label].vertexZ[v], blended.vertexZ[v]);
				assertEquals(frames[label].vertexY[v], blended.vertexY[v]);
			}
		}
	}

	@Test
	void aFaceBehindTheCameraOrSeenFromBehindIsNotDrawn() throws Exception {
		// One triangle, with up as negative y, on vertices (0, 0, 0), (100, 0, 0) and (0, -100,
		// 0).
		Model2 face = model("v 0 0 0", "v 100 0 0", "v 0 -100 0", "f 0 1 2 0 0 100");
		int[] raster = new int[100 * 100];
		Utilities.setRaster(raster, 100, 100);
		// Placed 500 units ahead by the eighth argument, the face covers pixel (45, 50).
		face.propagate(0, 0, 65536, 0, 65536, -50, 20, 500, 0);
		assertNotEquals(0, raster[50 * 100 + 45]);

		java.util.Arrays.fill(raster, 0);
		// At 30 ahead, at 500 behind, and turned by 1024 with the x offset mirrored so it is seen
		// from behind, none of the three calls may write a pixel.
		face.propagate(0, 0, 65536, 0, 65536, -50, 20, 30, 0);
		face.propagate(0, 0, 65536, 0, 65536, -50, 20, -500, 0);
		face.propagate(1024, 0, 65536, 0, 65536, 50, 20, 500, 0);
		assertArrayEquals(new int[100 * 100], raster);
	}

	@Test
	void aFaceTurnedToTheLightKeepsItsColourAndOthersDarken() throws Exception {
		// Lit from straight above: up, sideways (west) and down.
		Model2 faces = model("v 0 0 0", "v 100 0 0", "v 0 0 100", "v 0 0 0", "v 0 -100 0", "v 0 0 100", "v 0 0 0", "v 100 0 0", "v 0 0 100",
				"f 0 1 2 20 5 100", "f 3 4 5 20 5 100", "f 6 8 7 20 5 100");
		// The face turned up keeps lightness 100, the sideways one gets 50, and the one turned
		// down falls to 2.
		assertEquals(hsl(20, 5, 100), faces.colorA[0]);
		assertEquals(hsl(20, 5, 50), faces.colorA[1]);
		assertEquals(hsl(20, 5, 2), faces.colorA[2]);
		// Lit beyond full, a colour stays of its hue.
		assertEquals(hsl(20, 5, 126), Utilities.shadeColor(hsl(20, 5, 120), 200));
	}

	@Test
	void aGraphicLeavesTheListWhenItsAnimationEnds() {
		// Started at the current cycle, the graphic is still listed after 30 moveWorld ticks and
		// gone after 32.
		client.effectList.addLast(new SequenceState(0, 0, 64, 64, 0, 0, AppletShell.cycle));
		for (int tick = 0; tick < 30; tick++) {
			Utilities.moveWorld();
		}
		assertNotNull(client.effectList.startForward());
		for (int tick = 0; tick < 2; tick++) {
			Utilities.moveWorld();
		}
		assertNull(client.effectList.startForward());
	}

	@Test
	void aVarbitReadsItsBitRange() {
		VarpStore.values[5] = 0b1010_0110_1111;
		// Varbit 0 reads bits 4 to 7 of varp 5: bits 0 to 3 hold 1111, bits 4 to 7 hold 0110, and
		// bits 8 to 11 hold 1010.
		assertEquals(0b0110, Utilities.getVarbit(0, 0));
	}
}
