/*
 * Runs complete signings through StandInPads.Signing on a basic pad and on the GEN13 colour pad,
 * with scripted pen input and button or hash actions. Each test checks the returned
 * SignatureResult, the signature image, the signed PDF rendered to pixels, or what the pad showed.
 * Signing takes the signer, the PDF bytes and FIELD, plus optional callbacks and meta fields, and
 * result() returns the finished result. One signer is reused for several signings in some tests,
 * so a script is set before each signing it feeds.
 */
package com.dallavo.opensignatureapi.signer;

import static com.dallavo.opensignatureapi.StandInPads.accepted;
import static com.dallavo.opensignatureapi.StandInPads.awaitLabel;
import static com.dallavo.opensignatureapi.StandInPads.bytes;
import static com.dallavo.opensignatureapi.StandInPads.count;
import static com.dallavo.opensignatureapi.StandInPads.lcdFromListener;
import static com.dallavo.opensignatureapi.StandInPads.lines;
import static com.dallavo.opensignatureapi.StandInPads.page;
import static com.dallavo.opensignatureapi.StandInPads.pdf;
import static com.dallavo.opensignatureapi.StandInPads.script;
import static com.dallavo.opensignatureapi.StandInPads.stroke;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dallavo.opensignatureapi.StandInPads;
import com.dallavo.opensignatureapi.StandInPads.Signing;
import com.dallavo.opensignatureapi.device.SoDeviceConfiguration;
import com.dallavo.opensignatureapi.device.messages.ConfigurationMessage;
import com.dallavo.opensignatureapi.helpers.Conversion;
import com.dallavo.opensignatureapi.renderer.SoDocumentRenderer;
import com.dallavo.opensignatureapi.signer.meta.SoSignatureDecoratorMeta;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.pdfbox.Loader;
import org.junit.jupiter.api.Test;
import org.zalmero.sign.ApplyDocumentRenderer;
import org.zalmero.sign.Rectangle;
import org.zalmero.sign.Signature;
import org.zalmero.sign.SignatureResult;
import org.zalmero.sign.SignatureResult.State;
import org.zalmero.sign.SignatureServiceProvider;
import org.zalmero.sign.SignatureStyleMetaInfoField;
import org.zalmero.sign.Signer;
import org.zalmero.sign.SigningDevice;
import org.zalmero.sign.StampImageMetaInfoField;

class SigningTest {

    static final String BASIC = "USB/0A10/SN5003/Basic Pad";
    static final String GEN13 = "USB/0D01/SN5001/Colour Pad";
    /** 300 by 100 points, 300 points from the top of page 1. */
    static final Rectangle FIELD = new Rectangle(72, 72, 300, 300, 100);
    /**
     * FIELD at twice its scale, as the pages are rendered here: corner (144, 600), size 600 by
     * 200.
     */
    static final java.awt.Rectangle FIELD_ON_PAGE = new java.awt.Rectangle(144, 600, 600, 200);
    /**
     * The ink colour expected when no style meta is given.
     */
    static final Color BLUE = new Color(0, 0, 255);

    @Test
    void signsADocumentOnAPadWithoutSigningButtons() throws Exception {
        SignatureServiceProvider provider = StandInPads.start(BASIC);
        script(stroke(20, 80, 300, 80, 20));
        Signer signer = provider.createSigner(provider.findSigningDevice(BASIC));

        Signing signing = new Signing(signer, pdf(Color.WHITE), FIELD);
        SignatureResult result = signing.result();
        assertEquals(State.DONE, result.getState());
        // The listener received at least one rendering during signing.
        assertFalse(signing.renderings.isEmpty());
        BufferedImage image = result.getData().getSignatureImage();
        assertTrue(count(image, new java.awt.Rectangle(0, 0, image.getWidth(), image.getHeight()), BLUE) > 100);

        BufferedImage signedPage = page(bytes(result.getData().getSignedDocumentStream()), 0);
        assertTrue(count(signedPage, FIELD_ON_PAGE, BLUE) > 100);
        // No ink may appear above y 580, which stops 20 pixels short of the field's top at 600.
        assertEquals(0, count(signedPage, new java.awt.Rectangle(0, 0, 1190, 580), BLUE));

        Signature[] signatures = signer.getSignatures(null);
        assertEquals(1, signatures.length);
        // getSignatures hands back the same FIELD object and the very signature held in the
        // result.
        assertSame(FIELD, signatures[0].getRectangle());
        assertSame(result.getData().getSignature(), signatures[0]);
    }

    @Test
    void signingButtonsOfAGeneration13PadAcceptCancelAndRepeat() throws Exception {
        SignatureServiceProvider provider = StandInPads.start(GEN13);
        Signer signer = provider.createSigner(provider.findSigningDevice(GEN13));

        // A stroke near y 50, then repeat, then accepted(200). Ink in the band near 200 and none
        // near 50 show that repeat cleared the first stroke.
        script(lines(stroke(50, 50, 800, 50, 10), new String[] {"button repeat"}, accepted(200)));
        SignatureResult result = new Signing(signer, pdf(Color.WHITE), FIELD).result();
        assertEquals(State.DONE, result.getState());
        BufferedImage image = result.getData().getSignatureImage();
        assertTrue(count(image, new java.awt.Rectangle(50, 195, 750, 10), BLUE) > 100);
        assertEquals(0, count(image, new java.awt.Rectangle(50, 45, 750, 10), BLUE));

        script(lines(stroke(50, 50, 800, 50, 10), new String[] {"button cancel"}));
        SignatureResult cancelled = new Signing(signer, pdf(Color.WHITE), FIELD).result();
        assertEquals(State.CANCEL, cancelled.getState());
        // On cancel, the data carry neither a signature nor a signed document.
        assertNull(cancelled.getData().getSignature());
        assertNull(cancelled.getData().getSignedDocumentStream());
    }

    @Test
    void eachSigningOnOneDeviceSignsItsOwnDocument() throws Exception {
        SignatureServiceProvider provider = StandInPads.start(GEN13);
        Signer signer = provider.createSigner(provider.findSigningDevice(GEN13));
        // Two accepted signatures are queued, one for each signing below.
        script(lines(accepted(100), accepted(100)));

        byte[] first = bytes(new Signing(signer, pdf(Color.WHITE), FIELD).result().getData().getSignedDocumentStream());
        byte[] second = bytes(new Signing(signer, pdf(Color.WHITE, Color.YELLOW), FIELD).result().getData().getSignedDocumentStream());
        // Page counts of one and two show that each result came from its own input PDF.
        assertEquals(1, Loader.loadPDF(first).getNumberOfPages());
        assertEquals(2, Loader.loadPDF(second).getNumberOfPages());
        assertTrue(count(page(first, 0), FIELD_ON_PAGE, BLUE) > 100);
        assertTrue(count(page(second, 0), FIELD_ON_PAGE, BLUE) > 100);
    }

    @Test
    void aColourPadWithoutRendererShowsTheFieldOnTheDocumentPage() throws Exception {
        SignatureServiceProvider provider = StandInPads.start(GEN13);
        script(accepted(100));
        AtomicReference<BufferedImage> shown = new AtomicReference<BufferedImage>();
        Signing signing = new Signing(provider.createSigner(provider.findSigningDevice(GEN13)), pdf(Color.GREEN), FIELD,
                s -> shown.set(lcdFromListener("SN5001")));
        assertEquals(State.DONE, signing.result().getState());
        // More than 10000 green pixels on the 1024 by 600 picture show the green document page
        // around the field.
        assertTrue(count(shown.get(), new java.awt.Rectangle(0, 0, 1024, 600), Color.GREEN) > 10000);
    }

    @Test
    void failsOnADocumentThatIsNoPdfAndWhenStopped() throws Exception {
        SignatureServiceProvider provider = StandInPads.start(BASIC);
        script();
        Signer signer = provider.createSigner(provider.findSigningDevice(BASIC));
        assertEquals(State.FAILED, new Signing(signer, "no pdf".getBytes(), FIELD).result().getState());
        // stopSigning, called from the callback, ends that signing with FAILED.
        assertEquals(State.FAILED, new Signing(signer, pdf(Color.WHITE), FIELD, s -> ((SoDefaultSigner) signer).stopSigning()).result().getState());
    }

    @Test
    void aConfigurationGivenAsMetaOrADefaultIsUsedAndOutsideEmulationThePadConfirmsTheDocumentHash() throws Exception {
        SignatureServiceProvider provider = StandInPads.start(GEN13);
        // hash repeat discards the first signature, so only the one from accepted(200) ends up in
        // the image.
        script(lines(accepted(100), new String[] {"hash repeat"}, accepted(200), new String[] {"hash accept"}));
        SoDeviceConfiguration configuration = new SoDeviceConfiguration();
        configuration.setEmulationMode(false);
        AtomicReference<String> hash = new AtomicReference<String>();
        configuration.setSignatureHashCallback(hash::set);
        Signer signer = provider.createSigner(provider.findSigningDevice(GEN13));

        SignatureResult result = new Signing(signer, pdf(Color.WHITE), FIELD, configuration).result();
        assertEquals(State.DONE, result.getState());
        BufferedImage image = result.getData().getSignatureImage();
        assertTrue(count(image, new java.awt.Rectangle(50, 195, 750, 10), BLUE) > 100);
        assertEquals(0, count(image, new java.awt.Rectangle(50, 95, 750, 10), BLUE));
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes(result.getData().getSignedDocumentStream()));
        // The hash handed to the callback is the first six bytes of the SHA-256 of the signed
        // document in uppercase hex, in dash-separated pairs: bytes 1A 2B 3C 4D 5E 6F give
        // 1A2B-3C4D-5E6F.
        assertEquals(String.format("%02X%02X-%02X%02X-%02X%02X", digest[0], digest[1], digest[2], digest[3], digest[4], digest[5]), hash.get());

        script(lines(accepted(100), new String[] {"hash cancel"}));
        AtomicBoolean cancelled = new AtomicBoolean();
        configuration.setSignatureCancelCallback(() -> cancelled.set(true));
        // hash cancel fails the signing and runs the cancel callback.
        assertEquals(State.FAILED, new Signing(signer, pdf(Color.WHITE), FIELD, configuration).result().getState());
        assertTrue(cancelled.get());

        // a device whose configuration was set to none signs with a default one
        script(accepted(100));
        signer.getSigningDevice().send(new ConfigurationMessage(null));
        assertEquals(State.DONE, new Signing(signer, pdf(Color.WHITE), FIELD).result().getState());
    }

    @Test
    void aStyleSetsTheInkAndAStampGoesIntoTheDocument() throws Exception {
        SignatureServiceProvider provider = StandInPads.start(GEN13);
        script(accepted(200));
        // pixelToDots turns the 100 by 50 image size into dots at resolution 7200, placed at (0,
        // 0).
        StampImageMetaInfoField stamp = new StampImageMetaInfoField(StandInPads.filled(100, 50, Color.GREEN),
                new Rectangle(7200, 0, 0, Conversion.pixelToDots(100), Conversion.pixelToDots(50)), null);

        Signing signing = new Signing(provider.createSigner(provider.findSigningDevice(GEN13)), pdf(Color.WHITE), FIELD,
                new SignatureStyleMetaInfoField(new org.zalmero.sign.Color(0, 255, 255)), stamp);
        SignatureResult result = signing.result();
        BufferedImage image = result.getData().getSignatureImage();
        java.awt.Rectangle all = new java.awt.Rectangle(0, 0, image.getWidth(), image.getHeight());
        assertTrue(count(image, all, Color.CYAN) > 100);
        assertEquals(0, count(image, all, BLUE));
        BufferedImage live = signing.renderings.get(signing.renderings.size() - 1);
        // argb >>> 24 is the alpha byte, so this counts fully opaque pixels in the last rendering,
        // which must number over 100.
        assertTrue(Arrays.stream(live.getRGB(0, 0, live.getWidth(), live.getHeight(), null, 0, live.getWidth()))
                .filter(argb -> argb >>> 24 == 255).count() > 100);
        // The green stamp ends up inside the field on the signed page.
        assertTrue(count(page(bytes(result.getData().getSignedDocumentStream()), 0), FIELD_ON_PAGE, Color.GREEN) > 100);
    }

    @Test
    void withARendererThePadShowsTheDecoratedFieldAndCloseHandsItBackToTheViewer() throws Exception {
        SignatureServiceProvider provider = StandInPads.start(GEN13);
        SigningDevice pad = provider.findSigningDevice(GEN13);
        // Two white pages on the viewer, labelled 1/2 once they are shown.
        pad.send(new ApplyDocumentRenderer(new SoDocumentRenderer(StandInPads.pageImages(Color.WHITE, Color.WHITE), false)));
        awaitLabel("SN5001", "1/2");
        script(accepted(100));
        // The decorator fills the area it is given with magenta, so the LCD picture shows where
        // the field was drawn.
        SoSignatureDecoratorMeta magenta = new SoSignatureDecoratorMeta((image, area) -> {
            Graphics graphics = image.getGraphics();
            graphics.setColor(Color.MAGENTA);
            graphics.fillRect((int) area.getX(), (int) area.getY(), (int) area.getWidth(), (int) area.getHeight());
            return image;
        });
        AtomicReference<BufferedImage> shown = new AtomicReference<BufferedImage>();
        Signer signer = provider.createSigner(pad);

        Signing signing = new Signing(signer, pdf(Color.WHITE), FIELD, s -> shown.set(lcdFromListener("SN5001")), magenta);
        assertEquals(State.DONE, signing.result().getState());
        assertTrue(count(shown.get(), new java.awt.Rectangle(0, 0, 1024, 600), Color.MAGENTA) > 10000);
        // The label is empty once signing has ended; close hands the pad back to the viewer, which
        // shows 1/2 again.
        assertEquals("", StandInPads.lcdLabel("SN5001"));
        signer.close();
        awaitLabel("SN5001", "1/2");
    }
}
