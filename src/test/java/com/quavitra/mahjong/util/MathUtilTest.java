/*
 * Compares MathUtil's degree-based functions with java.lang.Math across angles, edge inputs and
 * quadrants.
 */
package com.quavitra.mahjong.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The table-based functions stay close to java.lang.Math's, in degrees.
 */
public class MathUtilTest {

	@Test
	public void tableValuesAreCloseToMathInEveryQuadrant() {
		// Running past ±360 checks that negative angles and angles over one turn wrap.
		for (float d = -400f; d <= 400f; d += 7.3f) {
			double r = Math.toRadians(d);
			assertEquals(Math.sin(r), MathUtil.sin(d), 0.001);
			assertEquals(Math.cos(r), MathUtil.cos(d), 0.001);
			// Near 90 and 270 degrees tan grows too fast for a fixed tolerance, so those angles
			// are skipped.
			if (Math.abs(Math.cos(r)) > 0.1)
				assertEquals(Math.tan(r), MathUtil.tan(d), 0.05);
		}
		for (float v = -1f; v <= 1f; v += 0.05f)
			assertEquals(Math.toDegrees(Math.asin(v)), MathUtil.asin(v), 1.0);
		assertTrue(Float.isNaN(MathUtil.asin(1.5f)));
		assertEquals(Math.toDegrees(Math.atan(3)), MathUtil.atan(3), 1.0);
		// atan2(y, x) returns 0 to 360 degrees, so (-1, -1) gives 225 rather than Math's -135.
		assertEquals(135f, MathUtil.atan2(1, -1), 1.0);
		assertEquals(225f, MathUtil.atan2(-1, -1), 1.0);
		assertEquals(315f, MathUtil.atan2(-1, 1), 1.0);
		assertEquals(270f, MathUtil.atan2(-2, 0), 0);
		assertEquals(180f, MathUtil.atan2(0, -2), 0);
		assertEquals(3f, MathUtil.sqrt(9f), 0);
		assertEquals(3, MathUtil.getMedian(305));
		assertEquals(0, MathUtil.getMedian(0));
	}
}
