package com.quavitra.mahjong.core;

import java.util.ArrayList;

/**
 * The cards of one layout, one a slot that the layout fills. A card whose tile is null has left
 * the board.
 */
public class Board {
	private final CardDrawable[][][] cards;
	private final int layerCount;
	private final int rowCount;
	private final int columnCount;
	private final Selection selection = new Selection();

	public Board(Layout layout) {
		layerCount = layout.getLayerCount();
		rowCount = layout.getRowCount();
		columnCount = layout.getColumnCount();
		cards = new CardDrawable[layerCount][rowCount][columnCount];
		for (int i = 0; i < layerCount; i++)
			for (int j = 0; j < rowCount; j++)
				for (int k = 0; k < columnCount; k++)
					if (layout.hasTile(i, j, k)) {
						CardDrawable card = new CardDrawable();
						card.setPosition(new Position(i, j, k));
						cards[i][j][k] = card;
					}
	}

	public int getLayerCount() {
		return layerCount;
	}

	public int getRowCount() {
		return rowCount;
	}

	public int getColumnCount() {
		return columnCount;
	}

	public CardDrawable getElement(int layer, int row, int column) {
		return cards[layer][row][column];
	}

	public CardDrawable getElement(Position p) {
		return getElement(p.getLayer(), p.getRow(), p.getColumn());
	}

	/**
	 * In range, a card in the slot, and its tile still on the board.
	 */
	public boolean isValidElement(int layer, int row, int column) {
		return layer >= 0 && layer < layerCount && row >= 0 && row < rowCount
				&& column >= 0 && column < columnCount
				&& cards[layer][row][column] != null
				&& cards[layer][row][column].isActive();
	}

	/**
	 * Free: no tile on the layer above overlaps it, and its left or its right side is open.
	 */
	public boolean isFree(int layer, int row, int column) {
		boolean left = true;
		boolean right = true;
		for (int j = row - 1; j <= row + 1; j++) {
			for (int k = column - 1; k <= column + 1; k++)
				if (isValidElement(layer + 1, j, k))
					return false;
			if (isValidElement(layer, j, column - 2))
				left = false;
			if (isValidElement(layer, j, column + 2))
				right = false;
		}
		return left || right;
	}

	public void resetElementType() {
		for (int i = 0; i < layerCount; i++)
			for (int j = 0; j < rowCount; j++)
				for (int k = 0; k < columnCount; k++)
					if (isValidElement(i, j, k))
						cards[i][j][k].setType(isFree(i, j, k) ? CardDrawable.TYPE_ENABLE
								: CardDrawable.TYPE_DISABLE);
	}

	/**
	 * The tiles still on the board, in layer, row, column order.
	 */
	public ArrayList<Tile> getActiveTiles() {
		ArrayList<Tile> tiles = new ArrayList<Tile>();
		for (int i = 0; i < layerCount; i++)
			for (int j = 0; j < rowCount; j++)
				for (int k = 0; k < columnCount; k++)
					if (isValidElement(i, j, k))
						tiles.add(cards[i][j][k].getTile());
		return tiles;
	}

	public boolean hasSelection() {
		return selection.size() > 0;
	}

	public Position getSelection() {
		return selection.get(0);
	}

	public void select(int layer, int row, int column) {
		selection.clear();
		selection.add(layer, row, column);
	}

	public void clearSelection() {
		selection.clear();
	}
}
