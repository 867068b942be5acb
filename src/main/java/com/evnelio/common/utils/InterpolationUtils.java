/*
 * Linear interpolation: dx 0 gives x1 and dx 1 gives x2, so lerp(10, 20, 0.25) is 12.5.
 */
package com.evnelio.common.utils;

public class InterpolationUtils
{
	public static float lerp(float x1, float x2, float dx) {
		return (x1 + (x2 - x1) * dx);
	}
}
