// Stand-in for the Doodle Mobile game center SDK: the analytics session, which only logs.
// Written from its callers only.
package com.doodlemobile.gamecenter;

import android.content.Context;
import android.util.Log;

public class DoodleMobile {
	private static final String TAG = "DoodleMobile";

	private DoodleMobile() {
	}

	public static void onStartSession(Context context, String appId) {
		Log.d(TAG, "onStartSession appId=" + appId);
	}
}
