/*
 * Keeps an ordered list of selected layer, row and column positions, reusing Position objects from
 * a pool. add takes an object from the pool, and clear returns every selected object to it.
 */
package com.quavitra.mahjong.core;

import java.util.ArrayList;

public class Selection {

	private ArrayList<Position> selections = new ArrayList<Position>();
	/**
	 * Starts with eight ready objects and grows beyond eight once clear returns more than that.
	 */
	private ArrayList<Position> pool = new ArrayList<Position>(8);

	public Selection() {

		for (int i = 0; i < 8; i++) {
			this.pool.add(new Position(0, 0, 0));
		}
	}

	/**
	 * Matches by coordinates, not by object identity.
	 */
	public boolean contains(int layer, int row, int column) {
		for (int i = 0; i < this.selections.size(); i++) {
			Position e = this.selections.get(i);

			if (e.layer == layer && e.row == row && e.column == column) {
				return true;
			}
		}
		return false;
	}

	public boolean contains(Position p) {
		return contains(p.getLayer(), p.getRow(), p.getColumn());
	}

	public int size() {
		return this.selections.size();
	}

	public void add(int layer, int row, int column) {
		Position p;
		if (this.pool.size() > 0) {
			// A new Position is made only when the pool is empty. Duplicates are not rejected, so
			// the same cell can be added twice.
			p = this.pool.remove(0);
		} else {
			p = new Position(0, 0, 0);
		}

		p.layer = layer;
		p.row = row;
		p.column = column;

		this.selections.add(p);
	}

	public void add(Position p) {
		this.add(p.getLayer(), p.getRow(), p.getColumn());
	}

	public Position get(int i) {
		// An out-of-range index yields null. The returned object goes back to the pool on clear
		// and is overwritten by a later add.
		if (i >= 0 && i < this.selections.size()) {
			return this.selections.get(i);
		} else {
			return null;
		}

	}

	// 把選中的位置歸還到池中重用
	public void clear() {
		while (!this.selections.isEmpty()) {
			Position p = this.selections.remove(0);
			this.pool.add(p);
		}
	}
}
