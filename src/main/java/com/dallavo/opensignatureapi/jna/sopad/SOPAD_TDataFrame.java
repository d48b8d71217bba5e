package com.dallavo.opensignatureapi.jna.sopad;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

/**
 * Structure defining raw captured signature data samples.
 *
 */
public class SOPAD_TDataFrame extends Structure {
	private Logger logger = Logger.getLogger(getClass().getSimpleName());

	public short x;
	public short y;
	public byte z;
	public int frame_number;
	public byte line_number;
	public int timecode;

	public SOPAD_TDataFrame() {
		super();
	}

	/**
	 *
	 * @param x X-Axis coordinate of pen for given sample
	 * @param y Y-Axis coordinate of pen for given sample
	 * @param z Z-Axis coordinate (pressure) of pen for given sample
	 * @param frame_number Frame number of sample
	 * @param line_number Line number of sample
	 * @param timecode Time code for the given sample
	 */
	public SOPAD_TDataFrame(
			short x,
			short y,
			byte z,
			int frame_number,
			byte line_number,
			int timecode
	) {
		super();
		this.x = x;
		this.y = y;
		this.z = z;
		this.frame_number = frame_number;
		this.line_number = line_number;
		this.timecode = timecode;
	}

	public static class ByReference extends SOPAD_TDataFrame implements Structure.ByReference {}

	public static class ByValue extends SOPAD_TDataFrame implements Structure.ByValue {}

	@Override
	protected List getFieldOrder() {
		return Arrays.asList("x", "y", "z", "frame_number", "line_number", "timecode");
	}

}
