/*
 * Tests the pad's document viewer from the outside, through the StandInPads helpers. Each test
 * starts a provider for the one colour pad PAD and sends an ApplyDocumentRenderer to it. It then
 * checks the display in two ways: the page label read by awaitLabel, and pixel counts of one
 * colour in the display image, read by lcd(SERIAL) or lcdFromListener. The pad user's button
 * presses and signing come from script(...) calls, and waits are polled with a timeout of about
 * ten seconds.
 */
package com.dallavo.opensignatureapi.viewer;

import static com.dallavo.opensignatureapi.StandInPads.accepted;
import static com.dallavo.opensignatureapi.StandInPads.awaitLabel;
import static com.dallavo.opensignatureapi.StandInPads.count;
import static com.dallavo.opensignatureapi.StandInPads.lcd;
import static com.dallavo.opensignatureapi.StandInPads.lcdFromListener;
import static com.dallavo.opensignatureapi.StandInPads.pageImages;
import static com.dallavo.opensignatureapi.StandInPads.pdf;
import static com.dallavo.opensignatureapi.StandInPads.script;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dallavo.opensignatureapi.StandInPads;
import com.dallavo.opensignatureapi.StandInPads.Signing;
import com.dallavo.opensignatureapi.device.SoSigningDevice;
import com.dallavo.opensignatureapi.renderer.SoDocumentRenderer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.IntSupplier;


import org.junit.jupiter.api.Test;
import org.zalmero.sign.ApplyDocumentRenderer;
import org.zalmero.sign.Dimension;
import org.zalmero.sign.DocumentRenderer;
import org.zalmero.sign.DocumentRendererListener;
import org.zalmero.sign.Rectangle;
import org.zalmero.sign.SignatureResult.State;
import org.zalmero.sign.SignatureServiceProvider;

class DocumentViewerTest {

    static final String PAD = "USB/0D01/SN8001/Colour Pad";
    static final String SERIAL = "SN8001";
    /**
     * The whole 1024 by 600 display, the area that shown scans.
     */
    static final java.awt.Rectangle DISPLAY = new java.awt.Rectangle(0, 0, 1024, 600);

    /**
     * Counts pixels of the colour in the current display image. The tests compare this with
     * 100000, about a sixth of the 614400 pixels that DISPLAY covers.
     */
    static int shown(Color colour) throws IOException {
        return count(lcd(SERIAL), DISPLAY, colour);
    }

    /**
     * Polls up to 100 times, 100 ms apart, so about ten seconds. It then asserts once more, so a
     * timeout fails showing the last value instead of passing silently.
     */
    static void await(IntSupplier value, int expected) throws InterruptedException {
        for (int i = 0; i < 100 && value.getAsInt() != expected; i++) {
            Thread.sleep(100);
        }
        assertEquals(expected, value.getAsInt());
    }

    /** One page of one colour, which a caller can change. */
    static class Canvas implements DocumentRenderer {
        /**
         * Volatile so that render, when run on another thread, sees the colour that paint last
         * set.
         */
        volatile Color colour;
        /**
         * Copy-on-write lets paint walk the listeners while the viewer adds or removes one,
         * without a ConcurrentModificationException.
         */
        final List<DocumentRendererListener> listeners = new CopyOnWriteArrayList<DocumentRendererListener>();

        Canvas(Color colour) {
            this.colour = colour;
        }

        /**
         * Sets the colour first, then reports that page 0 changed, so a listener that redraws at
         * once already renders the new colour.
         */
        void paint(Color newColour) {
            colour = newColour;
            for (DocumentRendererListener listener : listeners) {
                listener.pageContentsChanged(new DocumentRendererListener.PageContentsChangedEvent(0));
            }
        }

        public Dimension getPageSize(int pageIndex) {
            // Resolution 72, then width and height: one portrait page of 600 by 800.
            return new Dimension(72, 600, 800);
        }

        public int getTotalPageCount() {
            return 1;
        }

        public void render(int pageIndex, Rectangle area, Graphics2D graphics) {
            graphics.setColor(colour);
            // Fills far beyond any page or display size and ignores area, so whatever scale or
            // clip the viewer sets, its whole target gets the colour.
            graphics.fillRect(0, 0, 4000, 4000);
        }

        public void addListener(DocumentRendererListener listener) {
            listeners.add(listener);
        }

        public void removeListener(DocumentRendererListener listener) {
            listeners.remove(listener);
        }
    }

    @Test
    void padButtonsTurnPagesZoomAndStartSigning() throws Exception {
        SignatureServiceProvider provider = StandInPads.start(PAD);
        SoSigningDevice pad = (SoSigningDevice) provider.findSigningDevice(PAD);
        CountDownLatch startPressed = new CountDownLatch(1);
        // Counting down the latch lets the test wait, at the end, for the pad's start button to
        // reach this callback.
        pad.getConfiguration().setStartSigningCallback(startPressed::countDown);
        pad.send(new ApplyDocumentRenderer(new SoDocumentRenderer(pageImages(Color.RED, Color.BLUE), false)));
        // The label is the current page number over the page count, so two page images give "1/2".
        awaitLabel(SERIAL, "1/2");
        assertTrue(shown(Color.RED) > 100000);

        script("lcd next");
        awaitLabel(SERIAL, "2/2");
        assertTrue(shown(Color.BLUE) > 100000);
        script("lcd prev");
        awaitLabel(SERIAL, "1/2");
        script("lcd zoomin");
        // Zoom in raises the viewer's zoom level from 0 to 1, and zoom out returns it to 0.
        await(() -> pad.getDocumentViewer().getZoomLevel(), 1);
        script("lcd zoomout");
        await(() -> pad.getDocumentViewer().getZoomLevel(), 0);
        script("lcd start");
        // Waits at most 10 seconds for the start callback to count the latch down.
        assertTrue(startPressed.await(10, TimeUnit.SECONDS));
    }

    @Test
    void rendererEventsRedrawAndNewOrNoRendererReplaceTheViewer() throws Exception {
        SignatureServiceProvider provider = StandInPads.start(PAD);
        SoSigningDevice pad = (SoSigningDevice) provider.findSigningDevice(PAD);
        Canvas canvas = new Canvas(Color.RED);
        pad.send(new ApplyDocumentRenderer(canvas));
        awaitLabel(SERIAL, "1/1");
        // Only the renderer's change event can make the viewer draw green here, since no page
        // change or button follows.
        canvas.paint(Color.GREEN);
        // Polls because the redraw may reach the display image some time after paint returns.
        for (int i = 0; i < 100 && shown(Color.GREEN) == 0; i++) {
            Thread.sleep(100);
        }
        assertTrue(shown(Color.GREEN) > 100000);

        // A new renderer replaces the Canvas, and its three pages reset the label to "1/3".
        pad.send(new ApplyDocumentRenderer(new SoDocumentRenderer(pageImages(Color.BLUE, Color.BLUE, Color.BLUE), false)));
        awaitLabel(SERIAL, "1/3");
        // With no renderer the viewer shows nothing, so the label becomes empty.
        pad.send(new ApplyDocumentRenderer(null));
        awaitLabel(SERIAL, "");
    }

    @Test
    void aSigningShowsThePagePartAroundTheSignatureField() throws Exception {
        SignatureServiceProvider provider = StandInPads.start(PAD);
        SoSigningDevice pad = (SoSigningDevice) provider.findSigningDevice(PAD);
        // a white page a tenth of the renderer's size, black where the field is
        BufferedImage page = StandInPads.filled(124, 175, Color.WHITE);
        Graphics graphics = page.getGraphics();
        graphics.setColor(Color.BLACK);
        // The signing rectangle below is 400, 1000, 300, 100; a tenth of it is 40, 100, 30, 10,
        // exactly this black box on the page.
        graphics.fillRect(40, 100, 30, 10);
        pad.send(new ApplyDocumentRenderer(new SoDocumentRenderer(pageImages(page), false)));
        awaitLabel(SERIAL, "1/1");

        // The script is set before the signing starts, so it is ready when the pad reads it during
        // capture.
        script(accepted(100));
        AtomicReference<BufferedImage> shown = new AtomicReference<BufferedImage>();
        Signing signing = new Signing(provider.createSigner(pad), pdf(Color.WHITE), new Rectangle(72, 400, 1000, 300, 100),
                s -> shown.set(lcdFromListener(SERIAL)));
        // The signing must finish DONE before its display image is worth checking.
        assertEquals(State.DONE, signing.result().getState());
        // the field, black on the page, fills the middle of the display
        assertEquals(220 * 60, count(shown.get(), new java.awt.Rectangle(400, 270, 220, 60), Color.BLACK));
        // The band at y 50 to 200 lies above the field's part of the display, so all 800 * 150 =
        // 120000 of its pixels must show the white page.
        assertEquals(800 * 150, count(shown.get(), new java.awt.Rectangle(100, 50, 800, 150), Color.WHITE));
    }
}
