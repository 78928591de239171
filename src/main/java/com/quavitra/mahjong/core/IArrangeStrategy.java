/*
 * Declares an interchangeable rule for rearranging the tiles on a Board.
 */
package com.quavitra.mahjong.core;

public interface IArrangeStrategy {
	// 重排牌規則
	public void arrange(Board board);
}
