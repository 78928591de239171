/*
 * Main menu screen that sets up the game-center settings singleton, shows its layout and routes
 * four buttons through one click listener. The buttons open the game, the help screen, or the
 * game-center activity, which is told by a "classname" extra which screen to show.
 */
package com.quavitra.mahjong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.doodlemobile.gamecenter.DoodleMobileSettings;
import com.doodlemobile.gamecenter.GameCenterActivity;
import com.doodlemobile.gamecenter.model.GameCenterPrefences;

public class MainActivity extends Activity implements View.OnClickListener{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DoodleMobileSettings.getInstance(this);
		setContentView(R.layout.main);
		initView();
	}
	
	private void initView() {
		findViewById(R.id.new_game).setOnClickListener(this);
		findViewById(R.id.about).setOnClickListener(this);
		findViewById(R.id.btn_game_center).setOnClickListener(this);
		findViewById(R.id.more_games).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent it;
		// A view id that matches no case starts nothing.
		switch (v.getId()) {
		case R.id.new_game:
			it = new Intent(this, GameActivity.class);
			startActivity(it);
			break;
		case R.id.btn_game_center:
			  Intent intent = new Intent(this, GameCenterActivity.class);       
				// On the first game-center visit the user goes to the profile screen; later visits
				// go straight to the leaderboard.
				if (GameCenterPrefences.getIsFirstOpen()) {
					intent.putExtra("classname","com.doodlemobile.gamecenter.ProfileActivity");					
				} else {
					intent.putExtra("classname","com.doodlemobile.gamecenter.LeaderBoardActivity");					
				}			
				startActivity(intent);
			break;
		case R.id.about:
			it = new Intent(this, HelpActivity.class);
			startActivity(it);
			break;
		case R.id.more_games:
			// This reuses the intent variable declared in the game-center case, because all cases
			// of a Java switch share one scope; a fresh Intent is assigned here.
			intent = new Intent(this, GameCenterActivity.class);
			Bundle b = new Bundle();
			// This uses the same "classname" key as the game-center case, but sets it through a
			// Bundle instead of putExtra.
			b.putString("classname", "com.doodlemobile.gamecenter.MoreGamesActivity");
			intent.putExtras(b);
			startActivity(intent);
			break;
		}
	}

}
