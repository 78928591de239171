/*
 * Checks the core rules of the game under Robolectric. row() builds a six-tile layout from raw
 * bytes and deals it with a seeded RandomArrangeStrategy. The tests then probe which tiles are
 * free, how tile types reset after removals, and whether the deal comes in pairs and repeats for a
 * seed. The last test reads real layouts from assets, which needs the Android context the runner
 * supplies.
 */
package com.quavitra.mahjong.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quavitra.mahjong.LayoutProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The rules the game rests on: free tiles, matching, the deal, and the layouts.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/** Layer 0 row 0 holds tiles at columns 0, 2, 4, 6 and 8; layer 1 one at column 7. */
	static Board row(long seed) throws IOException {
		// Three header bytes (layers, rows, columns) come first, then one byte per cell laid out
		// as layer*20 + row*10 + column, so data[3 + 20 + 7] is layer 1, row 0, column 7.
		byte[] data = new byte[3 + 2 * 2 * 10];
		data[0] = 2;
		data[1] = 2;
		data[2] = 10;
		for (int c : new int[] { 0, 2, 4, 6, 8 })
			data[3 + c] = 1;
		data[3 + 20 + 7] = 1;
		Board board = new Board(Layout.load(new ByteArrayInputStream(data)));
		new RandomArrangeStrategy(seed).arrange(board);
		return board;
	}

	@Test
	public void aTileIsFreeWithNothingAboveAndOneSideOpen() throws IOException {
		Board board = row(7);
		assertTrue("left side open", board.isFree(0, 0, 0));
		assertFalse("both sides closed", board.isFree(0, 0, 2));
		// Each tile spans two columns, so the layer 1 tile at column 7 sits over both the tile at
		// 6 and the tile at 8.
		assertFalse("a tile above covers its right half", board.isFree(0, 0, 6));
		assertFalse("a tile above covers its left half", board.isFree(0, 0, 8));
		assertTrue(board.isFree(1, 0, 7));

		// Removing the covering tile and the leftmost tile opens the right side of the tile at
		// column 8 and the left side of the tile at column 2.
		board.getElement(1, 0, 7).setTile(null);
		board.getElement(0, 0, 0).setTile(null);
		assertTrue("right side open", board.isFree(0, 0, 8));
		assertTrue("its left neighbour left the board", board.isFree(0, 0, 2));
		board.resetElementType();
		assertEquals(CardDrawable.TYPE_ENABLE, board.getElement(0, 0, 2).getType());
		assertEquals(CardDrawable.TYPE_DISABLE, board.getElement(0, 0, 4).getType());
		assertFalse(board.isValidElement(0, 0, 0));
		assertFalse(board.isValidElement(0, 1, 10));
	}

	@Test
	public void flowersMatchFlowersAndSeasonsSeasons() {
		assertTrue(Tile.isMatch(new Tile(TileKind.Flower, 1), new Tile(TileKind.Flower, 4)));
		assertTrue(Tile.isMatch(new Tile(TileKind.Season, 2), new Tile(TileKind.Season, 3)));
		assertFalse(Tile.isMatch(new Tile(TileKind.Flower, 1), new Tile(TileKind.Season, 1)));
		assertFalse(Tile.isMatch(new Tile(TileKind.Dot, 1), new Tile(TileKind.Dot, 2)));
		assertFalse(Tile.isMatch(new Tile(TileKind.Dot, 1), new Tile(TileKind.Bamboo, 1)));
		assertTrue(Tile.isMatch(new Tile(TileKind.Dragon, 3), new Tile(TileKind.Dragon, 3)));
		assertFalse(Tile.isMatch(null, null));
	}

	@Test
	public void aSmallLayoutIsDealtInMatchingPairsAndTheSeedRepeatsTheDeal() throws IOException {
		for (long seed = 0; seed < 20; seed++) {
			Map<Integer, Integer> faces = new HashMap<Integer, Integer>();
			for (Tile t : row(seed).getActiveTiles())
				faces.merge(t.getKind() >= TileKind.Season ? t.getKind() : t.getKind() * 10 + t.getNumber(), 1,
						Integer::sum);
			assertEquals(6, faces.values().stream().mapToInt(Integer::intValue).sum());
			// Every face must appear an even number of times for the six tiles to clear as pairs.
			for (int n : faces.values())
				assertEquals(0, n % 2);
			assertEquals(row(seed).getActiveTiles(), row(seed).getActiveTiles());
		}
	}

	@Test
	public void layoutsAreReadFromAssetsAndFoundByName() {
		LayoutProvider.init(Robolectric.buildActivity(Activity.class).get());
		// The reported name is lower case, so the lookup must not depend on the case asked for.
		Layout turtle = LayoutProvider.getLayout("Turtle");
		assertEquals("turtle", turtle.getName());
		assertEquals(5, turtle.getLayerCount());
		assertEquals(16, turtle.getRowCount());
		assertEquals(30, turtle.getColumnCount());
		assertTrue(turtle.hasTile(4, 7, 13));
		Board board = new Board(turtle);
		new RandomArrangeStrategy(1).arrange(board);
		assertEquals(144, board.getActiveTiles().size());
		assertSame(turtle, LayoutProvider.randomLayout());
		assertThrows(RuntimeException.class, () -> LayoutProvider.getLayout("pyramid"));
	}
}
