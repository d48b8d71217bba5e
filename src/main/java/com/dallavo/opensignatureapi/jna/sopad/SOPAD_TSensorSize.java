/*
 * Mirrors a native structure of six 16-bit fields, named for a sensor's coordinate limits and DPI,
 * for JNA to pass to or fill from native code.
 */
package com.dallavo.opensignatureapi.jna.sopad;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

public class SOPAD_TSensorSize extends Structure {
	private Logger logger = Logger.getLogger(getClass().getSimpleName());

	public short MinX;
	public short MinY;
	public short MaxX;
	public short MaxY;
	public short HorizDPI;
	public short VertDPI;

	public SOPAD_TSensorSize() {
		super();
	}

	public SOPAD_TSensorSize(
			short MinX,
			short MinY,
			short MaxX,
			short MaxY,
			short HorizDPI,
			short VertDPI
	) {
		super();
		this.MinX = MinX;
		this.MinY = MinY;
		this.MaxX = MaxX;
		this.MaxY = MaxY;
		this.HorizDPI = HorizDPI;
		this.VertDPI = VertDPI;
	}

	public static class ByReference extends SOPAD_TSensorSize implements Structure.ByReference {}

	public static class ByValue extends SOPAD_TSensorSize implements Structure.ByValue {}

	@Override
	protected List getFieldOrder() {
		// JNA lays fields out in this order; it must match the native member order, and each
		// string must name a public field exactly.
		return Arrays.asList("MinX", "MinY", "MaxX", "MaxY", "HorizDPI", "VertDPI");
	}

}
