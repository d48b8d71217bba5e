/*
 * Gives names to the integer identifiers of driver long values. The numbering has gaps (2–4, 7–9,
 * 22, 24, 38, 44–47 and 49–54 are not defined), so the values are fixed codes rather than
 * positions in a sequence.
 */
package com.dallavo.opensignatureapi.jna.sopad;

/**
 * Driver long value identifiers.
 *
 */
public final class SopadDriverLong {

	/**
	 * These are compile-time constants, so their values are copied into classes that use them;
	 * renumbering one leaves those classes on the old value until they are recompiled.
	 */
	public static final int DRIVER_OPTIONS1 = 0;
	public static final int DRIVER_OPTIONS2 = 1;
	public static final int SIGNATURE_FINISHED_TIMEOUT = 5;
	public static final int MAX_FAST_GET_DEVICE_SETTINGS_TRIES = 6;
	public static final int ON_BIG_BUTTON_PARAM = 10;
	public static final int ON_SMALL_BUTTON_PARAM = 11;
	public static final int ON_SIGN_FINISHED_PARAM = 12;
	public static final int SENSOR_ROTATION = 13;
	/**
	 * Identifiers 14 to 19 follow the field order of SOPAD_TSensorSize and SensorSize: minimum x
	 * and y, maximum x and y, then horizontal and vertical DPI.
	 */
	public static final int PAD_DIMENSIONS_MIN_X = 14;
	public static final int PAD_DIMENSIONS_MIN_Y = 15;
	public static final int PAD_DIMENSIONS_MAX_X = 16;
	public static final int PAD_DIMENSIONS_MAX_Y = 17;
	public static final int PAD_DIMENSIONS_HORIZ_DPI = 18;
	public static final int PAD_DIMENSIONS_VERT_DPI = 19;
	public static final int PAD_DIMENSIONS_LCD_LOGICAL_WIDTH = 20;
	public static final int PAD_DIMENSIONS_LCD_LOGICAL_HEIGHT = 21;
	public static final int PAD_ORIENTATION = 23;
	public static final int DISPLAY_ORIENTATION = 25;
	public static final int TABLET_OVERRIDE_ANGLE = 26;
	public static final int TABLET_ANGLE = 27;
	public static final int PARENT_WINDOW_OVERRIDE = 28;
	public static final int DISABLE_PARENT_WINDOW = 29;
	public static final int DEVICE_STATUS = 30;
	public static final int SIG_LINE_COLOR = 31;
	public static final int SIGNATURE_IMAGE_TRANSIMISSION_COMPLETE = 32;
	public static final int SIGNATURE_SMOOTH_DATA_LENGTH = 33;
	public static final int VERSION_MS = 34;
	public static final int VERSION_LS = 35;
	public static final int ON_DEVICE_BUTTON = 36;
	public static final int ON_DEVICE_BUTTON_PARAM = 37;
	public static final int SIGNATURE_DIMENSIONS = 39;
	public static final int BACKGROUND_BITMAP_HANDLE = 40;
	public static final int DEVICE_FREE_SPACE = 41;
	public static final int DEVICE_BUTTON_STATUS = 42;
	public static final int PAD_OPEN_STATUS = 43;
	public static final int PEN_DRAWING_STATE = 48;
	public static final int SET_PAD_MODE = 55;

}
