package com.dallavo.opensignatureapi;

import com.dallavo.opensignatureapi.bridge.LibraryBridge;
import com.dallavo.opensignatureapi.device.SoSigningDevice;
import com.sun.jna.Library;
import com.sun.jna.Native;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.zalmero.sign.MetaInfoField;
import org.zalmero.sign.Rectangle;
import org.zalmero.sign.SignatureContext;
import org.zalmero.sign.SignatureListener;
import org.zalmero.sign.SignatureResult;
import org.zalmero.sign.SignatureServiceProvider;
import org.zalmero.sign.SignatureServiceProviderLookUp;
import org.zalmero.sign.Signer;

/**
 * Test support: runs the library on the pad bridge stand-in, with the pads and the pen script a test sets.
 */
public final class StandInPads {

    public static final String BRIDGE = "standin.PadBridgeStandIn";

    private StandInPads() {
    }

    /**
     * Ends the threads earlier tests left, selects a fresh stand-in, runs the provider's whole startup
     * again and plugs only the given pads, so no device of an earlier test is kept.
     */
    public static SignatureServiceProvider start(String... pads) throws InterruptedException {
        SoSigningDevice.stopAllThreads = true;
        for (Thread thread : SoSigningDevice.threads.toArray(new Thread[0])) {
            thread.join(10000);
        }
        SoSigningDevice.threads.clear();
        SoSigningDevice.stopAllThreads = false;
        LibraryBridge.loadBridge(BRIDGE);
        SoSignatureServiceProvider.setInitialized(false);
        System.clearProperty("standin.script");
        plug();
        SignatureServiceProvider provider = SignatureServiceProviderLookUp.getDefaultSignatureServiceProvider();
        provider.getSigningDevices();
        plug(pads);
        return provider;
    }

    /** The C library, through which the environment of this process is set for the native stand-ins. */
    interface LibC extends Library {
        LibC INSTANCE = Native.loadLibrary("c", LibC.class);

        int setenv(String name, String value, int overwrite);
    }

    /** Plugs in exactly these pads, for the pad stand-in and the native ones alike. */
    public static void plug(String... pads) {
        System.setProperty("standin.pads", String.join(";", pads));
        LibC.INSTANCE.setenv("STANDIN_PADS", String.join(";", pads), 1);
    }

    /** Sets what the pad's user does, one script line each. */
    public static void script(String... lines) throws IOException {
        File script = File.createTempFile("pen", ".txt");
        script.deleteOnExit();
        Files.write(script.toPath(), Arrays.asList(lines));
        System.setProperty("standin.script", script.getPath());
    }

    /** A pen line of samples from (x1, y1) to (x2, y2), then the pen lifted. */
    public static String[] stroke(int x1, int y1, int x2, int y2, int count) {
        String[] lines = new String[count + 1];
        for (int i = 0; i < count; i++) {
            lines[i] = (x1 + (x2 - x1) * i / (count - 1)) + " " + (y1 + (y2 - y1) * i / (count - 1)) + " 200";
        }
        lines[count] = x2 + " " + y2 + " 0";
        return lines;
    }

    /** The script lines of the parts, one after the other. */
    public static String[] lines(String[]... parts) {
        return Stream.of(parts).flatMap(Stream::of).toArray(String[]::new);
    }

    /** A stroke across the pad at height y, then the accept button. */
    public static String[] accepted(int y) {
        return lines(stroke(50, y, 800, y, 10), new String[] {"button accept"});
    }

    public static File lcdFile(String serial) {
        return new File(System.getenv("STANDIN_DIR"), serial + "-lcd.png");
    }

    /** What the pad's display shows now. */
    public static BufferedImage lcd(String serial) throws IOException {
        return ImageIO.read(lcdFile(serial));
    }

    /** What the pad's display shows now, read from a signature listener, which throws no checked exception. */
    public static BufferedImage lcdFromListener(String serial) {
        try {
            return lcd(serial);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The page label the pad's display shows now. */
    public static String lcdLabel(String serial) throws IOException {
        try (ImageInputStream in = ImageIO.createImageInputStream(lcdFile(serial))) {
            ImageReader reader = ImageIO.getImageReaders(in).next();
            reader.setInput(in);
            NodeList entries = ((Element) reader.getImageMetadata(0).getAsTree("javax_imageio_png_1.0")).getElementsByTagName("tEXtEntry");
            return entries.getLength() == 0 ? null : ((Element) entries.item(0)).getAttribute("value");
        }
    }

    /** An A4 PDF whose pages are filled with the given colours. */
    public static byte[] pdf(java.awt.Color... pageColours) throws IOException {
        try (PDDocument document = new PDDocument()) {
            for (java.awt.Color colour : pageColours) {
                PDPage page = new PDPage(PDRectangle.A4);
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.setNonStrokingColor(colour);
                    content.addRect(0, 0, PDRectangle.A4.getWidth(), PDRectangle.A4.getHeight());
                    content.fill();
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        }
    }

    /** A page of a PDF rendered at 144 dpi: two pixels a PDF point, from the top. */
    public static BufferedImage page(byte[] pdf, int page) throws IOException {
        try (PDDocument document = Loader.loadPDF(pdf)) {
            return new PDFRenderer(document).renderImageWithDPI(page, 144);
        }
    }

    /** How many pixels of the area have the colour, give or take 60 in each part. */
    public static int count(BufferedImage image, java.awt.Rectangle area, java.awt.Color colour) {
        int count = 0;
        for (int y = area.y; y < area.y + area.height; y++) {
            for (int x = area.x; x < area.x + area.width; x++) {
                java.awt.Color pixel = new java.awt.Color(image.getRGB(x, y));
                if (Math.abs(pixel.getRed() - colour.getRed()) < 60 && Math.abs(pixel.getGreen() - colour.getGreen()) < 60
                        && Math.abs(pixel.getBlue() - colour.getBlue()) < 60) {
                    count++;
                }
            }
        }
        return count;
    }

    public static byte[] bytes(ImageInputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = stream.read(buffer)) > 0;) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /** One signing as a caller starts it, with the renderings it got before its result. */
    public static class Signing implements SignatureListener {
        public final List<BufferedImage> renderings = new CopyOnWriteArrayList<BufferedImage>();
        private final CompletableFuture<SignatureResult> result = new CompletableFuture<SignatureResult>();
        private final Consumer<Signing> onFirstRendering;

        public Signing(Signer signer, byte[] document, Rectangle rectangle, Consumer<Signing> onFirstRendering, MetaInfoField... meta) {
            this.onFirstRendering = onFirstRendering;
            signer.startSigning(new SignatureContext(new MemoryCacheImageInputStream(new ByteArrayInputStream(document)), meta, 0,
                    rectangle, true), this);
        }

        public Signing(Signer signer, byte[] document, Rectangle rectangle, MetaInfoField... meta) {
            this(signer, document, rectangle, null, meta);
        }

        public void updateRendering(BufferedImage image) {
            renderings.add(image);
            if (renderings.size() == 1 && onFirstRendering != null) {
                onFirstRendering.accept(this);
            }
        }

        public void signatureFinished(SignatureResult signatureResult) {
            result.complete(signatureResult);
        }

        public SignatureResult result() throws Exception {
            return result.get(60, TimeUnit.SECONDS);
        }
    }

    /** An image of the size filled with the colour. */
    public static BufferedImage filled(int width, int height, java.awt.Color colour) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics graphics = image.getGraphics();
        graphics.setColor(colour);
        graphics.fillRect(0, 0, width, height);
        return image;
    }

    /** Page images for a SoDocumentRenderer, each filled with its colour. */
    public static ImageInputStream[] pageImages(java.awt.Color... colours) throws IOException {
        BufferedImage[] pages = new BufferedImage[colours.length];
        for (int i = 0; i < colours.length; i++) {
            pages[i] = filled(124, 175, colours[i]);
        }
        return pageImages(pages);
    }

    /** The pages as PNG streams, as a SoDocumentRenderer reads them. */
    public static ImageInputStream[] pageImages(BufferedImage... pages) throws IOException {
        ImageInputStream[] streams = new ImageInputStream[pages.length];
        for (int i = 0; i < pages.length; i++) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(pages[i], "png", png);
            streams[i] = new MemoryCacheImageInputStream(new ByteArrayInputStream(png.toByteArray()));
        }
        return streams;
    }

    /** Waits up to ten seconds until the pad's display shows the label. */
    public static void awaitLabel(String serial, String label) throws Exception {
        for (int i = 0; i < 100 && !(lcdFile(serial).exists() && label.equals(lcdLabel(serial))); i++) {
            Thread.sleep(100);
        }
        org.junit.jupiter.api.Assertions.assertEquals(label, lcdLabel(serial));
    }
}
