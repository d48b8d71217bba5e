/*
 * Mirrors a native structure of eight 16-bit fields holding a date and time in GMT, read and
 * written through JNA.
 */
package com.dallavo.opensignatureapi.jna.sopad;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

/**
 * Structure holding the GMT date and time of a signing.
 */
public class SOPAD_GMTStampType extends Structure {
	private Logger logger = Logger.getLogger(getClass().getSimpleName());

	public short wYear;
	public short wMonth;
	public short wDayOfWeek;
	public short wDay;
	public short wHour;
	public short wMinute;
	public short wSecond;
	public short wMilliseconds;

	public SOPAD_GMTStampType() {
		super();
	}

	@Override
	protected List getFieldOrder() {
		// JNA lays the fields out in this order, so it must match the native layout field for
		// field.
		return Arrays.asList("wYear", "wMonth", "wDayOfWeek", "wDay", "wHour", "wMinute", "wSecond", "wMilliseconds");
	}

}
