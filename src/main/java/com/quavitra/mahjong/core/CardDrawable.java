/*
 * Draws a card as a shared card background with the tile face on top, plus an extra overlay when
 * the card is selected.
 */
package com.quavitra.mahjong.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.quavitra.mahjong.Textures;

public class CardDrawable extends DrawableObject {

	public static final int TYPE_DISABLE = 0; // 不可用
	public static final int TYPE_ENABLE = 1; //可用
	public static final int TYPE_SELECTED = 2; // 選中
	public static final int TYPE_FADING = 3; // 漸顯/消失中
	protected int type; // 种類

	public CardDrawable() {

	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
	
	/**
	 * Insets the rectangle by half of x and y on each side, so the width drops by x; for example,
	 * width 40 with x = 4 becomes 36.
	 */
	public void shrink(float x, float y)
	{
		this.dstRect.left += x / 2;
		this.dstRect.top += y / 2;
		this.dstRect.right -= x / 2;
		this.dstRect.bottom -= y / 2;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (this.drawable == null)
			return;

		// The order is background, then the tile face through super.onDraw, then the selection
		// overlay, so the overlay ends up on top. Nothing at all is drawn when no tile bitmap is
		// set.
		Bitmap card = Textures.card_enable.bmp;
		canvas.drawBitmap(card, null, dstRect, null);
		super.onDraw(canvas);
		if (this.type == TYPE_SELECTED) {
			card = Textures.card_choosed.bmp;
			canvas.drawBitmap(card, null, dstRect, null);
		}
	}

}
