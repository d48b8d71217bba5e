/*
 * Drives SoSigningDevice through the messages it accepts. Each test starts the pads with
 * StandInPads.start and sends messages through SigningDevice.send, then reads back what the
 * message changed: the stored configuration, a drained certificate stream, the bio data of the
 * last signing, the viewer threads and LCD picture after resets, and the provider's initialized
 * flag after finalize. Order matters inside the tests. Bio data are asked for only after a signing
 * has finished, and the display rotation is set before the soft reset and the display that follow
 * it.
 */
package com.dallavo.opensignatureapi.device;

import static com.dallavo.opensignatureapi.StandInPads.awaitLabel;
import static com.dallavo.opensignatureapi.StandInPads.count;
import static com.dallavo.opensignatureapi.StandInPads.lcd;
import static com.dallavo.opensignatureapi.StandInPads.pdf;
import static com.dallavo.opensignatureapi.StandInPads.script;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dallavo.opensignatureapi.SoSignatureServiceProvider;
import com.dallavo.opensignatureapi.StandInPads;
import com.dallavo.opensignatureapi.StandInPads.Signing;
import com.dallavo.opensignatureapi.device.messages.CertificateMessage;
import com.dallavo.opensignatureapi.device.messages.ConfigurationMessage;
import com.dallavo.opensignatureapi.device.messages.FinalizeMessage;
import com.dallavo.opensignatureapi.device.messages.GetBioDataMessage;
import com.dallavo.opensignatureapi.device.messages.GetBioDataMessageReply;
import com.dallavo.opensignatureapi.device.messages.ResetMessage;
import com.dallavo.opensignatureapi.device.messages.SoftResetMessage;
import com.dallavo.opensignatureapi.jna.sopad.BioData;
import com.dallavo.opensignatureapi.renderer.SoDocumentRenderer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;

import javax.imageio.stream.ImageInputStream;

import org.junit.jupiter.api.Test;
import org.zalmero.sign.ApplyDocumentRenderer;
import org.zalmero.sign.BaseMessage;
import org.zalmero.sign.Rectangle;
import org.zalmero.sign.SignatureResult.State;
import org.zalmero.sign.SignatureServiceProvider;
import org.zalmero.sign.SigningDevice;
import org.zalmero.sign.SigningDevice.UnsupportedMessageException;

class DeviceMessagesTest {

    /**
     * The third slash-separated field is the pad id that the bio data reply reports, as the bio
     * data test checks for SN9001.
     */
    static final String PAD = "USB/0A10/SN9001/Basic Pad";
    static final String COLOUR = "USB/0D01/SN9002/Colour Pad";

    /**
     * Builds one 124 by 175 page with the left 62 columns red and the right 62 blue, so a 180
     * degree turn swaps which colour lands at the display's top left.
     */
    static ImageInputStream[] redLeftBlueRight() throws IOException {
        BufferedImage page = StandInPads.filled(124, 175, Color.RED);
        Graphics graphics = page.getGraphics();
        graphics.setColor(Color.BLUE);
        graphics.fillRect(62, 0, 62, 175);
        return StandInPads.pageImages(page);
    }

    @Test
    void configurationAndCertificateMessages() throws Exception {
        SignatureServiceProvider provider = StandInPads.start(PAD);
        SoSigningDevice pad = (SoSigningDevice) provider.findSigningDevice(PAD);
        SoDeviceConfiguration configuration = new SoDeviceConfiguration();
        pad.send(new ConfigurationMessage(configuration));
        // The pad keeps the very object that was sent, which assertSame checks.
        assertSame(configuration, pad.getConfiguration());

        ByteArrayInputStream certificate = new ByteArrayInputStream("<certificate/>".getBytes());
        pad.send(new CertificateMessage(certificate));
        // available() of 0 shows that the message read the certificate stream to its end.
        assertEquals(0, certificate.available());
    }

    @Test
    void bioDataOfTheLastSigningAreTheScriptsSamples() throws Exception {
        SignatureServiceProvider provider = StandInPads.start(PAD);
        SigningDevice pad = provider.findSigningDevice(PAD);
        // Three samples of three values each. The signing below must finish DONE so that the pad
        // has bio data to report.
        script("300 20 100", "30 40 150", "50 60 0");
        assertEquals(State.DONE, new Signing(provider.createSigner(pad), pdf(Color.WHITE), new Rectangle(72, 72, 72, 200, 60)).result().getState());

        AtomicReference<BaseMessage> reply = new AtomicReference<BaseMessage>();
        // The reply arrives through the callback, and the AtomicReference carries it out of the
        // lambda.
        GetBioDataMessage request = new GetBioDataMessage((message, answer) -> reply.set(answer));
        pad.send(request);
        BioData bioData = ((GetBioDataMessageReply) reply.get()).getBioData();
        assertEquals("SN9001", bioData.getPadId());
        int[] samples = bioData.getBioDataArray();
        // 18 ints for 3 samples means six per sample. The scripted three values sit at offsets 0
        // to 2 of each block, so the second sample starts at index 6 and the third at 12.
        assertEquals(18, samples.length);
        assertArrayEquals(new int[] {300, 20, 100, 30, 40, 150, 50, 60, 0},
                new int[] {samples[0], samples[1], samples[2], samples[6], samples[7], samples[8], samples[12], samples[13], samples[14]});
        // The compressed array is a GZIP stream of the same ints, each read by readInt as a 4-byte
        // big-endian value. The read() of -1 after the loop checks that nothing follows the last
        // one.
        DataInputStream compressed = new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(bioData.getCompressedBioDataArray())));
        for (int sample : samples) {
            assertEquals(sample, compressed.readInt());
        }
        assertEquals(-1, compressed.read());
    }

    @Test
    void resetsEndTheViewerAndSoftResetRotatesTheDisplay() throws Exception {
        SignatureServiceProvider provider = StandInPads.start(COLOUR);
        SoSigningDevice pad = (SoSigningDevice) provider.findSigningDevice(COLOUR);
        pad.send(new ApplyDocumentRenderer(new SoDocumentRenderer(redLeftBlueRight(), false)));
        // Waits until the viewer shows page 1 of 1, so the reset below meets a running viewer.
        awaitLabel("SN9002", "1/1");
        pad.send(new ResetMessage());
        // ResetMessage leaves no viewer thread behind and blanks the label.
        assertTrue(SoSigningDevice.threads.isEmpty());
        assertEquals("", StandInPads.lcdLabel("SN9002"));

        // Set before the soft reset; the display that follows still shows the page upright.
        pad.getConfiguration().setResetDisplayRotation(SoDeviceConfiguration.DISPLAY_ROTATION_180_DEGREES);
        pad.send(new ApplyDocumentRenderer(new SoDocumentRenderer(redLeftBlueRight(), false)));
        awaitLabel("SN9002", "1/1");
        java.awt.Rectangle topLeft = new java.awt.Rectangle(0, 0, 100, 100);
        // 10000 is every pixel of the 100 by 100 corner, so the corner is fully red and the page
        // is not yet turned.
        assertEquals(10000, count(lcd("SN9002"), topLeft, Color.RED));
        pad.send(new SoftResetMessage());
        assertTrue(SoSigningDevice.threads.isEmpty());
        // shown again, the page stands on its head, its blue right half at the display's left
        pad.send(new ApplyDocumentRenderer(new SoDocumentRenderer(redLeftBlueRight(), false)));
        awaitLabel("SN9002", "1/1");
        assertEquals(10000, count(lcd("SN9002"), topLeft, Color.BLUE));
    }

    @Test
    void finalizeMakesTheNextProviderStartUpAgain() throws Exception {
        SignatureServiceProvider provider = StandInPads.start(PAD);
        // FinalizeMessage shuts the provider down; constructing a new provider initializes it
        // again.
        provider.findSigningDevice(PAD).send(new FinalizeMessage());
        assertFalse(SoSignatureServiceProvider.isInitialized());
        new SoSignatureServiceProvider();
        assertTrue(SoSignatureServiceProvider.isInitialized());
    }

    @Test
    void aMessageWithoutHandlerIsUnsupported() throws Exception {
        SignatureServiceProvider provider = StandInPads.start(PAD);
        // An anonymous BaseMessage has no handler, and the device found as headless_device rejects
        // even a GetBioDataMessage.
        assertThrows(UnsupportedMessageException.class, () -> provider.findSigningDevice(PAD).send(new BaseMessage() { }));
        assertThrows(UnsupportedMessageException.class,
                () -> provider.findSigningDevice("headless_device").send(new GetBioDataMessage((message, answer) -> { })));
    }
}
