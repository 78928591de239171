/*
 * Fixed indices 0 to 5 for the game's sounds; NUM_SOUNDS sizes the array that SoundManager fills
 * by these indices.
 */
package com.quavitra.mahjong;

public class Sound {
	public final static int NUM_SOUNDS = 6;
	
	public final static int SOUND_HINT = 0;
	public final static int SOUND_WON = 1;
	public final static int SOUND_LOST = 2;
	public final static int SOUND_CHOOSE = 3;
	public final static int SOUND_UNCLICKABLE = 4;
	public final static int SOUND_MATCH = 5;
	
}
