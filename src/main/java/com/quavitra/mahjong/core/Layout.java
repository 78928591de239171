package com.quavitra.mahjong.core;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Which slots of a layer by row by column grid hold a tile. Rows and columns are half-tile units:
 * a tile at (layer, row, column) covers rows row..row+1 and columns column..column+1.
 * <p>
 * File form: three bytes for the layer, row and column counts, then one byte a slot in layer,
 * row, column order, non-zero where a tile stands.
 */
public class Layout {
	private String name;
	private final boolean[][][] slots;

	private Layout(boolean[][][] slots) {
		this.slots = slots;
	}

	public static Layout load(InputStream stream) throws IOException {
		DataInputStream in = new DataInputStream(stream);
		try {
			int layers = in.readUnsignedByte();
			int rows = in.readUnsignedByte();
			int columns = in.readUnsignedByte();
			boolean[][][] slots = new boolean[layers][rows][columns];
			for (int i = 0; i < layers; i++)
				for (int j = 0; j < rows; j++)
					for (int k = 0; k < columns; k++)
						slots[i][j][k] = in.readUnsignedByte() != 0;
			return new Layout(slots);
		} finally {
			in.close();
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLayerCount() {
		return slots.length;
	}

	public int getRowCount() {
		return slots[0].length;
	}

	public int getColumnCount() {
		return slots[0][0].length;
	}

	public boolean hasTile(int layer, int row, int column) {
		return slots[layer][row][column];
	}
}
