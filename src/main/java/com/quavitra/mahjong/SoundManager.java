/*
 * Loads the six game sounds into one SoundPool when constructed and plays them by Sound index,
 * scaled to the music stream's current volume. cleanUp releases the pool and drops its references,
 * so playSound must not be called after it.
 */
package com.quavitra.mahjong;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundManager {
	private SoundPool soundPool;
	private int[] soundIds;
	Context context;
	
	public SoundManager(Context c) {
		context = c;
		// At most 4 of these sounds can play at once on the music stream.
		soundPool=new SoundPool(4,AudioManager.STREAM_MUSIC, 0);
		soundIds = new int[Sound.NUM_SOUNDS];
		// load returns an id at once and decodes in the background, so a play issued before
		// loading finishes may be silent.
		soundIds[Sound.SOUND_WON] = soundPool.load(context, R.raw.win, 1);
		soundIds[Sound.SOUND_LOST] = soundPool.load(context, R.raw.fail, 1);
		soundIds[Sound.SOUND_CHOOSE] = soundPool.load(context, R.raw.tilselect, 1);
		soundIds[Sound.SOUND_UNCLICKABLE] = soundPool.load(context, R.raw.canttouch, 1);
		soundIds[Sound.SOUND_MATCH] = soundPool.load(context, R.raw.match, 1);
		soundIds[Sound.SOUND_HINT] = soundPool.load(context, R.raw.hint, 1);
	}
	
	public final void playSound(int sound)
	{
		// play at the current music stream volume
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		float streamVolumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// For example, volume 9 of a maximum 15 gives 0.6, which is used for both the left and
		// right channels.
		float streamVolume = streamVolumeCurrent / streamVolumeMax;
		
		// sound must be a Sound index from 0 to 5; calling after cleanUp throws because soundIds is
		// null.
		soundPool.play(soundIds[sound], streamVolume, streamVolume, 1, 0, 1f);
	}
	
	public final void cleanUp() {
		 soundIds = null;
		 context = null;
		 soundPool.release();
		 soundPool = null;
	}
}
