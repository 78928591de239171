/*
 * Tests the main menu and the screens its buttons open by clicking a button and reading the next
 * activity started, which the click helper returns. Intents to the game-center activity are told
 * apart by their classname extra. textOf flattens a view tree's text and is also used by
 * GameActivityTest to read dialog text.
 */
package com.quavitra.mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.doodlemobile.gamecenter.GameCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The main menu and what its buttons open.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	private Intent click(MainActivity menu, int id) {
		menu.findViewById(id).performClick();
		// Returns the next started activity's intent as Robolectric's shadow records it, or null
		// when the click started none.
		return shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void menuShowsFourButtonsThatStartWhatTheyName() {
		MainActivity menu = Robolectric.setupActivity(MainActivity.class);
		assertEquals("New Game", ((Button) menu.findViewById(R.id.new_game)).getText().toString());
		assertEquals("Help", ((Button) menu.findViewById(R.id.about)).getText().toString());
		assertEquals("Game Center", ((Button) menu.findViewById(R.id.btn_game_center)).getText().toString());
		assertEquals("More Games", ((Button) menu.findViewById(R.id.more_games)).getText().toString());

		assertEquals(GameActivity.class.getName(), click(menu, R.id.new_game).getComponent().getClassName());
		assertEquals(HelpActivity.class.getName(), click(menu, R.id.about).getComponent().getClassName());
	}

	@Test
	public void helpShowsHowToPlay() {
		HelpActivity help = Robolectric.setupActivity(HelpActivity.class);
		assertTrue(textOf(help.getWindow().getDecorView()).contains("free"));
	}

	@Test
	public void gameCenterOpensProfileFirstThenLeaderboard() {
		MainActivity menu = Robolectric.setupActivity(MainActivity.class);
		Intent first = click(menu, R.id.btn_game_center);
		assertEquals(GameCenterActivity.class.getName(), first.getComponent().getClassName());
		assertEquals("com.doodlemobile.gamecenter.ProfileActivity", first.getStringExtra("classname"));
		// The activity for the first intent is built and set up before the second click, which
		// must then carry the leaderboard classname instead of the profile one.
		Robolectric.buildActivity(GameCenterActivity.class, first).setup();

		Intent next = click(menu, R.id.btn_game_center);
		assertEquals("com.doodlemobile.gamecenter.LeaderBoardActivity", next.getStringExtra("classname"));
	}

	@Test
	public void moreGamesOpensItsPage() {
		MainActivity menu = Robolectric.setupActivity(MainActivity.class);
		Intent intent = click(menu, R.id.more_games);
		assertEquals(GameCenterActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("com.doodlemobile.gamecenter.MoreGamesActivity", intent.getStringExtra("classname"));
		// The page is built from the intent and must show the "More Games" text.
		GameCenterActivity page = Robolectric.buildActivity(GameCenterActivity.class, intent).setup().get();
		assertTrue(textOf(page.getWindow().getDecorView()).contains("More Games"));
	}

	/** All the text that a view tree shows. */
	static String textOf(android.view.View view) {
		// A TextView, which includes buttons, gives its own text and stops there; a group joins
		// its children's text with a newline after each; any other view gives an empty string.
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		StringBuilder sb = new StringBuilder();
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
				sb.append(textOf(((android.view.ViewGroup) view).getChildAt(i))).append('\n');
		return sb.toString();
	}
}
