/*
 * Static conversions between millimetres, dots and pixels, plus rectangle helpers that rescale,
 * resize or zoom; each rectangle helper builds and returns a new Rectangle.
 */
package com.dallavo.opensignatureapi.helpers;

import org.zalmero.sign.Rectangle;

/**
 * 
 * converts mm to dpi and vice versa
 *
 */
public class Conversion {
	/**
	 * @param resolution the resolution in dpi
	 * @param mm the value that will converted to dots
	 * @return the number of dots
	 */
	public static int mmToDots(double resolution, double mm) {
		// Multiplies millimetres by dots per inch and divides by 25.4 mm per inch, then adds 0.5
		// before truncating: 300 dpi and 10 mm give 118.11, then 118.61, so 118.
		return (int)((mm*resolution)/25.4+0.5);
	}

    /**
     * @param resolution the resolution in dpi
     * @param mm the value that will converted to pixels
     * @return the number of pixels
     */
    public static int mmToPixels(double resolution, double mm) {
        // Rounds to dots first, then truncates to pixels: 300 dpi and 25.4 mm give 300 dots, and
        // 300/36.61 = 8.19, so 8.
        return dotsToPixels(mmToDots(resolution, mm));
    }

    /**
     * converts dots to pixels (36.61 dots per pixel)
     *
     * @param dots
     * @return pixels
     */
    public static int dotsToPixels(double dots) {
        // The cast truncates toward zero, so fractions are dropped, not rounded.
        return (int)(dots/36.61);
    }

    /**
     * converts pixels to dots (36.61 dots per pixel)
     * @param pixels
     * @return dots
     */
    public static int pixelToDots(double pixels) {
        return (int)(pixels*36.61);
    }

	/**
	 * converts a rectangle to another dpi 
	 * 
	 * @param rectangle
	 * @param newResolution in dpi 
	 * @return a converted rectangle
	 */
	public static Rectangle convertRectangle(Rectangle rectangle, double newResolution) {
		// Every value is scaled by newResolution over the old resolution: x = 100 at 100 dpi
		// becomes 200 at 200 dpi. The old resolution must not be zero.
		double x=(rectangle.getX()*newResolution)/rectangle.getResolution();
		double y=(rectangle.getY()*newResolution)/rectangle.getResolution();
		double width=(rectangle.getWidth()*newResolution)/rectangle.getResolution();
		double height=(rectangle.getHeight()*newResolution)/rectangle.getResolution();
		return new Rectangle(newResolution, x, y, width, height);
	}
	
	/**
	 * inflates the width and height of a rectangle to the given (width, height)
	 * keeps the inflating to the center point
	 * 
	 * @param rectangle
	 * @param width new width
	 * @param height
	 * @param resolution 
	 * @return a new rectangle with the size of (width, height)
	 */
	public static Rectangle inflateRectangle(Rectangle rectangle, int width, int height, double resolution) {
		// width and height are taken in the units of resolution, so the rectangle is converted
		// first. Growing 100x50 at (10,10) to 120x60 moves it to (0,5), which keeps the centre.
		rectangle = convertRectangle(rectangle, resolution);
		double deltaHeight = height-rectangle.getHeight();
		double deltaWidth = width-rectangle.getWidth();
		return new Rectangle(rectangle.getResolution(), rectangle.getX()-deltaWidth/2, rectangle.getY()-deltaHeight/2, rectangle.getWidth()+deltaWidth, rectangle.getHeight()+deltaHeight);
	}
	
	/**
	 * zoom by factor (width/rectangle.width) 
	 * 
	 * @param rectangle
	 * @param width
	 * @return a zoomed rectangle depending on width
	 */
	public static Rectangle zoomRectangleToWidth(Rectangle rectangle, int width) {
		final double factor = width/rectangle.getWidth();
		// Position, size and resolution all scale by one factor, so the width becomes the given
		// value while value over resolution stays the same. Width 50 zoomed to 100 doubles
		// everything.
		return new Rectangle(rectangle.getResolution()*factor, rectangle.getX()*factor, rectangle.getY()*factor, rectangle.getWidth()*factor, rectangle.getHeight()*factor);
	}
}
