package com.quavitra.mahjong.core;

/**
 * Two positions whose tiles match, as shown by the hint.
 */
public class Pair {
	private final Position position1;
	private final Position position2;

	public Pair(Position position1, Position position2) {
		this.position1 = position1;
		this.position2 = position2;
	}

	public Position getPosition1() {
		return position1;
	}

	public Position getPosition2() {
		return position2;
	}
}
