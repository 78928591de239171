package com.quavitra.mahjong;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;

/**
 * The host's surface in tests: its canvas draws into a bitmap.
 */
public class BitmapHolder extends FakeSurfaceHolder {
	final Bitmap frame;

	BitmapHolder(int width, int height) {
		frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	@Override
	public Canvas lockCanvas() {
		return new Canvas(frame);
	}

	@Override
	public void unlockCanvasAndPost(Canvas canvas) {
	}
}
