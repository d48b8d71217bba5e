/*
 * Connects the signing-pad API to two native Windows libraries through JNA: Sopadd2cLibrary for
 * pad control, capture, display images and bio data, and SignapiLibrary for loading, showing,
 * signing and saving documents. A typical session calls initialize, then setPad to select a
 * device, then startCapture and stopCapture around a signature; the document path runs loadDoc,
 * setSignDocMode, addSignature or addCertificateSignature, saveDoc and closeDoc. setCallbacks
 * registers three callbacks that SignapiLibrary calls back into while signing; the signed-hash
 * callback polls the pad until OK, repeat or cancel and forwards the outcome to the listeners held
 * in this object. Shared state across calls is the active device, the capturing flag, the
 * certificate string and the pad id and time stamp buffers. Most public methods are synchronized
 * on the bridge instance, so those native calls never overlap.
 */
package com.dallavo.opensignatureapi.bridge;

import com.dallavo.opensignatureapi.device.SoDeviceConfiguration;
import com.dallavo.opensignatureapi.device.SoSigningDevice;
import com.dallavo.opensignatureapi.helpers.HBitmapUtil;
import com.dallavo.opensignatureapi.helpers.OpenSignatureException;
import com.dallavo.opensignatureapi.helpers.SoLogger;
import com.dallavo.opensignatureapi.jna.signapi.SignapiLibrary;
import com.dallavo.opensignatureapi.jna.signapi.TAddSignatureImage_ExtraParams;
import com.dallavo.opensignatureapi.jna.sopad.BioData;
import com.dallavo.opensignatureapi.jna.sopad.SOPAD_GMTStampType;
import com.dallavo.opensignatureapi.jna.sopad.SOPAD_TDataFrameEx;
import com.dallavo.opensignatureapi.jna.sopad.SOPAD_TSensorSize;
import com.dallavo.opensignatureapi.jna.sopad.SopadDriverLong;
import com.dallavo.opensignatureapi.jna.sopad.Sopadd2cLibrary;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.GDI32;
import com.sun.jna.platform.win32.Ole32;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinGDI;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import org.zalmero.sign.Color;
import org.zalmero.sign.Rectangle;
import org.zalmero.sign.SigningDevice;

/**
 * implements the windows library bridge.
 */
public class WindowsBridge implements LibraryBridgeInterface {
	/**
	 * Logger named after the runtime class, so a subclass logs under its own name.
	 */
	protected Logger logger = SoLogger.getLogger(this.getClass().getName());

	protected ByteBuffer byteBuffer = ByteBuffer.allocate(256);

	/**
	 * Certificate string passed to SOPAD_startCapture; it stays empty until setCertStr replaces
	 * it.
	 */
	protected String certStr = "";
	/**
	 * Output buffers that stopCapture hands to SOPAD_stopCapture, which fills in the pad id and
	 * the time stamp.
	 */
	protected ByteBuffer padId = ByteBuffer.allocate(256);
	/**
	 * Device chosen by the last setPad call; getDisplayPixelSize and getDisplaySize cast it to
	 * SoSigningDevice, so setPad must have run with such a device before either of them is called.
	 */
	protected SigningDevice activeSigningDevice;

	protected SOPAD_GMTStampType timeStamp = new SOPAD_GMTStampType();

	/**
	 * device name string index in firmware.
	 */
	protected final int DEVICE_NAME = 0;

	/**
	 * serial number string index in firmware.
	 */
	protected final int DEVICE_SERIAL_NUMBER = 1;

	/**
	 * firmware version string index in firmware.
	 */
	protected final int DEVICE_FIRMWARE_VERSION = 2;

	/**
	 * Listeners called from the signed-hash callback: the hash callback gets a short hex preview
	 * of the final hash, and the repeat and cancel callbacks fire when the pad reports those
	 * buttons.
	 */
	private SoDeviceConfiguration.SignatureHashCallback signatureHashCallback;

	private SoDeviceConfiguration.SignatureCancelCallback signatureCancelCallback;

	private SoDeviceConfiguration.SignatureRepeatCallback signatureRepeatCallback;

	/**
	 * Each button code carries the button id in its upper bits and a mode value in its low byte;
	 * for example 0xCE0006 >> 16 is 0xCE, which is 206, the id passed to SOPAD_SetLcdButtonOptions
	 * for the green button, and the low byte 6 matches the signInDocMode value used there, while
	 * the plain signing codes end in 0.
	 */
	private final int DEVICE_BUTTON_OK_SIGN_IN_DOC = 0xCE0006; // ok button
																// code

	private final int DEVICE_BUTTON_REPEAT_SIGN_IN_DOC = 0xCF0006; // repeat
																	// button
																	// code

	private final int DEVICE_BUTTON_CANCEL_SIGN_IN_DOC = 0xD00006; // cancel
																	// button
																	// code

	private final int DEVICE_BUTTON_NEXT_SIGN_IN_DOC = 0xCA0006; // next button
																	// code

	private final int DEVICE_BUTTON_PREVIOUS_SIGN_IN_DOC = 0xCB0006; // previous
																		// button
																		// code

	private final int DEVICE_BUTTON_ORIENTATION_SIGN_IN_DOC = 0xD10006; // orientation
																		// button
																		// code

	private final int DEVICE_BUTTON_OK_SIGN = 0xce0000; // ok button code

	private final int DEVICE_BUTTON_REPEAT_SIGN = 0xcf0000; // repeat button
															// code

	private final int DEVICE_BUTTON_CANCEL_SIGN = 0xd00000; // cancel button
															// code

	private final int DEVICE_BUTTON_NEXT_SIGN = 0xca0000; // next button code

	private final int DEVICE_BUTTON_PREVIOUS_SIGN = 0xcb0000; // previous button
																// code

	private final int DEVICE_BUTTON_ORIENTATION_SIGN = 0xd10000; // orientation
																	// button
																	// code

	private final int HID_MODE_SIGN = 0x0; // signing mode active

	private final int HID_MODE_STAND_BY = 0x1; // stand by mode active

	private final int HID_MODE_CALIBRATE = 0x2; // calibration mode active

	private final int HID_MODE_PREPARE_SIGNATURE = 0x3; // prepare signature
														// mode active

	private final int HID_MODE_SIGNATUREBMPRUN = 0x4; // signbmprun mode active

	private final int HID_MODE_VIEW_DOC = 0x5; // document preview mode active

	private final int HID_MODE_VIEW_DOC_SIGN = 0x6; // sign a document

	private final int HID_MODE_CONFIGURATION = 0x7; // configuration mode

	private final int HID_MODE_CONFIGURATION_TRANSPARENT = 0x8; // configuration
																// transparent
																// mode

	private final int HID_MODE_CONFIGURATION_NO_HOUR_GLASS = 0x9; // configuration
																	// no hour
																	// glass
																	// mode

	private final int HID_MODE_DIALOG = 0xa; // dialog mode active

	private final int HID_MODE_BOOT = 0xb; // bootloader mode active

	private final int HID_MODE_SYNC = 0xc; // sync mode active

	private final int HID_MODE_SIGNATURE_CONFIRM = 0xd; // signature repeat
														// confirm dialog

	private final int HID_MODE_UNKNOWN = 0xff; // unknown mode

	/**
	 * Colors use the same 0BGR packing as setSignatureColor, so red sits in the low byte (0xff),
	 * green in the next byte (0xff00), and yellow is both together (0xffff).
	 */
	private final int COLOR_RED = 0xff;

	private final int COLOR_YELLOW = 0xffff;

	private final int COLOR_GREEN = 0xff00;

	/**
	 * Holds the registered button handler in a field so the JNA callback object stays reachable
	 * for as long as the native side may call it.
	 */
	private Sopadd2cLibrary.SOPAD_registerBigButtonHandler bigButtonHandler;

	/**
	 * Set by startCapture from its native result and cleared by a successful stopCapture or by
	 * initialize; stopCapture returns at once while it is false.
	 */
	protected boolean isCapturing = false;

	/**
	 * AES key callback; before asking the pad for its encrypted AES key it sends a preliminary
	 * document hash to the pad, and returns null so the caller receives no key if that step fails.
	 */
	private final SignapiLibrary.TSignApi4Dll_OnGetAesKey onGetAesKey = new SignapiLibrary.TSignApi4Dll_OnGetAesKey() {
		// Hash set through setPrelimaryDocHash; while non-null it replaces the hash passed in by
		// the native caller, though the size argument still comes from the caller.
		byte[] preliminaryDocHash = null;

		@Override
		public Pointer callback(Pointer hash, byte size, IntByReference outLen) {
			logger.finest("aes callback!");
			boolean result = false;
			if (preliminaryDocHash != null) {
				logger.finest("using configuration hash");
				result = Sopadd2cLibrary.INSTANCE.SOPAD_SetPreliminaryDocumentHash(preliminaryDocHash, size);
			} else {
				logger.finest("using callback hash");
				result = Sopadd2cLibrary.INSTANCE.SOPAD_SetPreliminaryDocumentHash(hash, size);
			}
			if (result) {
				logger.finest("aes callback, outlen: " + outLen.getValue());
				logger.finest("aes callback, size: " + size);
				// The returned pointer and the length written into outLen both come straight from
				// SOPAD_GetEncryptedAesKey.
				return Sopadd2cLibrary.INSTANCE.SOPAD_GetEncryptedAesKey(outLen);
			} else {
				logger.finest("aes callback null");
				return null;
			}
		}

		@Override
		public void setPrelimaryDocHash(byte[] preliminaryDocHash) {
			this.preliminaryDocHash = preliminaryDocHash;
		}
	};

	/**
	 * Certificate callback that returns the pad's device certificate pointer and writes its length
	 * into outLen for the native caller.
	 */
	private final SignapiLibrary.TSignApi4Dll_OnGetDeviceCertificate onGetDeviceCertificate = new SignapiLibrary.TSignApi4Dll_OnGetDeviceCertificate() {
		@Override
		public Pointer apply(IntByReference outLen) {
			logger.finest("cert callback!");
			Pointer cert = Sopadd2cLibrary.INSTANCE.SOPAD_GetDeviceCertificate(outLen);
			logger.finest("certificate length is " + outLen.getValue());
			logger.finest("certificate: " + cert.getByteArray(0, outLen.getValue()));
			logger.fine("outLen is " + outLen.getPointer().getInt(0));
			return cert;
		}
	};

	/**
	 * Signed-hash callback: hands the final document hash to the pad, shows a short preview
	 * through signatureHashCallback, then polls the pad until the user confirms, asks to repeat or
	 * cancels, and reports the outcome through status as 0 (ok), 2 (cancelled) or 3 (repeat).
	 */
	private final SignapiLibrary.TSignApi4Dll_OnGetSignedDocHash onGetSignedDocHash = new SignapiLibrary.TSignApi4Dll_OnGetSignedDocHash() {
		@Override
		public Pointer apply(Pointer hash, byte size, IntByReference status, IntByReference outLen) {
			logger.finest("hash callback!");
			// constants
			int adrOk = 0;
			int adrError = 1;
			int adrCancelled = 2;
			int adrRepeat = 3;
			// forward the hash to sopadd2c
			logger.fine("calling: setFinalDocumentHash...");
			// The pad must accept the final hash before any polling starts; if it refuses, the
			// callback reports repeat and returns no signed hash.
			boolean setFinalDocumentHashResult = Sopadd2cLibrary.INSTANCE.SOPAD_SetFinalDocumentHash(hash, size);

			if (!setFinalDocumentHashResult) {
				logger.severe("setFinalDocumentHash failed: size = " + size);
				status.setValue(adrRepeat);
				return null;
			} else {
				logger.finest("final hash size is " + size);
				logger.finest("final hash: " + hash);
			}

			if (signatureHashCallback != null) {
				String hashStr = "";
				// Builds the preview from at most the first six bytes as two-digit upper-case hex,
				// with a dash after every second byte; bytes 0a 1b 2c 3d 4e 5f give
				// "0A1B-2C3D-4E5F", and a hash shorter than six bytes yields a shorter string.
				for (int i = 0; i < Math.min(6, size); i++) {
					if (i > 0 && i % 2 == 0)
						hashStr += "-";
					String byteStr = Integer.toHexString(hash.getByte(i) & 0xFF);
					if (byteStr.length() < 2)
						byteStr = "0" + byteStr;
					hashStr += byteStr;
				}
				signatureHashCallback.onHash(hashStr.toUpperCase());
			}

			Pointer signedHash = null;

			// loop until the hash has been assessed
			int retCode = adrError;

			// Polls for at most 1000 * 60 * 5 ms, that is 300000 ms or five minutes, measured from
			// this start time.
			long startTime = System.currentTimeMillis();
			int timeOut = 1000 * 60 * 5;
			while (System.currentTimeMillis() < startTime + timeOut) {
				logger.finest("calling SOPAD_GetSignedDocHash before");
				signedHash = Sopadd2cLibrary.INSTANCE.SOPAD_GetSignedDocHash(status, outLen);
				logger.finest("calling SOPAD_GetSignedDocHash after");
				int statusValue = status.getValue();
				logger.finest("status: " + statusValue);
				// A status of exactly 0x11 skips the switch and is taken as OK; any other value is
				// judged by its low four bits, so 0x12 counts as repeat and 0x13 as cancel.
				if (statusValue != 0x11) {
					switch (statusValue & 0xf) {
					case 0x2:
						// repeat
						logger.fine("repeat pressed");
						if (signatureRepeatCallback != null) {
							logger.fine("reapeat callback...");
							signatureRepeatCallback.onRepeat();
						}
						// Overwrites the pad's status with the repeat code expected by the native
						// caller before returning no hash.
						status.setValue(adrRepeat);
						return null;
					case 0x3:
						// cancel
						logger.fine("cancelled pressed");
						if (signatureCancelCallback != null) {
							logger.fine("cancel callback...");
							signatureCancelCallback.onCancel();
						}
						status.setValue(adrCancelled);
						return null;
					default:
						// still waiting
						try {
							// Waits up to 50 ms using the hash pointer object as the monitor, so
							// the loop polls the pad about twenty times a second; an interrupt is
							// only logged and polling goes on.
							synchronized (hash) {
								logger.finest("waiting...");
								hash.wait(50);
							}
						} catch (InterruptedException ex) {
							logger.log(Level.SEVERE, ex.getMessage(), ex);
						}
						continue;
					}
				}
				// ok
				retCode = adrOk;
				logger.finest("computation finished and pressed OK");
				break;
			}
			// retCode keeps its error value only when the loop ran out of time without reaching
			// the OK branch.
			if (retCode == adrError) {
				logger.severe("onGetSignedDocHash timed out!");
				return null; // If we timed out
			}

			logger.finest("signed doc hash size is " + outLen.getValue());
			logger.finest("retCode is " + retCode);

			// Only on OK does status receive 0 and the caller receive the signed hash pointer,
			// with its length left in outLen by SOPAD_GetSignedDocHash.
			status.setValue(retCode);
			logger.finest("status is " + status.getPointer().getInt(0));

			return signedHash;
		}
	};

	/**
	 * Starts COM, initializes the pad driver and writes a fixed series of driver settings, then
	 * optionally initializes SignApi; the result is true only when every init step that ran
	 * reported success.
	 */
	@Override
	public synchronized boolean initialize(boolean withSignApi) {
		Ole32 libOle32 = Ole32.INSTANCE;
		if (libOle32 == null)
			logger.warning("couldn't get Ole32 instance");
		// Flag 0 is COINIT_MULTITHREADED, so COM is set up for the multithreaded apartment on the
		// calling thread.
		libOle32.CoInitializeEx(null, 0);
		boolean result;
		logger.fine("SOPAD_initialize before");
		result = Sopadd2cLibrary.INSTANCE.SOPAD_initialize();
		logger.fine("SOPAD_initialize after, result: " + result);

		// Writes the values 0 and then 2 through 26 in that order to driver setting 22; they are
		// separate native calls, so the order and count here reach the driver as written.
		Sopadd2cLibrary.INSTANCE.SOPAD_SetDriverLong(22, 0);
		Sopadd2cLibrary.INSTANCE.SOPAD_SetDriverLong(22, 2);
		Sopadd2cLibrary.INSTANCE.SOPAD_SetDriverLong(22, 3);
		Sopadd2cLibrary.INSTANCE.SOPAD_SetDriverLong(22, 4);
		Sopadd2cLibrary.INSTANCE.SOPAD_SetDriverLong(22, 5);
		Sopadd2cLibrary.INSTANCE.SOPAD_SetDriverLong(22, 6);
		Sopadd2cLibrary.INSTANCE.SOPAD_SetDriverLong(22, 7);
		Sopadd2cLibrary.INSTANCE.SOPAD_SetDriverLong(22, 8);
		Sopadd2cLibrary.INSTANCE.SOPAD_SetDriverLong(22, 9);
		Sopadd2cLibrary.INSTANCE.SOPAD_SetDriverLong(22, 10);
		Sopadd2cLibrary.INSTANCE.SOPAD_SetDriverLong(22, 11);
		Sopadd2cLibrary.INSTANCE.SOPAD_SetDriverLong(22, 12);
		Sopadd2cLibrary.INSTANCE.SOPAD_SetDriverLong(22, 13);
		Sopadd2cLibrary.INSTANCE.SOPAD_SetDriverLong(22, 14);
		Sopadd2cLibrary.INSTANCE.SOPAD_SetDriverLong(22, 15);
		Sopadd2cLibrary.INSTANCE.SOPAD_SetDriverLong(22, 16);
		Sopadd2cLibrary.INSTANCE.SOPAD_SetDriverLong(22, 17);
		Sopadd2cLibrary.INSTANCE.SOPAD_SetDriverLong(22, 18);
		Sopadd2cLibrary.INSTANCE.SOPAD_SetDriverLong(22, 19);
		Sopadd2cLibrary.INSTANCE.SOPAD_SetDriverLong(22, 20);
		Sopadd2cLibrary.INSTANCE.SOPAD_SetDriverLong(22, 21);
		Sopadd2cLibrary.INSTANCE.SOPAD_SetDriverLong(22, 22);
		Sopadd2cLibrary.INSTANCE.SOPAD_SetDriverLong(22, 23);
		Sopadd2cLibrary.INSTANCE.SOPAD_SetDriverLong(22, 24);
		Sopadd2cLibrary.INSTANCE.SOPAD_SetDriverLong(22, 25);
		Sopadd2cLibrary.INSTANCE.SOPAD_SetDriverLong(22, 26);
		// Read-modify-write of DRIVER_OPTIONS1 that sets bit 0x4000 and keeps every other option
		// bit as it was.
		Sopadd2cLibrary.INSTANCE.SOPAD_SetDriverLong(SopadDriverLong.DRIVER_OPTIONS1, Sopadd2cLibrary.INSTANCE.SOPAD_GetDriverLong(SopadDriverLong.DRIVER_OPTIONS1) | 0x4000);
		// Pauses 500 ms after the driver settings before any capture can begin, and clears
		// isCapturing since no capture is running right after initialization.
		SoSigningDevice.sleep(500L);
		isCapturing = false;
		if (withSignApi) {
			logger.fine("init device called before");
			boolean result2 = SignapiLibrary.INSTANCE.InitDeviceDLL();
			logger.fine("init device called result: " + result2);
			// Non-short-circuit AND of two values already computed; true only if both
			// SOPAD_initialize and InitDeviceDLL succeeded.
			return result & result2;
		} else {
			return result;
		}
	}

	/**
	 * Packs the color as 0BGR for SIG_LINE_COLOR, blue in bits 16-23, green in 8-15 and red in
	 * 0-7; for example RGB (255, 128, 0) becomes 0x0080FF.
	 */
	@Override
	public synchronized void setSignatureColor(Color color) {
		logger.fine("setSignatureColor called");
		// color format is 0BGR, so
		int code = ((color.getBlue() << 16) & 0xff0000) | ((color.getGreen() << 8) & 0xff00) | (color.getRed() & 0xff);
		logger.fine("SetDriverLong before");
		Sopadd2cLibrary.INSTANCE.SOPAD_SetDriverLong(SopadDriverLong.SIG_LINE_COLOR, code);
		logger.fine("SetDriverLong after");
	}

	@Override
	public synchronized void setLcdButtonState(int buttonCode, boolean buttonState) {
		logger.fine("SetLCDButtonEnabled before, buttoncode: " + buttonCode + ", " + buttonState);
		SignapiLibrary.INSTANCE.SetLCDButtonEnabled(buttonCode, buttonState);
		logger.fine("SetLCDButtonEnabled after");
	}

	/**
	 * Encodes the page image as a BMP file in memory, copies it into native memory and shows it on
	 * the pad in document view, with the page numbers and optional start-signing button; returns
	 * false only when encoding throws, otherwise the native result.
	 */
	@Override
	public synchronized boolean showImageInDocViewMode(BufferedImage image, int currentPage, int pageCount,
			boolean showStartSigningButton) {
		logger.fine(
				"showImageInDocViewMode called, currentPage: " + currentPage + ", pageCount: " + pageCount + ", image: "
						+ image);
		// get the bitmap data
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "bmp", byteArrayOutputStream);
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			return false;
		}
		// create the buffer
		byte[] imageBuffer = byteArrayOutputStream.toByteArray();
		int imageBufferLength = imageBuffer.length;
		// The native call gets a pointer to a full BMP file, headers included, together with its
		// byte length.
		Memory memory = new Memory(imageBufferLength);
		memory.write(0, imageBuffer, 0, imageBufferLength);

		logger.fine("DocViewModeShowImage before, memory: " + memory + ", bufLen: " + imageBufferLength);
		boolean result = SignapiLibrary.INSTANCE.DocViewModeShowImage(memory, imageBufferLength,
				showStartSigningButton, currentPage, pageCount);
		logger.fine("DocViewModeShowImage after, result: " + result);
		return result;
	}

	@Override
	public synchronized byte getPressedLcdButtonCode(SoSigningDevice signingDevice) {
		logger.fine("GetLCDButtonState before");
		byte result = SignapiLibrary.INSTANCE.GetLCDButtonState();
		logger.fine("GetLCDButtonSTate after, result: " + result);
		return result;
	}

	/**
	 * Selects the given device through setPad, which also records it as active, before leaving
	 * document view mode.
	 */
	@Override
	public synchronized void stopDocViewMode(SoSigningDevice signingDevice) {
		setPad(signingDevice);
		logger.fine("StopViewDocMode before");
		SignapiLibrary.INSTANCE.StopViewDocMode();
		logger.fine("StopViewDocMode after");
	}

	/**
	 * Registers the three callback fields with SignapiLibrary; because they are final instance
	 * fields they stay reachable while this bridge lives, which JNA callbacks need to keep
	 * working.
	 */
	@Override
	public synchronized void setCallbacks() {
		logger.fine("SetOnGetAesKey before");
		SignapiLibrary.INSTANCE.SetOnGetAesKey(onGetAesKey);
		logger.fine("SetOnGetAesKey after");
		logger.fine("SetOnGetSignedDocHash before");
		SignapiLibrary.INSTANCE.SetOnGetSignedDocHash(onGetSignedDocHash);
		logger.fine("SetOnGetSignedDocHash after");
		logger.fine("SetOnGetDeviceCertificate before");
		SignapiLibrary.INSTANCE.SetOnGetDeviceCertificate(onGetDeviceCertificate);
		logger.fine("SetOnGetDeviceCertificate after");
	}

	/**
	 * Returns the same registered instance, so a caller can set a preliminary hash on the callback
	 * SignapiLibrary will actually call.
	 */
	@Override
	public SignapiLibrary.TSignApi4Dll_OnGetAesKey getAesKeyCallback() {
		return onGetAesKey;
	}

	@Override
	public void setSignatureHashCallback(SoDeviceConfiguration.SignatureHashCallback signatureHashCallback) {
		this.signatureHashCallback = signatureHashCallback;
	}

	@Override
	public void setSignatureRepeatCallback(SoDeviceConfiguration.SignatureRepeatCallback signatureRepeatCallback) {
		this.signatureRepeatCallback = signatureRepeatCallback;
	}

	@Override
	public void setSignatureCancelCallback(SoDeviceConfiguration.SignatureCancelCallback signatureCancelCallback) {
		this.signatureCancelCallback = signatureCancelCallback;
	}

	@Override
	public synchronized void closeDoc() {
		logger.fine("CloseDoc before");
		SignapiLibrary.INSTANCE.CloseDoc();
		logger.fine("CloseDoc after");
	}

	@Override
	public synchronized boolean loadDoc(File file) {
		logger.fine("LoadDoc before, file: " + file.getAbsolutePath());
		boolean result = SignapiLibrary.INSTANCE.LoadDoc(file.getAbsolutePath());
		logger.fine("LoadDoc after, result: " + result);
		return result;
	}

	/**
	 * Converts the rectangle from its own resolution to a 72-per-unit scale and passes it as left,
	 * top, right and bottom corners; page + 1 is passed, so a caller's page 0 arrives as 1.
	 */
	@Override
	public synchronized boolean setSignDocMode(Rectangle signatureRectangle, int page) {
		logger.fine("SetSignDocMode before");
		logger.fine("x: " + signatureRectangle.getX() + ", y: " + signatureRectangle.getY() + ", width: "
				+ signatureRectangle.getWidth());
		logger.fine("height: " + signatureRectangle.getHeight() + "page: " + page);

		// For example a resolution of 144 gives a divider of 2, so x = 200 and width = 100 become
		// left 100 and right 150 after the int cast, which truncates toward zero.
		double divider = signatureRectangle.getResolution() / 72d;

		boolean result = SignapiLibrary.INSTANCE.SetSignDocMode(
				(int) (signatureRectangle.getX() / divider), (int) (signatureRectangle.getY() / divider),
				(int) ((signatureRectangle.getX() + signatureRectangle.getWidth()) / divider),
				(int) ((signatureRectangle.getY() + signatureRectangle.getHeight()) / divider), page + 1);
		logger.fine("SetSignDocMode after, result: " + result);
		return result;
	}

	/**
	 * Encodes the image as a BMP into native memory byte by byte and hands it to SignApi as the
	 * signature bitmap; an encoding IOException is wrapped in OpenSignatureException.
	 */
	@Override
	public synchronized void setSignatureImage(BufferedImage image) throws OpenSignatureException {
		logger.fine("setSignatureImage called, image: " + image);
		// load the image bitmap data

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		try {
			ImageIO.write(image, "bmp", byteArrayOutputStream);
			byte[] bytes = byteArrayOutputStream.toByteArray();
			Memory memory = new Memory(bytes.length);
			for (int loop = 0; loop < bytes.length; loop++) {
				memory.setByte(loop, bytes[loop]);
			}

			logger.fine("SetSignatureBitmapStream before");
			SignapiLibrary.INSTANCE.SetSignatureBitmapStream(memory, bytes.length);
			logger.fine("SetSignatureBitmapStream after");
		} catch (IOException e) {
			logger.severe("something wrong with signature image");
			throw new OpenSignatureException("set signature bitmap stream failed!", e);
		}
	}

	/**
	 * Takes the bio data string of the last capture from the pad and embeds it in a signature
	 * added over the rescaled rectangle; returns SignApi's int result unchanged.
	 */
	@Override
	public synchronized int addSignature(Rectangle signatureRectangle, String name, String reason, int page,
			boolean showNameAndDate) {

		logger.fine("addSignature called");

		logger.fine("SOPAD_GetBioDataString before");
		Pointer bioData = Sopadd2cLibrary.INSTANCE.SOPAD_GetBioDataString();
		String bioString = bioData.getString(0);
		// The native string is copied into bioString first; zeroing the Pointer's address
		// afterwards leaves this Pointer object unable to reach the native buffer again.
		Pointer.nativeValue(bioData, 0);
		logger.fine("SOPAD_GetBioDataString after, result: " + bioString);

		logger.fine(
				"add signature, x: " + signatureRectangle.getX() + ", y: " + signatureRectangle.getY() + ", w: "
						+ signatureRectangle.getWidth() + ", h: " + signatureRectangle.getHeight() + ", res: "
						+ signatureRectangle.getResolution() + ", page: " + page);
		// sign the document via the SignApi4Dll
		double divider = signatureRectangle.getResolution() / 72d;

		logger.fine("AddSignature before");
		// Uses the same 72-per-unit rescaling and page + 1 shift as setSignDocMode, so the two
		// methods place the signature field at the same spot.
		int result = SignapiLibrary.INSTANCE.AddSignature(page + 1, (int) (signatureRectangle.getX() / divider),
				(int) (signatureRectangle.getY() / divider),
				(int) ((signatureRectangle.getX() + signatureRectangle.getWidth()) / divider),
				(int) ((signatureRectangle.getY() + signatureRectangle.getHeight()) / divider), name, reason, bioString,
				showNameAndDate);
		logger.fine("AddSignature after, result: " + result);
		return result;
	}

	@Override
	public synchronized boolean saveDoc(File file) {
		logger.fine("SaveDocTo before");
		boolean result = SignapiLibrary.INSTANCE.SaveDocTo(false, file.getAbsolutePath());
		logger.fine("SaveDocTo after, result: " + result);
		return result;
	}

	/**
	 * Enumerates pads through a first/next pair of native calls sharing one 256-byte buffer;
	 * returns an empty array when the first call finds nothing.
	 */
	@Override
	public synchronized String[] getSigningDevices() {
		logger.fine("getSigningDevices called");
		ArrayList<String> devices = new ArrayList<String>();
		ByteBuffer currentPad = ByteBuffer.allocate(256);
		// fetch device and add to array buffer
		if (Sopadd2cLibrary.INSTANCE.SOPAD_EnumeratePadsFirst(currentPad)) {
			// Native.toString reads the buffer up to its first zero byte, so each pad identifier
			// ends at the terminator the driver wrote.
			String pad = Native.toString(currentPad.array());
			devices.add(pad);
			logger.fine("found pad: " + pad);
		} else {
			logger.fine("no pad found");
			return new String[0];
		}
		// Keeps calling next until it returns false; the list keeps the driver's order and any
		// duplicates it reports.
		while (Sopadd2cLibrary.INSTANCE.SOPAD_EnumeratePadsNext(currentPad)) {
			String pad = Native.toString(currentPad.array());
			devices.add(pad);
			logger.fine("found pad: " + pad);
		}

		return devices.toArray(new String[devices.size()]);
	}

	/**
	 * Reads the logical LCD size in pixels; only for a generation 13 device in orientation 2 or 3
	 * are width and height swapped, for example 800 x 480 becomes 480 x 800.
	 */
	@Override
	public synchronized Dimension getDisplayPixelSize() {
		logger.fine("getDisplayPixelSize called");
		Dimension dimension;
		logger.fine("SOPAD_GetDriverLong before");
		int orientation = Sopadd2cLibrary.INSTANCE.SOPAD_GetDriverLong(SopadDriverLong.PAD_ORIENTATION);
		// width and height are swapped for generation 13 devices in orientation 2 or 3
		if (((SoSigningDevice) activeSigningDevice).isGeneration(SoSigningDevice.GEN13)) {
			if (orientation == 2 || orientation == 3) {
				dimension = new Dimension(Sopadd2cLibrary.INSTANCE.SOPAD_GetDriverLong(SopadDriverLong.PAD_DIMENSIONS_LCD_LOGICAL_HEIGHT),
						Sopadd2cLibrary.INSTANCE.SOPAD_GetDriverLong(SopadDriverLong.PAD_DIMENSIONS_LCD_LOGICAL_WIDTH));
			} else {
				dimension = new Dimension(Sopadd2cLibrary.INSTANCE.SOPAD_GetDriverLong(SopadDriverLong.PAD_DIMENSIONS_LCD_LOGICAL_WIDTH),
						Sopadd2cLibrary.INSTANCE.SOPAD_GetDriverLong(SopadDriverLong.PAD_DIMENSIONS_LCD_LOGICAL_HEIGHT));
			}
		} else {
			dimension = new Dimension(Sopadd2cLibrary.INSTANCE.SOPAD_GetDriverLong(SopadDriverLong.PAD_DIMENSIONS_LCD_LOGICAL_WIDTH),
					Sopadd2cLibrary.INSTANCE.SOPAD_GetDriverLong(SopadDriverLong.PAD_DIMENSIONS_LCD_LOGICAL_HEIGHT));
		}
		logger.fine("SOPAD_GetDriverLong after, dimension: " + dimension);
		return dimension;
	}

	/**
	 * Builds the display size from the sensor's extent and DPI: the first value is HorizDPI *
	 * VertDPI, then each axis extent is multiplied by the other axis' DPI, e.g. X extent 1000, Y
	 * extent 500, HorizDPI 200 and VertDPI 100 give 20000, 100000 and 100000.
	 */
	@Override
	public synchronized org.zalmero.sign.Dimension getDisplaySize() {
		logger.fine("getDisplaySize called");
		SOPAD_TSensorSize sensorSize = new SOPAD_TSensorSize();
		logger.fine("getSensorSize before");
		Sopadd2cLibrary.INSTANCE.SOPAD_getSensorSize(sensorSize);
		logger.fine("getSensorSize after, result: " + sensorSize);
		org.zalmero.sign.Dimension dimension;
		int orientation = Sopadd2cLibrary.INSTANCE.SOPAD_GetDriverLong(SopadDriverLong.PAD_ORIENTATION);
		// width and height are swapped for generation 13 devices in orientation 2 or 3
		if (((SoSigningDevice) activeSigningDevice).isGeneration(SoSigningDevice.GEN13)) {
			if (orientation == 2 || orientation == 3) {
				// Same swap rule as getDisplayPixelSize: for a generation 13 device in orientation
				// 2 or 3 the Y extent comes before the X extent.
				dimension = new org.zalmero.sign.Dimension(sensorSize.HorizDPI * sensorSize.VertDPI,
						(sensorSize.MaxY - sensorSize.MinY) * sensorSize.HorizDPI,
						(sensorSize.MaxX - sensorSize.MinX) * sensorSize.VertDPI);
			} else {
				dimension = new org.zalmero.sign.Dimension(sensorSize.HorizDPI * sensorSize.VertDPI,
						(sensorSize.MaxX - sensorSize.MinX) * sensorSize.VertDPI,
						(sensorSize.MaxY - sensorSize.MinY) * sensorSize.HorizDPI);
			}
		} else {
			dimension = new org.zalmero.sign.Dimension(sensorSize.HorizDPI * sensorSize.VertDPI,
					(sensorSize.MaxX - sensorSize.MinX) * sensorSize.VertDPI,
					(sensorSize.MaxY - sensorSize.MinY) * sensorSize.HorizDPI);
		}
		return dimension;
	}

	/**
	 * Reads firmware string index 2 into a 256-byte buffer and returns it up to the first zero
	 * byte; the device name and serial number getters below do the same with indexes 0 and 1.
	 */
	@Override
	public synchronized String getFirmwareVersion() {
		logger.fine("getFirmwareVersion called");
		ByteBuffer fixedString = ByteBuffer.allocate(256);
		logger.fine("SOPAD_GetDriverString before");
		Sopadd2cLibrary.INSTANCE.SOPAD_GetDriverString(DEVICE_FIRMWARE_VERSION, fixedString);
		logger.fine("SOPAD_GetDriverString after, result: " + Native.toString(fixedString.array()));
		return Native.toString(fixedString.array());
	}

	@Override
	public synchronized String getDeviceName() {
		logger.fine("getDeviceName called");
		ByteBuffer fixedString = ByteBuffer.allocate(256);
		logger.fine("SOPAD_GetDriverString before");
		Sopadd2cLibrary.INSTANCE.SOPAD_GetDriverString(DEVICE_NAME, fixedString);
		logger.fine("SOPAD_GetDriverString after, result: " + Native.toString(fixedString.array()));
		return Native.toString(fixedString.array());
	}

	@Override
	public synchronized String getSerialNumber() {
		logger.fine("getSerialNumber called");
		ByteBuffer fixedString = ByteBuffer.allocate(256);
		logger.fine("SOPAD_GetDriverString before");
		Sopadd2cLibrary.INSTANCE.SOPAD_GetDriverString(DEVICE_SERIAL_NUMBER, fixedString);
		logger.fine("SOPAD_GetDriverString after, result: " + Native.toString(fixedString.array()));
		return Native.toString(fixedString.array());
	}

	/**
	 * Shuts the driver down in two steps, uninitialize first and then SOPAD_FinalizeDLL.
	 */
	@Override
	public synchronized void finalizeLibraries() {
		logger.fine("uninitialize before");
		Sopadd2cLibrary.INSTANCE.SOPAD_uninitialize();
		logger.fine("uninitialize after");
		logger.fine("FinalizeDLL before");
		Sopadd2cLibrary.INSTANCE.SOPAD_FinalizeDLL(true);
		logger.fine("FinalizeDLL after");
	}

	/**
	 * returns the signature format bitmap.
	 * 
	 * @return Bitmap of signature
	 */
	@Override
	public synchronized BufferedImage getSignatureBitmap() {
		// Reads the high-resolution signature bitmap of the last capture and decodes it with
		// ImageIO; a null native pointer gives a 1 x 1 blank image, while a decoding IOException
		// gives null.
		logger.fine("getSignatureBitmap called");
		IntByReference intBuffer = new IntByReference();
		Pointer imagePointer = Sopadd2cLibrary.INSTANCE.SOPAD_ReadHighResBitmap(1, intBuffer);

		if (imagePointer != null) {
			byte[] image = imagePointer.getByteArray(0, intBuffer.getValue());
			// The bytes are already copied into the Java array, so the Pointer's address is zeroed
			// before decoding.
			Pointer.nativeValue(imagePointer, 0);
			try {
				return ImageIO.read(new ByteArrayInputStream(image));
			} catch (IOException e) {
				logger.warning("couldn't read image returned from pad");
				return null;
			}
		}
		return new BufferedImage(1, 1, BufferedImage.TYPE_3BYTE_BGR);
	}

	/**
	 * Reads a certificate stream fully and passes it to driver string 3 as text; returns false
	 * only if reading throws an IOException.
	 */
	@Override
	public synchronized boolean readCert(InputStream inputStream) {
		logger.fine("readCert called: " + inputStream);
		try {
			BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
			byte buffer[] = new byte[1024 * 32];
			int count = 0;
			int numRead = 0;
			// Reads chunks of at most 1024 bytes into a 32 KiB buffer, at offset count, until read
			// returns 0 or -1.
			while ((numRead = bufferedInputStream.read(buffer, count, 1024)) > 0) {
				count += numRead;
			}
			byte[] stringBuffer = new byte[count];
			System.arraycopy(buffer, 0, stringBuffer, 0, count);
			// ISO-8859-1 maps every byte to exactly one char, so binary certificate bytes survive
			// the trip through a Java String unchanged.
			String certificate = new String(stringBuffer,"ISO-8859-1");
			// Sets JNA's string encoding for the whole JVM so the String is turned back into the
			// same bytes when passed to native code; later JNA string conversions in this process
			// use it too.
			System.setProperty("jna.encoding", "ISO-8859-1");
			Sopadd2cLibrary.INSTANCE.SOPAD_SetDriverString(3, certificate);
		} catch (IOException e) {
			logger.warning("certificate loading failed!");
			return false;
		}

		return true;
	}

	/**
	 * Sets bit 0x800 in DRIVER_OPTIONS1 and keeps the other bits, then asks SignApi to prepare its
	 * emulation keys.
	 */
	@Override
	public synchronized void activateEmulationMode() {
		logger.fine("deactivateHashDialog called");
		Sopadd2cLibrary.INSTANCE.SOPAD_SetDriverLong(SopadDriverLong.DRIVER_OPTIONS1, Sopadd2cLibrary.INSTANCE.SOPAD_GetDriverLong(SopadDriverLong.DRIVER_OPTIONS1) | 0x800);
		logger.fine("prepare emulation keys called before");
		SignapiLibrary.INSTANCE.PrepareEmulationKeys();
		logger.fine("prepare emulation keys called after");
	}

	/**
	 * Delegates to the identifier overload with the device's identifier.
	 */
	@Override
	public synchronized boolean startCapture(boolean checkPad, boolean autostartSearching,
			boolean showConnectionWinIfAutostart, boolean readAndSaveInRegistry, SigningDevice signingDevice) {
		return startCapture(checkPad, autostartSearching, showConnectionWinIfAutostart, readAndSaveInRegistry,
				signingDevice.getIdentifier());
	}

	/**
	 * Starts capture on the pad named by deviceIdentifier using the stored certStr; the loops
	 * below only build log output of the identifier's chars and bytes.
	 */
	@Override
	public synchronized boolean startCapture(boolean checkPad, boolean autostartSearching,
			boolean showConnectionWinIfAutostart, boolean readAndSaveInRegistry, String deviceIdentifier) {
		logger.fine("SOPAD_startCapture before");
		logger.fine("checkpad: " + checkPad);
		logger.fine("autostartSearching: " + autostartSearching);
		logger.fine("showConnectionWinIfAutostart: " + showConnectionWinIfAutostart);
		logger.fine("readAndSaveInRegistry: " + readAndSaveInRegistry);
		logger.fine("device: " + deviceIdentifier);
		logger.fine("device string length: " + deviceIdentifier.length());
		String diString = "";
		for (int loop = 0; loop < deviceIdentifier.length(); loop++) {
			diString = diString + " " + Byte.toString((byte) deviceIdentifier.charAt(loop));
		}
		logger.fine("device chars: " + diString);
		// ByteBuffer.put throws BufferOverflowException if the ASCII identifier is longer than 256
		// bytes; this buffer is used only for logging.
		ByteBuffer identifierBuffer = ByteBuffer.allocate(256);
		identifierBuffer.put(deviceIdentifier.getBytes(Charset.forName("US-ASCII")));
		String idBuffer = "";
		for (int loop = 0; loop < identifierBuffer.capacity(); loop++) {
			idBuffer = idBuffer + " " + Byte.toString(identifierBuffer.get(loop));
		}
		logger.fine("buffer bytes: " + idBuffer);
		// The identifier goes to the driver as a zero-terminated string in a 256-byte native
		// block, so it has to fit in 255 bytes plus the terminator.
		Memory memory = new Memory(256);
		memory.setString(0, deviceIdentifier);
		boolean result = Sopadd2cLibrary.INSTANCE.SOPAD_startCapture(certStr, checkPad, autostartSearching,
				showConnectionWinIfAutostart, readAndSaveInRegistry, memory);
		logger.fine("SOPAD_startCapture after, result: " + result);
		// Tracks the native result, so a failed start leaves the bridge marked as not capturing.
		isCapturing = result;
		return result;
	}

	/**
	 * Stops capture and lets the driver fill padId and timeStamp; switchToManufacturerLogo true
	 * sends LPARAM 0 and false sends 1.
	 */
	@Override
	public synchronized boolean stopCapture(boolean switchToManufacturerLogo) {
		// Calling stop while no capture is running is a no-op that reports success.
		if(!isCapturing) {
			logger.fine("device is not capturing, returning");
			return true;
		}
		logger.fine("SOPAD_stopCapture before, switchToManufacturerLogo:" + switchToManufacturerLogo);
		boolean result = Sopadd2cLibrary.INSTANCE.SOPAD_stopCapture(padId, timeStamp,
				switchToManufacturerLogo ? new WinDef.LPARAM(0) : new WinDef.LPARAM(1));
		logger.fine("SOPAD_stopCapture after, result: " + result);
		// A failed stop keeps isCapturing true, so a later stopCapture call still reaches the
		// driver.
		isCapturing = !result;
		return result;
	}

	/**
	 * Returns the driver's SIGNATURE_SMOOTH_DATA_LENGTH value as the frame count, without changing
	 * any state.
	 */
	@Override
	public synchronized int getNextSignatureFrame() {
		logger.fine("getNextSignatureFrame called");
		logger.fine("SOPAD_GetDriverLong before");
		int frame = Sopadd2cLibrary.INSTANCE.SOPAD_GetDriverLong(SopadDriverLong.SIGNATURE_SMOOTH_DATA_LENGTH);
		logger.fine("SOPAD_GetDriverLong after, result: " + frame);
		return frame;
	}

	/**
	 * Draws the page image on the pad through a 32-bit GDI DIB, labels the page as
	 * "page+1/pageCount" and places a signature rectangle on it; every GDI object made here is
	 * released in the finally block.
	 */
	@Override
	public synchronized void setDocViewSignatureImage(BufferedImage image, int page, int pageCount, Rectangle rectangle) {
		logger.fine("setDocViewSignatureImage called");
		GDI32 gdi = GDI32.INSTANCE;
		User32 user = User32.INSTANCE;
		WinDef.HDC screenDC = user.GetDC(null); // get a DC compatible with the screen
		WinDef.HDC memDC = gdi.CreateCompatibleDC(screenDC); // and another one in memory

		int w = image.getWidth(null);
		int h = image.getHeight(null);

		WinDef.HBITMAP hBitmap = null;
		WinNT.HANDLE oldBitmap = null;
		try {
			WinGDI.BITMAPINFO bmi = new WinGDI.BITMAPINFO();
			bmi.bmiHeader.biWidth = w;
			// A positive biHeight makes the DIB bottom-up, which is why the loop below reads
			// source row h - y - 1 for DIB row y.
			bmi.bmiHeader.biHeight = h;
			bmi.bmiHeader.biPlanes = 1;
			bmi.bmiHeader.biBitCount = 32;
			bmi.bmiHeader.biCompression = 0;
			bmi.bmiHeader.biSizeImage = w * h * 4;

			PointerByReference ppbits = new PointerByReference();
			hBitmap = gdi.CreateDIBSection(memDC, bmi, 0, ppbits, null, 0);
			oldBitmap = gdi.SelectObject(memDC, hBitmap);
			Pointer pbits = ppbits.getValue();

			// TODO: there might be a more performant way, also with rotation!
			Raster raster = image.getData();
			int[] pixel = new int[4];
			int[] bits = new int[w * h];
			for (int y = 0; y < h; y++) {

				for (int x = 0; x < w; x++) {
					// rows are written bottom-up
					raster.getPixel(x, h - y - 1, pixel);
					int a = (pixel[3] & 0xff) << 24;
					int r = (pixel[2] & 0xff);
					int g = (pixel[1] & 0xff) << 8;
					int b = (pixel[0] & 0xff) << 16;
					bits[x + (y * w)] = a | r | g | b;
				}
			}
			// Copies all w * h packed ints into the DIB's pixel memory in one write; with 32 bits
			// per pixel the rows need no padding.
			pbits.write(0, bits, 0, bits.length);

			logger.fine("SOPAD_LCDImageEx before");
			Sopadd2cLibrary.INSTANCE.SOPAD_LCDImageExR(0x4, w, h, hBitmap);
			logger.fine("SOPAD_LCDImageEx after");
			logger.fine("SOPAD_SetDriverString before");
			// Driver string 4 gets the one-based page label, for example "1/3" for page 0 of 3.
			Sopadd2cLibrary.INSTANCE.SOPAD_SetDriverString(4, Integer.toString(page + 1) + "/" + pageCount);
			logger.fine("SOPAD_SetDriverString after");
			logger.fine("SOPAD_CreateSignatureRectangle before");
			Sopadd2cLibrary.INSTANCE.SOPAD_CreateSignatureRectangle((int) rectangle.getX(), (int) rectangle.getY(),
					(int) rectangle.getWidth(), (int) rectangle.getHeight(), 0);
			logger.fine("SOPAD_CreateSignatureRectangle after");
		} finally {
			// The old bitmap is selected back into the memory DC before the DIB is deleted, since
			// GDI does not delete a bitmap while it is still selected into a DC.
			user.ReleaseDC(null, screenDC);
			if (hBitmap != null) {
				gdi.SelectObject(memDC, oldBitmap);
				gdi.DeleteObject(hBitmap);
			}
			gdi.DeleteDC(memDC);
		}
	}

	/**
	 * Records the device as active for the display size getters and sends its identifier to the
	 * driver as the current pad, with an empty second setting.
	 */
	@Override
	public synchronized void setPad(SigningDevice signingDevice) {
		logger.fine("set pad called");
		logger.fine("pad: " + signingDevice.getIdentifier());
		activeSigningDevice = signingDevice;
		Sopadd2cLibrary.INSTANCE.SOPAD_setPadSettings(signingDevice.getIdentifier(), "");
		logger.fine("set pad called after");
	}

	/**
	 * Adds a certificate-based signature with an image: the image becomes an in-memory BMP and the
	 * PKCS#12 stream is read fully, then both go to AddSignatureImage over the rescaled rectangle;
	 * an IOException from either step becomes OpenSignatureException.
	 */
	@Override
	public synchronized int addCertificateSignature(Rectangle signatureRectangle, String name, String reason,
			String location, int page, boolean showNameAndDate, BufferedImage signatureImage,
			SoDeviceConfiguration deviceConfiguration) throws OpenSignatureException {
		logger.fine("addCertificateSignature called");
		logger.fine(
				"add signature, x: " + signatureRectangle.getX() + ", y: " + signatureRectangle.getY() + ", w: "
						+ signatureRectangle.getWidth() + ", h: " + signatureRectangle.getHeight() + ", res: "
						+ signatureRectangle.getResolution() + ", page: " + page + ", signatureImage: "
						+ signatureImage + ", deviceConfiguration: " + deviceConfiguration + ", shownameanddate: "
						+ showNameAndDate);

		try {
			// get the bitmap stream
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			ImageIO.write(signatureImage, "bmp", byteArrayOutputStream);
			byte[] bytes = byteArrayOutputStream.toByteArray();
			Memory imageAsMemory = new Memory(bytes.length);
			for (int loop = 0; loop < bytes.length; loop++) {
				imageAsMemory.setByte(loop, bytes[loop]);
			}

			// get the certificate stream
			byteArrayOutputStream = new ByteArrayOutputStream();
			// Reads the PKCS#12 data in 32 KiB chunks until the stream reports -1, so certificates
			// of any size are collected whole.
			byte[] buffer = new byte[0x8000];
			int count = 0;
			DataInputStream dataInputStream = deviceConfiguration.getCertificatePkcs12();
			while ((count = dataInputStream.read(buffer, 0, buffer.length)) != -1) {
				byteArrayOutputStream.write(buffer, 0, count);
			}
			byte[] certificateBytes = byteArrayOutputStream.toByteArray();
			int certificateLength = certificateBytes.length;
			
			double divider = signatureRectangle.getResolution() / 72d;

			// Mode 1 is chosen when deriveCertificate is set and 3 otherwise; the same certificate
			// bytes, length and password are passed twice in the extra parameters.
			TAddSignatureImage_ExtraParams params = new TAddSignatureImage_ExtraParams(//
					deviceConfiguration.isDeriveCertificate() ? 1 : 3, //
					certificateBytes, //
					certificateLength, //
					deviceConfiguration.getCertificatePassword(), //
					"", certificateBytes, //
					certificateLength, //
					deviceConfiguration.getCertificatePassword(), "");

			// Uses the same 72-per-unit rescaling and page + 1 shift as addSignature.
			return SignapiLibrary.INSTANCE.AddSignatureImage(page + 1, //
					(int) (signatureRectangle.getX() / divider), //
					(int) (signatureRectangle.getY() / divider), //
					(int) ((signatureRectangle.getX() + signatureRectangle.getWidth()) / divider), //
					(int) ((signatureRectangle.getY() + signatureRectangle.getHeight()) / divider), //
					name, //
					reason, //
					location, //
					showNameAndDate, //
					imageAsMemory, //
					(int) imageAsMemory.size(), params);
		} catch (IOException e) {
			logger.severe("something wrong with signature image");
			throw new OpenSignatureException("set signature bitmap stream failed!", e);

		}
	}

	@Override
	public synchronized boolean initDevice() {
		logger.fine("init device called before");
		boolean result = SignapiLibrary.INSTANCE.InitDeviceDLL();
		logger.fine("init device called result: " + result);
		return result;
	}

	@Override
	public synchronized void resetDevice() {
		logger.fine("reset device called before");
		Sopadd2cLibrary.INSTANCE.SOPAD_ResetDevice();
		logger.fine("reset device called after");
	}

	/**
	 * Sends only the first line of the license stream to SetCorpLic; an empty stream passes null,
	 * and a read error returns false.
	 */
	@Override
	public synchronized boolean readLicense(InputStream inputStream) {
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		logger.fine("readLicense called before");
		boolean result;
		try {
			result = SignapiLibrary.INSTANCE.SetCorpLic(bufferedReader.readLine());
		} catch (IOException e) {
			logger.log(Level.SEVERE, "could not read license!", e);
			return false;
		}
		logger.fine("readLicense called after, result: " + result);
		return result;
	}

	/**
	 * set the display rotation.
	 * 
	 * @param displayRotation
	 *            is the display rotation
	 */
	@Override
	public synchronized void setDisplayRotation(int displayRotation) {
		logger.fine("setDisplayRotation called before");
		Sopadd2cLibrary.INSTANCE.SOPAD_SetDriverLong(SopadDriverLong.DISPLAY_ORIENTATION, displayRotation);
		logger.fine("setDisplayRotation called after");
	}

	/**
	 * Takes the driver's background bitmap handle, read as a driver long, wraps it in an HBITMAP
	 * and converts it to a BufferedImage through HBitmapUtil.
	 */
	@Override
	public BufferedImage getSignImage() throws OpenSignatureException {
		WinDef.HBITMAP orig = new WinDef.HBITMAP();
		orig.setPointer(new Pointer(
				Sopadd2cLibrary.INSTANCE.SOPAD_GetDriverLong(SopadDriverLong.BACKGROUND_BITMAP_HANDLE)));
		return HBitmapUtil.toBufferedImage(orig);
	}

	/**
	 * Copies the image into a 24-bit bottom-up DIB and sends it to the pad as an LCD image,
	 * returning the native int result; delta adds bit 0x1000 to DRIVER_OPTIONS1 first.
	 */
	@Override
	public int setSignImage(BufferedImage bufferedImage, boolean delta) {
		GDI32 gdi = GDI32.INSTANCE;
		User32 user = User32.INSTANCE;
		WinDef.HDC screenDC = user.GetDC(null); // get a DC compatible with the screen
		WinDef.HDC memDC = gdi.CreateCompatibleDC(screenDC); // and another one in memory

		int w = bufferedImage.getWidth(null);
		int h = bufferedImage.getHeight(null);

		WinDef.HBITMAP hBitmap = null;
		WinNT.HANDLE oldBitmap = null;
		try {
			WinGDI.BITMAPINFO bmi = new WinGDI.BITMAPINFO();
			bmi.bmiHeader.biWidth = w;
			bmi.bmiHeader.biHeight = h;
			bmi.bmiHeader.biPlanes = 1;
			// TODO: find out if only 12 bit?
			bmi.bmiHeader.biBitCount = 24;
			bmi.bmiHeader.biCompression = 0;// BI_RGB;
			bmi.bmiHeader.biSizeImage = 0;

			PointerByReference ppbits = new PointerByReference();
			hBitmap = gdi.CreateDIBSection(memDC, bmi, 0, ppbits, null, 0);
			oldBitmap = gdi.SelectObject(memDC, hBitmap);
			Pointer pbits = ppbits.getValue();

			// TODO: there might be a more performant way, also with rotation!
			Raster raster = bufferedImage.getData();
			int[] pixel = new int[4];
			// 24-bit DIB rows are padded to whole 4-byte words
			int stride = (w * 3 + 3) / 4 * 4;
			// For example w = 5 gives 15 data bytes per row, rounded up to a stride of 18, so each
			// row starts at y * 18.
			byte[] byteArray = new byte[stride * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					raster.getPixel(x, h - y - 1, pixel);
					int r = (pixel[2]);
					int g = (pixel[1]);
					int b = (pixel[0]);
					// Each pixel takes three bytes at x * 3 within its row: band 2 first, then
					// band 1, then band 0, each cast down to its low byte.
					int baseIndex = x * 3 + (y * stride);
					byteArray[baseIndex] = (byte) r;
					byteArray[baseIndex + 1] = (byte) g;
					byteArray[baseIndex + 2] = (byte) b;

				}
			}
			pbits.write(0, byteArray, 0, byteArray.length);

			// The 0x1000 bit is only ever added here and stays set in DRIVER_OPTIONS1 for later
			// calls.
			if (delta) {
				Sopadd2cLibrary.INSTANCE.SOPAD_SetDriverLong(SopadDriverLong.DRIVER_OPTIONS1,
						Sopadd2cLibrary.INSTANCE.SOPAD_GetDriverLong(SopadDriverLong.DRIVER_OPTIONS1) | 0x1000);
			}
			return Sopadd2cLibrary.INSTANCE.SOPAD_LCDImageExR(0x5, 0, 0, hBitmap);
		} finally {
			user.ReleaseDC(null, screenDC);
			if (hBitmap != null) {
				gdi.SelectObject(memDC, oldBitmap);
				gdi.DeleteObject(hBitmap);
			}
			gdi.DeleteDC(memDC);
		}
	}

	/**
	 * Packs the image into a 1-bit column format: each byte holds eight vertically adjacent pixels
	 * of one column, bands of eight rows are stored one after another, and only exactly black
	 * pixels set a bit.
	 */
	@Override
	public void setSignImageBW(BufferedImage bufferedImage) {
		// Size is width times the number of 8-row bands plus one extra byte, zeroed first; w = 3
		// and h = 10 give 3 * 2 + 1 = 7 bytes, and the last byte stays 0.
		Memory signImageMem = new Memory((bufferedImage.getWidth() * ((bufferedImage.getHeight() + 7) / 8)) + 1);
		signImageMem.setMemory(0, signImageMem.size(), (byte) 0);

		int w = bufferedImage.getWidth();
		int h = bufferedImage.getHeight();

		// Number of 8-row bands, rounded up; h = 10 gives 2 bands, the second holding rows 8 and
		// 9.
		int bands = (int) Math.ceil(h / 8.0);
		for (int band = 0; band < bands; band++)
		{
			for (int x = 0; x <= (w - 1); x++)
			{
				int byteValue = 0;
				// Each step shifts the byte right and puts the current row in bit 7, so after
				// eight steps the band's first row ends in bit 0 and its last row in bit 7.
				for (int bit = 0; bit <= 7; bit++)
				{
					int y = band * 8 + bit; // remapping die Y-axis
					/* Shift Right by 1 using an unsigned shift */
					byteValue >>>= 1;

					// rows below the image in the last band stay white
					java.awt.Color color = y < h ? new java.awt.Color(bufferedImage.getRGB(x, y)) : java.awt.Color.WHITE;
					// Color(int) ignores the alpha byte and makes the color opaque, so any pixel
					// whose RGB is 0x000000 matches BLACK; every other color stays a 0 bit.
					if (color.equals(java.awt.Color.BLACK)) {
						// MSB
						byteValue = byteValue | 0x80;
					} else {
						// MSB
						byteValue = (byteValue | 0x00);
					}
				}
				// Band-major layout: band 0 fills bytes 0 to w - 1, band 1 starts at w, and so on.
				int address = x + band * w;
				// write list
				signImageMem.setByte(address, (byte) byteValue);

			}
		}
		// Passes the full buffer size, the spare trailing byte included, together with the image's
		// own width and height.
		Sopadd2cLibrary.INSTANCE.SOPAD_setSignImageEx(0x1, 1, bufferedImage.getWidth(), bufferedImage.getHeight(),
				signImageMem, (int) signImageMem.size());
	}

	/**
	 * sets the signature rectangle
	 * 
	 * @param x1
	 *            left coordinate
	 * @param y1
	 *            top coordinate
	 * @param x2
	 *            right coordinate
	 * @param y2
	 *            bottom coordinate
	 * @param color
	 *            rectangle color
	 */
	@Override
	public void setSignatureRectangle(int x1, int y1, int x2, int y2, int color) {
		Sopadd2cLibrary.INSTANCE.SOPAD_CreateSignatureRectangle(x1, y1, x2, y2, color);

	}

	/**
	 * gets the latest bio data array.
	 * 
	 * @return bio data
	 */
	@Override
	public BioData getBioData() {
		// get bio data array
		ByteBuffer padId = ByteBuffer.allocate(256);
		// A new local padId replaces the field inside this method, so the driver fills fresh
		// buffers and the stopCapture buffers stay untouched.
		SOPAD_GMTStampType stampType = new SOPAD_GMTStampType();
		IntByReference frames = new IntByReference();
		PointerByReference bioDataArray = new PointerByReference();
		// The driver fills the pad id, the time stamp, the frame count and a pointer to a
		// contiguous native array of data frames.
		Sopadd2cLibrary.INSTANCE.SOPAD_getBioDataArrayEx(padId, stampType, frames, bioDataArray);

		SOPAD_TDataFrameEx dataFrameEx = new SOPAD_TDataFrameEx(bioDataArray.getValue());
		// Maps that native array into frames.getValue() consecutive SOPAD_TDataFrameEx structures
		// starting at the returned pointer.
		SOPAD_TDataFrameEx[] dataFrameExArray = (SOPAD_TDataFrameEx[]) dataFrameEx.toArray(frames.getValue());

		String padIdStr = Native.toString(padId.array());
		// Collects the bio data string, the encrypted AES key and the device public key from the
		// pad at this moment into the returned BioData.
		return new BioData(padIdStr, stampType, dataFrameExArray,
				Sopadd2cLibrary.INSTANCE.SOPAD_GetBioDataString()
						.getString(0),
				getEncryptedAesKey(), getDevicePublicKey());

	}

	@Override
	public void setCertStr(String certStr) {
		this.certStr = certStr;
	}

	/**
	 * Copies outLen bytes of the pad's encrypted AES key; a null pointer from the driver gives an
	 * empty array.
	 */
	@Override
	public byte[] getEncryptedAesKey() {
		IntByReference outLen = new IntByReference(0);
		Pointer pointer = Sopadd2cLibrary.INSTANCE.SOPAD_GetEncryptedAesKey(outLen);
		if (pointer != null) {
			return pointer.getByteArray(0, outLen.getValue());
		} else {
			return new byte[0];
		}
	}

	@Override
	public byte[] getDevicePublicKey() {
		IntByReference outLen = new IntByReference(0);
		Pointer pointer = Sopadd2cLibrary.INSTANCE.SOPAD_GetDevicePublicKey(outLen);
		return pointer.getByteArray(0, outLen.getValue());
	}

	/**
	 * Sends the hash with its full array length straight to the pad; the driver's result is
	 * ignored.
	 */
	@Override
	public void setPreliminaryDocHash(byte[] hash) {
		Sopadd2cLibrary.INSTANCE.SOPAD_SetPreliminaryDocumentHash(hash, hash.length);
	}

	/**
	 * Registers a handler for pad button events; each call replaces the stored handler, and only
	 * OK, repeat and cancel are forwarded, in both plain signing and sign-in-document modes.
	 */
	@Override
	public void setSignatureButtonsListener(SoDeviceConfiguration.SignatureButtonsListener signatureButtonsListener) {
		bigButtonHandler = new Sopadd2cLibrary.SOPAD_registerBigButtonHandler() {
			@Override
			public void apply(int button, int enabled) {
				// get the button code from the button param
				int buttonCode = button >> 16;
				System.out.println("button:" + button + ", button byte:" + buttonCode);
				// Matches on the full button value; for example 0xCE0006 and 0xCE0000 both lead to
				// onAccept, while next, previous and orientation codes are ignored.
				if (button == DEVICE_BUTTON_OK_SIGN || button == DEVICE_BUTTON_OK_SIGN_IN_DOC) {
					signatureButtonsListener.onAccept();
				} else if (button == DEVICE_BUTTON_REPEAT_SIGN || button == DEVICE_BUTTON_REPEAT_SIGN_IN_DOC) {
					signatureButtonsListener.onRepeat();
				} else if (button == DEVICE_BUTTON_CANCEL_SIGN || button == DEVICE_BUTTON_CANCEL_SIGN_IN_DOC) {
					signatureButtonsListener.onCancel();
				}
			}
		};

		// The handler object is passed as the value of driver setting 45.
		Sopadd2cLibrary.INSTANCE.SOPAD_SetDriverLong(45, bigButtonHandler);

	}

	/**
	 * Shows or hides the OK (206, green), repeat (207, yellow) and cancel (208, red) buttons; 206,
	 * 207 and 208 are the upper parts 0xCE, 0xCF and 0xD0 of the matching button codes, and the 6
	 * or 0 mode argument matches their low bytes.
	 */
	@Override
	public void setButtonsDuringSignatureVisible(boolean visible, boolean signInDocMode) {
		// green
		Sopadd2cLibrary.INSTANCE.SOPAD_SetLcdButtonOptions(206, signInDocMode ? 6 : 0, 1, visible ? 1 : 0, COLOR_GREEN);
		// yellow
		Sopadd2cLibrary.INSTANCE.SOPAD_SetLcdButtonOptions(207, signInDocMode ? 6 : 0, 1, visible ? 1 : 0, COLOR_YELLOW);
		// red
		Sopadd2cLibrary.INSTANCE.SOPAD_SetLcdButtonOptions(208, signInDocMode ? 6 : 0, 1, visible ? 1 : 0, COLOR_RED);

		// Ids 202, 203 and 209 equal 0xCA, 0xCB and 0xD1, the upper parts of the next, previous
		// and orientation codes; they are set with the same 6 or 0 mode argument as the other
		// buttons.
		if (signInDocMode) {
			// disable next, previous and orientation buttons
			Sopadd2cLibrary.INSTANCE.SOPAD_SetLcdButtonOptions(202, 6, 0, 0, COLOR_RED);
			Sopadd2cLibrary.INSTANCE.SOPAD_SetLcdButtonOptions(203, 6, 0, 0, COLOR_RED);
			Sopadd2cLibrary.INSTANCE.SOPAD_SetLcdButtonOptions(209, 6, 0, 0, COLOR_RED);
		} else {
			// disable next, previous and orientation buttons
			Sopadd2cLibrary.INSTANCE.SOPAD_SetLcdButtonOptions(202, 0, 0, 0, COLOR_RED);
			Sopadd2cLibrary.INSTANCE.SOPAD_SetLcdButtonOptions(203, 0, 0, 0, COLOR_RED);
			Sopadd2cLibrary.INSTANCE.SOPAD_SetLcdButtonOptions(209, 0, 0, 0, COLOR_RED);
		}

	}
}
