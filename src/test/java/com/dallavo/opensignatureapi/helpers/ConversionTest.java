/*
 * Checks Conversion against worked values. 10 mm at 300 per inch is 118.1 and at 7200 is 2834.6,
 * asserted as 118 and 2835. 100 pixels make 3661 dots, while 3660 dots make only 99 pixels, so the
 * way back from dots does not round up.
 */
package com.dallavo.opensignatureapi.helpers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.zalmero.sign.Rectangle;

class ConversionTest {

    @Test
    void convertsMillimetresDotsAndPixels() {
        assertEquals(118, Conversion.mmToDots(300, 10));
        assertEquals(2835, Conversion.mmToDots(7200, 10));
        assertEquals(8, Conversion.mmToPixels(300, 25.4));
        assertEquals(3661, Conversion.pixelToDots(100));
        assertEquals(99, Conversion.dotsToPixels(3660));
    }

    @Test
    void rescalesInflatesAndZoomsRectangles() {
        // The resolution going from 100 to 200 doubles each coordinate and size.
        Rectangle converted = Conversion.convertRectangle(new Rectangle(100, 100, 50, 20, 10), 200);
        assertEquals(200, converted.getResolution());
        assertEquals(200, converted.getX());
        assertEquals(100, converted.getY());
        assertEquals(40, converted.getWidth());
        assertEquals(20, converted.getHeight());

        // The 100 by 50 rectangle grows about its centre (60, 35) to 120 by 60, which puts its
        // corner at (0, 5).
        Rectangle inflated = Conversion.inflateRectangle(new Rectangle(72, 10, 10, 100, 50), 120, 60, 72);
        assertEquals(0, inflated.getX());
        assertEquals(5, inflated.getY());
        assertEquals(120, inflated.getWidth());
        assertEquals(60, inflated.getHeight());

        // Width going from 50 to 100 doubles everything: resolution 144, x 20, y 40, height 50.
        Rectangle zoomed = Conversion.zoomRectangleToWidth(new Rectangle(72, 10, 20, 50, 25), 100);
        assertEquals(144, zoomed.getResolution());
        assertEquals(20, zoomed.getX());
        assertEquals(40, zoomed.getY());
        assertEquals(50, zoomed.getHeight());
    }
}
