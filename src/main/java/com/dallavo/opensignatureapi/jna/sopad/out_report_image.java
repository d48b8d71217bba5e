/*
 * Mirrors a native image report record for JNA: a command byte, a parameter byte, x and y bytes,
 * an int length, a fixed 32-byte payload and an int checksum. The constructor fills every field at
 * once, and the ByReference and ByValue subclasses choose how the record is passed across the
 * native boundary.
 */
package com.dallavo.opensignatureapi.jna.sopad;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

/**
 * Native report structure carrying a chunk of image data.
 */
public class out_report_image extends Structure
{
    private Logger logger = Logger.getLogger(this.getClass().getSimpleName());

    public byte command;
    public byte command_param;
    public byte x;
    public byte y;
    public int length_param;
    /**
     * JNA sizes the native record from this array's length, so it must stay exactly 32 bytes.
     */
    public byte payload_data[] = new byte[32];
    public int checksum;

    public static class ByReference extends out_report_image implements Structure.ByReference
    {

    };

    public static class ByValue extends out_report_image implements Structure.ByValue
    {

    };

    public out_report_image()
    {
        super();
    }

    public out_report_image(byte command, byte param_cmd, byte x, byte y, int len, byte payload[], int checksum)
    {
        super();
        this.command = command;
        this.command_param = param_cmd;
        this.x = x;
        this.y = y;
        this.length_param = len;
        // A payload of any other length is rejected so that swapping the array cannot change the
        // record's size or the offset of checksum.
        if (payload.length != this.payload_data.length)
        {
            throw new java.lang.IllegalArgumentException("Wrong array size !");
        }
        this.payload_data = payload;
        this.checksum = checksum;
    }

    protected List getFieldOrder()
    {
        // These names must match the field names exactly and follow the native memory order.
        return Arrays.asList("command", "command_param", "x", "y", "length_param", "payload_data", "checksum");
    }

}
