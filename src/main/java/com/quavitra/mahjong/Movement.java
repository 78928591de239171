package com.quavitra.mahjong;

public class Movement {
	float velX;
	float velY;
	float accX;
	float accY;
	
	float dstX;
	float dstY;
	
	boolean hasArrive = false;
	
	
	private void accelerate(long dt) {
		velX = velX + accX * dt;
		velY = velY + accY * dt;
	}
	
	/**
	 * An axis counts as arrived once at or past dst in its velocity's direction, with zero
	 * velocity, or within a pixel of dst, where a step may be too small to change the float; the
	 * move has arrived once both axes have.
	 */
	public boolean hasArrive(float srcX, float srcY) {
		boolean arrivedX = (srcX >= dstX && velX >= 0) || (srcX <= dstX && velX <= 0)
				|| Math.abs(dstX - srcX) < 1;
		boolean arrivedY = (srcY >= dstY && velY >= 0) || (srcY <= dstY && velY <= 0)
				|| Math.abs(dstY - srcY) < 1;
		hasArrive = arrivedX && arrivedY;
		return hasArrive;
	}
}
