/*
 * Loads the tile-face, card-frame and background images from drawable resources into static
 * fields, and hands out the face bitmap for a given tile. Each face and frame sits in a
 * BitmapWrapper whose bmp field is swapped on every reload, so the wrapper object stays the same
 * while its bitmap changes. loadCard fills the 42 faces at their decoded size, and loadBitmaps
 * fills the three frames scaled by a factor. loadBackground stretches the background and gray mask
 * to the screen, and each loader recycles the bitmaps it replaces. getTileBitmap reads the face
 * fields and yields null until loadCard has run.
 */
package com.quavitra.mahjong;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quavitra.mahjong.core.Tile;
import com.quavitra.mahjong.core.TileKind;

/**
 * All members are static, so the whole program shares one set of bitmaps, and no method here
 * synchronizes access to them.
 */
public class Textures {
	
	/**
	 * One wrapper per face, and getTileBitmap maps number n of a suit to the field named with that
	 * suit and n; each field stays null until initCard creates it.
	 */
	public static BitmapWrapper dot1;
	public static BitmapWrapper dot2;
	public static BitmapWrapper dot3;
	public static BitmapWrapper dot4;
	public static BitmapWrapper dot5;
	public static BitmapWrapper dot6;
	public static BitmapWrapper dot7;
	public static BitmapWrapper dot8;
	public static BitmapWrapper dot9;
	
	public static BitmapWrapper character1;
	public static BitmapWrapper character2;
	public static BitmapWrapper character3;
	public static BitmapWrapper character4;
	public static BitmapWrapper character5;
	public static BitmapWrapper character6;
	public static BitmapWrapper character7;
	public static BitmapWrapper character8;
	public static BitmapWrapper character9;
	
	public static BitmapWrapper bamboo1;
	public static BitmapWrapper bamboo2;
	public static BitmapWrapper bamboo3;
	public static BitmapWrapper bamboo4;
	public static BitmapWrapper bamboo5;
	public static BitmapWrapper bamboo6;
	public static BitmapWrapper bamboo7;
	public static BitmapWrapper bamboo8;
	public static BitmapWrapper bamboo9;
	
	public static BitmapWrapper wind1;
	public static BitmapWrapper wind2;
	public static BitmapWrapper wind3;
	public static BitmapWrapper wind4;
	
	public static BitmapWrapper flower1;
	public static BitmapWrapper flower2;
	public static BitmapWrapper flower3;
	public static BitmapWrapper flower4;
	
	public static BitmapWrapper season1;
	public static BitmapWrapper season2;
	public static BitmapWrapper season3;
	public static BitmapWrapper season4;
	
	public static BitmapWrapper dragon1;
	public static BitmapWrapper dragon2;
	public static BitmapWrapper dragon3;
	
	/**
	 * Card frame images, filled by loadBitmaps and scaled by its centerScale, unlike the faces,
	 * which keep their decoded size.
	 */
	public static BitmapWrapper card_disable;
	public static BitmapWrapper card_enable;
	public static BitmapWrapper card_choosed;
	
	/**
	 * Plain bitmaps rather than wrappers; loadBackground replaces each outright with one sized to
	 * the screen dimensions it was given.
	 */
	public static Bitmap background;
	public static Bitmap grayMask;
	
	/**
	 * Prepares every face wrapper for reloading. An existing wrapper that holds a bitmap keeps its
	 * identity and has that bitmap recycled, while a null wrapper, or one whose bmp is null, is
	 * replaced by a new empty wrapper. Between this call and the loads that follow, the kept
	 * wrappers still point at recycled bitmaps, so getTileBitmap would hand those out if called in
	 * that gap.
	 */
	private static void initCard() {		
		if(bamboo1 != null && bamboo1.bmp != null) bamboo1.bmp.recycle();
		else bamboo1 = new BitmapWrapper();
		
		if(bamboo2 != null && bamboo2.bmp != null) bamboo2.bmp.recycle();
		else bamboo2 = new BitmapWrapper();
		
		if(bamboo3 != null && bamboo3.bmp != null) bamboo3.bmp.recycle();
		else bamboo3 = new BitmapWrapper();
		
		if(bamboo4 != null && bamboo4.bmp != null) bamboo4.bmp.recycle();
		else bamboo4 = new BitmapWrapper();
		
		if(bamboo5 != null && bamboo5.bmp != null) bamboo5.bmp.recycle();
		else bamboo5 = new BitmapWrapper();
		
		if(bamboo6 != null && bamboo6.bmp != null) bamboo6.bmp.recycle();
		else bamboo6 = new BitmapWrapper();
		
		if(bamboo7 != null && bamboo7.bmp != null) bamboo7.bmp.recycle();
		else bamboo7 = new BitmapWrapper();
		
		if(bamboo8 != null && bamboo8.bmp != null) bamboo8.bmp.recycle();
		else bamboo8 = new BitmapWrapper();
		
		if(bamboo9 != null && bamboo9.bmp != null) bamboo9.bmp.recycle();
		else bamboo9 = new BitmapWrapper();
		
		if(character1 != null && character1.bmp != null) character1.bmp.recycle();
		else character1 = new BitmapWrapper();
		
		if(character2 != null && character2.bmp != null) character2.bmp.recycle();
		else character2 = new BitmapWrapper();
		
		if(character3 != null && character3.bmp != null) character3.bmp.recycle();
		else character3 = new BitmapWrapper();
		
		if(character4 != null && character4.bmp != null) character4.bmp.recycle();
		else character4 = new BitmapWrapper();
		
		if(character5 != null && character5.bmp != null) character5.bmp.recycle();
		else character5 = new BitmapWrapper();
		
		if(character6 != null && character6.bmp != null) character6.bmp.recycle();
		else character6 = new BitmapWrapper();
		
		if(character7 != null && character7.bmp != null) character7.bmp.recycle();
		else character7 = new BitmapWrapper();
		
		if(character8 != null && character8.bmp != null) character8.bmp.recycle();
		else character8 = new BitmapWrapper();
		
		if(character9 != null && character9.bmp != null) character9.bmp.recycle();
		else character9 = new BitmapWrapper();
		
		if(dot1 != null && dot1.bmp != null) dot1.bmp.recycle();
		else dot1 = new BitmapWrapper();
		
		if(dot2 != null && dot2.bmp != null) dot2.bmp.recycle();
		else dot2 = new BitmapWrapper();
		
		if(dot3 != null && dot3.bmp != null) dot3.bmp.recycle();
		else dot3 = new BitmapWrapper();
		
		if(dot4 != null && dot4.bmp != null) dot4.bmp.recycle();
		else dot4 = new BitmapWrapper();
		
		if(dot5 != null && dot5.bmp != null) dot5.bmp.recycle();
		else dot5 = new BitmapWrapper();
		
		if(dot6 != null && dot6.bmp != null) dot6.bmp.recycle();
		else dot6 = new BitmapWrapper();
		
		if(dot7 != null && dot7.bmp != null) dot7.bmp.recycle();
		else dot7 = new BitmapWrapper();
		
		if(dot8 != null && dot8.bmp != null) dot8.bmp.recycle();
		else dot8 = new BitmapWrapper();
		
		if(dot9 != null && dot9.bmp != null) dot9.bmp.recycle();
		else dot9 = new BitmapWrapper();
		
		if(dragon1 != null && dragon1.bmp != null) dragon1.bmp.recycle();
		else dragon1 = new BitmapWrapper();
		
		if(dragon2 != null && dragon2.bmp != null) dragon2.bmp.recycle();
		else dragon2 = new BitmapWrapper();
		
		if(dragon3 != null && dragon3.bmp != null) dragon3.bmp.recycle();
		else dragon3 = new BitmapWrapper();
		
		if(flower1 != null && flower1.bmp != null) flower1.bmp.recycle();
		else flower1 = new BitmapWrapper();
		
		if(flower2 != null && flower2.bmp != null) flower2.bmp.recycle();
		else flower2 = new BitmapWrapper();
		
		if(flower3 != null && flower3.bmp != null) flower3.bmp.recycle();
		else flower3 = new BitmapWrapper();
		
		if(flower4 != null && flower4.bmp != null) flower4.bmp.recycle();
		else flower4 = new BitmapWrapper();
		
		if(season1 != null && season1.bmp != null) season1.bmp.recycle();
		else season1 = new BitmapWrapper();
		
		if(season2 != null && season2.bmp != null) season2.bmp.recycle();
		else season2 = new BitmapWrapper();
		
		if(season3 != null && season3.bmp != null) season3.bmp.recycle();
		else season3 = new BitmapWrapper();
		
		if(season4 != null && season4.bmp != null) season4.bmp.recycle();
		else season4 = new BitmapWrapper();
		
		if(wind1 != null && wind1.bmp != null) wind1.bmp.recycle();
		else wind1 = new BitmapWrapper();
		
		if(wind2 != null && wind2.bmp != null) wind2.bmp.recycle();
		else wind2 = new BitmapWrapper();
		
		if(wind3 != null && wind3.bmp != null) wind3.bmp.recycle();
		else wind3 = new BitmapWrapper();
		
		if(wind4 != null && wind4.bmp != null) wind4.bmp.recycle();
		else wind4 = new BitmapWrapper();
	}
	
	/**
	 * Same preparation as initCard, applied to the three card frames; loadBitmaps runs it before
	 * decoding them.
	 */
	public static void init() {
		if(card_disable != null && card_disable.bmp != null) card_disable.bmp.recycle();
		else card_disable = new BitmapWrapper();
		
		if(card_enable != null && card_enable.bmp != null) card_enable.bmp.recycle();
		else card_enable = new BitmapWrapper();
		
		if(card_choosed != null && card_choosed.bmp != null) card_choosed.bmp.recycle();
		else card_choosed = new BitmapWrapper();
	}
	
	/**
	 * Rebuilds all 42 face bitmaps from resources. Calling it again reuses the existing wrappers,
	 * so code that kept a wrapper sees the new image, while code that kept a returned Bitmap now
	 * holds a recycled one.
	 */
	public static void loadCard(Context context){
		initCard();
		Resources r = context.getResources();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Turns off density scaling, so each face decodes at the pixel size stored in the resource
		// whatever the screen density.
		opts.inScaled = false;
		
		load(r, R.drawable.bamboo1, bamboo1, opts);
		load(r, R.drawable.bamboo2, bamboo2, opts);
		load(r, R.drawable.bamboo3, bamboo3, opts);
		load(r, R.drawable.bamboo4, bamboo4, opts);
		load(r, R.drawable.bamboo5, bamboo5, opts);
		load(r, R.drawable.bamboo6, bamboo6, opts);
		load(r, R.drawable.bamboo7, bamboo7, opts);
		load(r, R.drawable.bamboo8, bamboo8, opts);
		load(r, R.drawable.bamboo9, bamboo9, opts);
		
		load(r, R.drawable.character1, character1, opts);
		load(r, R.drawable.character2, character2, opts);
		load(r, R.drawable.character3, character3, opts);
		load(r, R.drawable.character4, character4, opts);
		load(r, R.drawable.character5, character5, opts);
		load(r, R.drawable.character6, character6, opts);
		load(r, R.drawable.character7, character7, opts);
		load(r, R.drawable.character8, character8, opts);
		load(r, R.drawable.character9, character9, opts);
		
		load(r, R.drawable.dot1, dot1, opts);
		load(r, R.drawable.dot2, dot2, opts);
		load(r, R.drawable.dot3, dot3, opts);
		load(r, R.drawable.dot4, dot4, opts);
		load(r, R.drawable.dot5, dot5, opts);
		load(r, R.drawable.dot6, dot6, opts);
		load(r, R.drawable.dot7, dot7, opts);
		load(r, R.drawable.dot8, dot8, opts);
		load(r, R.drawable.dot9, dot9, opts);
		
		load(r, R.drawable.dragon1, dragon1, opts);
		load(r, R.drawable.dragon2, dragon2, opts);
		load(r, R.drawable.dragon3, dragon3, opts);
		
		load(r, R.drawable.flower1, flower1, opts);
		load(r, R.drawable.flower2, flower2, opts);
		load(r, R.drawable.flower3, flower3, opts);
		load(r, R.drawable.flower4, flower4, opts);
		
		load(r, R.drawable.season1, season1, opts);
		load(r, R.drawable.season2, season2, opts);
		load(r, R.drawable.season3, season3, opts);
		load(r, R.drawable.season4, season4, opts);
		
		load(r, R.drawable.wind1, wind1, opts);
		load(r, R.drawable.wind2, wind2, opts);
		load(r, R.drawable.wind3, wind3, opts);
		load(r, R.drawable.wind4, wind4, opts);
	}
	
	/**
	 * Rebuilds the three card frames, each scaled by centerScale. For example, a 100 by 140 image
	 * at 0.8 becomes 80 by 112, while a scale within 0.00001 of 1 keeps the decoded bitmap as it
	 * is.
	 */
	public static void loadBitmaps(Context context, float centerScale) {
		init();
		Resources r = context.getResources();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inScaled = false;
		
		load(r, R.drawable.card_choosed, card_choosed, opts, centerScale);
		load(r, R.drawable.card_disable, card_disable, opts, centerScale);
		load(r, R.drawable.card_enable, card_enable, opts, centerScale);
	}
	
	/**
	 * bmp must not be null, which initCard guarantees for the face fields. The isRecycled check
	 * skips a bitmap that initCard has already recycled. If decoding fails, bmp.bmp becomes null
	 * and getTileBitmap returns null for that face.
	 */
	private static final void load(Resources r, int id, BitmapWrapper bmp, BitmapFactory.Options opts) {
		if(bmp != null && bmp.bmp != null && !bmp.bmp.isRecycled()) bmp.bmp.recycle();
		bmp.bmp = BitmapFactory.decodeResource(r, id, opts);
	}
	
	/**
	 * Decodes into a temporary bitmap and lets scaleFrom choose between keeping it and keeping a
	 * scaled copy. bmp must be a non-null wrapper, which init ensures for the frame fields.
	 */
	private static final void load(Resources r, int id, BitmapWrapper bmp, BitmapFactory.Options opts, float scale) {
		Bitmap tmp = BitmapFactory.decodeResource(r, id, opts);
		scaleFrom(bmp, tmp, scale);
		// scaleFrom may keep the decoded bitmap itself
		if(tmp != null && tmp != bmp.bmp) tmp.recycle();
	}
	
	/**
	 * Scales the background and gray mask with filtering to exactly screenWidth by screenHeight,
	 * so a 720 by 1280 screen gets 720 by 1280 bitmaps whatever the resource size. Each new source
	 * is decoded before the old field is recycled. The decoded source is then freed unless
	 * createScaledBitmap returned that same object, which happens when its size already matches
	 * the screen.
	 */
	public static void loadBackground(Context context, int screenWidth, int screenHeight) {
		// No options are passed here, so unlike the tiles this decode applies resource density
		// scaling; the later resize to screen size makes that size only an intermediate.
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.background);
		if(background != null && !background.isRecycled()) background.recycle();
		background = Bitmap.createScaledBitmap(bmp, screenWidth, screenHeight, true);
		if(bmp != null && bmp != background) bmp.recycle();
		
		// Repeats the background sequence for the gray mask, reusing the local variable for the
		// new source.
		bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.gray_mask);
		if(grayMask != null && !grayMask.isRecycled()) grayMask.recycle();
		grayMask = Bitmap.createScaledBitmap(bmp, screenWidth, screenHeight, true);
		if(bmp != null && bmp != grayMask) bmp.recycle();
	}

	/**
	 * Replaces image's bitmap with either bmp itself or a filtered copy scaled by scale. When bmp
	 * itself is kept the wrapper owns it, which is why the caller must not recycle it afterwards.
	 */
	private static void scaleFrom(BitmapWrapper image, Bitmap bmp, float scale) {
		if(image != null && image.bmp != null && !image.bmp.isRecycled()) image.bmp.recycle(); 
		
		// A float tolerance is used rather than equality, so a computed scale such as 0.9999999
		// still counts as 1 and avoids a needless copy.
		if(scale > 0.99999 && scale < 1.00001) {
			image.bmp = bmp;
		} else {
			// The cast truncates, so a 75 pixel width at scale 0.5 gives 37, not 38.
			int dstWidth = (int)(bmp.getWidth() * scale);
			int dstHeight = (int)(bmp.getHeight() * scale);
			image.bmp = Bitmap.createScaledBitmap(bmp, dstWidth, dstHeight, true);
		}
	}
	
	/**
	 * Looks up the face for a tile by its kind and number. The returned bitmap is shared, so
	 * callers may draw it but must not recycle it.
	 */
	public static Bitmap getTileBitmap(Tile tile) {
		return getTileBitmap(tile.getKind(), tile.getNumber());
	}
	
	/**
	 * kind selects the suit, one of TileKind's constants. Numbers run 1 to 9 for dots, characters
	 * and bamboos, 1 to 3 for dragons and 1 to 4 for the rest.
	 */
	private static Bitmap getTileBitmap(int kind, int number) {
		// Stays null when kind is none of the seven handled TileKind values, or when number is
		// outside that suit's range, for example kind Dragon with number 4.
		BitmapWrapper bmp = null;
		switch(kind) {
		case TileKind.Bamboo:
			switch (number) {
			case 1:
				bmp = bamboo1;
				break;
			case 2:
				bmp = bamboo2;
				break;
			case 3:
				bmp = bamboo3;
				break;
			case 4:
				bmp = bamboo4;
				break;
			case 5:
				bmp = bamboo5;
				break;
			case 6:
				bmp = bamboo6;
				break;
			case 7:
				bmp = bamboo7;
				break;
			case 8:
				bmp = bamboo8;
				break;
			case 9:
				bmp = bamboo9;
				break;
			}
			break;
		case TileKind.Character:
			switch (number) {
			case 1:
				bmp = character1;
				break;
			case 2:
				bmp = character2;
				break;
			case 3:
				bmp = character3;
				break;
			case 4:
				bmp = character4;
				break;
			case 5:
				bmp = character5;
				break;
			case 6:
				bmp = character6;
				break;
			case 7:
				bmp = character7;
				break;
			case 8:
				bmp = character8;
				break;
			case 9:
				bmp = character9;
				break;
			}
			break;
		case TileKind.Dot:
			switch (number) {
			case 1:
				bmp = dot1;
				break;
			case 2:
				bmp = dot2;
				break;
			case 3:
				bmp = dot3;
				break;
			case 4:
				bmp = dot4;
				break;
			case 5:
				bmp = dot5;
				break;
			case 6:
				bmp = dot6;
				break;
			case 7:
				bmp = dot7;
				break;
			case 8:
				bmp = dot8;
				break;
			case 9:
				bmp = dot9;
				break;
			}
			break;
		case TileKind.Dragon:
			switch (number) {
			case 1:
				bmp = dragon1;
				break;
			case 2:
				bmp = dragon2;
				break;
			case 3:
				bmp = dragon3;
				break;
			}
			break;
		case TileKind.Flower:
			switch (number) {
			case 1:
				bmp = flower1;
				break;
			case 2:
				bmp = flower2;
				break;
			case 3:
				bmp = flower3;
				break;
			case 4:
				bmp = flower4;
				break;
			}
			break;
		case TileKind.Wind:
			switch (number) {
			case 1:
				bmp = wind1;
				break;
			case 2:
				bmp = wind2;
				break;
			case 3:
				bmp = wind3;
				break;
			case 4:
				bmp = wind4;
				break;
			}
			break;
		case TileKind.Season:
			switch (number) {
			case 1:
				bmp = season1;
				break;
			case 2:
				bmp = season2;
				break;
			case 3:
				bmp = season3;
				break;
			case 4:
				bmp = season4;
				break;
			}
			break;
		}
		
		// Null covers three cases: an unmatched kind or number, faces not yet loaded by loadCard,
		// and a resource that failed to decode.
		if(bmp == null || bmp.bmp == null) return null;
		else return bmp.bmp;
	}
}
