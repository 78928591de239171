/*
 * Loads every asset under the layouts folder into one static list and serves layouts from it by
 * name or at random; init must run before any lookup, and each call replaces the list.
 */
package com.quavitra.mahjong;

import android.app.Activity;
import android.content.res.AssetManager;

import com.quavitra.mahjong.core.Layout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Random;

public class LayoutProvider {
	private static final String dir = "layouts";
	private static ArrayList<Layout> layouts = new ArrayList<Layout>();

	public static Collection<Layout> getLayouts() {
		return layouts;
	}

	public static void init(Activity activity) {
		try {
			layouts.clear();
			AssetManager am = activity.getAssets();
			for (String fileName : am.list(dir)) {
				InputStream stream = am.open(dir + "/" + fileName);
				Layout layout = Layout.load(stream);
				// The name is the file name without ".bin"; getLayout lowercases its query, so a
				// stored name with capitals never matches.
				layout.setName(fileName.replace(".bin", ""));
				layouts.add(layout);
			}
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	public static Layout getLayout(String name) {
		name = name.toLowerCase();
		for (Layout l : getLayouts())
			if (l.getName().equals(name))
				return l;

		throw new RuntimeException("Unknown layout: " + name);
	}

	public static Layout randomLayout() {
		Random random = new Random(System.currentTimeMillis());
		// nextInt throws when the list is empty, e.g. before init runs.
		int index = random.nextInt(layouts.size());

		return layouts.get(index);
	}
}
