/*
 * Mirrors a native record of pad geometry for JNA: an int device type followed by eight shorts
 * giving the sensor coordinate range, horizontal and vertical dpi, and the LCD width and height. A
 * caller either fills it through the all-fields constructor or uses the empty one, and the nested
 * ByReference and ByValue subclasses pass it as a pointer or by value.
 */
package com.dallavo.opensignatureapi.jna.sopad;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

/**
 * Native structure describing the sensor and LCD dimensions of a pad.
 */
public class pad_dimension extends Structure
{
    private Logger logger = Logger.getLogger(this.getClass().getSimpleName());

    public int type_device;
    public short min_x;
    public short min_y;
    public short max_x;
    public short max_y;
    public short horizontal_dpi;
    public short vertical_dpi;
    public short lcd_width;
    public short lcd_height;

    public static class ByReference extends pad_dimension implements Structure.ByReference
    {

    };

    public static class ByValue extends pad_dimension implements Structure.ByValue
    {

    };

    public pad_dimension()
    {
        super();
    }

    /**
     * The parameters wcm and hcm are stored in lcd_width and lcd_height. No range checks are made,
     * so any short, including negatives, is accepted.
     */
    public pad_dimension(int type, short minx, short miny, short maxx, short maxy, short hdpi, short vdpi, short wcm, short hcm)
    {
        super();
        this.type_device = type;
        this.min_x = minx;
        this.min_y = miny;
        this.max_x = maxx;
        this.max_y = maxy;
        this.horizontal_dpi = hdpi;
        this.vertical_dpi = vdpi;
        this.lcd_width = wcm;
        this.lcd_height = hcm;
    }

    protected List getFieldOrder()
    {
        // This list fixes the native memory layout, so its order must match the native
        // declaration.
        return Arrays.asList("type_device", "min_x", "min_y", "max_x", "max_y", "horizontal_dpi", "vertical_dpi", "lcd_width", "lcd_height");
    }

}
