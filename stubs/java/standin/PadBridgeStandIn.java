/*
 * STAND-IN, not part of the library: it takes the place of the signature pad, its driver
 * (sopadd2c) and the vendor's signing library (StepOverSignatureAPI4) behind LibraryBridgeInterface,
 * for the tests and the example. A caller selects it with
 * LibraryBridge.loadBridge("standin.PadBridgeStandIn") before the provider is created.
 *
 * Settings, each the system property or else the environment variable:
 * - standin.pads / STANDIN_PADS: the pads plugged in, ';'-separated "port/pid/serial/model name",
 *   read again at each enumeration. pid 0CE1 is generation 12, 0D01 generation 13; the model words
 *   decide colour support and, with the generation, the display size.
 * - standin.script / STANDIN_SCRIPT: the file of what the pad's user does, one line each:
 *   "x y pressure" a pen sample (pressure 0 lifts the pen), "button accept|repeat|cancel" a
 *   signing button, "lcd next|prev|zoomin|zoomout|start|rotate|orientation" a document-view button,
 *   "hash accept|repeat|cancel" the user's answer to the document hash the pad shows outside
 *   emulation mode once the signature is added (repeat and cancel call the registered callback
 *   and the signature is not added; without a hash line next, the signature is added).
 * - standin.dir / STANDIN_DIR (default: the temp folder): where "<serial>-lcd.png" shows what the
 *   pad's display shows now, with the page label in its PNG text entry "label".
 *
 * The signature bitmap is drawn from the played samples in the colour set by setSignatureColor;
 * the bio data are those samples, with the time the capture started. Documents are handled by
 * Apache PDFBox, certificate signatures made with BouncyCastle. The licence call always refuses.
 */
package standin;

import com.dallavo.opensignatureapi.bridge.LibraryBridgeInterface;
import com.dallavo.opensignatureapi.device.SoDeviceConfiguration;
import com.dallavo.opensignatureapi.device.SoSigningDevice;
import com.dallavo.opensignatureapi.helpers.OpenSignatureException;
import com.dallavo.opensignatureapi.jna.signapi.SignapiLibrary;
import com.dallavo.opensignatureapi.jna.sopad.BioData;
import com.dallavo.opensignatureapi.jna.sopad.SOPAD_GMTStampType;
import com.dallavo.opensignatureapi.jna.sopad.SOPAD_TDataFrameEx;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.zalmero.sign.Color;
import org.zalmero.sign.Rectangle;
import org.zalmero.sign.SigningDevice;

public class PadBridgeStandIn implements LibraryBridgeInterface {

    /** Samples played at each frame poll. */
    private static final int SAMPLES_PER_POLL = 5;
    private static final int PEN_WIDTH = 3;

    private String activePad;
    private java.awt.Color ink = java.awt.Color.BLACK;
    private int rotation;
    private boolean emulation;

    private String scriptPath;
    private List<String> script = new ArrayList<String>();
    private int played;

    private boolean capturing;
    /** Samples of the current capture: x, y, pressure, frame, line, time. */
    private final List<int[]> samples = new ArrayList<int[]>();
    private int lines;
    private boolean penDown;
    private long captureStart;
    private SOPAD_GMTStampType stamp = new SOPAD_GMTStampType();
    private Dimension signatureArea;

    private SoDeviceConfiguration.SignatureHashCallback hashCallback;
    private SoDeviceConfiguration.SignatureRepeatCallback repeatCallback;
    private SoDeviceConfiguration.SignatureCancelCallback cancelCallback;
    private SoDeviceConfiguration.SignatureButtonsListener buttonsListener;
    private boolean buttonsVisible;

    private PDDocument document;
    private BufferedImage signatureImage;
    private byte[] signedDocument;
    private BufferedImage signImage;
    private String certificate;
    private String certStr;
    private byte[] preliminaryDocHash;

    private final SignapiLibrary.TSignApi4Dll_OnGetAesKey aesKeyCallback = new SignapiLibrary.TSignApi4Dll_OnGetAesKey() {
        @Override
        public Pointer callback(Pointer data, byte dataSize, IntByReference docLen) {
            // the stand-in pad encrypts no bio data, so it has no AES key to give
            return null;
        }

        @Override
        public void setPrelimaryDocHash(byte[] docHash) {
            preliminaryDocHash = docHash;
        }
    };

    private static String setting(String property, String variable) {
        String value = System.getProperty(property);
        return value != null ? value : System.getenv(variable);
    }

    /** The part of a pad identifier: 0 port, 1 pid, 2 serial, 3 model name. */
    private static String part(String pad, int index) {
        String[] parts = pad == null ? new String[0] : pad.split("/", 4);
        return index < parts.length ? parts[index] : "";
    }

    private static boolean isColour(String pad) {
        String model = pad.toLowerCase();
        for (String word : new String[] {"colour", "flawless", "comfort", "business", "executive", "pos", "durasign"}) {
            if (model.contains(word)) {
                return true;
            }
        }
        return false;
    }

    // Low level

    @Override
    public synchronized boolean initialize(boolean withSignApi) {
        emulation = false;
        capturing = false;
        return true;
    }

    @Override
    public synchronized void finalizeLibraries() {
        closeDoc();
        capturing = false;
    }

    @Override
    public synchronized boolean readLicense(InputStream license) {
        return false;
    }

    @Override
    public synchronized boolean readCert(InputStream certificateStream) {
        try {
            certificate = new String(certificateStream.readAllBytes(), StandardCharsets.ISO_8859_1);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public synchronized void setCertStr(String certStr) {
        this.certStr = certStr;
    }

    @Override
    public synchronized void setSignatureColor(Color signatureColor) {
        ink = new java.awt.Color(signatureColor.getRed(), signatureColor.getGreen(), signatureColor.getBlue());
    }

    @Override
    public synchronized void activateEmulationMode() {
        emulation = true;
    }

    @Override
    public synchronized void setCallbacks() {
        // the stand-in's signing library calls the configured hash callback itself
    }

    @Override
    public synchronized void setSignatureHashCallback(SoDeviceConfiguration.SignatureHashCallback callback) {
        hashCallback = callback;
    }

    @Override
    public synchronized void setSignatureRepeatCallback(SoDeviceConfiguration.SignatureRepeatCallback callback) {
        repeatCallback = callback;
    }

    @Override
    public synchronized void setSignatureCancelCallback(SoDeviceConfiguration.SignatureCancelCallback callback) {
        cancelCallback = callback;
    }

    @Override
    public synchronized SignapiLibrary.TSignApi4Dll_OnGetAesKey getAesKeyCallback() {
        return aesKeyCallback;
    }

    @Override
    public synchronized byte[] getEncryptedAesKey() {
        return new byte[0];
    }

    @Override
    public synchronized byte[] getDevicePublicKey() {
        return new byte[0];
    }

    @Override
    public synchronized void setPreliminaryDocHash(byte[] hash) {
        preliminaryDocHash = hash;
    }

    // Devices

    @Override
    public synchronized String[] getSigningDevices() {
        String pads = setting("standin.pads", "STANDIN_PADS");
        List<String> result = new ArrayList<String>();
        for (String pad : (pads == null ? "" : pads).split(";")) {
            if (!pad.trim().isEmpty()) {
                result.add(pad.trim());
            }
        }
        return result.toArray(new String[0]);
    }

    @Override
    public synchronized void setPad(SigningDevice signingDevice) {
        activePad = signingDevice.getIdentifier();
        signatureArea = null;
    }

    @Override
    public synchronized boolean initDevice() {
        return Arrays.asList(getSigningDevices()).contains(activePad);
    }

    @Override
    public synchronized void resetDevice() {
        capturing = false;
        show(null, 0, 0, "");
    }

    @Override
    public synchronized String getDeviceName() {
        return part(activePad, 3);
    }

    @Override
    public synchronized String getSerialNumber() {
        return part(activePad, 2);
    }

    /** The pid read as a version: high byte, then low byte, so 0D01 gives "13.1". */
    @Override
    public synchronized String getFirmwareVersion() {
        int pid = Integer.parseInt(part(activePad, 1), 16);
        return (pid >> 8) + "." + (pid & 0xff);
    }

    @Override
    public synchronized Dimension getDisplayPixelSize() {
        if (activePad.contains("/0D01/")) {
            return new Dimension(1024, 600);
        }
        if (activePad.contains("/0CE1/")) {
            return new Dimension(800, 480);
        }
        return isColour(activePad) ? new Dimension(640, 480) : new Dimension(320, 160);
    }

    /** The display at 100 pixels per inch. */
    @Override
    public synchronized org.zalmero.sign.Dimension getDisplaySize() {
        Dimension pixels = getDisplayPixelSize();
        return new org.zalmero.sign.Dimension(100, pixels.width, pixels.height);
    }

    @Override
    public synchronized void setDisplayRotation(int degrees) {
        rotation = degrees;
    }

    // The pad's display

    /** Writes what the display shows now: the image drawn at the given size, then rotated. */
    private void show(BufferedImage image, int width, int height, String label) {
        if (getSerialNumber().isEmpty()) {
            return; // no pad, such as the headless device: no display
        }
        Dimension size = getDisplayPixelSize();
        BufferedImage lcd = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = lcd.createGraphics();
        graphics.setColor(java.awt.Color.WHITE);
        graphics.fillRect(0, 0, size.width, size.height);
        graphics.rotate(Math.toRadians(rotation), size.width / 2d, size.height / 2d);
        if (image != null) {
            graphics.drawImage(image, 0, 0, width, height, null);
        }
        graphics.dispose();
        String dir = setting("standin.dir", "STANDIN_DIR");
        File file = new File(dir != null ? dir : System.getProperty("java.io.tmpdir"), getSerialNumber() + "-lcd.png");
        try {
            ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
            IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(lcd), null);
            IIOMetadataNode entry = new IIOMetadataNode("tEXtEntry");
            entry.setAttribute("keyword", "label");
            entry.setAttribute("value", label);
            IIOMetadataNode text = new IIOMetadataNode("tEXt");
            text.appendChild(entry);
            IIOMetadataNode root = new IIOMetadataNode("javax_imageio_png_1.0");
            root.appendChild(text);
            metadata.mergeTree("javax_imageio_png_1.0", root);
            file.getParentFile().mkdirs();
            File written = File.createTempFile("lcd", ".png", file.getParentFile());
            try (ImageOutputStream out = ImageIO.createImageOutputStream(written)) {
                writer.setOutput(out);
                writer.write(new IIOImage(lcd, null, metadata));
            }
            writer.dispose();
            Files.move(written.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new IllegalStateException("the stand-in display could not be written: " + file, e);
        }
    }

    @Override
    public synchronized void setLcdButtonState(int buttonCode, boolean buttonState) {
        // the stand-in display does not show button lights
    }

    @Override
    public synchronized boolean showImageInDocViewMode(BufferedImage image, int currentPage, int pageCount, boolean showStartSigningButton) {
        show(image, image.getWidth(), image.getHeight(), currentPage + "/" + pageCount);
        return true;
    }

    @Override
    public synchronized void stopDocViewMode(SoSigningDevice signingDevice) {
        setPad(signingDevice);
        show(null, 0, 0, "");
    }

    /** The page image is twice the display's size; the signature is written at the rectangle. */
    @Override
    public synchronized void setDocViewSignatureImage(BufferedImage image, int page, int pageCount, Rectangle rectangle) {
        Dimension size = getDisplayPixelSize();
        signatureArea = new Dimension((int) rectangle.getWidth(), (int) rectangle.getHeight());
        BufferedImage framed = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = framed.createGraphics();
        graphics.drawImage(image, 0, 0, null);
        graphics.setColor(java.awt.Color.BLACK);
        graphics.drawRect((int) rectangle.getX(), (int) rectangle.getY(), (int) rectangle.getWidth(), (int) rectangle.getHeight());
        graphics.dispose();
        show(framed, size.width, size.height, (page + 1) + "/" + pageCount);
    }

    @Override
    public synchronized byte getPressedLcdButtonCode(SoSigningDevice signingDevice) {
        String[] event = nextEvent();
        if (event == null || !event[0].equals("lcd")) {
            return 0;
        }
        played++;
        List<String> buttons = Arrays.asList("zoomin", "zoomout", "next", "prev", "start", "rotate");
        return (byte) (event[1].equals("orientation") ? 0xD1 : 0xC8 + buttons.indexOf(event[1]));
    }

    // Signature capture

    /** The next line of the script, split into words; the script is read again when its setting changes. */
    private String[] nextEvent() {
        String path = setting("standin.script", "STANDIN_SCRIPT");
        if (path != null && !path.equals(scriptPath)) {
            try {
                script = Files.readAllLines(new File(path).toPath());
            } catch (IOException e) {
                throw new IllegalStateException("the stand-in script could not be read: " + path, e);
            }
            scriptPath = path;
            played = 0;
        }
        while (played < script.size() && script.get(played).trim().isEmpty()) {
            played++;
        }
        return played < script.size() ? script.get(played).trim().split("\\s+") : null;
    }

    @Override
    public synchronized boolean startCapture(boolean displaySigningProgress, boolean signTextOnAllPages,
            boolean displaySignTextOnPad, boolean previewSignature, SigningDevice signingDevice) {
        return startCapture(displaySigningProgress, signTextOnAllPages, displaySignTextOnPad, previewSignature, signingDevice.getIdentifier());
    }

    @Override
    public synchronized boolean startCapture(boolean displaySigningProgress, boolean signTextOnAllPages,
            boolean displaySignTextOnPad, boolean previewSignature, String imageKey) {
        if (!Arrays.asList(getSigningDevices()).contains(imageKey)) {
            return false;
        }
        samples.clear();
        lines = 0;
        penDown = false;
        captureStart = System.currentTimeMillis();
        stamp = new SOPAD_GMTStampType();
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        stamp.wYear = (short) now.getYear();
        stamp.wMonth = (short) now.getMonthValue();
        stamp.wDayOfWeek = (short) (now.getDayOfWeek().getValue() % 7);
        stamp.wDay = (short) now.getDayOfMonth();
        stamp.wHour = (short) now.getHour();
        stamp.wMinute = (short) now.getMinute();
        stamp.wSecond = (short) now.getSecond();
        stamp.wMilliseconds = (short) (now.getNano() / 1000000);
        capturing = true;
        return true;
    }

    @Override
    public synchronized boolean stopCapture(boolean showChart) {
        capturing = false;
        show(null, 0, 0, "");
        return true;
    }

    /** Plays a few samples of the script, or hands a signing button to its listener. */
    @Override
    public synchronized int getNextSignatureFrame() {
        for (int count = 0; capturing && count < SAMPLES_PER_POLL; count++) {
            String[] event = nextEvent();
            if (event == null || event[0].equals("lcd") || event[0].equals("hash")) {
                break;
            }
            played++;
            if (event[0].equals("button")) {
                if (buttonsVisible && buttonsListener != null) {
                    if (event[1].equals("accept")) {
                        buttonsListener.onAccept();
                    } else if (event[1].equals("repeat")) {
                        buttonsListener.onRepeat();
                    } else {
                        buttonsListener.onCancel();
                    }
                }
                break;
            }
            int pressure = Integer.parseInt(event[2]);
            if (pressure > 0 && !penDown) {
                lines++;
            }
            penDown = pressure > 0;
            samples.add(new int[] {Integer.parseInt(event[0]), Integer.parseInt(event[1]), pressure, samples.size(), lines,
                    (int) (System.currentTimeMillis() - captureStart)});
        }
        return samples.size();
    }

    @Override
    public synchronized void setSignatureButtonsListener(SoDeviceConfiguration.SignatureButtonsListener signatureButtonsListener) {
        buttonsListener = signatureButtonsListener;
    }

    @Override
    public synchronized void setButtonsDuringSignatureVisible(boolean visible, boolean signInDocMode) {
        buttonsVisible = visible;
    }

    @Override
    public synchronized void setSignatureRectangle(int x, int y, int width, int height, int isBW) {
        signatureArea = new Dimension(width, height);
    }

    /** The played samples drawn in the ink colour, pen-down samples of a line joined. */
    @Override
    public synchronized BufferedImage getSignatureBitmap() {
        Dimension size = signatureArea != null ? signatureArea : getDisplayPixelSize();
        BufferedImage bitmap = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = bitmap.createGraphics();
        graphics.setColor(java.awt.Color.WHITE);
        graphics.fillRect(0, 0, size.width, size.height);
        graphics.setColor(ink);
        graphics.setStroke(new BasicStroke(PEN_WIDTH, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        int[] last = null;
        for (int[] sample : samples) {
            if (sample[2] > 0) {
                if (last != null && last[4] == sample[4]) {
                    graphics.drawLine(last[0], last[1], sample[0], sample[1]);
                } else {
                    graphics.drawLine(sample[0], sample[1], sample[0], sample[1]);
                }
                last = sample;
            }
        }
        graphics.dispose();
        return bitmap;
    }

    @Override
    public synchronized BioData getBioData() {
        SOPAD_TDataFrameEx[] frames = new SOPAD_TDataFrameEx[samples.size()];
        StringBuilder text = new StringBuilder();
        for (int index = 0; index < frames.length; index++) {
            int[] s = samples.get(index);
            frames[index] = new SOPAD_TDataFrameEx(s[0], s[1], s[2], s[3], s[4], s[5]);
            text.append(s[0]).append(',').append(s[1]).append(',').append(s[2]).append(';');
        }
        return new BioData(getSerialNumber(), stamp, frames, text.toString(), getEncryptedAesKey(), getDevicePublicKey());
    }

    @Override
    public synchronized BufferedImage getSignImage() {
        return signImage;
    }

    @Override
    public synchronized int setSignImage(BufferedImage buf, boolean useRotation) {
        signImage = buf;
        show(buf, buf.getWidth(), buf.getHeight(), "");
        return 0;
    }

    @Override
    public synchronized void setSignImageBW(BufferedImage buf) {
        setSignImage(buf, false);
    }

    // Documents

    @Override
    public synchronized boolean loadDoc(File file) {
        closeDoc();
        try {
            document = Loader.loadPDF(file);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public synchronized void closeDoc() {
        if (document != null) {
            try {
                document.close();
            } catch (IOException e) {
                // nothing left to release
            }
        }
        document = null;
        signatureImage = null;
        signedDocument = null;
    }

    /** Shows the page around the signature field, the field filling most of the display. */
    @Override
    public synchronized boolean setSignDocMode(Rectangle docArea, int firstPage) {
        if (document == null || firstPage < 0 || firstPage >= document.getNumberOfPages()
                || docArea.getWidth() <= 0 || docArea.getHeight() <= 0) {
            return false;
        }
        double toPoints = docArea.getResolution() / 72d;
        double width = docArea.getWidth() / toPoints;
        double height = docArea.getHeight() / toPoints;
        Dimension size = getDisplayPixelSize();
        double scale = Math.min(0.8 * size.width / width, 0.8 * size.height / height);
        BufferedImage lcd = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = lcd.createGraphics();
        // the page renderer clears the page with the background colour, black on a new image
        graphics.setBackground(java.awt.Color.WHITE);
        graphics.clearRect(0, 0, size.width, size.height);
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int fieldX = (int) ((size.width - width * scale) / 2);
        int fieldY = (int) ((size.height - height * scale) / 2);
        graphics.translate(fieldX - docArea.getX() / toPoints * scale, fieldY - docArea.getY() / toPoints * scale);
        try {
            new PDFRenderer(document).renderPageToGraphics(firstPage, graphics, (float) scale);
        } catch (IOException e) {
            return false;
        }
        graphics.dispose();
        signatureArea = new Dimension((int) (width * scale), (int) (height * scale));
        Graphics2D frame = lcd.createGraphics();
        frame.setColor(java.awt.Color.BLACK);
        frame.drawRect(fieldX, fieldY, signatureArea.width, signatureArea.height);
        frame.dispose();
        show(lcd, size.width, size.height, (firstPage + 1) + "/" + document.getNumberOfPages());
        return true;
    }

    @Override
    public synchronized void setSignatureImage(BufferedImage buf) {
        signatureImage = buf;
    }

    /** Draws the image into the rectangle, whose resolution is turned into PDF points from the page's top. */
    private void placeImage(Rectangle rect, int page, BufferedImage image) throws IOException {
        PDPage pdfPage = document.getPage(page);
        PDRectangle box = pdfPage.getMediaBox();
        double toPoints = rect.getResolution() / 72d;
        float width = (float) (rect.getWidth() / toPoints);
        float height = (float) (rect.getHeight() / toPoints);
        try (PDPageContentStream content = new PDPageContentStream(document, pdfPage, PDPageContentStream.AppendMode.APPEND, true, true)) {
            content.drawImage(LosslessFactory.createFromImage(document, image), box.getLowerLeftX() + (float) (rect.getX() / toPoints),
                    box.getUpperRightY() - (float) (rect.getY() / toPoints) - height, width, height);
        }
    }

    private byte[] save(PDDocument pdf) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        pdf.save(out);
        return out.toByteArray();
    }

    /**
     * In non-emulation mode the hash callback gets the signed document's hash, and a "hash" script
     * line next is the user's answer to it on the pad.
     */
    @Override
    public synchronized int addSignature(Rectangle rect, String name, String reason, int page, boolean displayedSignText) {
        if (document == null || signatureImage == null || page < 0 || page >= document.getNumberOfPages()) {
            return -1;
        }
        try {
            placeImage(rect, page, signatureImage);
            signedDocument = save(document);
            if (!emulation && hashCallback != null) {
                byte[] hash = MessageDigest.getInstance("SHA-256").digest(signedDocument);
                String hashStr = "";
                for (int i = 0; i < 6; i++) {
                    if (i > 0 && i % 2 == 0) {
                        hashStr += "-";
                    }
                    hashStr += String.format("%02X", hash[i]);
                }
                hashCallback.onHash(hashStr);
            }
            String[] event = emulation ? null : nextEvent();
            if (event != null && event[0].equals("hash")) {
                played++;
                if (!event[1].equals("accept")) {
                    if (event[1].equals("repeat") && repeatCallback != null) {
                        repeatCallback.onRepeat();
                    } else if (event[1].equals("cancel") && cancelCallback != null) {
                        cancelCallback.onCancel();
                    }
                    signedDocument = null;
                    return -1;
                }
            }
            return 0;
        } catch (IOException | GeneralSecurityException e) {
            return -1;
        }
    }

    /** Places the image, then signs the document with the configuration's PKCS#12 key. */
    @Override
    public synchronized int addCertificateSignature(Rectangle rect, String name, String reason, String location, int page,
            boolean displayedSignText, BufferedImage signImage, SoDeviceConfiguration deviceConfiguration) throws OpenSignatureException {
        if (document == null || page < 0 || page >= document.getNumberOfPages()) {
            return -1;
        }
        try {
            char[] password = deviceConfiguration.getCertificatePassword().toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(deviceConfiguration.getCertificatePkcs12(), password);
            String alias = deviceConfiguration.getCertificateAlias() != null ? deviceConfiguration.getCertificateAlias()
                    : keyStore.aliases().nextElement();
            PrivateKey key = (PrivateKey) keyStore.getKey(alias, password);
            Certificate[] chain = keyStore.getCertificateChain(alias);
            if (key == null || chain == null) {
                throw new OpenSignatureException("no key and certificate under alias " + alias);
            }
            placeImage(rect, page, signImage);
            try (PDDocument signing = Loader.loadPDF(save(document))) {
                PDSignature signature = new PDSignature();
                signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
                signature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
                signature.setName(name);
                signature.setReason(reason);
                signature.setLocation(location);
                signature.setSignDate(Calendar.getInstance());
                signing.addSignature(signature, content -> {
                    try {
                        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
                        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                                .build(new JcaContentSignerBuilder(key.getAlgorithm().equals("EC") ? "SHA256withECDSA" : "SHA256with" + key.getAlgorithm()).build(key), (X509Certificate) chain[0]));
                        generator.addCertificates(new JcaCertStore(Arrays.asList(chain)));
                        return generator.generate(new CMSProcessableByteArray(content.readAllBytes()), false).getEncoded();
                    } catch (GeneralSecurityException | OperatorCreationException | CMSException e) {
                        throw new IOException(e);
                    }
                });
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                signing.saveIncremental(out);
                signedDocument = out.toByteArray();
            }
            return 0;
        } catch (IOException | GeneralSecurityException e) {
            throw new OpenSignatureException("certificate signature failed: " + e.getMessage(), e);
        }
    }

    @Override
    public synchronized boolean saveDoc(File file) {
        if (signedDocument == null) {
            return false;
        }
        try {
            Files.write(file.toPath(), signedDocument);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
