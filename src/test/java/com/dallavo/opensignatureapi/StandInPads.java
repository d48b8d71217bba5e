package com.dallavo.opensignatureapi;

import com.dallavo.opensignatureapi.bridge.LibraryBridge;
import com.dallavo.opensignatureapi.device.SoSigningDevice;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.zalmero.sign.SignatureServiceProvider;
import org.zalmero.sign.SignatureServiceProviderLookUp;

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

    public static void plug(String... pads) {
        System.setProperty("standin.pads", String.join(";", pads));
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

    public static File lcdFile(String serial) {
        return new File(System.getenv("STANDIN_DIR"), serial + "-lcd.png");
    }

    /** What the pad's display shows now. */
    public static BufferedImage lcd(String serial) throws IOException {
        return ImageIO.read(lcdFile(serial));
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
}
