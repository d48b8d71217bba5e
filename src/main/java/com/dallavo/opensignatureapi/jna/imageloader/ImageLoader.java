/*
 * JNA binding to the native SOImgLoader library, which prepares images and uploads them to a
 * signature pad. Initialize has to come first. SetPadInformation then selects the capture device.
 * ClearImageParameter, SetImageSize and SetImageOption2 configure the image, Start2Upload starts
 * the transfer, and DeInitialize releases the library's resources at the end.
 */
package com.dallavo.opensignatureapi.jna.imageloader;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;

public interface ImageLoader extends Library {
	static final String JNA_LIBRARY_NAME = "SOImgLoader";
	/**
	 * Both this handle and INSTANCE below are resolved when the interface is initialized, using
	 * the same library name. A load failure therefore surfaces on first use of either field as an
	 * initialization error.
	 */
	static final NativeLibrary JNA_NATIVE_LIB = NativeLibrary.getInstance( JNA_LIBRARY_NAME );
	/**
	 * The interface extends Library, so calls use the default C calling convention. Each method
	 * name must match its native export exactly, because JNA looks symbols up by the Java method
	 * name.
	 */
	static final ImageLoader INSTANCE = Native.loadLibrary( JNA_LIBRARY_NAME, ImageLoader.class );

	/** Sets signature pad information to set appropriate capture device
	 *
	 * @param pInfo path to signature pad configuration file
	 * @param pIsRequiredCapture set true if needs to confirm signing
	 * @return 0 if succeeded, otherwise an error code is returned
	 */
	public int SetPadInformation(
			String pInfo,
			boolean pIsRequiredCapture );

	/** Clears all image parameters and sets to default system status
	 *
	 */
	public boolean ClearImageParameter();

	/** Resets image size for screen of signature pad devices
	 *
	 */
	public boolean SetImageSize(
			int width,
			int height,
			int CtrlFill );

	/**	Sets the image options.
	 *
	 */
	public boolean SetImageOption2(
			int nEncodeType,
			int bImgEncode,
			Pointer bFixedSize,
			int physicalSize );

	/** Starts capturing image
	 *
	 */
	public boolean Start2Upload(
			boolean nSign,
			boolean nRealTime );

	/** Unlock library. Should be called before first use of library
	 *
	 */
	public void Initialize();

	/**	Disposes up all the resources for SO Image Loader dll.
	 * The DeInitialize() function is called to release the resources occupied for loading images to Sign PAD devices
	 */
	public void DeInitialize();

}
