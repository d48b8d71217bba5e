/*
 * Signs PDFs with SimpleCertificateSigner using a PKCS12 keystore held in memory and an orange PNG
 * stamp, both created once before the tests. sign sets the signer's name, reason, location,
 * password and alias, starts signDocument, and blocks on a CompletableFuture that the listener
 * completes, so each test gets the SignatureResult in line. The checks reopen the signed bytes
 * with PDFBox, verify the CMS signature against the generated certificate, count stamp pixels on
 * the rendered page, and cover failure states and the shutdown done by close.
 */
package com.dallavo.opensignatureapi.helpers;

import static com.dallavo.opensignatureapi.StandInPads.bytes;
import static com.dallavo.opensignatureapi.StandInPads.count;
import static com.dallavo.opensignatureapi.StandInPads.page;
import static com.dallavo.opensignatureapi.StandInPads.pdf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dallavo.opensignatureapi.SoSignatureServiceProvider;
import com.dallavo.opensignatureapi.StandInPads;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.zalmero.sign.SignatureListener;
import org.zalmero.sign.SignatureResult;
import org.zalmero.sign.SignatureResult.State;

class SimpleCertificateSignerTest {

    /**
     * Shared by all tests: the certificate used for verifying, the keystore bytes and the stamp
     * PNG bytes.
     */
    static X509Certificate certificate;
    static byte[] keystore;
    static byte[] stamp;

    @BeforeAll
    static void makeKeystoreAndStamp() throws Exception {
        // A self-signed 2048-bit RSA certificate with serial 1, the same name as subject and
        // issuer, valid from one minute before now to one hour after.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        X500Name name = new X500Name("CN=Test Signer");
        certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
                new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 3600000), name, keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        // Stored under alias signer with password secret, which sign passes as the alias and the
        // tests as the right password.
        store.setKeyEntry("signer", keys.getPrivate(), "secret".toCharArray(), new X509Certificate[] {certificate});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        store.store(out, "secret".toCharArray());
        keystore = out.toByteArray();

        // A 200 by 100 image filled with orange, so that stamp pixels can be counted by colour on
        // the rendered page.
        BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(Color.ORANGE);
        graphics.fillRect(0, 0, 200, 100);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        stamp = png.toByteArray();
    }

    static SignatureResult sign(SimpleCertificateSigner signer, byte[] document, String password) throws Exception {
        // Each call wraps the stamp bytes in a new stream, because one signing reads a stream to
        // its end.
        return sign(signer, document, password, new ByteArrayInputStream(stamp));
    }

    static SignatureResult sign(SimpleCertificateSigner signer, byte[] document, String password, InputStream image) throws Exception {
        signer.setSignatureName("Test Signer");
        signer.setSignatureReason("approved");
        signer.setSignatureLocation("Lab");
        signer.setCertificatePassword(password);
        signer.setCertificateAlias("signer");
        CompletableFuture<SignatureResult> result = new CompletableFuture<SignatureResult>();
        // 20 and 30 are the zone's distances in millimetres from the top left, as the zone check
        // in the first test works out.
        signer.signDocument(20, 30, new ByteArrayInputStream(document), image, new ByteArrayInputStream(keystore),
                new SignatureListener() {
                    public void signatureFinished(SignatureResult signatureResult) {
                        result.complete(signatureResult);
                    }

                    public void updateRendering(BufferedImage bufferedImage) {
                    }
                });
        // Waits at most 60 seconds. A listener that never fires makes get throw a
        // TimeoutException, and the test fails.
        return result.get(60, TimeUnit.SECONDS);
    }

    @Test
    void signsAPdfWithTheCallersCertificateAndStamp() throws Exception {
        StandInPads.start();
        SignatureResult result = sign(new SimpleCertificateSigner(), pdf(Color.WHITE), "secret");
        assertEquals(State.DONE, result.getState());

        byte[] signed = bytes(result.getData().getSignedDocumentStream());
        try (PDDocument document = Loader.loadPDF(signed)) {
            List<PDSignature> signatures = document.getSignatureDictionaries();
            assertEquals(1, signatures.size());
            PDSignature signature = signatures.get(0);
            assertEquals("Test Signer", signature.getName());
            assertEquals("approved", signature.getReason());
            assertEquals("Lab", signature.getLocation());
            // The signed content is the byte ranges that the signature covers, and the contents
            // hold its CMS structure. verify checks the signer info against the generated
            // certificate.
            CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signature.getSignedContent(signed)),
                    ContentInfo.getInstance(new ASN1InputStream(signature.getContents(signed)).readObject()));
            SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
            assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate)));
        }
        // the zone: 20 mm and 30 mm from the top left, the stamp's size in pixels turned into points
        BufferedImage page = page(signed, 0);
        // At 144 per inch, 20 mm gives x = 113 and 30 mm gives y = 170 after truncation.
        int x = (int) (20 / 25.4 * 144), y = (int) (30 / 25.4 * 144);
        // The 130 by 60 inner box holds 7800 pixels, and more than 7000 of them must be orange. No
        // orange at 160 pixels right of x or 90 below y bounds the stamp's size.
        assertTrue(count(page, new java.awt.Rectangle(x + 4, y + 4, 130, 60), Color.ORANGE) > 7000);
        assertEquals(0, count(page, new java.awt.Rectangle(x + 160, y, 100, 100), Color.ORANGE));
        assertEquals(0, count(page, new java.awt.Rectangle(x, y + 90, 100, 100), Color.ORANGE));
    }

    @Test
    void failsOnAWrongPasswordADocumentThatIsNoPdfAndAStampThatCannotBeRead() throws Exception {
        StandInPads.start();
        SimpleCertificateSigner signer = new SimpleCertificateSigner();
        // Each failure comes back through the listener as State.FAILED, and the same signer serves
        // all four calls.
        assertEquals(State.FAILED, sign(signer, pdf(Color.WHITE), "wrong").getState());
        assertEquals(State.FAILED, sign(signer, "no pdf".getBytes(), "secret").getState());
        assertEquals(State.FAILED, sign(signer, pdf(Color.WHITE), "secret", new ByteArrayInputStream("no image".getBytes())).getState());
        // A stream that throws on its first read covers an I/O error, as distinct from content
        // that is no image.
        assertEquals(State.FAILED, sign(signer, pdf(Color.WHITE), "secret", new InputStream() {
            public int read() throws IOException {
                throw new IOException("stream broken");
            }
        }).getState());
    }

    @Test
    void closeFinalizesSoTheNextSignerStartsUpAgain() throws Exception {
        StandInPads.start();
        SimpleCertificateSigner signer = new SimpleCertificateSigner();
        assertEquals(State.DONE, sign(signer, pdf(Color.WHITE), "secret").getState());
        // close finalizes the shared provider, and creating a new signer starts it up again.
        signer.close();
        assertFalse(SoSignatureServiceProvider.isInitialized());
        new SimpleCertificateSigner();
        assertTrue(SoSignatureServiceProvider.isInitialized());
    }
}
