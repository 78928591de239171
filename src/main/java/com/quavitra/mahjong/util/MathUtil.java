package com.quavitra.mahjong.util;

public class MathUtil {

	/**
	 * Init sin table
	 */
	private static final float[] _InitSinTable() {
		float[] ret = new float[91];
		for (int i=0; i<=90; i++){
			ret[i] = (float)Math.sin(Math.toRadians(i));
		}
		return ret;
	}
	private static final float[] sintable = _InitSinTable();  //0-90 (per one degree)
	
	/**
	 * Init arc sin table
	 */
	private static final float[] _InitArcSinTable(){
		float[] ret = new float[101];
		for (int i=0; i<=100; i++){
			ret[i] = (float)Math.asin(i*0.01);
		}
		return ret;
	}
	private static final float[] asintable = _InitArcSinTable();  //0-1.00 (per 0.01)
	
	/**
	 * sin implementation function by look-table.
	 */
	private static float _sin_impl(float d){
		float ret = 0;
		if (d <= 0f){
			ret = 0f;
		}else if (d >= 90f){
			ret = 1f;
		}else{
			float d1 = Math.round(d);
			// Adding 0.4 keeps a whole-number float from truncating one degree low.
			int d2 = (int)(d1 + 0.4);
			float d3 = (float)Math.toRadians(d - d1);
			// Second-order Taylor step from the nearest whole degree a: sin a + cos a·h − sin
			// a·h²/2, with cos a read as sintable[90-a] and h in radians. For example, 30.3 gives
			// 0.5 + 0.866·0.00524 ≈ 0.5045.
			ret = sintable[d2] + sintable[90-d2] * d3 - sintable[d2] * d3 * d3 / 2f;
		}
		return ret;
	}
	
	/**
	 * Compute sin value. (Unit: degree)\
	 * Using simple table bias to approximate.
	 */
	public static final float sin(float d){
		float ret = 0;
		boolean dneg = false;

		if (d < 0f){
			d = -d;
			dneg = true;
		}
		// Reduces to [0, 360]. Exactly 360 lands in the last branch and yields 0.
		if (d > 360f){
			d -= 360.0 * Math.floor(d/360f);
		}

		if (d <= 90f){
			ret =  _sin_impl(d);
		}else if (d <= 180f){
			ret =  _sin_impl(180f-d);
		}else if (d <= 270f){
			ret =  -_sin_impl(d - 180f);
		}else{
			ret =  -_sin_impl(360f - d);
		}
		
		if (dneg)
			ret = -ret; 

		return ret;
	}
	
	/**
	 * Sqrt Number
	 */
	public static final float sqrt(float d){
		return (float)Math.sqrt(d);
	}

	/**
	 * Compute cos value. (Unit: degree)\
	 * Using simple table bias to approximate.
	 */
	public static final float cos(float d){
		return MathUtil.sin(90f - d);
	}
	
	/**
	 * Compute tan value. (Unit: degree)\
	 * Using simple table bias to approximate.
	 */
	public static final float tan(float d){
		return MathUtil.sin(d) / MathUtil.cos(d);
	}
	
	/**
	 * Compute arcsin value(Unit: degree)\
	 * Using simple table bias to approximate.
	 */
	public static final float asin(float d){
		float ret = 0;
		boolean dneg = false;
		
		//Process for negative
		if (d < 0){
			dneg = true;
			d = -d;
		}
		
		if (d > 1f){
			ret = Float.NaN;
		}else{
			// Takes the nearest 0.01 table entry with no interpolation. For example, asin(0.5)
			// reads index 50, giving 30 degrees.
			int index = Math.round(d * 100f);
			ret = asintable[index];
			ret = (float)Math.toDegrees(ret);
			if (dneg)
				ret = -ret;
		}
		return ret;
	}
	
	/**
	 * Compute Arctanus value(Unit: degree)\
	 * Using simple table bias to approximate.
	 */
	public static final float atan(float d){
		// Uses sin t = tan t / √(1+tan²t), so the result stays within [-90, 90].
		return MathUtil.asin(d / MathUtil.sqrt(1+d*d));
	}
	
	/**
	 * Compute Arctanus value(Unit: degree)\
	 * Using simple table bias to approximate.
	 */
	public static final float atan2(float y, float x){
		// Axis cases come first, so y/x is never taken with a near-zero x, and (0,0) returns 90.
		// The result lies in [0, 360).
		if (Math.abs(x) < 0.00001){
			//X ~ 0
			return (y < 0 ? 270f : 90f);
		}else if (Math.abs(y) < 0.00001){
			//Y ~ 0
			return (x < 0 ? 180f : 0f);
		}else{
			//X & Y != 0
			float ret = atan(Math.abs(y / x));
			if (x < 0 && y > 0){
				//II
				ret = 180f - ret;
			}else if (x < 0 && y < 0){
				//III
				ret = 180f + ret;
			}else if (x > 0 && y < 0){
				//IV
				ret = 360f - ret;
			}
			return ret;
		}		
		
	}

	/**
	 * Counts the decimal digits of a positive value (0 for values <= 0).
	 */
	public static int getMedian(int i){
		int ret = 0;
		while (i > 0){
			i = i / 10;
			ret++;
		}
		return ret;
	}
}
