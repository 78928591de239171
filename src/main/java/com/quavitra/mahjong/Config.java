package com.quavitra.mahjong;

import android.content.Context;

/**
 * The game's one settings holder, given the application context before the board is built.
 */
public class Config {
	private static final Config instance = new Config();
	private Context context;

	public static Config getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}
}
