/*
 * Signs a document without an interactive pad by sending everything through the device named
 * headless_device, taken from the default SignatureServiceProvider. The constructor binds one
 * Signer to that device. The setters store the name, reason, location and PKCS#12 password and
 * alias. signDocument copies those values into a device configuration and sends it. It then builds
 * a signing zone from a millimetre position and the size of a stamp image, and starts signing,
 * with results going to the caller's SignatureListener. close sends a finalize message to the same
 * device, so it belongs after the last signDocument call.
 */
package com.dallavo.opensignatureapi.helpers;

import com.dallavo.opensignatureapi.SoSignatureServiceProvider;
import com.dallavo.opensignatureapi.device.SoDeviceConfiguration;
import com.dallavo.opensignatureapi.device.SoSigningDeviceCapabilities;
import com.dallavo.opensignatureapi.device.messages.ConfigurationMessage;
import com.dallavo.opensignatureapi.device.messages.FinalizeMessage;
import com.dallavo.opensignatureapi.signer.task.SoHeadlessSignTask;

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.imageio.stream.MemoryCacheImageInputStream;

import org.zalmero.sign.MetaInfoField;
import org.zalmero.sign.Rectangle;
import org.zalmero.sign.SignatureContext;
import org.zalmero.sign.SignatureListener;
import org.zalmero.sign.SignatureResult;
import org.zalmero.sign.SignatureServiceProvider;
import org.zalmero.sign.SignatureServiceProviderLookUp;
import org.zalmero.sign.Signer;
import org.zalmero.sign.SigningDevice;
import org.zalmero.sign.StampImageMetaInfoField;

public class SimpleCertificateSigner {
    private Signer signer;
    private String signatureName;
    private String signatureReason;
    private String signatureLocation;
    private String certificatePassword;
    private String certificateAlias;
    private SigningDevice signingDevice;

    /**
     * The device and signer are created once here and reused by every signDocument call and by
     * close, so one instance serves many documents in turn.
     */
    public SimpleCertificateSigner() {
        SignatureServiceProvider signatureServiceProvider = SignatureServiceProviderLookUp.getDefaultSignatureServiceProvider();
        signingDevice = signatureServiceProvider.findSigningDevice(SoSignatureServiceProvider.HEADLESS_DEVICE);
        signer = signatureServiceProvider.createSigner(signingDevice);
    }

    /**
     * The setters must run before this call, because their fields are read only here, when the
     * configuration is built; any that were never set go in as null. Each call sends a fresh
     * configuration, so the settings can change between documents.
     */
    public void signDocument(int imageXPositionMm, int imageYPositionMm, InputStream sourceDocument,
            InputStream signatureImage, InputStream certificate, SignatureListener signatureListener) {
        SoDeviceConfiguration soDeviceConfiguration = new SoDeviceConfiguration();
        soDeviceConfiguration.setSignTask(new SoHeadlessSignTask());
        soDeviceConfiguration.setSignatureName(signatureName);
        soDeviceConfiguration.setSignatureReason(signatureReason);
        soDeviceConfiguration.setSignatureLocation(signatureLocation);
        soDeviceConfiguration.setCertificatePkcs12(new DataInputStream(certificate));
        soDeviceConfiguration.setCertificatePassword(certificatePassword);
        soDeviceConfiguration.setCertificateAlias(certificateAlias);

        // The configuration, including the certificate stream, reaches the device before the
        // document and image are read, so it has already been sent even when the reads below fail.
        signingDevice.send(new ConfigurationMessage(soDeviceConfiguration));

        MemoryCacheImageInputStream documentStream = null;
        BufferedImage signatureImageBuff = null;
        // On any read failure, FileNotFoundException and an image that cannot be decoded included,
        // the stack trace is printed and the method returns without starting signing, after telling
        // the listener that the signing failed.
        try {
            documentStream = new MemoryCacheImageInputStream(sourceDocument);
            signatureImageBuff = ImageIO.read(signatureImage);
            if (signatureImageBuff == null) throw new IOException("signature image cannot be decoded");
        } catch (IOException e) {
            e.printStackTrace();
            signatureListener.signatureFinished(new SignatureResult(SignatureResult.State.FAILED, null));
            return;
        }

        // Signature context preparaton
        int resolutionDPI = SoSigningDeviceCapabilities.RECTANGLE_RESOLUTION;

        // The zone's origin is the caller's millimetre position converted to dots at
        // resolutionDPI. Its width and height are the image's pixel size converted by pixelToDots,
        // so the zone's size follows the decoded image.
        Rectangle signingZone = new Rectangle(resolutionDPI,
                Conversion.mmToDots(resolutionDPI, imageXPositionMm),
                Conversion.mmToDots(resolutionDPI, imageYPositionMm),
                Conversion.pixelToDots(signatureImageBuff.getWidth()),
                Conversion.pixelToDots(signatureImageBuff.getHeight()));

        // The stamp field carries the decoded image with a rectangle of the same dot size as the
        // zone, placed at 0,0 and using the same resolution.
        MetaInfoField[] metaInfoFields = {
                new StampImageMetaInfoField(signatureImageBuff, new Rectangle(resolutionDPI, 0.0, 0.0,
                        Conversion.pixelToDots(signatureImageBuff.getWidth()), Conversion.pixelToDots(signatureImageBuff.getHeight())) , null)
        };

        // Defining Signing Context
        SignatureContext signatureContext = new SignatureContext(documentStream, metaInfoFields, 0, signingZone, true);

        // Signature start process
        signer.startSigning(signatureContext, signatureListener);
    }

    public String getSignatureName() {
        return signatureName;
    }

    public void setSignatureName(String signatureName) {
        this.signatureName = signatureName;
    }

    public String getSignatureReason() {
        return signatureReason;
    }

    public void setSignatureReason(String signatureReason) {
        this.signatureReason = signatureReason;
    }

    public String getSignatureLocation() {
        return signatureLocation;
    }

    public void setSignatureLocation(String signatureLocation) {
        this.signatureLocation = signatureLocation;
    }

    public String getCertificatePassword() {
        return certificatePassword;
    }

    public void setCertificatePassword(String certificatePassword) {
        this.certificatePassword = certificatePassword;
    }

    public String getCertificateAlias() {
        return certificateAlias;
    }

    public void setCertificateAlias(String certificateAlias) {
        this.certificateAlias = certificateAlias;
    }

    /**
     * Sends FinalizeMessage to the same device that received each ConfigurationMessage, closing
     * the sequence that the signDocument calls opened.
     */
    public void close() {
        signingDevice.send(new FinalizeMessage());
    }
}
