package com.quavitra.mahjong.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Deals the full set at random over the layout's slots in matching pairs: four of each dot,
 * character and bamboo 1-9, wind 1-4 and dragon 1-3, and flower 1-4 and season 1-4 once each.
 * The same seed gives the same deal.
 */
public class RandomArrangeStrategy implements IArrangeStrategy {
	private final long seed;

	public RandomArrangeStrategy(long seed) {
		this.seed = seed;
	}

	@Override
	public void arrange(Board board) {
		Random random = new Random(seed);
		ArrayList<Tile[]> pairs = new ArrayList<Tile[]>();
		addPairs(pairs, TileKind.Dot, 9);
		addPairs(pairs, TileKind.Character, 9);
		addPairs(pairs, TileKind.Bamboo, 9);
		addPairs(pairs, TileKind.Wind, 4);
		addPairs(pairs, TileKind.Dragon, 3);
		for (int n = 1; n <= 4; n += 2) {
			pairs.add(new Tile[] { new Tile(TileKind.Flower, n), new Tile(TileKind.Flower, n + 1) });
			pairs.add(new Tile[] { new Tile(TileKind.Season, n), new Tile(TileKind.Season, n + 1) });
		}
		Collections.shuffle(pairs, random);

		ArrayList<CardDrawable> cards = new ArrayList<CardDrawable>();
		for (int i = 0; i < board.getLayerCount(); i++)
			for (int j = 0; j < board.getRowCount(); j++)
				for (int k = 0; k < board.getColumnCount(); k++)
					if (board.getElement(i, j, k) != null)
						cards.add(board.getElement(i, j, k));

		ArrayList<Tile> tiles = new ArrayList<Tile>();
		for (int p = 0; p < cards.size() / 2 && p < pairs.size(); p++) {
			tiles.add(pairs.get(p)[0]);
			tiles.add(pairs.get(p)[1]);
		}
		Collections.shuffle(tiles, random);
		for (int c = 0; c < tiles.size(); c++)
			cards.get(c).setTile(tiles.get(c));
	}

	private static void addPairs(ArrayList<Tile[]> pairs, int kind, int numbers) {
		for (int n = 1; n <= numbers; n++)
			for (int copy = 0; copy < 2; copy++)
				pairs.add(new Tile[] { new Tile(kind, n), new Tile(kind, n) });
	}
}
