/*
 * Landscape game screen that hosts the board view, passes touches to a gesture detector and sends
 * options-menu choices to the board's controller, keeping the screen on while resumed. Dialog
 * display and the board actions started from dialogs all go through one Handler, so each click
 * queues its board action before the dialog dismissal. Ending a game adds the controller's saved
 * score to a running total in shared preferences. The win dialog shows the current score and time
 * and offers a new game, a restart, submission of the stored total, or leaving the screen.
 */
package com.quavitra.mahjong;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.doodlemobile.gamecenter.DoodleMobile;
import com.doodlemobile.gamecenter.DoodleMobileSettings;
import com.doodlemobile.gamecenter.ScoreSubmit;
import com.flurry.android.FlurryAgent;

public class GameActivity extends Activity {

	private GameView boardView;
	private GestureDetector gestureDetector;
	
	private SharedPreferences mPreference;
	/**
	 * Preference flag set after the first launch, so the menu hint toast appears only once.
	 */
	private static final String FIRST_START = "first_start";
	
	private PowerManager mPowerManager;
	/**
	 * Acquired in onResume and released in onPause, so the two calls stay paired in each resume
	 * cycle.
	 */
	private PowerManager.WakeLock mWakeLock;
	private Dialog submitProgressDialog;
	
	// Option menu item index
	private static final int OPT_ITEM_HINT = Menu.FIRST;
	private static final int OPT_ITEM_ZOOM = Menu.FIRST + 1;
	private static final int OPT_ITEM_REDUCE = Menu.FIRST + 2;
	private static final int OPT_ITEM_SHUFFLE = Menu.FIRST + 3;
	private static final int OPT_ITEM_RESTART = Menu.FIRST + 4;
	private static final int OPT_ITEM_QUIT = Menu.FIRST + 5;
	
	// Handler message type
	private static final int WHAT_SHOW_DIALOG = 1;
	private static final int WHAT_DISMISS_DIALOG = 2;
	private static final int WHAT_RESTART_BOARD = 3;
	private static final int WHAT_SHUFFLE_BOARD = 4;
	private static final int WHAT_START_NEW_BOARD= 5;
	
	// Dialog index
	private static final int DIALOG_NO_MOVE = 1;
	private static final int DIALOG_GAME_WIN = 2;
	
	/**
	 * Preference key for the running score total across games, which is the value score submission
	 * sends.
	 */
	private static final String SCORE = "score";
	
	/**
	 * Created on the thread that builds the activity, so every case runs on the UI thread; arg1
	 * carries the dialog id for the show and dismiss cases.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
				case WHAT_SHOW_DIALOG:
					showDialog(msg.arg1);
					break;
				case WHAT_DISMISS_DIALOG:
					dismissDialog(msg.arg1);
					break;
				case WHAT_RESTART_BOARD:
					boardView.getController().restart();
					break;
				case WHAT_SHUFFLE_BOARD:
					boardView.getController().shuffle();
					break;
				case WHAT_START_NEW_BOARD:
					boardView.getController().startNewGame();
					break;
			}
		}
	};
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// change the inital volume control stream to music to match the in-game volume
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC); 
		
		// Request no title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Request screen orientation to landscape mode
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// Keeps the screen on at full brightness and is tagged with this class's name.
		mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
				GameActivity.this.getClass().getName());
		
		// Initialize all the important factors
		LayoutProvider.init(this);
		// Initialized before the board view is constructed.
		Config.getInstance().init(this);
		
        DoodleMobileSettings.getInstance(GameActivity.this);
        
		if (boardView == null) {
			boardView = new GameView(this);
		}
		// The board view is passed in as the gesture listener, so gestures detected from the
		// activity's touches reach the view.
		gestureDetector = new GestureDetector(boardView);
		setContentView(boardView);
		boardView.getController().startNewGame();
				
		mPreference = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing key reads as false, which marks the first start.
		boolean started = mPreference.getBoolean(FIRST_START, false);
		if (!started) {
			Toast.makeText(this, "Click Menu to show more option",
					Toast.LENGTH_LONG).show();
			mPreference.edit().putBoolean(FIRST_START, true).commit();
		}
        
	}

	@Override
	public void onStart() {
		super.onStart();
		DoodleMobile.onStartSession(this, "YOUR_DOODLEMOBILE_APP_ID");
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onResume() {
		super.onResume();
		mWakeLock.acquire();
		setFullscreen();
		// Removing the cached win dialog forces it to be built again, with fresh values, the next
		// time it is shown.
		removeDialog(DIALOG_GAME_WIN);
	}

	@Override
	public void onPause() {
		super.onPause();
		mWakeLock.release();
		boardView.getController().setResume(true);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * The order values after the first item set the menu sequence Hint, Zoom In, Zoom Out,
	 * Shuffle, Restart, Quit.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Hint
		menu.add(Menu.NONE, OPT_ITEM_HINT, Menu.NONE, "Hint").setIcon(
				R.drawable.ic_menu_hint);
		// Zoom
		menu.add(Menu.NONE, OPT_ITEM_ZOOM, Menu.FIRST, "Zoom In").setIcon(
				R.drawable.ic_menu_zoom_in);
		// Reduce
		menu.add(Menu.NONE, OPT_ITEM_REDUCE, Menu.FIRST + 1, "Zoom Out")
				.setIcon(R.drawable.ic_menu_zoom_out);
		// Shuffle
		menu.add(Menu.NONE, OPT_ITEM_SHUFFLE, Menu.FIRST + 2, "Shuffle").setIcon(
				R.drawable.ic_menu_shuffle);
		// Restart
		menu.add(Menu.NONE, OPT_ITEM_RESTART, Menu.FIRST + 3, "Restart").setIcon(
				R.drawable.ic_menu_restart);
		// Quit
		menu.add(Menu.NONE, OPT_ITEM_QUIT, Menu.FIRST + 4, "Quit").setIcon(
				R.drawable.ic_menu_quit);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case OPT_ITEM_HINT:
			boardView.getController().showHint();
			break;
		case OPT_ITEM_ZOOM:
			boardView.zoom();
			break;
		case OPT_ITEM_REDUCE:
			boardView.reduce();
			break;
		case OPT_ITEM_SHUFFLE:
			boardView.getController().shuffle();
			break;
		case OPT_ITEM_RESTART:
			boardView.getController().restart();
			break;
		case OPT_ITEM_QUIT:
			// Quit goes through the game-over path, which also banks the saved score before
			// showing the win dialog.
			showGameOverDialog();
			break;
		}
	
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch is fed to the detector, and the default handling still decides the return
		// value.
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	private void setFullscreen() {
		// Add fullscreen flag
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Clear force-not-fullscreen flag
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

	}

	/**
	 * Posts a message instead of showing the dialog directly, so the dialog opens on the handler's
	 * thread after the current work returns.
	 */
	public void showNoMoveDialog() {
		Message msg = handler.obtainMessage(WHAT_SHOW_DIALOG);
		msg.arg1 = DIALOG_NO_MOVE;
		msg.sendToTarget();
	}
	
	public void showGameOverDialog(){
		int curScore = mPreference.getInt(SCORE, 0);
		SharedPreferences.Editor editor = mPreference.edit();
		// Adds the saved score to the stored total and then clears the controller's saved score;
		// for example, a total of 300 plus a saved 50 stores 350.
		editor.putInt(SCORE, curScore+boardView.getController().getSavedScore()).commit();
		boardView.getController().clearSavedScore();
		
		Message msg = handler.obtainMessage(WHAT_SHOW_DIALOG);
		msg.arg1 = DIALOG_GAME_WIN;
		msg.sendToTarget();
	}

	@Override
	public Dialog onCreateDialog(int dialogId) {
		// Ids other than the two dialog constants return null.
		Dialog dialog = null;
		switch (dialogId) {
		case DIALOG_NO_MOVE:
			dialog = createNoMovementDialog();
			break;
		case DIALOG_GAME_WIN:
			dialog = createGameWinDialog();
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		switch (id) {
		case DIALOG_GAME_WIN:
			TextView score = (TextView)dialog.findViewById(R.id.game_score);
			score.setText(String.valueOf(boardView.getController().getScore()));
			score.invalidate();
			
			TextView time = (TextView)dialog.findViewById(R.id.game_time);
			time.setText(getGameTime(boardView.getController().getGameTime()));
			time.invalidate();
			break;
		}
	}

	private Dialog createGameWinDialog() {
		// The text set in this method is replaced by onPrepareDialog before each display.
		Dialog dialog = new Dialog(this, R.style.Theme_CustomerDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.game_win_dialog);
		
		TextView score = (TextView)dialog.findViewById(R.id.game_score);
		score.setText(String.valueOf(boardView.getController().getScore()));
		score.invalidate();
		
		TextView time = (TextView)dialog.findViewById(R.id.game_time);
		time.setText(getGameTime(boardView.getController().getGameTime()));
		time.invalidate();
		
		// start a new game
		dialog.findViewById(R.id.start_new_game).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// The board message is queued before the dismiss message, so the handler
						// starts the new game first.
						handler.sendEmptyMessage(WHAT_START_NEW_BOARD);
						Message msg = handler.obtainMessage(WHAT_DISMISS_DIALOG);
						msg.arg1 = DIALOG_GAME_WIN;
						msg.sendToTarget();
					}
				});
		// restart game
		dialog.findViewById(R.id.restart).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						handler.sendEmptyMessage(WHAT_RESTART_BOARD);
						Message msg = handler.obtainMessage(WHAT_DISMISS_DIALOG);
						msg.arg1 = DIALOG_GAME_WIN;
						msg.sendToTarget();
					}
				});
		
		// submit score
		dialog.findViewById(R.id.submit_score).setOnClickListener(
				new View.OnClickListener(){
					public void onClick(View v) {
						ScoreSubmit s = new ScoreSubmit();
						// Submits the running total from preferences, not only the current game's
						// score.
						int score = mPreference.getInt(SCORE, 0);
						s.submit(getBaseContext(), score);
						submitProgressDialog = createSubmitScoreDialog();
						submitProgressDialog.show();
						// Both outcomes close the progress dialog if it is still showing and
						// report the result with a toast.
						s.setOnSubmitScoreListener(new ScoreSubmit.onSubmitScoreListener(){

							@Override
							public void onFailed(int errorCode) {
								if(submitProgressDialog.isShowing()) submitProgressDialog.dismiss();
								Toast.makeText(GameActivity.this, "submit score failed", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onSuccess() {
								if(submitProgressDialog.isShowing()) submitProgressDialog.dismiss();
								Toast.makeText(GameActivity.this, "submit score success", Toast.LENGTH_SHORT).show();
							}
						});
					}
		});
		
        //back to menu
		dialog.findViewById(R.id.back_to_menu).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GameActivity.this.finish();
			}
		});
		
		return dialog;
	}
	
	/**
	 * Under a minute it reports whole seconds, so 45000 ms gives "45 S"; otherwise it reports
	 * whole minutes rounded down, so 150000 ms gives "2 Mins".
	 */
	private String getGameTime(long time){
		if(time < 60000){
			return new StringBuilder().append(time/1000).append(" S").toString();
		}else{
			return new StringBuilder().append(time/60000).append(" Mins").toString();
		}
	}
	
	private Dialog createNoMovementDialog() {
		Dialog dialog = new Dialog(this, R.style.Theme_CustomerDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.no_movement_dialog);
		
		// restart game
		dialog.findViewById(R.id.restart).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Either button queues its board action first and then dismisses this
						// dialog by id.
						handler.sendEmptyMessage(WHAT_RESTART_BOARD);
						Message msg = handler.obtainMessage(WHAT_DISMISS_DIALOG);
						msg.arg1 = DIALOG_NO_MOVE;
						msg.sendToTarget();
					}
				});
		// shuffle
		dialog.findViewById(R.id.shuffle).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						handler.sendEmptyMessage(WHAT_SHUFFLE_BOARD);
						Message msg = handler.obtainMessage(WHAT_DISMISS_DIALOG);
						msg.arg1 = DIALOG_NO_MOVE;
						msg.sendToTarget();
					}
				});
		return dialog;
	}
	
	private Dialog createSubmitScoreDialog(){
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setTitle("Submit Score");
		dialog.setMessage("Submitting score");
		// Cancelable, so the user can close it with the back button while the submission runs.
		dialog.setCancelable(true);
		return dialog;
	}
	
}
