// Stand-in for the Doodle Mobile game center SDK: the game center screen, showing the profile,
// leaderboard or more-games page named by the "classname" extra, in views made in code.
// Written from its callers only.
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.doodlemobile.gamecenter.model.GameCenterPrefences;

public class GameCenterActivity extends Activity {
	public static final String EXTRA_CLASSNAME = "classname";
	public static final String PROFILE = "com.doodlemobile.gamecenter.ProfileActivity";
	public static final String LEADERBOARD = "com.doodlemobile.gamecenter.LeaderBoardActivity";
	public static final String MORE_GAMES = "com.doodlemobile.gamecenter.MoreGamesActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DoodleMobileSettings.getInstance(this);
		GameCenterPrefences.markFirstOpenDone();

		String page = getIntent().getStringExtra(EXTRA_CLASSNAME);
		String title;
		String body;
		if (PROFILE.equals(page)) {
			title = "Profile";
			body = "This is a local stand-in profile; no account is used.";
		} else if (LEADERBOARD.equals(page)) {
			title = "Leaderboard";
			int best = ScoreSubmit.getBestScore(this);
			body = best == ScoreSubmit.NO_SCORE ? "No score submitted yet" : "Best score: " + best;
		} else if (MORE_GAMES.equals(page)) {
			title = "More Games";
			body = "No more games are listed in this stand-in.";
		} else {
			title = "Game Center";
			body = "No page was requested.";
		}

		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);

		TextView titleView = new TextView(this);
		titleView.setText(title);
		titleView.setTextSize(22);
		layout.addView(titleView);

		TextView bodyView = new TextView(this);
		bodyView.setText(body);
		layout.addView(bodyView);

		setContentView(layout);
	}
}
