/*
 * Binds a native library through JNA so that Java calls go to its exported functions with matching
 * names. Calls pass an int driver handle that CreateDialogDriver fills in. Dialog and state ids
 * are looked up with that handle, and a 64-bit variable id is then used to read or write values.
 * Text comes back through Memory buffers that the caller allocates along with a maximum length,
 * and the length actually written is reported through an IntByReference.
 */
package com.dallavo.opensignatureapi.jna.nsuidriver;

import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.WString;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.win32.StdCallLibrary;

public interface NsUiDriver extends Library {

    String JNA_LIBRARY_NAME = "NsUiDriver";
    NativeLibrary JNA_NATIVE_LIB = NativeLibrary.getInstance(NsUiDriver.JNA_LIBRARY_NAME);
    /**
     * Both fields load the library by name when the interface is first initialized, so a missing
     * library makes that initialization fail before any function can be called.
     */
    NsUiDriver INSTANCE = Native.loadLibrary(NsUiDriver.JNA_LIBRARY_NAME, NsUiDriver.class);

    /**
     * JNA invokes this with the stdcall convention, and the Java object handed to
     * RegisterLoggingCallBackProcedure must stay strongly referenced, or it may be garbage
     * collected while native code still holds it.
     */
    interface LoggingCallBackProcedure extends StdCallLibrary.StdCallCallback {
        public void callback(WString message);
    }

    public int Initialize();

    public int Deinitialize();

    /**
     * The maximum length passed here is the only bound the native side receives, so it must fit
     * the allocated Memory.
     */
    public int GetExceptionType(Integer exception_number, Memory chars, Integer max_char_length, IntByReference out_chars_length);

    public int GetExceptionCode(Integer exception_number, IntByReference out_code);

    public int GetExceptionName(Integer exception_number, Memory message, Integer max_message_length, IntByReference out_message_length);

    public int GetExceptionMessage(Integer exception_number, Memory message, Integer max_message_length, IntByReference out_message_length);

    public int SayHello(WString input, Memory in_out_message, Integer max_message_length, IntByReference out_message_length);

    public int RegisterLoggingCallBackProcedure(LoggingCallBackProcedure handler);

    public int CreateDialogDriver(IntByReference driver);

    public int DriverSetConfiguration(Integer driver, WString configuration);

    public int DriverGetDialogId(Integer driver, WString dialog_name, IntByReference dialog);

    public int DialogGetStateIdByType(Integer driver, Integer dialog_id, Integer state_type, IntByReference dialog_state);

    public int DialogSetCurrentState(Integer driver, Integer dialog_id, Integer dialog_state);

    public int DialogGetCurrentState(Integer driver, Integer dialog_id, IntByReference dialog_state);

    /**
     * Variable ids are 64-bit, unlike the int driver, dialog and state ids, so they map to long
     * here and in the Variable functions.
     */
    public int StateGetVariableId(Integer driver, Integer dialog_id, Integer dialog_state, WString variable_name, LongByReference variable_id);

    public int DialogGetStateIdByName(Integer driver, Integer dialog_id, WString state_name, IntByReference state);

    public int VariableGetValue(Integer driver, long variable_id, Memory result, Integer max_result_length, IntByReference actual_result_length);

    public int VariableSetValue(Integer driver, long variable_id, WString value);

    public int VariableSetValueRaw(Integer driver, long variable_id, Memory value, Integer value_lentgh);
}
