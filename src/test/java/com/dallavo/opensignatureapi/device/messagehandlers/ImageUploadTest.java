/*
 * Uploads four coloured images through ImageUploadMessage and finds out which pad received them by
 * reading the PNG files written into the STANDIN_DIR folder. It also checks that the message
 * refuses slot numbers outside 1 to 4 when it is built.
 */
package com.dallavo.opensignatureapi.device.messagehandlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dallavo.opensignatureapi.StandInPads;
import com.dallavo.opensignatureapi.device.messages.ImageUploadMessage;
import com.dallavo.opensignatureapi.helpers.OpenSignatureException;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.zalmero.sign.SignatureServiceProvider;
import org.zalmero.sign.SigningDevice;

class ImageUploadTest {

    static final String PAD = "USB/0D01/SN7001/Colour Pad";
    static final String GONE = "USB/0D01/SN7002/Colour Pad";
    static final Color[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    static BufferedImage filled(Color colour) {
        return StandInPads.filled(40, 30, colour);
    }

    /**
     * File for one slot, formed from the serial, -image, the slot number and .png, e.g.
     * SN7001-image2.png.
     */
    static File uploaded(String serial, int slot) {
        return new File(System.getenv("STANDIN_DIR"), serial + "-image" + slot + ".png");
    }

    @Test
    void uploadsImagesIntoTheSlotsOfAPluggedColourPad() throws Exception {
        SignatureServiceProvider provider = StandInPads.start(PAD, GONE);
        SigningDevice gone = provider.findSigningDevice(GONE);
        // Removing the files of earlier runs keeps the checks below from passing on stale images.
        for (int slot = 1; slot <= 4; slot++) {
            uploaded("SN7001", slot).delete();
            uploaded("SN7002", slot).delete();
        }
        Map<Integer, BufferedImage> images = new HashMap<Integer, BufferedImage>();
        for (int slot = 1; slot <= 4; slot++) {
            images.put(slot, filled(COLOURS[slot - 1]));
        }
        provider.findSigningDevice(PAD).send(new ImageUploadMessage(images));
        for (int slot = 1; slot <= 4; slot++) {
            // Pixel (20, 15) is the centre of each 40 by 30 image, so slot n must hold COLOURS[n -
            // 1].
            assertEquals(COLOURS[slot - 1].getRGB(), ImageIO.read(uploaded("SN7001", slot)).getRGB(20, 15));
        }

        // gone was looked up while both pads were plugged. After plugging PAD, sending to gone
        // writes no file for SN7002.
        StandInPads.plug(PAD);
        gone.send(new ImageUploadMessage(images));
        assertFalse(uploaded("SN7002", 1).exists());

        // The constructor refuses slots 0 and 5, one on each side of the accepted range.
        assertThrows(OpenSignatureException.class, () -> new ImageUploadMessage(Collections.singletonMap(0, filled(Color.RED))));
        assertThrows(OpenSignatureException.class, () -> new ImageUploadMessage(Collections.singletonMap(5, filled(Color.RED))));
    }
}
