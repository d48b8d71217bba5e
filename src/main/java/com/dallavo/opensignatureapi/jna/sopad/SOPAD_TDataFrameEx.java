package com.dallavo.opensignatureapi.jna.sopad;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

/**
 * Structure defining raw biometric sample data for a signature.
 */
public class SOPAD_TDataFrameEx extends Structure {
	private Logger logger = Logger.getLogger(getClass().getSimpleName());

	public int x;
	public int y;
	public int z;
	public int FrameNumber;
	public int LineNumber;
	public int timecode;

	public SOPAD_TDataFrameEx() {
		super();
	}

	public SOPAD_TDataFrameEx(Pointer p) {
		super(p);
	}

	/**
	*
	* @param x X-Axis coordinate of pen for given sample
	* @param y Y-Axis coordinate of pen for given sample
	* @param z Z-Axis coordinate (pressure) of pen for given sample
	* @param FrameNumber Frame number of sample
	* @param LineNumber Line number of sample
	* @param timecode Time code for the given sample
	*/
	public SOPAD_TDataFrameEx(
			int x,
			int y,
			int z,
			int FrameNumber,
			int LineNumber,
			int timecode
	) {
		super();
		this.x = x;
		this.y = y;
		this.z = z;
		this.FrameNumber = FrameNumber;
		this.LineNumber = LineNumber;
		this.timecode = timecode;
	}

	public static class ByReference extends SOPAD_TDataFrameEx implements Structure.ByReference {}

	public static class ByValue extends SOPAD_TDataFrameEx implements Structure.ByValue {}

	@Override
	protected List getFieldOrder() {
		return Arrays.asList("x", "y", "z", "FrameNumber", "LineNumber", "timecode");
	}

}
