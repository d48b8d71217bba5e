/*
 * Declares the operations the API classes need from the native side, reached through
 * LibraryBridge.INSTANCE. They cover library initialization and license and certificate loading,
 * document loading, signing and saving, device listing and display queries, document-view mode on
 * the pad's LCD, signature capture, and AES key and device public key accessors. Most methods take
 * no device argument, so the device they act on is state kept by the implementation.
 * SoSignatureServiceProvider calls initialize(true) once at startup and treats false as fatal,
 * while AppletBridge ignores the argument and initializes without the signing API.
 */
package com.dallavo.opensignatureapi.bridge;

import com.dallavo.opensignatureapi.device.SoDeviceConfiguration;
import com.dallavo.opensignatureapi.device.SoSigningDevice;
import com.dallavo.opensignatureapi.helpers.OpenSignatureException;
import com.dallavo.opensignatureapi.jna.signapi.SignapiLibrary;
import com.dallavo.opensignatureapi.jna.sopad.BioData;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;

import org.zalmero.sign.Color;
import org.zalmero.sign.Rectangle;
import org.zalmero.sign.SigningDevice;

/**
 * Implemented by WindowsBridge, which LibraryBridge assigns to INSTANCE, and by AppletBridge
 * through WindowsBridge; any class passed to loadBridge must implement every method here.
 */
public interface LibraryBridgeInterface {
	
	//Low level

    /**
     * Initializes the native libraries.
     * 
     * @param withSignApi if the signing api should be initialized as well
     * @return if the initialization was successful
     */
    public abstract boolean initialize(boolean withSignApi);
    
    /**
     * Sets the signature color
     * @param signatureColor the signature color
     */
    public abstract void setSignatureColor(Color signatureColor);

    /**
     * Sets the state of the lcd buttons either highlights (true) or not (false).
     * @param buttonCode the lcd button code
     * @param buttonState true if button should be lit, otherwise false
     */
    public abstract void setLcdButtonState(int buttonCode, boolean buttonState);
    
    /**
     * Shows the image in document viewing mode
     */
    public abstract boolean showImageInDocViewMode(BufferedImage image, int currentPage, int pageCount, boolean showStartSigningButton);
    
    /**
     * Gets the currently pressed key.
     * 
     * @return the id of the button that has to be checked for.
     */
    public abstract byte getPressedLcdButtonCode(SoSigningDevice signingDevice);
    
	/**
     * Stops the document viewing mode.
     */
    public abstract void stopDocViewMode(SoSigningDevice signingDevice);
    
    public abstract void setCallbacks();
    
    public abstract void setSignatureHashCallback(SoDeviceConfiguration.SignatureHashCallback callback);
    
    public abstract void setSignatureRepeatCallback(SoDeviceConfiguration.SignatureRepeatCallback callback);
    
    public abstract void setSignatureCancelCallback(SoDeviceConfiguration.SignatureCancelCallback callback);
    
    public abstract void setSignatureButtonsListener(SoDeviceConfiguration.SignatureButtonsListener signatureButtonsListener);
    
    /**
     * Sets buttons' visibility during signing.
     * 
     * @param cancel whether the cancel button should be visible
     * @param repeat whether the repeat button should be visible
     */
    public abstract void setButtonsDuringSignatureVisible(boolean cancel, boolean repeat);
    
    /**
     * Closes the loaded document, if there is any.
     */
    public abstract void closeDoc();
	
    /**
     * Loads a document in memory for further processing.
     *
     * @param file the document to be opened
     * @return true for success, false otherwise
     */
    public abstract boolean loadDoc(File file);

    public abstract boolean setSignDocMode(Rectangle docArea, int firstPage);
    
    /**
     * Unlike setDocViewSignatureImage and setSignImage, this setter may throw
     * OpenSignatureException.
     */
    public abstract void setSignatureImage(BufferedImage buf) throws OpenSignatureException;
    
    /**
     * Sign the document in memory with the given parameters
     * @param rect
     * @param reason
     * @param location
     * @param page
     * @param displayedSignText - if sign text must be displayed to user else is included in the signature and not displayed
     * @return the result code
     */
    public abstract int addSignature(Rectangle rect, String reason, String location, int page, boolean displayedSignText);
    
    /**
     * Extends addSignature with signer info, a signature image and the device configuration, and
     * may throw OpenSignatureException as well as returning a result code.
     */
    public abstract int addCertificateSignature(Rectangle rect, String reason, String location, String signerInfo, int page, boolean displayedSignText, BufferedImage signImage, SoDeviceConfiguration deviceConfiguration) throws OpenSignatureException;
    
    /**
     * Reports success as a boolean, like loadDoc, while the signing calls return int result codes.
     */
    public abstract boolean saveDoc(File file);
    
    /**
     * Gets a list of connected signing devices.
     * @return an array of strings where each string identifies a device unique
     */
    public abstract String[] getSigningDevices();
    
    /**
     * Size in pixels as java.awt.Dimension, unlike getDisplaySize below, which uses device units;
     * AppletBridge subtracts margins reserved by some device types and swaps width and height for
     * rotated generation 13 devices.
     */
    public abstract Dimension getDisplayPixelSize();
    
    /**
     * Gets the size of the display in device units for the device.
     * @return the dimension in device units for the given device
     */
    public abstract org.zalmero.sign.Dimension getDisplaySize();
    
    /**
     * These three getters take no device argument, so what they report depends on device state
     * held by the implementation.
     */
    public abstract String getFirmwareVersion();
    
    public abstract String getDeviceName();
    
    public abstract String getSerialNumber();

    public abstract void finalizeLibraries();
    
    public abstract BufferedImage getSignatureBitmap();
    
    /**
     * SoSignatureServiceProvider calls readLicense and then readCert during its one-time startup,
     * passing classpath resource streams; a false result there is only logged and startup
     * continues.
     */
    public abstract boolean readCert(InputStream certificate);
    
    public abstract boolean readLicense(InputStream license);

    public abstract void activateEmulationMode();

    //
	//Signature capture.
	//
	
	/**
	 * The setPad has to be called before this!
	 * @param displaySigningProgress 
	 * @param signTextOnAllPages 
	 * @param displaySignTextOnPad 
	 * @param previewSignature 
	 * @param signingDevice
	 * @return if capturing was started
	 */
	public abstract boolean startCapture(boolean displaySigningProgress, boolean signTextOnAllPages, 
			boolean displaySignTextOnPad, boolean previewSignature, SigningDevice signingDevice);
	
	/**
	 * Takes the same flags as the overload above, with a String imageKey in place of the device
	 * object.
	 */
	public abstract boolean startCapture(boolean displaySigningProgress, boolean signTextOnAllPages, 
			boolean displaySignTextOnPad, boolean previewSignature, String imageKey);

	/**
	 * Stops the signature capture.
	 * 
	 * @return if capturing was stopped
	 */
	public abstract boolean stopCapture(boolean showChart);
	
	public abstract int getNextSignatureFrame();
	
    /**
     * Sets the signature image to use in document view mode.
     * 
     * @param buf new signature image
     */
    public abstract void setDocViewSignatureImage(BufferedImage buf, int penWidth, int penHeight, Rectangle signatureBounds);

    public abstract void setPad(SigningDevice signingDevice);
   
    public abstract boolean initDevice();
    
    /**
     * Closes the current device connection which includes resetting objects in the driver.
     */
    public abstract void resetDevice();
  
    /**
     * Defines rotation for all screen areas.
     * 
     * @param degrees the rotation in degrees
     */
    public abstract void setDisplayRotation(final int degrees);
    
    public abstract BufferedImage getSignImage() throws OpenSignatureException;
    
    public abstract int setSignImage(BufferedImage buf, boolean useRotation);
    
    public abstract void setSignImageBW(BufferedImage buf);

  	public abstract void setSignatureRectangle(int x, int y, int width, int height, int isBW);

    public abstract BioData getBioData();
    
    public abstract void setCertStr(String certStr);
	
    public abstract SignapiLibrary.TSignApi4Dll_OnGetAesKey getAesKeyCallback();

    public abstract byte[] getEncryptedAesKey();

    public abstract void setPreliminaryDocHash(byte[] newPreliminaryDocHash);

    public abstract byte[] getDevicePublicKey();
   
}
