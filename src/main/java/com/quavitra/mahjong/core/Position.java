package com.quavitra.mahjong.core;

/**
 * A slot on the board: layer, row and column in half-tile units.
 */
public class Position {
	int layer;
	int row;
	int column;

	public Position(int layer, int row, int column) {
		this.layer = layer;
		this.row = row;
		this.column = column;
	}

	public int getLayer() {
		return layer;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}
}
