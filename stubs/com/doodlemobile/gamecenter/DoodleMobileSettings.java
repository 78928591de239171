// Stand-in for the Doodle Mobile game center SDK: the settings singleton that keeps the
// application context the other stand-ins read. Written from its callers only.
package com.doodlemobile.gamecenter;

import android.content.Context;

public class DoodleMobileSettings {
	private static DoodleMobileSettings sInstance;

	private Context mContext;

	private DoodleMobileSettings(Context context) {
		mContext = context;
	}

	/**
	 * Returns the one instance, made on the first call, keeping the application context of the
	 * given context.
	 */
	public static synchronized DoodleMobileSettings getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (sInstance == null) {
			sInstance = new DoodleMobileSettings(app != null ? app : context);
		} else {
			sInstance.mContext = app != null ? app : context;
		}
		return sInstance;
	}

	/**
	 * The kept application context, or null when getInstance has not been called yet.
	 */
	public static synchronized Context getAppContext() {
		return sInstance == null ? null : sInstance.mContext;
	}
}
