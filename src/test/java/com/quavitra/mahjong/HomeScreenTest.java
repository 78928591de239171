/*
 * Checks the home-screen pieces through Robolectric: the button of each of two widget instances,
 * and the live wallpaper engine drawing into a bitmap supplied by the BitmapEngine shadow. The
 * wallpaper test runs the engine's own timing on the main looper and reads its private y and level
 * fields.
 */
package com.quavitra.mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/**
 * The home-screen widget and the live wallpaper, as their hosts drive them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HomeScreenTest.BitmapEngine.class)
public class HomeScreenTest {

	/** The wallpaper host's surface, drawing into a bitmap. */
	@Implements(WallpaperService.Engine.class)
	public static class BitmapEngine {
		/**
		 * Static, so every engine in the run shares one 480 by 800 holder, the same size the test
		 * passes to onSurfaceChanged.
		 */
		static final BitmapHolder holder = new BitmapHolder(480, 800);

		@Implementation
		protected SurfaceHolder getSurfaceHolder() {
			return holder;
		}
	}

	@Test
	public void everyWidgetShowsTheLayoutAndItsButtonOpensTheMenu() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Two widgets are made so the check runs per instance; each button click must start
		// MainActivity with ACTION_MAIN.
		int[] ids = widgets.createWidgets(LuncherWidget.class, R.layout.widget, 2);
		for (int id : ids) {
			widgets.getViewFor(id).findViewById(R.id.btn).performClick();
			Intent started = shadowOf(app).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
			assertEquals(Intent.ACTION_MAIN, started.getAction());
		}
	}

	@Test
	public void wallpaperDrawsAndTheMovingTileRisesThroughFourImages() {
		WallpaperService.Engine engine = Robolectric.setupService(CubeWallpaper1.class).onCreateEngine();
		engine.onSurfaceChanged(BitmapEngine.holder, 0, 480, 800);
		engine.onVisibilityChanged(true);
		// The background pixel must be drawn at all, non-zero, and the second point, where the
		// test expects the fixed tile, must differ from it.
		int background = BitmapEngine.holder.frame.getPixel(10, 10);
		int fixedTile = BitmapEngine.holder.frame.getPixel(240 + 24, 400 - 80 + 40);
		assertNotEquals(0, background);
		assertNotEquals("the fixed tile is drawn", background, fixedTile);

		Set<Integer> levels = new HashSet<Integer>();
		// 801 is one past the 800 px height, so the first step cannot count as rising; a rise
		// needs a previous y within the screen and a smaller new y.
		int y = 801;
		boolean rose = false;
		// 800 steps of 40 ms, 32 s of looper time, collecting every level seen; the set must be
		// exactly 1 to 4.
		for (int i = 0; i < 800; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
			int nowY = ReflectionHelpers.getField(engine, "y");
			rose |= nowY < y && y <= 800;
			y = nowY;
			levels.add(ReflectionHelpers.getField(engine, "level"));
		}
		assertTrue(rose);
		assertEquals(Set.of(1, 2, 3, 4), levels);
	}
}
