/*
 * Holds an immutable tile value made of a kind and a number. equals and hashCode compare both
 * fields, while isMatch is a looser pairing test in which any two flowers, or any two seasons,
 * match.
 */
package com.quavitra.mahjong.core;

import java.io.Serializable;

/**
 * 一般雀牌種類
 */
public final class Tile implements Serializable {

	private static final long serialVersionUID = -1138962143340254654L;
	private final int kind; // 种类
	private final int number;

	public int getKind() {
		return this.kind;
	}

	public int getNumber() {
		return this.number;

	}

	public Tile(int kind, int number) {
		this.kind = kind;
		this.number = number;
	}

	/**
	 * Throws NullPointerException when tile is null.
	 */
	public Tile(Tile tile) {
		this.kind = tile.kind;
		this.number = tile.number;
	}
	/**
	 * 是否相同（季節牌、花牌只比較種類）
	 */
	public static boolean isMatch(Tile a, Tile b) {

		// A null on either side never matches.
		if (a == null || b == null)
			return false;

		if (a.kind != b.kind)
			return false;

		// For example, Flower 1 and Flower 3 match, but Dot 1 and Dot 3 do not.
		if (a.kind == TileKind.Flower || a.kind == TileKind.Season)
			return true;

		if (a.getNumber() != b.getNumber())
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Kind 1 with number 5 gives 31 × (31 + 1) + 5 = 997.
		result = prime * result + this.kind;
		result = prime * result + this.number;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (this.getClass() != obj.getClass())
			return false;

		Tile other = (Tile) obj;
		if (this.kind != other.kind)
			return false;
		if (this.number != other.number)
			return false;
		return true;
	}

}
