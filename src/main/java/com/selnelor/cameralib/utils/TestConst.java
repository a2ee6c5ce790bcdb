/*
 * Holds two global mutable switches: IMITATE_DOUBLE_CAMERA is set false explicitly and
 * IMITATE_GPS_MODEL takes Java's default of false.
 */
package com.selnelor.cameralib.utils;

public class TestConst {
	/** 是否Mock双录 */
	public static boolean IMITATE_DOUBLE_CAMERA = false;

	/** 是否Mock有GPS */
	public static boolean IMITATE_GPS_MODEL;
}
