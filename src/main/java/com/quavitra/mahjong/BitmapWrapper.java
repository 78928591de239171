/*
 * Holds a bitmap plus an id assigned from a static counter that rises by one per instance.
 */
package com.quavitra.mahjong;

import android.graphics.Bitmap;

/**
 * BitmapWrapper is a wrapper of Bitmap.
 *
 */
public class BitmapWrapper {
	public Bitmap bmp;
	private static int incrementId = 0;
	private final int id = incrementId++;
	public int getId(){
		return id;
	}
}
