package com.quavitra.mahjong;

import android.os.SystemClock;

import com.quavitra.mahjong.core.Board;
import com.quavitra.mahjong.core.Layout;
import com.quavitra.mahjong.core.Pair;
import com.quavitra.mahjong.core.Position;
import com.quavitra.mahjong.core.RandomArrangeStrategy;
import com.quavitra.mahjong.core.Tile;

import java.util.Random;

/**
 * The rules of a game on the view's board: deals, taps, hints, shuffles, score and time. It works
 * from the board's (layer, row, column) slots, not from the positions cards hold, since the view's
 * shuffle swaps those.
 */
public class BoardController {
	private static final int MATCH_POINTS = 10;

	private final GameView view;
	private final Random random = new Random();
	private Layout layout;
	private long seed;
	private Board board;
	private Pair hint;
	private boolean shuffling;
	private boolean resume;
	private int score;
	private int savedScore;
	private long startTime;
	/**
	 * The game time frozen at the win, or -1 while the game runs.
	 */
	private long stoppedTime;

	/**
	 * Deals nothing: the view calls this before the tile images are loaded.
	 */
	public BoardController(GameView view) {
		this.view = view;
	}

	public void startNewGame() {
		layout = LayoutProvider.randomLayout();
		seed = random.nextLong();
		restart();
	}

	/**
	 * The same layout and the same deal as this game's start.
	 */
	public void restart() {
		board = new Board(layout);
		new RandomArrangeStrategy(seed).arrange(board);
		score = 0;
		startTime = SystemClock.uptimeMillis();
		stoppedTime = -1;
		hint = null;
		shuffling = false;
		view.setBoard(board);
	}

	public void clickTile(int layer, int row, int column) {
		hint = null;
		if (!board.isValidElement(layer, row, column))
			return;
		if (!board.isFree(layer, row, column)) {
			playSound(Sound.SOUND_UNCLICKABLE);
			return;
		}
		if (board.hasSelection()) {
			Position p = board.getSelection();
			int l = p.getLayer(), r = p.getRow(), c = p.getColumn();
			if (l == layer && r == row && c == column) {
				board.clearSelection();
				return;
			}
			if (Tile.isMatch(board.getElement(l, r, c).getTile(),
					board.getElement(layer, row, column).getTile())) {
				board.clearSelection();
				removeTile(l, r, c);
				removeTile(layer, row, column);
				score += MATCH_POINTS;
				savedScore += MATCH_POINTS;
				playSound(Sound.SOUND_MATCH);
				board.resetElementType();
				view.optimizeBitmap();
				checkGame();
				return;
			}
		}
		board.select(layer, row, column);
		playSound(Sound.SOUND_CHOOSE);
	}

	private void removeTile(int layer, int row, int column) {
		board.getElement(layer, row, column).setTile(null);
		view.removeCardRect(layer, row, column);
	}

	public void checkGame() {
		if (board.getActiveTiles().isEmpty()) {
			playSound(Sound.SOUND_WON);
			stoppedTime = getGameTime();
			view.onWin();
		} else if (findPair() == null) {
			playSound(Sound.SOUND_LOST);
			view.onNoMove();
		}
	}

	/**
	 * A free matching pair, or null when there is none.
	 */
	private Pair findPair() {
		int layers = board.getLayerCount(), rows = board.getRowCount(), cols = board.getColumnCount();
		for (int i = 0; i < layers * rows * cols; i++) {
			int l1 = i / (rows * cols), r1 = i / cols % rows, c1 = i % cols;
			if (!board.isValidElement(l1, r1, c1) || !board.isFree(l1, r1, c1))
				continue;
			for (int j = i + 1; j < layers * rows * cols; j++) {
				int l2 = j / (rows * cols), r2 = j / cols % rows, c2 = j % cols;
				if (board.isValidElement(l2, r2, c2) && board.isFree(l2, r2, c2)
						&& Tile.isMatch(board.getElement(l1, r1, c1).getTile(),
								board.getElement(l2, r2, c2).getTile()))
					return new Pair(new Position(l1, r1, c1), new Position(l2, r2, c2));
			}
		}
		return null;
	}

	public void showHint() {
		hint = findPair();
		if (hint == null) {
			playSound(Sound.SOUND_LOST);
			view.onNoMove();
		} else {
			board.clearSelection();
			playSound(Sound.SOUND_HINT);
		}
	}

	public Pair getHint() {
		return hint;
	}

	public boolean isHinting() {
		return hint != null;
	}

	public void shuffle() {
		shuffling = true;
		hint = null;
		board.clearSelection();
		view.shuffle();
	}

	public boolean isShuffling() {
		return shuffling;
	}

	public void endShuffle() {
		shuffling = false;
		board.resetElementType();
	}

	public int getScore() {
		return score;
	}

	public int getSavedScore() {
		return savedScore;
	}

	public void clearSavedScore() {
		savedScore = 0;
	}

	/**
	 * Milliseconds since this game's start, stopped at the win.
	 */
	public long getGameTime() {
		return stoppedTime >= 0 ? stoppedTime : SystemClock.uptimeMillis() - startTime;
	}

	public boolean isResume() {
		return resume;
	}

	public void setResume(boolean resume) {
		this.resume = resume;
	}

	private void playSound(int sound) {
		view.getSoundManager().playSound(sound);
	}
}
