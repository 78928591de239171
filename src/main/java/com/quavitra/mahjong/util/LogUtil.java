/*
 * Writes debug output for strings, objects and x,y points to the Android log under one fixed tag,
 * only while DEBUG is true.
 */
package com.quavitra.mahjong.util;

import android.util.Log;

public class LogUtil {
	
	public static final boolean DEBUG = true;
	
	public static final void log(String mesg){
		if (DEBUG){
			Log.d("Rintail", mesg);
		}
	}

	public static final void log(Object obj){
		if (DEBUG && obj != null){
			Log.d("Rintail", obj.toString());
		}
	}
	
	public static final void logP(float x, float y){
		if (DEBUG ){
		    Log.d("Rintail", "["+x+","+y+"]");
		}
	}
	
	public static final void logP(float[] ps){
		if (DEBUG && ps != null){
			StringBuilder sb = new StringBuilder();
			// Reads ps as x,y pairs, so its length must be even; {1,2,3,4} logs "[1.0,2.0]
			// [3.0,4.0] ".
			for (int i=0, len=ps.length; i<len; i+=2){
				sb.append('[').append(ps[i]).append(',').append(ps[i+1]).append("] ");
			}
		    Log.d("Rintail", sb.toString());
		}
	}

}
