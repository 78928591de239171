/*
 * Drives the game screen end to end: each test builds GameActivity afresh in launch, reaches its
 * GameView and BoardController, and most let the board fly in with startSurface before rigging
 * tiles. Rigging writes faces straight into the board's cards with setTile, and leaveOnly takes
 * tiles off both the board and the view's hit rectangles, so the rules and the taps agree. Taps
 * are aimed with drawn, which maps a card rectangle through the view's private matrix, and each
 * gesture is followed by idling the main looper so posted work runs. Results are read from the
 * board, the controller, sounds recorded by the SoundPool shadow, toasts, dialogs and the pixels
 * of the bitmap the surface draws into.
 */
package com.quavitra.mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavitra.mahjong.core.Board;
import com.quavitra.mahjong.core.Position;
import com.quavitra.mahjong.core.Tile;
import com.quavitra.mahjong.core.TileKind;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The game screen through GameActivity as Robolectric launches it. The surface's part is played
 * by a holder that draws into a bitmap; taps go through the activity's gesture detector.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { GameActivityTest.BitmapSurface.class, GameActivityTest.DepthCamera.class })
public class GameActivityTest {
	static final int W = 800, H = 480;
	// Slots as (layer, row, column) in Layout's half-tile units, and the tests take each to hold a
	// tile in the dealt layout. By Board.isFree, UNDER_TOP at (3, 6, 12) is covered while TOP
	// stands, since TOP at layer 4, row 7, column 13 lies in the rows 5..7 and columns 11..13
	// checked above it. A at column 0 has an open left side, because column -2 is out of range.
	static final int[] A = { 0, 7, 0 }, B = { 0, 7, 28 }, TOP = { 4, 7, 13 }, UNDER_TOP = { 3, 6, 12 },
			BLOCKED = { 0, 0, 4 }, EDGE = { 0, 2, 6 }, ABOVE_EDGE = { 0, 0, 6 };

	/** A surface whose canvas draws into a bitmap. */
	@Implements(SurfaceView.class)
	public static class BitmapSurface extends ShadowSurfaceView {
		/**
		 * Set by launch before each activity is built, so every getHolder call in a test returns
		 * the same bitmap-backed holder.
		 */
		static BitmapHolder holder;

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	/** Robolectric's Camera keeps no depth: this one scales by it, as seen from z = -576. */
	@Implements(android.graphics.Camera.class)
	public static class DepthCamera {
		/**
		 * Only the last depth passed to translate is kept; x and y are dropped, so getMatrix only
		 * scales.
		 */
		private float z;

		@Implementation
		protected void translate(float x, float y, float z) {
			this.z = z;
		}

		@Implementation
		protected void getMatrix(Matrix matrix) {
			// Scale 576 / (576 + z): z of 0 gives 1, z of -300 gives 576 / 276, about 2.09, and z
			// of 300 gives 576 / 876, about 0.66.
			matrix.setScale(576 / (576 + z), 576 / (576 + z));
		}
	}

	org.robolectric.android.controller.ActivityController<GameActivity> screen;
	GameActivity activity;
	GameView view;
	BoardController controller;

	@Before
	public void launch() {
		BitmapSurface.holder = new BitmapHolder(W, H);
		// setup takes the activity through create, start and resume, and the first test finds 144
		// tiles dealt right after it, before any surface change.
		screen = Robolectric.buildActivity(GameActivity.class).setup();
		activity = screen.get();
		view = (GameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		controller = view.getController();
	}

	void startSurface() {
		// The surface change is driven by hand with a null holder; five seconds of idling let the
		// fly-in finish, as the first test checks with the top tile's y.
		view.surfaceChanged(null, 0, W, H);
		idle(5000);
	}

	void idle(long ms) {
		// Advances the main looper's clock by ms and runs whatever comes due, which is how
		// animations, taps and dialogs progress in these tests.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	Board board() {
		return view.getBoard();
	}

	Tile tile(int[] p) {
		return board().getElement(p[0], p[1], p[2]).getTile();
	}

	void setTile(int[] p, Tile t) {
		board().getElement(p[0], p[1], p[2]).setTile(t);
	}

	/** Takes every tile off the board but those at the given slots. */
	void leaveOnly(int[]... keep) {
		for (int l = 0; l < board().getLayerCount(); l++)
			for (int r = 0; r < board().getRowCount(); r++)
				for (int c = 0; c < board().getColumnCount(); c++) {
					boolean kept = false;
					for (int[] p : keep)
						kept |= p[0] == l && p[1] == r && p[2] == c;
					if (!kept && board().isValidElement(l, r, c)) {
						board().getElement(l, r, c).setTile(null);
						// Removing the card's hit rectangle too, as removeTile in BoardController
						// does, keeps taps from landing on a tile no longer in play.
						view.removeCardRect(l, r, c);
					}
				}
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now; the last argument is the meta state.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Where the tile in the slot is drawn on the screen. */
	RectF drawn(int[] p) {
		RectF rect = new RectF(board().getElement(p[0], p[1], p[2]).getRect());
		((Matrix) ReflectionHelpers.getField(view, "matrix")).mapRect(rect);
		return rect;
	}

	void tap(int[] p) {
		RectF rect = drawn(p);
		// Down and up at the drawn centre, then 50 ms of idling so the tap is handled before the
		// test reads the board.
		touch(MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY());
		touch(MotionEvent.ACTION_UP, rect.centerX(), rect.centerY());
		idle(50);
	}

	boolean selected(int[] p) {
		Position s = board().getSelection();
		return board().hasSelection() && s.getLayer() == p[0] && s.getRow() == p[1] && s.getColumn() == p[2];
	}

	boolean played(int rawId) {
		// Reads the sound manager's private soundPool and asks Robolectric's shadow whether that
		// raw resource was played, so a sound counts if it played at any point in the test.
		SoundPool pool = ReflectionHelpers.getField(view.getSoundManager(), "soundPool");
		return shadowOf(pool).wasResourcePlayed(rawId);
	}

	void menu(int item) {
		// Items are picked as Menu.FIRST plus an index; in these tests 0 asks for a hint, 1 and 2
		// zoom in opposite directions, 3 shuffles, 4 restarts and 5 opens a dialog with submit,
		// new game and back buttons.
		shadowOf(activity).clickMenuItem(Menu.FIRST + item);
		idle(50);
	}

	Map<String, Tile> deal() {
		// Keys are "layer,row,column" strings for the slots still in play, so two deals compare
		// equal only when the same slots hold equal faces.
		Map<String, Tile> tiles = new HashMap<String, Tile>();
		for (int l = 0; l < board().getLayerCount(); l++)
			for (int r = 0; r < board().getRowCount(); r++)
				for (int c = 0; c < board().getColumnCount(); c++)
					if (board().isValidElement(l, r, c))
						tiles.put(l + "," + r + "," + c, board().getElement(l, r, c).getTile());
		return tiles;
	}

	/** The game's dialog on screen: its text and buttons. */
	Dialog dialog() {
		// Dialogs appear through the looper, so it idles first; the latest dialog must then be
		// showing or the test fails here.
		idle(50);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		idle(50);
	}

	int brightPixels(int left, int top, int right, int bottom) {
		int n = 0;
		for (int x = left; x < right; x++)
			for (int y = top; y < bottom; y++)
				if (Color.red(BitmapSurface.holder.frame.getPixel(x, y)) > 200 && Color.blue(BitmapSurface.holder.frame.getPixel(x, y)) > 200)
					n++;
		return n;
	}

	@Test
	public void newGameDealsMatchingPairsThatFlyInLayerByLayer() {
		// launch has already shown this toast; the end of the test checks that a second start adds
		// none.
		assertEquals("Click Menu to show more option", ShadowToast.getTextOfLatestToast());
		Map<Tile, Integer> counts = new HashMap<Tile, Integer>();
		for (Tile t : board().getActiveTiles())
			counts.merge(t.getKind() >= TileKind.Season ? new Tile(t.getKind(), 0) : t, 1, Integer::sum);
		assertEquals(144, board().getActiveTiles().size());
		assertEquals(36, counts.size());
		for (int n : counts.values())
			assertEquals(4, n);

		view.surfaceChanged(null, 0, W, H);
		idle(100);
		assertTrue("layer 1 waits above the screen", board().getElement(1, 2, 8).getY() < 0);
		idle(5000);
		assertTrue(board().getElement(4, 7, 13).getY() > 0);
		assertTrue("score drawn at the top left", brightPixels(0, 0, 40, 25) > 0);
		Movement down = new Movement();
		down.velY = 1;
		down.dstY = 100;
		// With only velY set, hasArrive(0, 50) must be false, 50 short of dstY 100.
		assertFalse("a move along one axis goes on until it gets there", down.hasArrive(0, 50));

		int toasts = ShadowToast.shownToastCount();
		Robolectric.buildActivity(GameActivity.class).setup();
		assertEquals("the toast shows on the first start only", toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void comingBackToTheGameKeepsTheBoardAsItStands() {
		startSurface();
		Map<String, Tile> dealt = deal();
		RectF place = new RectF(board().getElement(A[0], A[1], A[2]).getRect());
		// A full pause, stop, restart, start and resume; the surface change after it must neither
		// start a new fly-in nor deal again.
		screen.pause().stop().restart().start().resume();
		view.surfaceChanged(null, 0, W, H);
		idle(100);
		assertEquals("no new fly-in", place, board().getElement(A[0], A[1], A[2]).getRect());
		assertEquals(dealt, deal());
	}

	/** Free A and B hold a matching pair, the free top tile another face. */
	void rigPair() {
		setTile(A, new Tile(TileKind.Dot, 1));
		setTile(B, new Tile(TileKind.Dot, 1));
	}

	/** The top tile and the one under it hold one face, which differs from A's. */
	void rigStack() {
		setTile(TOP, new Tile(TileKind.Wind, 2));
		setTile(UNDER_TOP, new Tile(TileKind.Wind, 2));
	}

	@Test
	public void tapsSelectMatchAndRefuseBlockedTiles() {
		startSurface();
		rigPair();
		// After rigPair, A is overwritten to Wind 2, so A matches TOP and not B's Dot 1, and
		// UNDER_TOP gets Wind 3, which matches neither.
		setTile(TOP, new Tile(TileKind.Wind, 2));
		setTile(UNDER_TOP, new Tile(TileKind.Wind, 3));
		setTile(A, new Tile(TileKind.Wind, 2));
		// clickTile refuses a tile that is not free before any selection logic, so the refusal
		// sound plays and nothing is selected.
		tap(BLOCKED);
		assertTrue(played(R.raw.canttouch));
		assertFalse(board().hasSelection());

		tap(A);
		assertTrue(selected(A));
		assertTrue(played(R.raw.tilselect));
		tap(B);
		assertTrue("a free tile that does not match takes the selection", selected(B));
		tap(B);
		assertFalse("tapping the selected tile drops it", board().hasSelection());

		tap(A);
		// Matching A with TOP removes both: 144 - 2 = 142 tiles, and MATCH_POINTS of 10 go to both
		// the score and the saved score.
		tap(TOP);
		assertTrue(played(R.raw.match));
		assertFalse(board().isValidElement(A[0], A[1], A[2]));
		assertFalse(board().isValidElement(TOP[0], TOP[1], TOP[2]));
		assertEquals(142, board().getActiveTiles().size());
		assertEquals(10, controller.getScore());
		assertEquals(10, controller.getSavedScore());
		assertFalse("the tap does not also select the tile it uncovers", board().hasSelection());

		RectF edge = drawn(EDGE);
		// A point 2 px below EDGE's top; ABOVE_EDGE at row 0 covers rows 0..1 and EDGE rows 2..3,
		// so they sit side by side, and the drawn ABOVE_EDGE reaches into this band, yet the tap
		// must go to EDGE.
		float band = edge.top + 2;
		assertTrue("the blocked tile above reaches into the band", drawn(ABOVE_EDGE).contains(edge.centerX(), band));
		touch(MotionEvent.ACTION_DOWN, edge.centerX(), band);
		touch(MotionEvent.ACTION_UP, edge.centerX(), band);
		idle(50);
		assertTrue("the top band of a free tile is drawn over the tile above it", selected(EDGE));
	}

	@Test
	public void hintHighlightsAFreeMatchingPairUntilTheNextTap() {
		startSurface();
		// With only these four left, findPair scans in layer, row, column order: A comes first,
		// its inner scan reaches B with the same Dot 1, and TOP's Wind 2 could pair only with
		// UNDER_TOP, which TOP covers, so the hint is A then B.
		leaveOnly(A, B, TOP, UNDER_TOP);
		rigPair();
		rigStack();
		tap(A);
		// showHint clears the selection that tap(A) made.
		menu(0);
		assertTrue(controller.isHinting());
		assertTrue(played(R.raw.hint));
		Position p1 = controller.getHint().getPosition1(), p2 = controller.getHint().getPosition2();
		assertEquals(A[2], p1.getColumn());
		assertEquals(B[2], p2.getColumn());
		assertFalse("the hint is shown, not the selection", board().hasSelection());
		idle(50);
		RectF hinted = drawn(A);
		// A pixel 3 px inside the hinted tile's top-left corner; only the RGB bits are compared,
		// alpha masked off by 0xffffff.
		int overlay = BitmapSurface.holder.frame.getPixel((int) hinted.left + 3, (int) hinted.top + 3);
		assertNotEquals("the hinted tile is highlighted", Color.rgb(255, 255, 240) & 0xffffff, overlay & 0xffffff);

		// clickTile drops the hint first on every tap, including this one that then selects TOP.
		tap(TOP);
		assertFalse(controller.isHinting());
	}

	@Test
	public void zoomAndPanKeepTapsOnTheDrawnTile() {
		startSurface();
		float width = drawn(A).width();
		for (int i = 0; i < 4; i++)
			menu(1);
		// The test reads the view's private zposition after four steps of item 1.
		assertEquals(-300, (int) ReflectionHelpers.getField(view, "zposition"));
		menu(2);
		menu(2);
		assertTrue("zoomed in, tiles are drawn larger", drawn(A).width() > width);
		// Restart while zoomed, then idle through the fly-in; the tap on A must still hit, and A
		// stays selected for the pan below.
		menu(4);
		idle(5000);
		rigPair();
		tap(A);
		assertTrue("a board dealt while zoomed is hit where it is drawn", selected(A));

		for (int i = 0; i < 5; i++)
			menu(2);
		assertEquals(300, (int) ReflectionHelpers.getField(view, "zposition"));
		assertTrue("zoomed out, tiles are drawn smaller", drawn(A).width() < width);
		RectF before = drawn(B);
		// A drag from (400, 240) to (200, 160) pans the board; drawn reads the updated matrix, so
		// later taps aim at the moved tiles.
		touch(MotionEvent.ACTION_DOWN, 400, 240);
		touch(MotionEvent.ACTION_MOVE, 300, 200);
		touch(MotionEvent.ACTION_MOVE, 200, 160);
		touch(MotionEvent.ACTION_UP, 200, 160);
		assertNotEquals("the scroll moves the board", before.left, drawn(B).left, 1);
		// A is still selected from before the zoom-out and holds the same Dot 1 as B, so a tap
		// that hits B completes the pair and takes B off the board.
		tap(B);
		assertFalse("the pair was hit where it is drawn", board().isValidElement(B[0], B[1], B[2]));
	}

	@Test
	public void shuffleGathersAndRedealsTheTilesLeftOverTheSamePlaces() {
		startSurface();
		Map<String, Tile> before = deal();
		RectF place = new RectF(board().getElement(A[0], A[1], A[2]).getRect());
		menu(3);
		assertTrue(controller.isShuffling());
		// 300 ms into the shuffle, A's card rectangle must have left its place.
		idle(300);
		assertNotEquals("the tiles gather", place, board().getElement(A[0], A[1], A[2]).getRect());
		menu(1);
		// Polls in 16 ms steps, at most 300 of them, about 4.8 s, until the view's private status
		// reads 2, then reads the movement stored for A's slot.
		for (int i = 0; i < 300 && (int) ReflectionHelpers.getField(view, "status") != 2; i++)
			idle(16);
		Movement back = ((Movement[][][]) ReflectionHelpers.getField(view, "movements"))[A[0]][A[1]][A[2]];
		// dstX is compared with place.left, saved before the zoom, within 1 px.
		assertEquals("zoomed while they gather, they still head for their places", place.left, back.dstX, 1);
		idle(5000);
		assertFalse(controller.isShuffling());
		Map<String, Tile> after = deal();
		// Same slots in play and the same tally of faces, but a different map, so at least one
		// slot changed face.
		assertEquals(before.keySet(), after.keySet());
		assertEquals(counts(before), counts(after));
		assertNotEquals(before, after);
		assertEquals("and fly back to their places", place, board().getElement(A[0], A[1], A[2]).getRect());
		tap(A);
		assertTrue("and are hit where they are drawn", selected(A));
	}

	// Tallies each face of a deal without folding, so before and after compare face for face.
	static Map<Tile, Integer> counts(Map<String, Tile> deal) {
		Map<Tile, Integer> counts = new HashMap<Tile, Integer>();
		for (Tile t : deal.values())
			counts.merge(t, 1, Integer::sum);
		return counts;
	}

	@Test
	public void restartDealsTheGameStartAgain() {
		startSurface();
		Map<String, Tile> start = deal();
		rigPair();
		tap(A);
		tap(B);
		// The 3 s idle lets the game clock run, so the under-100 ms time after restart shows it
		// was reset; restart reuses the game's seed, so RandomArrangeStrategy deals the same faces
		// again.
		idle(3000);
		menu(4);
		assertEquals(start, deal());
		assertEquals(0, controller.getScore());
		assertTrue(controller.getGameTime() < 100);
	}

	@Test
	public void noMoreMovesOffersRestartAndShuffle() {
		startSurface();
		Map<String, Tile> start = deal();
		leaveOnly(A, B, TOP, UNDER_TOP);
		rigPair();
		rigStack();
		// Matching A and B leaves TOP over UNDER_TOP with one face; the only free tile has no free
		// match, so checkGame finds no pair, plays the lost sound and the no-move dialog opens.
		tap(A);
		tap(B);
		assertTrue(played(R.raw.fail));
		Dialog dialog = dialog();
		assertTrue(MainMenuTest.textOf(dialog.getWindow().getDecorView()).contains("No more moves"));

		click(dialog, R.id.shuffle);
		assertFalse(dialog.isShowing());
		assertTrue(controller.isShuffling());
		idle(5000);
		assertFalse(controller.isShuffling());

		// The two tiles left keep their slots and still share one face with one covering the
		// other, so the redeal leaves no move and the dialog comes back.
		dialog = dialog();
		click(dialog, R.id.restart);
		assertFalse(dialog.isShowing());
		assertEquals(start, deal());
	}

	@Test
	public void winBanksTheScoreAndOffersWhatComesNext() {
		// The stored total starts at 300 so the banked score shows as a sum.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("score", 300).commit();
		startSurface();
		Map<String, Tile> start = deal();
		leaveOnly(A, B);
		rigPair();
		// With only A and B left, their match empties the board: the dialog shows 10, the stored
		// total becomes 300 + 10 = 310, and the saved score is cleared.
		tap(A);
		tap(B);
		assertTrue(played(R.raw.win));
		Dialog dialog = dialog();
		assertEquals("10", ((TextView) dialog.findViewById(R.id.game_score)).getText().toString());
		assertTrue(((TextView) dialog.findViewById(R.id.game_time)).getText().toString().endsWith(" S"));
		assertEquals(310, PreferenceManager.getDefaultSharedPreferences(activity).getInt("score", 0));
		assertEquals(0, controller.getSavedScore());

		click(dialog, R.id.restart);
		assertFalse(dialog.isShowing());
		assertEquals(start, deal());

		// This match does not win; the dialog from item 5 still banks the saved 10, giving 320.
		idle(5000);
		rigPair();
		tap(A);
		tap(B);
		menu(5);
		dialog = dialog();
		assertEquals(320, PreferenceManager.getDefaultSharedPreferences(activity).getInt("score", 0));
		click(dialog, R.id.start_new_game);
		assertFalse(dialog.isShowing());
		// A new game draws a fresh seed from the controller's Random and deals a full 144 tiles,
		// so the deal is expected to differ from the first.
		assertEquals(144, board().getActiveTiles().size());
		assertNotEquals(start, deal());

		menu(5);
		click(dialog(), R.id.back_to_menu);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void submitScoreSendsTheRunningTotalAndToastsTheOutcome() {
		startSurface();
		menu(5);
		// Submitting shows a progress dialog that must be gone after 100 ms of idling, followed by
		// a success toast.
		click(dialog(), R.id.submit_score);
		assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
		Dialog progress = ShadowDialog.getLatestDialog();
		idle(100);
		assertFalse(progress.isShowing());
		assertEquals("submit score success", ShadowToast.getTextOfLatestToast());
	}
}
