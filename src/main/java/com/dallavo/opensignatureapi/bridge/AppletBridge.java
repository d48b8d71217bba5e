/*
 * Extends WindowsBridge with a document-view mode for the pad's LCD, driven entirely through
 * driver settings of Sopadd2cLibrary. A page image is converted into a GDI bitmap and shown with a
 * page label, LCD buttons are lit or dimmed, and button presses reach Java through a native
 * callback that stores the last code for polling. stopDocViewMode clears the image, unregisters and
 * drops the callback, so the next poll registers a new one. All public methods synchronize on the bridge
 * instance, and the display size is computed from the active device inherited from WindowsBridge.
 */
package com.dallavo.opensignatureapi.bridge;

import com.dallavo.opensignatureapi.device.SoSigningDevice;
import com.dallavo.opensignatureapi.jna.sopad.SopadDriverLong;
import com.dallavo.opensignatureapi.jna.sopad.Sopadd2cLibrary;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.GDI32;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinGDI;
import com.sun.jna.ptr.PointerByReference;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;

public class AppletBridge extends WindowsBridge {

	/**
	 * Narrowed to a byte the way getPressedLcdButtonCode narrows its result, 200 becomes -56, the
	 * code setLcdButtonState handles as zoom in.
	 */
	final static int CMD_BUTTON_ZOOM_P = 200;
	final static int CMD_BUTTON_ZOOM_M = 201;
	final static int CMD_BUTTON_NEXT_PAGE = 202;
	final static int CMD_BUTTON_PREV_PAGE = 203;
	final static int CMD_BUTTON_START_SIGN = 204;
	final static int CMD_BUTTON_ROTATE = 205;
	final static int CMD_BUTTON_SCRIPT_FINISHED = -1;

	/**
	 * Kept in a field so the callback object stays strongly referenced while the driver holds it;
	 * a JNA callback that gets garbage collected can no longer be called from native code.
	 */
	Sopadd2cLibrary.SOPAD_OnButtonPressed buttonPressedCallback;
	/**
	 * Written by the callback and cleared by each poll; 0 means no press has arrived since the
	 * last poll.
	 */
	int buttonCode = 0;
    Memory buttonMemory;

    
    public synchronized boolean initialize(boolean withSignApi) {
    	// The argument is ignored: this bridge always initializes without the signing API.
    	return super.initialize(false);
    }

    
    /**
     * Sets the state of the lcd buttons either highlights (true) or not (false).
     * @param buttonCode the lcd button code
     * @param buttonState true if button should be lit, otherwise false
     */
    public synchronized void setLcdButtonState(int buttonCode, boolean buttonState) {
    	// Each case writes driver value 38 with a button id in the upper 16 bits and the on/off
    	// state in bit 0; unknown codes do nothing.
    	switch (buttonCode) {
		case -56:
		    logger.info("zoom in button: "+buttonState);
		    // Example: for code -56 with state true the value written is 0x00c80000|1 =
		    // 0x00c80001, and with false it is 0x00c80000.
		    Sopadd2cLibrary.INSTANCE.SOPAD_SetDriverLong(38, 0x00c80000|(buttonState?1:0));
			break;
			
		case -55:
		    logger.info("zoom out button: "+buttonState);
		    Sopadd2cLibrary.INSTANCE.SOPAD_SetDriverLong(38, 0x00c90000|(buttonState?1:0));
			break;
			
		case -54:
		    logger.info("next page button: "+buttonState);
		    Sopadd2cLibrary.INSTANCE.SOPAD_SetDriverLong(38, 0x00ca0000|(buttonState?1:0));
		    break;
		    
		case -53:
		    logger.info("previous page button: "+buttonState);
		    Sopadd2cLibrary.INSTANCE.SOPAD_SetDriverLong(38, 0x00cb0000|(buttonState?1:0));
		    break;
		    
		case -51:
		    logger.info("rotate button: "+buttonState);
		    Sopadd2cLibrary.INSTANCE.SOPAD_SetDriverLong(38, 0x00cd0000|(buttonState?1:0));
		    break;
		    
		case -52:
		    logger.info("start sign button: "+buttonState);
			Sopadd2cLibrary.INSTANCE.SOPAD_SetDriverLong(38, 0x00cc0000|(buttonState?1:0));
			break;

		default:
			break;
		}
    }

    
    public synchronized byte getPressedLcdButtonCode(SoSigningDevice signingDevice) {
    	// The callback is registered lazily on the first poll and again after stopDocViewMode has
    	// cleared it; presses before registration are not seen.
    	if (buttonPressedCallback==null ) {
    		buttonPressedCallback = new Sopadd2cLibrary.SOPAD_OnButtonPressed() {
    			public void apply(int button, int enabled) {
    				// Only the upper 16 bits of the driver value are kept; for 0x00c80000 this
    				// gives 200.
    				buttonCode = button>>16;
    				logger.info("button:" + buttonCode + ", button byte:" + buttonCode);
    			}
    		};
    		Sopadd2cLibrary.INSTANCE.SOPAD_SetDriverLong(45, buttonPressedCallback);
    	}
    	// The cast keeps the low 8 bits, so 200 is returned as -56; the stored code is then reset
    	// so each press is reported only once.
    	byte ret = (byte)buttonCode;
    	buttonCode = 0;
    	return ret;
    }
    
    /**
     * Gets the usable pixel size of the pad's LCD.
     * 
     * Some device types reserve a part of the display, which is subtracted here,
     * and the result depends on the device orientation.
     *
     * @return the usable display size in pixels.
     */
    public synchronized Dimension getDisplayPixelSize() {
        logger.fine("getDisplayPixelSize called");
        logger.fine("SOPAD_GetDriverLong before");
        int deltax = 0;
        int deltay = 0;
        // Requires an active device; matching is done on the lowercased identifier, so the
        // substring checks are case-insensitive.
        String signingDeviceIdentifier = activeSigningDevice.getIdentifier().toLowerCase();
        if (signingDeviceIdentifier.contains("flawless") || 
        	signingDeviceIdentifier.contains("comfort") ||
        	signingDeviceIdentifier.contains("business") ||
        	signingDeviceIdentifier.contains("executive") ) {
        	deltax = 50;
        } 
        if (signingDeviceIdentifier.contains("colour") ||
        	signingDeviceIdentifier.contains("pos") ) {
        	deltay = 30;
        }
        Dimension dimension;
        // Example: with 640 and 480 as the LCD's logical width and height and an identifier
        // matching both groups (deltax 50, deltay 30), the result is 590x450, or 450x590 on a
        // generation 13 device in orientation 2 or 3.
        int orientation = Sopadd2cLibrary.INSTANCE.SOPAD_GetDriverLong(SopadDriverLong.PAD_ORIENTATION);
        // Width and height are swapped for rotated orientations on generation 13 devices.
        if (   ((SoSigningDevice)activeSigningDevice).isGeneration(SoSigningDevice.GEN13)
            && (orientation==2||orientation==3)) 
            dimension = new Dimension(Sopadd2cLibrary.INSTANCE.SOPAD_GetDriverLong(SopadDriverLong.PAD_DIMENSIONS_LCD_LOGICAL_HEIGHT)-deltay, 
                    Sopadd2cLibrary.INSTANCE.SOPAD_GetDriverLong(SopadDriverLong.PAD_DIMENSIONS_LCD_LOGICAL_WIDTH)-deltax);
        else 
            dimension = new Dimension(Sopadd2cLibrary.INSTANCE.SOPAD_GetDriverLong(SopadDriverLong.PAD_DIMENSIONS_LCD_LOGICAL_WIDTH)-deltax,
                    Sopadd2cLibrary.INSTANCE.SOPAD_GetDriverLong(SopadDriverLong.PAD_DIMENSIONS_LCD_LOGICAL_HEIGHT)-deltay);
        logger.fine("SOPAD_GetDriverLong after, dimension: "+dimension);
        return dimension;
    }
    
    /**
     * Shows the image in document viewing mode
     */
    public synchronized boolean showImageInDocViewMode(BufferedImage image, int currentPage, int pageCount, boolean showStartSigningButton) {
    	// The page label is written as current/total, for example 3/12, before the image is shown.
    	Sopadd2cLibrary.INSTANCE.SOPAD_SetDriverString(4, currentPage+"/"+pageCount);
    	// Or-ing keeps all other bits of the driver options and only sets 0x1000.
    	Sopadd2cLibrary.INSTANCE.SOPAD_SetDriverLong(SopadDriverLong.DRIVER_OPTIONS1, Sopadd2cLibrary.INSTANCE.SOPAD_GetDriverLong(SopadDriverLong.DRIVER_OPTIONS1)|0x1000);
        // Returns true when the driver call returns zero or a negative value; the bitmap is
        // deleted once the driver has taken the image.
        WinDef.HBITMAP bitmap = createBitmap(image);
        try {
            return Sopadd2cLibrary.INSTANCE.SOPAD_LCDImageExR(2,0,0,bitmap) <= 0;
        } finally {
            GDI32.INSTANCE.DeleteObject(bitmap);
        }
    }
    
    
	/**
     * Clears the document view image and drops the button callback.
     */
    public synchronized void stopDocViewMode(SoSigningDevice signingDevice){
        // Passing a null bitmap with the same first three arguments used by showImageInDocViewMode
        // removes the shown image.
        Sopadd2cLibrary.INSTANCE.SOPAD_LCDImageExR(2,0,0,null);
        // The driver lets go of the callback before the reference that keeps it alive is dropped.
        Sopadd2cLibrary.INSTANCE.SOPAD_SetDriverLong(45, (Sopadd2cLibrary.SOPAD_OnButtonPressed) null);
        buttonPressedCallback = null;
    }
    
    /**
     * Converts a BufferedImage to a native device-independent bitmap.
     */
    private WinDef.HBITMAP createBitmap(BufferedImage image) {
      User32 user = User32.INSTANCE;
      GDI32 gdi = GDI32.INSTANCE;

      int w = image.getWidth(null), h = image.getHeight(null);
      WinDef.HDC screenDC = user.GetDC(null);
      WinDef.HDC memDC = gdi.CreateCompatibleDC(screenDC);
      WinDef.HBITMAP hBitmap = null;
      try {
          // Drawing into a premultiplied ARGB buffer gives a fixed band layout (red, green, blue,
          // alpha) for the raster reads below, whatever the type of the source image.
          BufferedImage buf = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB_PRE);
          Graphics2D g = (Graphics2D) buf.getGraphics();
          g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
          g.drawImage(image, 0, 0, w, h, null);

        // Create a bitmap header
        WinGDI.BITMAPINFO bmi = new WinGDI.BITMAPINFO();
        bmi.bmiHeader.biWidth = w;
        // A positive height makes this a bottom-up DIB, which is why rows are written in reverse
        // order below.
        bmi.bmiHeader.biHeight = h;
        bmi.bmiHeader.biPlanes = 1;
        bmi.bmiHeader.biBitCount = 32;
        bmi.bmiHeader.biCompression = WinGDI.BI_RGB;
        // 32 bits per pixel means 4 bytes each: a 100x50 image needs 20000 bytes.
        bmi.bmiHeader.biSizeImage = w * h * 4;
          PointerByReference ppbits = new PointerByReference();
          hBitmap = gdi.CreateDIBSection(
          memDC, bmi, 0, ppbits, null, 0);
          // Points to the pixel memory allocated by CreateDIBSection, into which the packed pixels
          // are copied.
          Pointer pbits = ppbits.getValue();
          
          // Pump the DIB with the image data, bottom-up
          Raster raster = buf.getData();
          int[] pixel = new int[4];
          int[] bits = new int[w*h];
          for (int y = 0; y < h; y++) {
              for (int x = 0; x < w; x++) {
                 // DIB row y is filled from image row h-y-1, so the top image row ends up as the
                 // last row in memory.
                 raster.getPixel(x, h-y-1, pixel);
                 int int32a = (pixel[3] & 0x000000FF) << 24; 
                 int int32r = (pixel[2] & 0x000000FF) << 0; 
                 int int32g = (pixel[1] & 0x000000FF) << 8; 
                 // Red goes to bits 16-23 and blue to bits 0-7, giving the in-memory byte order
                 // blue, green, red, alpha that BI_RGB expects; opaque pure red (255,0,0,255)
                 // becomes 0xFFFF0000.
                 int int32b = (pixel[0] & 0x000000FF) << 16; 
                 bits[x + y*w] = int32a | int32r | int32g | int32b; 
              }
          }
          pbits.write(0, bits, 0, bits.length); 
          // The returned bitmap belongs to the caller; only the two device contexts are released
          // in the finally block.
          return hBitmap;
      }
      finally {
          user.ReleaseDC(null, screenDC);
          gdi.DeleteDC(memDC);
      }        
    }
    
    /**
     * Scales the image to the given width, keeping the aspect ratio.
     */
    private static BufferedImage resizeImage(BufferedImage originalImage, int width){
    	int w = originalImage.getWidth();
    	int h = originalImage.getHeight();
    	double factor = (double)width/w;
    	BufferedImage resizedImage = new BufferedImage(width, (int)(h*factor), BufferedImage.TYPE_INT_ARGB);
    	AffineTransform at = new AffineTransform();
    	at.scale(factor, factor);
    	AffineTransformOp scaleOp = 
    	   new AffineTransformOp(at, AffineTransformOp.TYPE_BILINEAR);
    	return scaleOp.filter(originalImage, resizedImage);
    }
    
}
