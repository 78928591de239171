// Stand-in for the Doodle Mobile game center SDK: score submission, which keeps the best score
// on this device and reports the outcome on the main thread. Written from its callers only.
package com.doodlemobile.gamecenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ScoreSubmit {
	/** Returned by getBestScore when no score has been kept yet. */
	public static final int NO_SCORE = -1;
	/** Passed to onFailed when the score could not be kept. */
	public static final int ERROR_NOT_KEPT = 1;

	private static final String PREFS_NAME = "score_submit_stand_in_prefs";
	private static final String KEY_BEST_SCORE = "best_score";

	public interface onSubmitScoreListener {
		void onFailed(int errorCode);

		void onSuccess();
	}

	private volatile onSubmitScoreListener mListener;

	public ScoreSubmit() {
	}

	public void setOnSubmitScoreListener(onSubmitScoreListener listener) {
		mListener = listener;
	}

	/**
	 * Keeps the score if it beats the kept one, then posts the outcome to the main thread, so a
	 * listener set right after this call still hears it.
	 */
	public void submit(Context context, int score) {
		final boolean kept = keep(context, score);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				onSubmitScoreListener listener = mListener;
				if (listener == null) {
					return;
				}
				if (kept) {
					listener.onSuccess();
				} else {
					listener.onFailed(ERROR_NOT_KEPT);
				}
			}
		});
	}

	private static boolean keep(Context context, int score) {
		if (context == null || score < 0) {
			return false;
		}
		SharedPreferences p = prefs(context);
		int best = Math.max(p.getInt(KEY_BEST_SCORE, NO_SCORE), score);
		return p.edit().putInt(KEY_BEST_SCORE, best).commit();
	}

	/**
	 * The best score submitted on this device, or NO_SCORE when none has been kept.
	 */
	public static int getBestScore(Context context) {
		return prefs(context).getInt(KEY_BEST_SCORE, NO_SCORE);
	}

	private static SharedPreferences prefs(Context context) {
		Context app = context.getApplicationContext();
		return (app != null ? app : context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
