/*
 * Declares the JNA binding to the native sopadd2c library, which drives signature pads:
 * device-kind and option constants, pointer-type wrappers, callback signatures, and one Java
 * method per exported function, looked up by exact name. The library loads once when the interface
 * initializes, and every call goes through INSTANCE. Overloads that differ only in Java parameter
 * types (Pointer versus String, ByteBuffer, Memory or a callback) all reach one native symbol. Two
 * nested holder classes lazily resolve and cache the addresses of exported global variables.
 */
package com.dallavo.opensignatureapi.jna.sopad;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;
import com.sun.jna.PointerType;
import com.sun.jna.WString;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

/**
 * JNA Wrapper for library <b>sopadd2c</b><br>
 */
public interface Sopadd2cLibrary extends Library {
	public static final String JNA_LIBRARY_NAME = "sopadd2c";
	public static final NativeLibrary JNA_NATIVE_LIB = NativeLibrary.getInstance(Sopadd2cLibrary.JNA_LIBRARY_NAME);
	/**
	 * If loading throws, the interface fails to initialize and calls through INSTANCE fail. The
	 * int constants below stay readable, because they are compile-time constants that Java inlines
	 * without initializing the interface.
	 */
	public static final Sopadd2cLibrary INSTANCE = Native.loadLibrary(Sopadd2cLibrary.JNA_LIBRARY_NAME, Sopadd2cLibrary.class);
	/**
	 * Each callback type declares a single method, which is the one JNA invokes. Any instance
	 * handed to native code must stay strongly referenced while the library may still call it.
	 */
	public static interface SOPAD_registerBigButtonHandler extends Callback {
		void apply(int left, int top);
	};
	public static interface SOPAD_OnSignFinished extends Callback {
		void apply();
	};
	public static interface SOPAD_OnButtonPressed extends Callback {
		void apply(int left, int top);
	};
	public static interface SOPAD_OnDeviceRemoved extends Callback {
		void apply(int left, String right, int top);
	};
	/**
	 * These wrappers give native handles distinct Java types. Each keeps the public no-argument
	 * constructor that JNA needs to instantiate it when a function returns that type, as
	 * SOPAD_GetEncryptedAesKey does with LPVOID.
	 */
	public static class LPARAM extends PointerType {
		public LPARAM(Pointer address) {
			super(address);
		}

		public LPARAM() {
			super();
		}
	};
	public static class HBITMAP extends PointerType {
		public HBITMAP(Pointer address) {
			super(address);
		}

		public HBITMAP() {
			super();
		}
	};
	public static class LPVOID extends PointerType {
		public LPVOID(Pointer address) {
			super(address);
		}

		public LPVOID() {
			super();
		}
	};
	public static class LPSYSTEMTIME extends PointerType {
		public LPSYSTEMTIME(Pointer address) {
			super(address);
		}

		public LPSYSTEMTIME() {
			super();
		}
	};
	public static class PBYTE extends PointerType {
		public PBYTE(Pointer address) {
			super(address);
		}

		public PBYTE() {
			super();
		}
	};
	/**
	 * These are consecutive codes 0 through 25, not single bits. For example, 9 equals 8 | 1, so
	 * OR-ing two kinds yields a value that collides with another kind.
	 */
	public static final int SO_DEVICE_KIND_CLEAR_FILTER = 0;
	public static final int SO_DEVICE_KIND_STEP_OVER = 1;
	public static final int SO_DEVICE_KIND_TABLET_PC = 2;
	public static final int SO_DEVICE_KIND_INTERLINK = 3;
	public static final int SO_DEVICE_KIND_WINTAB = 4;
	public static final int SO_DEVICE_KIND_TOPAZ = 5;
	public static final int SO_DEVICE_KIND_NATURASIGN_V1 = 6;
	public static final int SO_DEVICE_KIND_WACOM_EXTERNAL = 7;
	public static final int SO_DEVICE_KIND_WACOM_TABLET_PC = 8;
	public static final int SO_DEVICE_KIND_NATURASIGN_V3 = 9;
	public static final int SO_DEVICE_KIND_NATURASIGN_COLOR = 10;
	public static final int SO_DEVICE_KIND_NATURASIGN_COLOR_M = 11;
	public static final int SO_DEVICE_KIND_NATURASIGN_COLOR_M2 = 12;
	public static final int SO_DEVICE_KIND_NATURASIGN_MOBILE = 13;
	public static final int SO_DEVICE_KIND_NATURASIGN_COMFORT = 14;
	public static final int SO_DEVICE_KIND_NATURASIGN_FLAWLESS = 15;
	public static final int SO_DEVICE_KIND_NATURASIGN_CLASSIC = 16;
	public static final int SO_DEVICE_KIND_NATURASIGN_BIOMETRIC = 17;
	public static final int SO_DEVICE_KIND_NATURASIGN_MOBILE_15 = 18;
	public static final int SO_DEVICE_KIND_NATURASIGN_COLOR_2 = 19;
	public static final int SO_DEVICE_KIND_DURASIGN_UNIVERSAL = 20;
	public static final int SO_DEVICE_KIND_DURASIGN_BRILLIANCE = 21;
	public static final int SO_DEVICE_KIND_DURASIGN_BIOMETRIC = 22;
	public static final int SO_DEVICE_KIND_NATURASIGN_COLOUR_BIOMETRIC = 23;
	public static final int SO_DEVICE_KIND_NATURASIGN_MOBILE_BIOMETRIC = 24;
	public static final int SO_DEVICE_KIND_NATURASIGN_GENERATION13 = 25;
	/**
	 * Every DRIVER_OPTION1_ constant is a distinct single bit between 1 and 16384, so several can
	 * be OR'd into one mask without overlap; for example, ENABLE_EMULATION 128 | DISABLE_PREVIEW
	 * 256 gives 384. They are interleaved with other groups below, so check the prefix when
	 * picking values.
	 */
	public static final int DRIVER_OPTION1_STORE_EMULATION_KEYS_IN_MEMORY = 16384;
	public static final int DRIVER_OPTION1_USE_PASSWORD_FOR_EMULATION = 1024;
	public static final int DRIVER_OPTION1_DIGITAL_SIGNATURE_EMULATION_FOR_NEW_DEVICES = 2048;
	public static final int DRIVER_OPTION1_DISABLE_CP_BACKGROUND_IMAGE = 4096;
	public static final int DRIVER_OPTION1_ENABLE_PADOPEN_CHECK = 8192;
	public static final int SO_IOCTL_GET_LCD_WIDTH = 20;
	public static final int DRIVER_OPTION1_DISABLE_PREVIEW = 256;
	/**
	 * Different groups reuse the same numbers: SO_WINTAB_DEVICE and
	 * SO_WB_DRAW_DISPLAY_BUFFER_AND_COPY are both 4, so a value alone does not show which group it
	 * belongs to.
	 */
	public static final int SO_WINTAB_DEVICE = 4;
	public static final int SO_WB_DRAW_DISPLAY_BUFFER_AND_COPY = 4;
	/**
	 * The SO_ device values from 1 to 7 are codes, not bits. SO_SERIAL_DEVICE_V4 is 7, which as a
	 * bit pattern equals HID | SERIAL | WINTAB.
	 */
	public static final int SO_SERIAL_DEVICE = 2;
	public static final int SOPAD_MAX_STRING_LENGTH = 256;
	public static final int SOPAD_LCD_IMAGE_SIZE = 9600;
	public static final int DRIVER_OPTION1_WAIT_FINAL_IMAGE = 512;
	public static final int DRIVER_OPTION1_DISABLE_LCD_PEN_DRAWING = 8;
	public static final int DRIVER_OPTION1_FAST_SEARCH_PROLIFIC_ON_OPEN = 1;
	public static final int SO_IOCTL_GET_LCD_HEIGHT = 21;
	public static final int DRIVER_OPTION1_ENABLE_EMULATION = 128;
	public static final int DRIVER_OPTION1_FRAME_FILTER_OFF = 64;
	public static final int DRIVER_OPTION1_DISABLE_PADID_MESSAGEBOX = 4;
	public static final int SO_CMD_WRITE_BITMAP = 10;
	/**
	 * The SO_WB_ values are single bits 1, 2, 4 and 8, so TRANSPARENT | CLEAR gives 3 without
	 * collision.
	 */
	public static final int SO_WB_CLEAR_SOFTWARE_BUFFER = 8;
	public static final int SO_WB_TRANSPARENT = 1;
	public static final int SO_WB_CLEAR = 2;
	public static final int SO_SERIAL_DEVICE_V2 = 3;
	public static final int SO_SERIAL_DEVICE_V4 = 7;
	public static final int SO_SERIAL_DEVICE_V3 = 6;
	public static final int SO_DEMO_DEVICE = 5;
	public static final int DRIVER_OPTION1_TRANSPARENT_DRAW_MODE = 16;
	public static final int DRIVER_OPTION1_BLIND_SEARCH_IN_CHECKPAD = 32;
	public static final int DRIVER_OPTION1_DONT_CHECK_PAD_ON_STARTCAPTURE = 2;
	public static final int SO_HID_DEVICE = 1;
	boolean SOPAD_initialize();
	void SOPAD_uninitialize();
	@Deprecated
	void SOPAD_stopRead(Pointer exportStr, SOPAD_GMTStampType gmtStamp);
	/**
	 * The library receives only the buffer's address, not its capacity. A ByteBuffer passed for
	 * native output needs room for everything the library writes.
	 */
	void SOPAD_stopRead(ByteBuffer data, SOPAD_GMTStampType unused);
	void SOPAD_clearBioData();
	boolean SOPAD_framesAvailable();
	void SOPAD_getFrame(SOPAD_TDataFrame dataFrame);
	int SOPAD_setSignImage(int topMargin, WinDef.HBITMAP hImage);
	void SOPAD_clearLCD(boolean back, boolean crop, boolean captureExports);
	@Deprecated
	boolean SOPAD_startCapture(Pointer portName, boolean anim, boolean stretch, boolean reverse, boolean startExports, Pointer handler);
	boolean SOPAD_startCapture(String portName, boolean anim, boolean stretch, boolean reverse, boolean startExports, Memory handler);
	@Deprecated
	boolean SOPAD_configurePad(Pointer portName, boolean anim, boolean stretch, boolean reverse, Pointer padName);
	boolean SOPAD_configurePad(String portName, boolean anim, boolean stretch, boolean reverse, ByteBuffer padName);
	boolean SOPAD_is256Pad();
	void SOPAD_getSensorSize(SOPAD_TSensorSize sensorSize);
	void SOPAD_setSignImageEx(int sensorSize, int startFrame, int padId, int mode, Memory img, int imgLen);
	@Deprecated
	void SOPAD_checkCom(byte padId, Pointer portName);
	void SOPAD_checkCom(byte padId, ByteBuffer portName);
	void SOPAD_setCom(byte padId);
	@Deprecated
	void SOPAD_setPadType(Pointer portName);
	void SOPAD_setPadType(String portName);
	@Deprecated
	void SOPAD_getPID(Pointer portName, Pointer padName);
	void SOPAD_getPID(ByteBuffer portName, String padName);
	@Deprecated
	void SOPAD_setPID(Pointer portName, Pointer padName);
	void SOPAD_setPID(ByteBuffer portName, String padName);
	@Deprecated
	void SOPAD_setLang(Pointer portName);
	void SOPAD_setLang(String portName);
	@Deprecated
	void SOPAD_setSignText(int rx, Pointer ax);
	void SOPAD_setSignText(int rx, String ax);
	void SOPAD_setLCDMode(boolean mode);
	@Deprecated
	boolean SOPAD_checkConnectedPad(Pointer portName, boolean anim, boolean stretch, boolean reverse, Pointer padName);
	boolean SOPAD_checkConnectedPad(String portName, boolean anim, boolean stretch, boolean reverse, ByteBuffer padName);
	void SOPAD_ignore256Pad();
	int SOPAD_SetLcdButtonOptions(int x, int y, int options, int id, int commandHigh);
	int SOPAD_SignPadRefreshOptions(int id);
	void SOPAD_setLCDDefaultPictureOptions(boolean captureExports, boolean defaultSignSettings, boolean pad256);
	@Deprecated
	void SOPAD_getPadSettings(Pointer portName, Pointer padName, Pointer driverId);
	void SOPAD_getPadSettings(String portName, String padName, ByteBuffer driverId);
	@Deprecated
	void SOPAD_setPadSettings(Pointer portName, Pointer padName);
	void SOPAD_setPadSettings(String portName, String padName);
	@Deprecated
	void SOPAD_getRegistryPadSettings(Pointer padName);
	void SOPAD_getRegistryPadSettings(ByteBuffer padName);
	void SOPAD_startRead();
	@Deprecated
	boolean SOPAD_stopCapture(Pointer buff, SOPAD_GMTStampType unused, WinDef.LPARAM lParam);
	boolean SOPAD_stopCapture(ByteBuffer buff, SOPAD_GMTStampType unused, WinDef.LPARAM lParam);
	void SOPAD_registerCanvas(Pointer canvas, int X, int Y, int nWidth, int nHeight);
	void SOPAD_unRegisterCanvas();
	void SOPAD_registerBigButtonHandler(LPVOID handler);
	void SOPAD_registerSmallButtonHandler(LPVOID handler);
	void SOPAD_setDriverOptions(int unused, int options);
	void SOPAD_setDriverOptions1Flag(int unused, boolean options);
	void SOPAD_setDriverOptions2Flag(int unused1, boolean unused2);
	int SOPAD_getOEMType();
	@Deprecated
	boolean SOPAD_LCDTextOut(int x, int y, Pointer exportStr);
	boolean SOPAD_LCDTextOut(int x, int y, String exportStr);
	void SOPAD_LCDLineOut(int format, int framesEx, int position, int maxFrames);
	/**
	 * This call takes the nested HBITMAP, while SOPAD_setSignImage and the LCDImageEx calls take
	 * WinDef.HBITMAP. They are separate Java types, so moving a handle between them means
	 * rewrapping its Pointer.
	 */
	void SOPAD_LCDImage(int X, int Y, HBITMAP hImage);
	void SOPAD_LCDImageEx(int xPos, int yPos, int width, WinDef.HBITMAP hImage);
	int SOPAD_LCDImageExR(int xPos, int yPos, int width, WinDef.HBITMAP hImage);
	@Deprecated
	void SOPAD_getBioDataArray(Pointer padName, SOPAD_GMTStampType gmtStamp, IntByReference destLen, LPVOID pointerSize);
	/**
	 * SOPAD_getBioDataArrayItem and SOPAD_freeBioDataArray take the same LPVOID type as this call.
	 * destLen gives the library an int pointer through which it reports a length.
	 */
	void SOPAD_getBioDataArray(ByteBuffer padName, SOPAD_GMTStampType gmtStamp, IntBuffer destLen, LPVOID pointerSize);
	SOPAD_TDataFrame SOPAD_getBioDataArrayItem(LPVOID pointerSize, int dataOffset);
	void SOPAD_freeBioDataArray(LPVOID pointerSize);
	@Deprecated
	void SOPAD_getBioDataArrayEx(Pointer padName, SOPAD_GMTStampType gmtStamp, IntByReference destLen, LPVOID pointerSize);
	/**
	 * The library can store a pointer into a PointerByReference, which is read afterwards through
	 * getValue.
	 */
	void SOPAD_getBioDataArrayEx(ByteBuffer padName, SOPAD_GMTStampType gmtStamp, IntByReference destLen, PointerByReference pointerSize);
	SOPAD_TDataFrameEx SOPAD_getBioDataArrayItemEx(LPVOID pointerSize, int dataOffset);
	void SOPAD_freeBioDataArrayEx(LPVOID pointerSize);
	@Deprecated
	boolean SOPAD_isPadavAvailable(Pointer portName);
	boolean SOPAD_isPadavAvailable(String portName);
	@Deprecated
	void SOPAD_setWintabCorpLic(Pointer key);
	void SOPAD_setWintabCorpLic(String key);
	void SOPAD_setWintabTabletPCRegion(int left, int top, int right, int bottom);
	void SOPAD_useWintabDevices(boolean useNegativeCoordinates, boolean usePressure);
	boolean SOPAD_GetDeviceClock(LPSYSTEMTIME time);
	void SOPAD_FinalizeDLL(boolean resetLcd);
	boolean SOPAD_SetPreliminaryDocumentHash(Pointer docHash, int docHashLen);
	/**
	 * JNA copies the byte array into temporary native memory for the call and back afterwards.
	 * docHashLen is passed separately and nothing in Java checks it against the array length.
	 */
	boolean SOPAD_SetPreliminaryDocumentHash(byte /* _char */ docHash[], int docHashLen);
	Pointer SOPAD_GetEncryptedAesKey(IntByReference aesKeybuffLen);
	/**
	 * This overload and the one above reach the same native function and differ only in whether
	 * the returned address is typed as Pointer or LPVOID; the length comes back through the int
	 * reference or buffer.
	 */
	LPVOID SOPAD_GetEncryptedAesKey(IntBuffer aesKeybuffLen);
	Pointer SOPAD_GetDevicePublicKey(IntByReference pubKeybuffLen);
	boolean SOPAD_SetFinalDocumentHash(Pointer sessionKey, int docHashLen);
	/**
	 * Memory is a Pointer subclass, so both overloads pass an address. Memory also knows its own
	 * size, but the library still learns the length only through docHashLen.
	 */
	boolean SOPAD_SetFinalDocumentHash(Memory sessionKey, int docHashLen);
	Pointer SOPAD_GetSignedDocHash(IntByReference docHashLen, IntByReference hashAlgo);
	LPVOID SOPAD_GetSignedDocHash(IntBuffer docHashLen, IntBuffer hashAlgo);
	Pointer SOPAD_GetDeviceCertificate(IntByReference dcBuffLen);
	LPVOID SOPAD_GetDeviceCertificate(IntBuffer dcBuffLen);
	Pointer SOPAD_GetDeviceNotaryInfo(IntByReference unknown);
	void SOPAD_SetDriverLong(int key, int value);
	/**
	 * All these overloads reach one native function, with the value as a plain int, a callback
	 * converted to a function pointer, or an int pointer. Callback objects and IntByReference
	 * values passed here must stay referenced on the Java side for as long as the library may use
	 * them.
	 */
	void SOPAD_SetDriverLong(int key, SOPAD_OnSignFinished value);
	void SOPAD_SetDriverLong(int key, SOPAD_OnButtonPressed value);
	void SOPAD_SetDriverLong(int key, SOPAD_registerBigButtonHandler value);
	void SOPAD_SetDriverLong(int key, IntByReference value);
	int SOPAD_GetDriverLong(int key);
	@Deprecated
	void SOPAD_GetDriverString(int key, Pointer value);
	/**
	 * The library writes the string into the ByteBuffer, whose capacity it cannot see; the String
	 * setter below lets JNA encode the text for the call instead.
	 */
	void SOPAD_GetDriverString(int key, ByteBuffer value);
	@Deprecated
	void SOPAD_SetDriverString(int key, Pointer value);
	void SOPAD_SetDriverString(int key, String value);
	@Deprecated
	LPVOID SOPAD_ReadPreviewImage(int key, int offset, int width, IntByReference value);
	LPVOID SOPAD_ReadPreviewImage(int key, int offset, int width, IntBuffer value);
	Pointer SOPAD_ReadHighResBitmap(int key, IntByReference value);
	LPVOID SOPAD_ReadHighResBitmap(int key, IntBuffer value);
	int SOPAD_GetSOPadError();
	Pointer SOPAD_GetBioDataString();
	@Deprecated
	boolean SOPAD_EnumeratePadsFirst(Pointer fName);
	boolean SOPAD_EnumeratePadsFirst(ByteBuffer fName);
	@Deprecated
	boolean SOPAD_EnumeratePadsNext(Pointer fName);
	boolean SOPAD_EnumeratePadsNext(ByteBuffer fName);
	boolean SOPAD_CreateSignatureRectangle(int X, int Y, int Width, int Height, int Id);
	void SOPAD_ResetDevice();
	/**
	 * The library keeps only a function pointer, so the handler object passed here needs a lasting
	 * Java reference.
	 */
	void SOPAD_registerOnDeviceRemovedHandler(SOPAD_OnDeviceRemoved unused1);
	void SOPAD_SetDriverBin(int key, ByteBuffer value, int value2);
	/**
	 * The int returned by either SOPAD_UID_Create function is the ref passed as the first argument
	 * to the other SOPAD_UID_ calls and to SOPAD_UID_Release. WString arguments go to the library
	 * as wide-character strings, unlike the String parameters elsewhere in this interface, which
	 * JNA encodes as narrow char strings.
	 */
	int SOPAD_UID_CreateFromStream(WString source, WString license_key);
	int SOPAD_UID_CreateFromFile(WString filename, WString password);
	void SOPAD_UID_Release(int ref);
	boolean SOPAD_UID_SetName(int ref, WString name);
	boolean SOPAD_UID_SetState(int ref, int state);
	boolean SOPAD_UID_StateGetVariableId(int ref, int state_ref, WString name, IntByReference ret);
	boolean SOPAD_UID_GetStateIdByName(int ref, WString name, IntByReference state_ref);
	boolean SOPAD_UID_GetStateIdByType(int ref, int state_type, IntByReference state_ref);
	boolean SOPAD_UID_GetState(int ref, IntByReference state_ref);
	boolean SOPAD_UID_StateGetVariableCount(int ref, int state_ref, IntByReference count);
	boolean SOPAD_UID_StateGetVariableIdByIndex(int ref, int state_ref, int index, IntByReference ret);
	/**
	 * buf_size is passed separately from the Memory buffer, so passing the buffer's own size()
	 * keeps the two in agreement; bytes_needed is an int pointer the library can fill.
	 */
	boolean SOPAD_UID_VariableGetValue(int ref, int variable_ref, Memory buffer, int buf_size, IntByReference bytes_needed);
	boolean SOPAD_UID_VariableSetValue(int ref, int variable_ref, WString buffer);
	boolean SOPAD_UID_VariableGetName(int ref, int variable_ref, Memory ret_name);
	boolean SOPAD_UID_DialogGetVariableId(int ref, WString name, IntByReference ret_id);
	boolean SOPAD_UID_DialogGetVariableCount(int ref, IntByReference ret_variable_count);
	boolean SOPAD_UID_DialogGetDialogIdByIndex(int ref, int index, IntByReference ret_id);
	boolean SOPAD_UID_DriverGetDialogCount(int ref, IntByReference ret_dialog_count);
	int SOPAD_ResetSoPadCom();
	/**
	 * get resolves the exported global's address on its first call and caches it in the private
	 * field below. Because get is synchronized, concurrent first calls resolve the address only
	 * once. If the lookup throws, the field stays null and the next call tries again. The returned
	 * Pointer is the variable's address, so its contents are read through that Pointer.
	 */
	public static final class SOPAD_C_WTCONFIG_REGISTRY_KEY_NAME {
		public static synchronized Pointer get() {
			if (SOPAD_C_WTCONFIG_REGISTRY_KEY_NAME == null) {
				SOPAD_C_WTCONFIG_REGISTRY_KEY_NAME = Sopadd2cLibrary.JNA_NATIVE_LIB.getGlobalVariableAddress("SOPAD_C_WTCONFIG_REGISTRY_KEY_NAME");
			}
			return SOPAD_C_WTCONFIG_REGISTRY_KEY_NAME;
		}

		private static Pointer SOPAD_C_WTCONFIG_REGISTRY_KEY_NAME;
	};
	/**
	 * This performs the same lazy, cached lookup for a second exported global. The class shares
	 * its name with its field and with the global itself, which Java allows because types and
	 * fields live in separate namespaces.
	 */
	public static final class SOPAD_LIBRARY_NAME {
		public static synchronized Pointer get() {
			if (SOPAD_LIBRARY_NAME == null) {
				SOPAD_LIBRARY_NAME = Sopadd2cLibrary.JNA_NATIVE_LIB.getGlobalVariableAddress("SOPAD_LIBRARY_NAME");
			}
			return SOPAD_LIBRARY_NAME;
		}

		private static Pointer SOPAD_LIBRARY_NAME;
	};
}
