/*
 * Live wallpaper service whose engine draws a scaled background and animates one tile image rising
 * up the screen toward a fixed tile. Each surface size change rescales the background and tile
 * bitmaps and then starts drawing. Each frame draws and then reposts itself on the handler every
 * 40 ms while the wallpaper is visible. The posted runnable calls update before each redraw; when
 * the moving tile reaches its target, nextLevel drops it back to the bottom and switches to the
 * next tile image. Hiding the wallpaper or destroying the surface removes pending callbacks, which
 * stops the loop.
 */
package com.quavitra.mahjong;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class CubeWallpaper1 extends WallpaperService {
    private final Handler mHandler = new Handler();
	
	/**
	 * Index 0 is the fixed tile and indexes 1 to 4 take turns as the moving tile; loadBricks reads
	 * one entry for each slot of bricks, so both arrays must keep the same length.
	 */
	private static final int[] BRICK_IDS = new int[]{
		R.drawable.bamboo1,
		R.drawable.bamboo2,
		R.drawable.bamboo3,
		R.drawable.bamboo5,
		R.drawable.bamboo7,
	};

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public Engine onCreateEngine() {
		return new CubeEngine();
	}

	class CubeEngine extends Engine {
		
	    private final Paint mPaint = new Paint();
	    private boolean mVisible;
	    private Bitmap[] bricks;
		private int level;
		/**
		 * Top edge of the moving tile in pixels; it starts at 0, so the first update calls
		 * nextLevel, which places the tile at the bottom.
		 */
		private int y;
		private int padding;
		private long lastUpdateTime;
		private static final int MAX_LEVEL = 8;
		private float scale;
		private int width;
		private int height;
		private Bitmap background;
		private static final int BACKGROUND_WIDTH = 480;
		private static final int BACKGROUND_HEIGHT = 800;
		
	    CubeEngine() {
	        final Paint paint = mPaint;
	        paint.setColor(0xffffffff);
	        paint.setAntiAlias(true);
	        paint.setStrokeWidth(2);
	        paint.setStrokeCap(Paint.Cap.ROUND);
	        paint.setStyle(Paint.Style.STROKE);
	        bricks = new Bitmap[BRICK_IDS.length];
	        level = 1;
	        padding = 20;
	    }
	    
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			mHandler.removeCallbacks(mDrawCube);
		}
	
		@Override
		public void onVisibilityChanged(boolean visible) {
	        mVisible = visible;
	        if (visible) {
	        	drawFrame();
	        } else {
	        	mHandler.removeCallbacks(mDrawCube);
	        }
		}
	
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			super.onSurfaceChanged(holder, format, width, height);
			this.width = width;
			this.height = height;
			
			// Compares whole-number ratios, so for a 720x1280 surface both sides give 1 and scale
			// becomes 720/480 = 1.5.
			if(width/BACKGROUND_WIDTH > height/BACKGROUND_HEIGHT){
				scale = 1.0f*height/BACKGROUND_HEIGHT;
			}else{
				scale = 1.0f*width/BACKGROUND_WIDTH;
			}
			// Vertical step per level; the fixed tile is drawn level*padding above the middle of
			// the screen.
			padding = height/10;
			loadBackground(width, height);
			loadBricks(scale);
			drawFrame();
		}
		
		private void loadBackground(int width, int height) {
			// Recycles the previous bitmap first, because this runs on every surface change.
			if(background != null && !background.isRecycled()) background.recycle();
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inDither = true;
			op.inScaled = true;
			Bitmap tmp = BitmapFactory
					.decodeResource(getResources(), R.drawable.background, op);
			background = Bitmap.createScaledBitmap(tmp, width, height, true);
			// createScaledBitmap returns the source itself when it is already the target size.
			if (tmp != background) tmp.recycle();
			
		}

		private void loadBricks(float scale) {
			Resources r = getResources();
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inDither = true;
			op.inScaled = true;
			for (int i = 0; i < bricks.length; i++) {
				if(bricks[i] != null && !bricks[i].isRecycled()) bricks[i].recycle();
				Bitmap tmp = BitmapFactory.decodeResource(r, BRICK_IDS[i], op);
				bricks[i] = Bitmap.createScaledBitmap(tmp, 
						(int)(tmp.getWidth()*scale), (int)(tmp.getHeight()*scale), true);
				if (tmp != bricks[i]) tmp.recycle();
			}
		}
	
		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}
	
		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
	        mVisible = false;
	        mHandler.removeCallbacks(mDrawCube);
		}
		
	    void drawFrame() {
	        final SurfaceHolder holder = getSurfaceHolder();
	        Canvas c = null;
	        try {
	            c = holder.lockCanvas();
	            if (c != null) {
	            	c.drawBitmap(background, 0, 0, null);
	                drawBricks(c);
	            }
	        } finally {
	            if (c != null) holder.unlockCanvasAndPost(c);
	        }

	        // Clears any pending frame before reposting, so repeated calls keep a single frame
	        // queued.
	        mHandler.removeCallbacks(mDrawCube);
	        if (mVisible) {
	            // Reschedule the next redraw
	            mHandler.postDelayed(mDrawCube, 40);
	        } 
	    }
	    
	    private final Runnable mDrawCube = new Runnable() {
	        public void run() {
	            update();
	            drawFrame();
	        }
	    };
	    
		private void drawBricks(Canvas c){
			int fixedTop = height/2 - level*padding;
			c.drawBitmap(bricks[0], width/2, fixedTop, null);
			c.drawBitmap(bricks[level], width/2, y, null);
		}
		
		private void update(){
			int fixedTop = height/2 - level*padding;
			
			// Once the moving tile rises above the fixed tile's position plus 59 scaled pixels, it
			// starts over from the bottom.
			if(y < fixedTop+59*scale) nextLevel();	
			else{
				long now = SystemClock.uptimeMillis();
				long delta = now-lastUpdateTime;
				// Elapsed time is capped at 50 ms, so the first call (when lastUpdateTime is 0) or
				// a long pause moves the tile at most 5 pixels.
				if(delta > 50) delta = 50;//like 20 fps
				lastUpdateTime = now;
				// Speed is 0.1 pixel per millisecond with a minimum of 1; for example, 40 ms gives
				// 4 pixels.
				int dy = (int)(delta*0.1f);
				if(dy < 1) dy = 1;
				y -= dy;
			}
		}
		
		private void nextLevel(){
			y = height - (int)(59*scale);
			level++;
			// Level cycles through 1, 2, 3, 4 and never reaches 0, so bricks[0] always stays the
			// fixed tile.
			if(level >= 5) level = 1;
		}
	}
}
