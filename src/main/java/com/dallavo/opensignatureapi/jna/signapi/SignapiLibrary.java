/*
 * Declares the JNA binding to the native StepOverSignatureAPI4 library. Each abstract method is
 * looked up in that library by its exact name, so a Java name must match an exported function.
 * Overloads that differ only in Pointer versus String or buffer arguments reach the same native
 * function. The library is loaded once when the interface initializes, and all calls go through
 * INSTANCE. The callback interfaces let native code call back into Java once they are registered
 * through the SetOn methods.
 */
package com.dallavo.opensignatureapi.jna.signapi;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;
import com.sun.jna.PointerType;
import com.sun.jna.ptr.IntByReference;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

/**
 * JNA Wrapper for library <b>StepOverSignatureAPI4</b><br>
 */
public interface SignapiLibrary extends Library {
	public static final String JNA_LIBRARY_NAME = "StepOverSignatureAPI4";
	/**
	 * Both fields load the same library name. If loading fails, the interface fails to initialize,
	 * and every later access to INSTANCE throws NoClassDefFoundError for the rest of the run.
	 */
	public static final NativeLibrary JNA_NATIVE_LIB = NativeLibrary.getInstance(SignapiLibrary.JNA_LIBRARY_NAME);
	public static final SignapiLibrary INSTANCE = Native.loadLibrary(SignapiLibrary.JNA_LIBRARY_NAME, SignapiLibrary.class);
	/**
	 * JNA turns each callback into a native function pointer. A Memory object returned from apply
	 * must stay referenced in Java, because JNA frees a Memory's native block once the object is
	 * garbage collected, while the library still reads from it.
	 */
	public static interface TSignApi4Dll_OnGetDeviceCertificate extends Callback {
		Pointer apply(IntByReference dataLength);
	};
	public static interface TSignApi4Dll_OnGetSignedDocHash extends Callback {
		Pointer apply(Pointer hashAlgorithm, byte unknown, IntByReference useDocName, IntByReference hashLength);
	};
	/**
	 * When a callback interface declares more than one method, JNA invokes the one named callback.
	 * setPrelimaryDocHash is therefore never the entry point the native side reaches.
	 */
	public static interface TSignApi4Dll_OnGetAesKey extends Callback {
		/**
		 * dataSize is a Java byte and therefore signed, so a native value above 127, such as 200,
		 * arrives as -56 and needs & 0xFF to read as 200.
		 */
		Pointer callback(Pointer data, byte dataSize, IntByReference docLen);
		void setPrelimaryDocHash(byte /* _char */ docHash[]);
	};
	public static interface TSignApi4Dll_OnLCDSignButton extends Callback {
		void apply();
	};
	public static interface TSignApi4Dll_OnReadHighResBitmap extends Callback {
		Pointer apply(int pageNo, IntByReference length);
	};
	/**
	 * JNA needs the public no-argument constructor to create a PointerType subclass itself; the
	 * Pointer constructor wraps an existing device-context address.
	 */
	public static class HDC extends PointerType {
		public HDC(Pointer address) {
			super(address);
		}

		public HDC() {
			super();
		}
	};
	int CheckDoc();
	boolean DrawSignature(HDC dc, int left, int top, int right, int bottom, int page);
	boolean IsEncHashCorrect();
	boolean HasEncHash();
	boolean IsSealed();
	Pointer GetLoadedDocName();
	int GetPageNum();
	int GetSigNum();
	/**
	 * Pointer overloads make the caller supply native memory already holding the text. The String
	 * overloads let JNA encode the text into temporary native memory that lives only for the
	 * duration of the call.
	 */
	@Deprecated
	int LoadBioData(Pointer data);
	int LoadBioData(String data);
	@Deprecated
	boolean LoadDoc(Pointer fileName);
	boolean LoadDoc(String fileName);
	@Deprecated
	int LoadEncHash(Pointer hash);
	int LoadEncHash(String hash);
	boolean SaveDoc(boolean useHashLoaded);
	@Deprecated
	boolean SaveDocTo(boolean useHashLoaded, Pointer fileName);
	boolean SaveDocTo(boolean useHashLoaded, String fileName);
	@Deprecated
	boolean SetCorpLic(Pointer license);
	boolean SetCorpLic(String license);
	@Deprecated
	int AddSignature(int page, int lx, int rx, int ty, int by, Pointer signerName, Pointer reason, Pointer location, boolean isCreationDate);
	int AddSignature(int page, int lx, int rx, int ty, int by, String signerName, String reason, String location, boolean isCreationDate);
	@Deprecated
	int AddSignatureImage(int page, int lx, int rx, int ty, int by, Pointer signerName, Pointer reason, Pointer location, boolean isCreationDate, Pointer hashData, int hashDataLength, TAddSignatureImage_ExtraParams extraParams);
	int AddSignatureImage(int page, int lx, int rx, int ty, int by, String signerName, String reason, String location, boolean isCreationDate, Memory imageData, int dataLength, TAddSignatureImage_ExtraParams extraParams);
	void CloseDoc();
	void EraseTempPath();
	@Deprecated
	void GetPageSize(int page, IntByReference width, IntByReference height);
	/**
	 * IntBuffer and IntByReference both give the library an int pointer to fill; with
	 * IntByReference, read the result through getValue after the call returns.
	 */
	void GetPageSize(int page, IntBuffer width, IntBuffer height);
	@Deprecated
	void GetSigData(int signatureNo, Pointer name, Pointer location, Pointer reason, Pointer hashData, IntByReference nameLength, IntByReference locationLength, IntByReference reasonLength, IntByReference hashDataLength, IntByReference signedOn);
	void GetSigData(int signatureNo, ByteBuffer name, ByteBuffer location, ByteBuffer reason, ByteBuffer hashData, IntBuffer nameLength, IntBuffer locationLength, IntBuffer reasonLength, IntBuffer hashDataLength, IntBuffer signedOn);
	Pointer GetBiodata(int destLen);
	void SetApiOptions(int propId, int options);
	@Deprecated
	void SetLanguage(Pointer langStr);
	void SetLanguage(String langStr);
	@Deprecated
	void SetTempPath(Pointer tmpPath);
	void SetTempPath(String tmpPath);
	@Deprecated
	void SetDeviceModel(Pointer model);
	void SetDeviceModel(String model);
	@Deprecated
	void SetDeviceSerial(Pointer serial);
	void SetDeviceSerial(String serial);
	/**
	 * Only a function pointer is handed to the library, so the callback object passed to any SetOn
	 * method must be held in a Java field; if it is garbage collected, a later native call reaches
	 * freed code.
	 */
	void SetOnReadHighResBitmap(TSignApi4Dll_OnReadHighResBitmap readHiRes);
	void SetOnGetAesKey(TSignApi4Dll_OnGetAesKey onGetAesKey);
	void SetOnGetSignedDocHash(TSignApi4Dll_OnGetSignedDocHash onGetDocHash);
	void SetOnGetDeviceCertificate(TSignApi4Dll_OnGetDeviceCertificate getDeviceCertificate);
	boolean ViewDocOnDevice(int page);
	@Deprecated
	boolean SetForegroundImage(Pointer imagePath);
	boolean SetForegroundImage(ByteBuffer imgData);
	@Deprecated
	boolean SetSignDocMode(int width, int height, int top, int left, int unicodeButton);
	@Deprecated
	boolean DocViewModeShowImage(Pointer imagePath, int width, boolean height, int top, int left);
	boolean DocViewModeShowImage(Memory imgData, int dataLen, boolean width, int height, int top);
	void StopViewDocMode();
	byte GetLCDButtonState();
	void SetLCDButtonEnabled(int index, boolean value);
	void DisableHashConfirmDialog();
	@Deprecated
	void SetSignatureBitmapStream(Pointer bitmapData, int bitmapDataLength);
	void SetSignatureBitmapStream(Memory bitmapData, int bitmapDataLength);
	boolean InitDeviceDLL();
	void PrepareEmulationKeys();
}
