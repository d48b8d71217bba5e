/*
 * Example caller: selects the pad bridge stand-in, finds the provider, lists the pads and signs a
 * PDF of its own on the first pad with a pen script of its own. It writes the signed PDF and the
 * signature image into the folder given as its argument (default: example-output), where the
 * stand-in pad also shows its display.
 */
import com.dallavo.opensignatureapi.bridge.LibraryBridge;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.zalmero.sign.Rectangle;
import org.zalmero.sign.SignatureContext;
import org.zalmero.sign.SignatureListener;
import org.zalmero.sign.SignatureResult;
import org.zalmero.sign.SignatureServiceProvider;
import org.zalmero.sign.SignatureServiceProviderLookUp;
import org.zalmero.sign.Signer;
import org.zalmero.sign.SigningDevice;

public class SignOnPad {

    public static void main(String[] args) throws Exception {
        // Output goes to the first argument, or else to example-output; the result of mkdirs is
        // not checked.
        File out = new File(args.length > 0 ? args[0] : "example-output");
        out.mkdirs();

        // the host: one pad plugged in unless the caller set others, and what its user does
        if (System.getProperty("standin.pads") == null && System.getenv("STANDIN_PADS") == null) {
            // Only when neither the system property nor the environment variable names pads, so a
            // pad set chosen by the caller wins.
            System.setProperty("standin.pads", "USB/0D01/SN1001/Colour Pad");
        }
        System.setProperty("standin.dir", out.getPath());
        List<String> pen = new ArrayList<String>();
        for (int x = 100; x <= 700; x += 10) {
            // Each line is "x y pressure". Here x runs from 100 to 700 in steps of 10, which gives
            // 61 samples. y is 70 where x/10 is even and 190 where it is odd (x=100 gives 70,
            // x=110 gives 190), so the pen draws a zigzag.
            pen.add(x + " " + (130 + (x / 10 % 2 == 0 ? -60 : 60)) + " 200");
        }
        // Pressure 0 lifts the pen at the last point, and the accept button then ends the signing.
        pen.add("700 130 0");
        pen.add("button accept");
        File script = new File(out, "pen-script.txt");
        Files.write(script.toPath(), pen);
        System.setProperty("standin.script", script.getPath());
        // Done before the provider is looked up below, in the same order the test support uses.
        LibraryBridge.loadBridge("standin.PadBridgeStandIn");

        SignatureServiceProvider provider = SignatureServiceProviderLookUp.getDefaultSignatureServiceProvider();
        SigningDevice[] pads = provider.getSigningDevices();
        for (SigningDevice pad : pads) {
            System.out.println("pad " + pad.getIdentifier() + ": " + pad.getInfo(Locale.ENGLISH).getName());
        }

        // a document of its own
        ByteArrayOutputStream document = new ByteArrayOutputStream();
        try (PDDocument pdf = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A4);
            pdf.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
                content.beginText();
                content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 14);
                // PDF coordinates count in points from the bottom-left corner of the page.
                content.newLineAtOffset(72, 720);
                content.showText("Please sign below.");
                content.endText();
                // This box marks the signature rectangle below. At 72 dpi one unit is one point,
                // and A4 is 842 points high. The rectangle's top at 300 from the top and its
                // height of 100 put its bottom edge at 842-300-100=442.
                content.addRect(72, 442, 300, 100);
                content.stroke();
            }
            pdf.save(document);
        }

        // Uses the first pad listed and throws if the provider lists none.
        Signer signer = provider.createSigner(pads[0]);
        // The future carries the result from the listener's callback back to main. If none arrives
        // within 60 seconds, get throws and ends the program.
        CompletableFuture<SignatureResult> finished = new CompletableFuture<SignatureResult>();
        // No meta fields, page 0 (the first page), signature visible.
        signer.startSigning(new SignatureContext(new MemoryCacheImageInputStream(new ByteArrayInputStream(document.toByteArray())), null, 0,
                new Rectangle(72, 72, 300, 300, 100), true), new SignatureListener() {
            public void signatureFinished(SignatureResult result) {
                finished.complete(result);
            }

            // Renderings are ignored; only the final result is used.
            public void updateRendering(BufferedImage bufferedImage) {
            }
        });
        SignatureResult result = finished.get(60, TimeUnit.SECONDS);
        System.out.println("signing: " + result.getState());
        // Files are written only for a DONE result; any other state just prints.
        if (result.getState() == SignatureResult.State.DONE) {
            ImageInputStream signed = result.getData().getSignedDocumentStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies until read returns 0 or -1.
            for (int read; (read = signed.read(buffer)) > 0;) {
                bytes.write(buffer, 0, read);
            }
            Files.write(new File(out, "signed.pdf").toPath(), bytes.toByteArray());
            ImageIO.write(result.getData().getSignatureImage(), "png", new File(out, "signature.png"));
            System.out.println("written: " + new File(out, "signed.pdf") + ", " + new File(out, "signature.png"));
        }
        // Reached only when nothing above threw.
        signer.close();
    }
}
