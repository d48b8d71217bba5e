/*
 * Mirrors the same six-short native layout as SOPAD_TSensorSize, in the same field order, only
 * with lowercase underscore names, so either class fits a 12-byte structure.
 */
package com.dallavo.opensignatureapi.jna.sopad;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

public class SensorSize extends Structure {
	private Logger logger = Logger.getLogger(getClass().getSimpleName());

	public short min_x;
	public short min_y;
	public short max_x;
	public short max_y;
	public short horizontal_dpi;
	public short vertical_dpi;

	public SensorSize() {
		super();
	}

	public SensorSize(
			short min_x,
			short min_y,
			short max_x,
			short max_y,
			short horizontal_dpi,
			short vertical_dpi
	) {
		super();
		this.min_x = min_x;
		this.min_y = min_y;
		this.max_x = max_x;
		this.max_y = max_y;
		this.horizontal_dpi = horizontal_dpi;
		this.vertical_dpi = vertical_dpi;
	}

	/**
	 * ByReference makes JNA pass this structure as a pointer; ByValue below makes it pass a copy
	 * of the fields.
	 */
	public static class ByReference extends SensorSize implements Structure.ByReference {}

	public static class ByValue extends SensorSize implements Structure.ByValue {}

	@Override
	protected List getFieldOrder() {
		return Arrays.asList("min_x", "min_y", "max_x", "max_y", "horizontal_dpi", "vertical_dpi");
	}

}
