// Stand-in for the Doodle Mobile game center SDK: the preferences that remember whether the
// game center screen has been opened on this device. Written from its callers only.
package com.doodlemobile.gamecenter.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.doodlemobile.gamecenter.DoodleMobileSettings;

public class GameCenterPrefences {
	private static final String PREFS_NAME = "gamecenter_stand_in_prefs";
	private static final String KEY_FIRST_OPEN = "is_first_open";

	private GameCenterPrefences() {
	}

	private static SharedPreferences prefs() {
		Context context = DoodleMobileSettings.getAppContext();
		if (context == null) {
			return null;
		}
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * True until the game center screen has been opened once. Also true when
	 * DoodleMobileSettings.getInstance has not been called yet, as nothing can be read then.
	 */
	public static boolean getIsFirstOpen() {
		SharedPreferences p = prefs();
		if (p == null) {
			return true;
		}
		return p.getBoolean(KEY_FIRST_OPEN, true);
	}

	/**
	 * Records that the game center screen has been opened. Does nothing when
	 * DoodleMobileSettings.getInstance has not been called yet.
	 */
	public static void markFirstOpenDone() {
		SharedPreferences p = prefs();
		if (p != null) {
			p.edit().putBoolean(KEY_FIRST_OPEN, false).commit();
		}
	}
}
