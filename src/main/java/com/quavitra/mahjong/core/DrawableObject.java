/*
 * Pairs a tile and its board position with an on-screen rectangle, and draws the tile's bitmap
 * stretched to fill that rectangle.
 */
package com.quavitra.mahjong.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.quavitra.mahjong.Textures;

public class DrawableObject {

	public Tile tile; // 種類
	protected Position position; // 位置;

	public static final int STATUS_SELECTED = 1; // 被摁下
	public static final int STATUS_DISCARD = 2; // 已經消除
	protected int status; // 狀態

	protected Bitmap drawable; // 圖
	protected RectF dstRect = new RectF(); // 位置

	// 重新定位
	public void rePosition(float x, float y, float w, float h) {
		// For example, (10, 20, 30, 40) gives left 10, top 20, right 40 and bottom 60.
		this.dstRect.left = x;
		this.dstRect.top = y;
		this.dstRect.right = x + w;
		this.dstRect.bottom = y + h;
	}

	public float getX() {
		return this.dstRect.left;
	}

	public float getY() {
		return this.dstRect.top;
	}

	public RectF getRect() {
		// Returns the live rectangle rather than a copy, so a caller that edits it moves the
		// object.
		return this.dstRect;
	}

	public Bitmap getDrawable() {
		return this.drawable;
	}

	public void move(float dx, float dy) {
		this.dstRect.offset(dx, dy);
	}

	public float getWidth() {
		return this.dstRect.right - this.dstRect.left;
	}

	public void setTile(Tile tile) {
		this.tile = tile;
		if (tile != null) {
			// Drawing uses this cached bitmap, so the tile must be set through this method for the
			// picture to follow it.
			this.drawable = Textures.getTileBitmap(tile);
		} else {
			this.drawable = null;
		}
	}

	public Tile getTile() {
		return this.tile;
	}

	public void setPosition(Position position) {
		this.position = position;
	}

	public Position getPosition() {
		return position;
	}

	public boolean isActive() {
		// An object with no tile counts as inactive.
		return tile != null;
	}
	
	
	public void onDraw(Canvas canvas) {

		if (this.drawable == null)
			return;

		// A null source rectangle makes the whole bitmap scale into dstRect.
		canvas.drawBitmap(drawable, null, dstRect, null);
	}

}
