/*
 * Renders a mahjong board onto a SurfaceView and turns taps into tile clicks on the
 * BoardController, using a Handler loop that redraws about every 16 ms while visible.
 * surfaceChanged fits a 732x440 design field to the screen, builds per-tile rects, then either
 * starts the fly-in animation or keeps the current layout. Each frame, update advances a small
 * state machine (start, shuffle gather, shuffle send-out, running) before anything is drawn.
 * Animations move one layer at a time toward targets held in a per-tile Movement array, then snap
 * tiles into place and cache the still board in a bitmap. Zoom and pan share one Camera-built
 * matrix that is applied to the canvas when drawing and to the tap rects through reMapCardRects,
 * which is why each matrix change is followed by a remap.
 */
package com.quavitra.mahjong;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.quavitra.mahjong.core.Board;
import com.quavitra.mahjong.core.CardDrawable;
import com.quavitra.mahjong.core.DrawableObject;
import com.quavitra.mahjong.core.Pair;
import com.quavitra.mahjong.core.Position;
import com.quavitra.mahjong.core.Tile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class GameView extends SurfaceView implements SurfaceHolder.Callback,
		GestureDetector.OnGestureListener {
	/**
	 * Size of the field in design units; surfaceChanged scales every size below by the factor that
	 * fits this field on screen.
	 */
	private static final int GAMEFIELD_HEIGHT = 440;
	private static final int GAMEFIELD_WIDTH = 732;
	/**
	 * Grid spacing in design units; layout steps by half of these per row or column index, and
	 * tiles are wider than a half step, so tiles at nearby indices overlap.
	 */
	private static final int CELL_WIDTH = 38;
	private static final int CELL_HEIGHT = 49;
	/**
	 * Per-layer shift, right and up, so higher layers appear stacked on lower ones.
	 */
	private static final int LAYER_PADDING = 4;
	private static final int TILE_WIDTH = 48;
	private static final int TILE_HEIGHT = 59;
	/**
	 * Milliseconds one layer takes to move; calculateMovement divides each distance by this to get
	 * a per-millisecond velocity.
	 */
	private static final int START_ANIMATION_TIME = 200;
	private static final int SHUFFLE_ANIMATION_TIME = 200;

	/**
	 * Screen rect mapped through matrix; its size against the screen gives the current zoom ratio
	 * that onScroll uses.
	 */
	private RectF backgroundRect = new RectF();
	/**
	 * Gates the draw loop, since drawFrame reposts itself only while true; setBoard also rebuilds
	 * the layout at once only while true.
	 */
	private boolean mVisibility = false;

	private GameActivity activity;
	private BoardController controller;
	private int screenWidth;
	private int screenHeight;
	private Bitmap optimizedBmp;
	private float cellWidth;
	private float cellHeight;
	private float tileWidth;
	private float tileHeight;
	private float fadeWidth;
	private float fadeHeight;
	private float layerPadding;
	private Board board;
	/**
	 * Per-tile animation targets and velocities, indexed by layer, row and column like the board;
	 * null where there is no tile.
	 */
	private Movement[][][] movements;
	/**
	 * Per-tile rects, first in layout coordinates as animation targets, then, after
	 * reMapCardRects, in screen coordinates for hit tests; a removed tile's entry is null.
	 */
	private RectF[][][] cardRects;
	/**
	 * -1 marks a fresh animation; its first step then sees a huge delta, which doAnimationMove
	 * caps to 50 ms.
	 */
	private long lastUpdateTime;
	/**
	 * Layer now animating; once it equals the layer count, the animation is over.
	 */
	private int movingLayer;
	private Random random;
	private SoundManager soundManager;
	/**
	 * Holds GAME_START, GAME_RUNNING, SHUFFLE_GATHER or SHUFFLE_SENDOUT; its initial 0 matches
	 * none of update's cases.
	 */
	private int status;

	/**
	 * Camera z offset, kept between -300 and 300 in steps of 100 by zoom and reduce; negative
	 * values bring the board closer, so it looks larger.
	 */
	private int zposition;
	private Camera camera;
	private Matrix matrix;
	
	private float scale;
	private Paint textPaint;

	/**
	 * Card textures load here, while background and tile bitmaps wait for surfaceChanged because
	 * they depend on screen size and scale. With zposition 0 the camera gives an identity matrix,
	 * so resetMatrix leaves it identity, and its remap returns at once because no board is set
	 * yet.
	 */
	public GameView(GameActivity context) {
		super(context);
		activity = context;
		controller = new BoardController(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		random = new Random(System.currentTimeMillis());
		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(20);
		textPaint.setAntiAlias(true);
		textPaint.setFakeBoldText(true);
		Textures.loadCard(activity);
		soundManager = new SoundManager(context);
		camera = new Camera();
		matrix = new Matrix();
		resetMatrix();
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		screenWidth = width;
		screenHeight = height;
		backgroundRect.set(0, 0, screenWidth, screenHeight);
		// Takes the smaller ratio so the whole field fits; 1280x720 gives 1.749 across and 1.636
		// down, so scale is 1.636 and a cell is 38*1.636 ≈ 62.2 px wide.
		if (width * 1.0f / GAMEFIELD_WIDTH > height * 1.0f / GAMEFIELD_HEIGHT)
			scale = height * 1.0f / GAMEFIELD_HEIGHT;
		else
			scale = width * 1.0f / GAMEFIELD_WIDTH;
		cellWidth = CELL_WIDTH * scale;
		cellHeight = CELL_HEIGHT * scale;
		tileWidth = TILE_WIDTH * scale;
		tileHeight = TILE_HEIGHT * scale;
		fadeWidth = cellWidth / 4;
		fadeHeight = cellHeight / 4;
		layerPadding = scale * LAYER_PADDING;
		textPaint.setTextSize(20 * scale);
		Textures.loadBackground(activity, width, height);
		Textures.loadBitmaps(activity, scale);

		// Hinting, shuffling or resuming keeps the current layout, and a running shuffle restarts
		// from its gather phase; otherwise the fly-in starts, which needs setBoard to have run
		// first.
		if (controller == null || controller.isHinting()
				|| controller.isShuffling() || controller.isResume()) {
			if (controller.isShuffling())
				shuffle();
			else
				status = GAME_RUNNING;
		} else {
			board.resetElementType();
			resetCardRects();
			prepareStartAnimation();
			lastUpdateTime = -1;
			movingLayer = 0;
			status = GAME_START;
		}

		// Clearing the flag here means only the first surface change after a resume skips the
		// fly-in.
		controller.setResume(false);

		mVisibility = true;

		// Starts the frame loop; each drawFrame schedules the next.
		handler.post(mDrawFrame);
	}

	/**
	 * Snaps every tile to its exact layout spot with the same formula as resetCardRects, but
	 * without truncating the origin to int. sx is a third of the width left after ceil(columns/2)
	 * cells, sy half of the height left after ceil(rows/2) cells.
	 */
	private void rePosition() {
		float sx = (float) ((screenWidth - Math.ceil(board.getColumnCount() / 2.0)
				* cellWidth) / 3);
		float sy = (float) ((screenHeight - Math.ceil(board.getRowCount() / 2.0)
				* cellHeight) / 2);
		int layer = board.getLayerCount();
		int row = board.getRowCount();
		int col = board.getColumnCount();
		for (int i = 0; i < layer; i++)
			for (int j = 0; j < row; j++)
				for (int k = col - 1; k >= 0; k--) {
					if (board.isValidElement(i, j, k)) {
						DrawableObject drawable = board.getElement(i, j, k);
						// E.g. layer 1, column 4: x = sx + 2*cellWidth + layerPadding and y = sy +
						// row*cellHeight/2 - layerPadding.
						float x = sx + k * cellWidth / 2 + i * layerPadding;
						float y = sy + j * cellHeight / 2 - i * layerPadding;
						drawable.rePosition(x, y, tileWidth, tileHeight);
					}
				}
	}

	/**
	 * Order matters: tiles must be scattered and movements built before calculateMovement reads
	 * each tile's start and target.
	 */
	private void prepareStartAnimation() {
		randomCardPosition();
		resetMovements();
		prepareForMovement(START_ANIMATION_TIME);
		movingLayer = 0;
	}

	/**
	 * random card position, for start animation only. that makes the layout
	 * appear from the top of the screen, and fly to the destination.
	 */
	private void randomCardPosition() {
		// One cell plus 10 scaled px above the top edge, so each tile starts out of sight at a
		// random x.
		float y = -cellHeight - 10 * scale;
		int layer = board.getLayerCount();
		int row = board.getRowCount();
		int col = board.getColumnCount();
		for (int i = 0; i < layer; i++) {
			for (int j = 0; j < row; j++) {
				for (int k = 0; k < col; k++) {
					if (board.isValidElement(i, j, k)) {
						DrawableObject drawable = board.getElement(i, j, k);
						int x = random.nextInt(screenWidth);
						drawable.rePosition(x, y, tileWidth, tileHeight);
					}
				}
			}
		}
	}

	/**
	 * Targets come from cardRects, so this must follow resetCardRects and run before
	 * reMapCardRects turns those rects into screen coordinates.
	 */
	private void resetMovements() {
		movements = new Movement[board.getLayerCount()][board.getRowCount()][board
				.getColumnCount()];

		int layer = board.getLayerCount();
		int row = board.getRowCount();
		int col = board.getColumnCount();
		for (int i = 0; i < layer; i++)
			for (int j = 0; j < row; j++)
				for (int k = 0; k < col; k++) {
					if (board.isValidElement(i, j, k)) {
						Movement mm = new Movement();
						mm.dstX = cardRects[i][j][k].left;
						mm.dstY = cardRects[i][j][k].top;
						movements[i][j][k] = mm;
					}
				}
	}

	private void prepareForMovement(long animatime) {
		int layer = board.getLayerCount();
		int row = board.getRowCount();
		int col = board.getColumnCount();
		for (int i = 0; i < layer; i++)
			for (int j = 0; j < row; j++)
				for (int k = 0; k < col; k++) {
					if (board.isValidElement(i, j, k)) {
						DrawableObject drawable = board.getElement(i, j, k);
						Movement mm = movements[i][j][k];
						calculateMovement(mm, drawable, animatime);
					}
				}
	}

	/**
	 * Velocity is distance over animatime, per millisecond, so a tile covers its distance after
	 * animatime ms of summed deltas; 300 px in 200 ms gives 1.5 px/ms, or 24 px in a 16 ms frame.
	 */
	private void calculateMovement(Movement mm, DrawableObject drawable,
			long animatime) {
		float distanceX = mm.dstX - drawable.getX();
		mm.velX = distanceX * 1.0f / animatime;
		mm.accX = mm.velX / animatime;

		float distanceY = mm.dstY - drawable.getY();
		mm.velY = distanceY * 1.0f / animatime;
		mm.accY = mm.velY / animatime;
	}

	/**
	 * Camera.getMatrix overwrites matrix, so any pan from onScroll is dropped at each zoom step.
	 * The pre and post translations make the camera scale about the screen center, and the tap
	 * rects are remapped to match.
	 */
	private void resetMatrix() {
		camera.save();
		camera.translate(0, 0, zposition);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-screenWidth / 2, -screenHeight / 2);
		matrix.postTranslate(screenWidth / 2, screenHeight / 2);
		reMapCardRects();
	}

	/**
	 * Overwrites each non-null rect with its drawable's current rect mapped through matrix, so hit
	 * tests use the coordinates the board is drawn at; removed tiles stay null.
	 */
	private void reMapCardRects() {
		if (board == null || cardRects == null)
			return;

		int lay = board.getLayerCount();
		int row = board.getRowCount();
		int col = board.getColumnCount();
		for (int i = 0; i < lay; i++)
			for (int j = 0; j < row; j++)
				for (int k = 0; k < col; k++) {
					RectF src = cardRects[i][j][k];
					if (src != null) {
						DrawableObject drawable = board.getElement(i, j, k);
						matrix.mapRect(cardRects[i][j][k], drawable.getRect());
					}
				}

		RectF br = new RectF(0, 0, screenWidth, screenHeight);
		matrix.mapRect(backgroundRect, br);
	}

	/**
	 * From 0 this allows three steps to -300; reduce likewise allows three steps to 300.
	 */
	public void zoom() {
		if (zposition > -300) {
			zposition -= 100;
			resetMatrix();
		}
	}

	public void reduce() {
		if (zposition < 300) {
			zposition += 100;
			resetMatrix();
		}
	}

	/**
	 * First shuffle phase: tiles fly to four piles. lastUpdateTime is not reset, so the first
	 * delta is the time since the last frame, still capped at 50 ms.
	 */
	public void shuffle() {
		resetFirstShuffleMovement();
		prepareForMovement(SHUFFLE_ANIMATION_TIME);
		movingLayer = 0;
		status = SHUFFLE_GATHER;
	}

	/**
	 * The screen is split into four columns, and pile n is centered at n*dx + dx/2, offset by -1,
	 * 0 or +1 cell on each axis; a 1280 px width gives dx = 320 and centers 160, 480, 800 and
	 * 1120, all at half the screen height.
	 */
	private void resetFirstShuffleMovement() {
		Movement mm;
		movements = new Movement[board.getLayerCount()][board.getRowCount()][board
				.getColumnCount()];
		int lay = board.getLayerCount();
		int row = board.getRowCount();
		int col = board.getColumnCount();
		int dx = screenWidth / 4;
		int dy = screenHeight / 2;
		int sx = dx / 2;
		for (int i = 0; i < lay; i++)
			for (int j = 0; j < row; j++)
				for (int k = 0; k < col; k++) {
					if (board.isValidElement(i, j, k)) {
						mm = new Movement();
						int n = random.nextInt(4);
						mm.dstX = n * dx + sx + (random.nextInt(3) - 1)
								* cellWidth;
						mm.dstY = dy + (random.nextInt(3) - 1) * cellHeight;
						movements[i][j][k] = mm;
					}
				}
	}

	/**
	 * Deals the shuffled active tiles to valid positions in layer, row, column order until they
	 * run out, while collecting free cards. matched turns true once a free card equals, by
	 * CardDrawable.equals, one already collected. If none matched and at least three free cards
	 * exist, every valid card whose tile equals the first free card's tile swaps positions with
	 * the second free card.
	 */
	private void resetCardType() {
		ArrayList<Tile> tiles = board.getActiveTiles();
		int layerCount = board.getLayerCount();
		int rowCount = board.getRowCount();
		int columnCount = board.getColumnCount();
		Collections.shuffle(tiles);
		boolean matched = false;
		ArrayList<CardDrawable> cards = new ArrayList<CardDrawable>(32);
		for (int i = 0; i < layerCount; i++)
			for (int j = 0; j < rowCount; j++)
				for (int k = 0; k < columnCount; k++) {
					if (board.isValidElement(i, j, k) && tiles.size() > 0) {
						CardDrawable card = board.getElement(i, j, k);
						Tile t = tiles.remove(0);
						card.setTile(t);
						if (!matched && board.isFree(i, j, k))
							if (!cards.contains(card))
								cards.add(card);
							else
								matched = true;
					}
				}

		if (!matched && cards.size() > 2) {
			CardDrawable temp = cards.get(0);
			CardDrawable temp2 = cards.get(1);
			for (int k = 0; k < columnCount; k++)
				for (int j = 0; j < rowCount; j++)
					for (int i = 0; i < layerCount; i++) {
						CardDrawable card = board.getElement(i, j, k);
						if (board.isValidElement(i, j, k)
								&& card.tile.equals(temp.tile)) {
							Position p = card.getPosition();
							card.setPosition(temp2.getPosition());
							temp2.setPosition(p);
						}
					}
		}
	}

	/**
	 * Second shuffle phase: tiles get new faces while gathered, then fly back to their cardRects,
	 * laid out anew since a zoom or pan maps them.
	 */
	private void shuffleSendout() {
		resetCardType();
		resetCardRects();
		resetMovements();
		prepareForMovement(SHUFFLE_ANIMATION_TIME);
		movingLayer = 0;
		status = SHUFFLE_SENDOUT;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	/**
	 * Stops pending frames once the surface is gone.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		handler.removeCallbacks(mDrawFrame);
	}

	/**
	 * Regaining focus restarts the loop; a shuffle that is not in its gather phase starts over
	 * from gathering, while one still gathering carries on.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if (!hasWindowFocus) {
			handler.removeCallbacks(mDrawFrame);
		} else {
			handler.post(mDrawFrame);
			if (controller.isShuffling() && status != SHUFFLE_GATHER) {
				shuffle();
			}
		}
	}

	/**
	 * Draws one frame at once; drawFrame reposts only when visible, so hiding the view ends the
	 * loop after this frame.
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		mVisibility = (visibility == View.VISIBLE);
		if (!mVisibility)
			handler.removeCallbacks(mDrawFrame);
		drawFrame();
	}

	public void onWin() {
		activity.showGameOverDialog();
	}

	public void onNoMove() {
		activity.showNoMoveDialog();
	}

	/**
	 * When not visible, the layout waits for the fresh-start branch of surfaceChanged.
	 */
	public void setBoard(Board value) {
		board = value;
		if (mVisibility)
			onBoardChanged();
	}

	/**
	 * Same steps as the fresh-start branch of surfaceChanged; prepareStartAnimation resets
	 * movingLayer.
	 */
	private void onBoardChanged() {
		board.resetElementType();
		resetCardRects();
		prepareStartAnimation();
		lastUpdateTime = -1;
		status = GAME_START;
	}

	public Board getBoard() {
		return board;
	}

	public BoardController getController() {
		return controller;
	}

	public SoundManager getSoundManager() {
		return soundManager;
	}

	/**
	 * A tap acts on the first tile whose rect contains the point, from the top layer down and, in a
	 * layer, from the bottom row up, since lower rows are drawn over the rows above them.
	 */
	protected void onMouseDown(int x, int y) {
		if (cardRects != null) {
			int layer = board.getLayerCount();
			int row = board.getRowCount();
			int col = board.getColumnCount();
			for (int i = layer - 1; i >= 0; i--) {
				for (int j = row - 1; j >= 0; j--) {
					for (int k = 0; k < col; k++) {
						// Rects in one row share top and bottom, both in layout and after the
						// scale-and-translate mapping, so a tap below one is below the whole row
						// and break moves on to the next row up; null entries are removed tiles.
						if (cardRects[i][j][k] != null)
							if (y > cardRects[i][j][k].bottom)
								break;
							else if (y < cardRects[i][j][k].top)
								continue;
							else if (cardRects[i][j][k].contains(x, y)) {
								controller.clickTile(i, j, k);
								return;
							}
					}
				}
			}
		}
	}

	/**
	 * Builds rects in layout coordinates with the origin truncated to int, while tile sizes keep
	 * their float values.
	 */
	private void resetCardRects() {
		int lay = board.getLayerCount();
		int row = board.getRowCount();
		int col = board.getColumnCount();
		cardRects = new RectF[board.getLayerCount()][board.getRowCount()][board
				.getColumnCount()];
		int sx = (int) ((screenWidth - Math.ceil(board.getColumnCount() / 2.0)
				* cellWidth) / 3);
		int sy = (int) ((screenHeight - Math.ceil(board.getRowCount() / 2.0)
				* cellHeight) / 2);
		for (int i = 0; i < lay; i++)
			for (int j = 0; j < row; j++)
				for (int k = 0; k < col; k++) {
					if (board.isValidElement(i, j, k)) {
						float left = sx + k * cellWidth / 2 + i * layerPadding;
						float top = sy + j * cellHeight / 2 - i * layerPadding;
						float right = left + tileWidth;
						float bottom = top + tileHeight;
						cardRects[i][j][k] = new RectF(left, top, right, bottom);
					}
				}
	}

	/**
	 * Indices outside the board are ignored; a null rect drops the tile from hit tests and
	 * remapping.
	 */
	public void removeCardRect(int lay, int row, int col) {
		if (lay < 0 || lay >= board.getLayerCount() || row < 0
				|| row >= board.getRowCount() || col < 0
				|| col >= board.getColumnCount())
			return;
		cardRects[lay][row][col] = null;
	}

	/**
	 * Recycles the previous cache before drawing a new screen-sized one, so only one is held;
	 * drawFrame draws it under matrix while running.
	 */
	protected Bitmap optimizeBitmap() {
		if (optimizedBmp != null && !optimizedBmp.isRecycled()) {
			optimizedBmp.recycle();
			optimizedBmp = null;
		}

		optimizedBmp = combineDirtyBitmap();
		return optimizedBmp;
	}

	/**
	 * Tiles are drawn at their layout coordinates; matrix applies only when this bitmap is drawn
	 * to the screen.
	 */
	public Bitmap combineDirtyBitmap() {
		Bitmap bmp = Bitmap.createBitmap(screenWidth, screenHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		drawTiles(canvas);
		return bmp;
	}

	/**
	 * Draws layers bottom up, columns right to left and rows top down, so each tile covers those
	 * to its right, those above it and those on lower layers. col starts at columncount, one past
	 * the last index, which the bounds check skips.
	 */
	private void drawTiles(Canvas canvas) {
		int layercount = board.getLayerCount();
		int columncount = board.getColumnCount();
		int rowcount = board.getRowCount();
		for (int lay = 0; lay < layercount; lay++)
			for (int col = columncount; col >= 0; col--)
				for (int row = 0; row < rowcount; row++) {
					if (lay < board.getLayerCount()
							&& row < board.getRowCount()
							&& col < board.getColumnCount() && lay >= 0
							&& row >= 0 && col >= 0
							&& board.isValidElement(lay, row, col)) {
						DrawableObject drawable = board.getElement(lay, row,
								col);
						drawable.onDraw(canvas);
					}
				}
	}

	private void drawHint(Canvas canvas) {
		Pair pair = controller.getHint();
		if (pair == null || pair.getPosition1() == null
				|| pair.getPosition2() == null)
			drawTiles(canvas);
		else {
			int layercount = board.getLayerCount();
			int columncount = board.getColumnCount();
			int rowcount = board.getRowCount();
			for (int lay = 0; lay < layercount; lay++)
				for (int col = columncount; col >= 0; col--)
					for (int row = 0; row < rowcount; row++) {
						if (lay < board.getLayerCount()
								&& row < board.getRowCount()
								&& col < board.getColumnCount() && lay >= 0
								&& row >= 0 && col >= 0
								&& board.isValidElement(lay, row, col)) {
							DrawableObject drawable = board.getElement(lay,
									row, col);
							drawable.onDraw(canvas);
						}
					}
		}
	}

	/**
	 * GAME_RUNNING has no case, so nothing moves then; the method always returns true, so
	 * drawFrame always draws after it.
	 */
	private boolean update() {
		switch (status) {
		case GAME_START:
			doStartAnimation();
			break;
		case SHUFFLE_GATHER:
			doShuffleGatherAnimation();
			break;
		case SHUFFLE_SENDOUT:
			doShuffleSendoutAnimation();
			break;
		}

		return true;
	}

	private void doStartAnimation() {
		doAnimationMove();

		// After all layers arrive, rePosition snaps tiles to their exact layout, because stepped
		// moves end near the target, not on it; the tap rects then follow the zoom/pan matrix.
		if (movingLayer == board.getLayerCount()) {
			rePosition();
			reMapCardRects();
			// optimizeBitmap must come after rePosition so the cache shows the snapped tiles.
			controller.checkGame();
			optimizeBitmap();
			status = GAME_RUNNING;
		}
	}

	/**
	 * Moves only layer movingLayer; when none of its tiles moved in a call, the next layer starts
	 * on the following frame, so an empty layer still costs one frame.
	 */
	private void doAnimationMove() {
		// Calculate time delta for even animation
		long now = SystemClock.uptimeMillis();

		long delta = now - lastUpdateTime;
		// The cap keeps a stalled frame or the -1 start marker from throwing tiles far past their
		// target; a 200 ms gap moves a tile by only 50 ms of velocity.
		if (delta > 50)
			delta = 50;
		lastUpdateTime = now;
		boolean flag = false;
		int row = board.getRowCount();
		int col = board.getColumnCount();
		for (int j = 0; j < row; j++) {
			for (int k = 0; k < col; k++) {
				if (board.isValidElement(movingLayer, j, k)) {
					DrawableObject drawable = board.getElement(movingLayer, j,
							k);
					Movement mm = movements[movingLayer][j][k];
					if (mm.hasArrive)
						continue;
					moveDrawable(drawable, mm, delta);
					if (mm.hasArrive(drawable.getX(), drawable.getY()))
						mm.hasArrive = true;
					// Set even on the step that arrives, so a layer ends only on a later call
					// where all its tiles were already marked.
					flag = true;
				}
			}
		}

		if (!flag)
			movingLayer++;
	}

	/**
	 * A straight-line step of velocity times elapsed milliseconds.
	 */
	private void moveDrawable(DrawableObject drawable, Movement mm, long delta) {
		float dx = mm.velX * delta;
		float dy = mm.velY * delta;
		drawable.move(dx, dy);
	}

	private void doShuffleGatherAnimation() {
		doAnimationMove();
		if (movingLayer == board.getLayerCount()) {
			// Deals new faces while the tiles are gathered; shuffleSendout also sets
			// SHUFFLE_SENDOUT itself.
			shuffleSendout();
			status = SHUFFLE_SENDOUT;
		}
	}

	private void doShuffleSendoutAnimation() {
		doAnimationMove();
		// As after the start animation, the tap rects follow the zoom/pan matrix once tiles snap.
		if (movingLayer == board.getLayerCount()) {
			rePosition();
			reMapCardRects();
			controller.endShuffle();
			controller.checkGame();
			// As after the start animation, the cache is rebuilt only after tiles are snapped.
			optimizeBitmap();
			status = GAME_RUNNING;
		}
	}

	/**
	 * Values only need to differ for update's switch; 0, the initial status, is none of them.
	 */
	private static final int GAME_START = 3;
	private static final int GAME_RUNNING = 4;
	private static final int SHUFFLE_GATHER = 1;
	private static final int SHUFFLE_SENDOUT = 2;

	/**
	 * Returns until surfaceChanged sets a size. Background and score are drawn before concat, so
	 * zoom and pan leave them fixed while tiles follow matrix. Running uses the cached bitmap plus
	 * an overlay on the selection or on both hint tiles; the other states draw tiles live as they
	 * move.
	 */
	private void drawFrame(Canvas canvas) {
		if (screenHeight <= 0 || screenWidth <= 0)
			return;

		canvas.drawBitmap(Textures.background, 0, 0, null);
		canvas.drawText(String.valueOf(controller.getScore()), 10 * scale,
				textPaint.getTextSize(), textPaint);
		canvas.concat(matrix);
		if (status == GAME_RUNNING) {
			if (optimizedBmp == null)
				optimizeBitmap();
			canvas.drawBitmap(optimizedBmp, 0, 0, null);
			if (board.hasSelection()) {
				Position p = board.getSelection();
				drawChoosedOverlay(p, canvas);
			} else if (controller.isHinting()) {
				Position p1 = controller.getHint().getPosition1();
				Position p2 = controller.getHint().getPosition2();
				drawChoosedOverlay(p1, canvas);
				drawChoosedOverlay(p2, canvas);
			}
		} else {
			drawTiles(canvas);
		}
	}

	/**
	 * The overlay uses the tile's layout rect, which the canvas matrix maps just like the cached
	 * bitmap.
	 */
	private void drawChoosedOverlay(Position p, Canvas canvas) {
		RectF dst = board.getElement(p).getRect();
		canvas.drawBitmap(Textures.card_choosed.bmp, null, dst, null);
	}

	private void drawFrame() {
		final SurfaceHolder holder = getHolder();

		Canvas c = null;
		try {
			// lockCanvas can return null while the surface isn't ready; the frame is then skipped
			// but the loop goes on, and only a locked canvas is unlocked.
			c = holder.lockCanvas();
			if (c != null) {
				if (update()) {
					drawFrame(c);
				}
			}
		} finally {
			if (c != null)
				holder.unlockCanvasAndPost(c);
		}

		// Removing first keeps a single pending frame even when surfaceChanged or focus changes
		// also post; 16 ms gives roughly 60 frames per second.
		handler.removeCallbacks(mDrawFrame);
		if (mVisibility) {
			handler.postDelayed(mDrawFrame,16);
		}
	}

	/**
	 * Bound to the looper of the thread that builds the view, so posted frames run there.
	 */
	private final Handler handler = new Handler();

	private final Runnable mDrawFrame = new Runnable() {
		@Override
		public void run() {
			drawFrame();
		}
	};

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * ratio is the mapped background size over the screen size, i.e. the zoom factor s, which is 1
	 * when unzoomed. Pre and post translating by opposite amounts adds (1 - s) times the pre
	 * amount to the translation, so at s = 1 nothing pans; the branch picks signs so the board
	 * follows the finger when enlarged or shrunk. E.g. s = 1.5 and distance 10 become 15, shifting
	 * by (1 - 1.5)*15 = -7.5 px.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		float ratioX = Math.abs(backgroundRect.right - backgroundRect.left)
				/ screenWidth;
		float ratioY = Math.abs(backgroundRect.bottom - backgroundRect.top)
				/ screenHeight;
		Log.d("Tag", ratioX + " : " + ratioY);
		distanceX *= ratioX;
		distanceY *= ratioY;
		if (ratioX < 1 && ratioY < 1) {
			matrix.preTranslate(distanceX, distanceY);
			matrix.postTranslate(-distanceX, -distanceY);
		} else {
			matrix.preTranslate(-distanceX, -distanceY);
			matrix.postTranslate(distanceX, distanceY);
		}

		reMapCardRects();
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	/**
	 * Tap coordinates are screen coordinates, matching the remapped cardRects.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		onMouseDown((int) e.getX(), (int) e.getY());
		return true;
	}
}
