/*
 * Holds the settings that steer one signing session: what the pad shows after signing, the
 * timeout, the emulation and document-viewing switches, the sign task, signature metadata,
 * certificate material, the display rotation reset and optional callbacks. It is a plain mutable
 * holder that does no validation. Every setter just stores its value, and some also log it at fine
 * level. SoSigningDevice creates a default instance in its constructor and swaps in the whole
 * object when a ConfigurationMessage is handled, so values set on the earlier instance do not
 * carry over. As a MetaInfoField it reports its runtime class name as its type.
 */
package com.dallavo.opensignatureapi.device;

import com.dallavo.opensignatureapi.helpers.SoLogger;
import com.dallavo.opensignatureapi.signer.task.AbstractSignTask;
import com.dallavo.opensignatureapi.signer.task.SoDefaultSignTask;

import java.io.DataInputStream;
import java.util.logging.Logger;

import org.zalmero.sign.MetaInfoField;

public class SoDeviceConfiguration implements MetaInfoField {
    /**
     * The logger is named after the runtime class, so an instance of a subclass logs under the
     * subclass's name.
     */
    protected Logger log = SoLogger.getLogger(this.getClass().getName());

    // defines whether only blank pad or pad with bmp file should be shown
    public final static int PADMODE_NONE = 1;
    /**
     * These are the values for padmodeAfterSigning, and the no-argument constructor picks
     * PADMODE_DOCUMENT_VIEWING. No setter checks that a value given later is one of these three.
     */
    public final static int PADMODE_MANUFACTURER_LOGO = 2;
    public final static int PADMODE_DOCUMENT_VIEWING = 3;

    /**
     * These are the values for resetDisplayRotation. 0 and 180 are degrees, while
     * DISPLAY_ROTATION_PAD_MODE is -1, which lies outside the degree values; it is the field's
     * default.
     */
    public final static int DISPLAY_ROTATION_0_DEGREES = 0;
    public final static int DISPLAY_ROTATION_180_DEGREES = 180;
    public final static int DISPLAY_ROTATION_PAD_MODE = -1;

    protected int padmodeAfterSigning;

    /**
     * The no-argument constructor sets this to 1500. The five-argument constructor and the setter
     * store any int, including zero or a negative value.
     */
    protected int signingTimeout;

    protected boolean emulationMode;

    protected boolean useDocumentViewingMode;

    /**
     * Only the no-argument constructor creates a SoDefaultSignTask. The five-argument constructor
     * and setSignTask store whatever they are given, null included.
     */
    protected AbstractSignTask signTask;

    /**
     * These fields are public and start as empty strings, so their getters return null only if
     * null was set. Writing a field directly skips the setter's fine-level log line.
     */
    public String signatureName = "";
    public String signatureReason = "";
    private String signatureLocation = "";

    // optional if true the name and date is always included in the signature
    private boolean showNameAndDate = false;

    // certificate stuff
    private DataInputStream certificatePkcs12;
    /**
     * The password and alias stay null until they are set, because neither constructor touches
     * them.
     */
    private String certificatePassword;
    private String certificateAlias;

    /**
     * This is true by default in both constructors, since neither one assigns it.
     */
    private boolean deriveCertificate = true;

    private int resetDisplayRotation = DISPLAY_ROTATION_PAD_MODE;

    // optional callbacks
    private SignatureHashCallback signatureHashCallback;
    private SignatureCancelCallback signatureCancelCallback;
    private SignatureRepeatCallback signatureRepeatCallback;
    private StartSigningCallback startSigningCallback;

    // optional preliminary hash of the document
    private byte[] preliminaryDocHash;
    // optional initial zoom of the document view
    private Integer docViewInitialZoom;

    // enables / disable accept and decline button during signing
    private boolean showButtonsDuringSignature = true;
    private SignatureButtonsListener signatureButtonsListener;

    /**
     * Emulation and document viewing both start switched on. After signing the pad mode is
     * PADMODE_DOCUMENT_VIEWING, and the timeout value is 1500.
     */
    public SoDeviceConfiguration() {
        this.padmodeAfterSigning = PADMODE_DOCUMENT_VIEWING;
        this.signingTimeout = 1500;
        this.useDocumentViewingMode = true;
        this.emulationMode = true;
        this.signTask = new SoDefaultSignTask();
    }

    /**
     * Fields this constructor does not take keep their declared initial values: empty signature
     * strings, certificate derivation on, rotation -1, buttons shown, and all callbacks null.
     */
    public SoDeviceConfiguration(int padmodeAfterSigning, int signingTimeout,
                                 boolean useDocumentViewingMode, boolean emulationMode, AbstractSignTask signTask) {
        this.padmodeAfterSigning = padmodeAfterSigning;
        this.signingTimeout = signingTimeout;
        this.useDocumentViewingMode = useDocumentViewingMode;

        this.emulationMode = emulationMode;
        this.signTask = signTask;
    }

    public int getPadmodeAfterSigning() {
        return padmodeAfterSigning;
    }

    public void setPadmodeAfterSigning(int padmodeAfterSigning) {
        log.fine("setPadmodeAfterSigning called: " + padmodeAfterSigning);
        this.padmodeAfterSigning = padmodeAfterSigning;
    }

    public int getSigningTimeout() {
        return signingTimeout;
    }

    public void setSigningTimeout(int signingTimeout) {
        log.fine("setSIgningTimeout called: " + signingTimeout);
        this.signingTimeout = signingTimeout;
    }

    public boolean isEmulationMode() {
        return emulationMode;
    }

    public void setEmulationMode(boolean emulationMode) {
        this.emulationMode = emulationMode;
    }

    public SignatureHashCallback getSignatureHashCallback() {
        return signatureHashCallback;
    }

    public void setSignatureHashCallback(SignatureHashCallback signatureHashCallback) {
        this.signatureHashCallback = signatureHashCallback;
    }

    public SignatureCancelCallback getSignatureCancelCallback() {
        return signatureCancelCallback;
    }

    public void setSignatureCancelCallback(SignatureCancelCallback signatureCancelCallback) {
        this.signatureCancelCallback = signatureCancelCallback;
    }

    public SignatureRepeatCallback getSignatureRepeatCallback() {
        return signatureRepeatCallback;
    }

    public void setSignatureRepeatCallback(SignatureRepeatCallback signatureRepeatCallback) {
        this.signatureRepeatCallback = signatureRepeatCallback;
    }

    public boolean isUseDocumentViewingMode() {
        return useDocumentViewingMode;
    }

    public void setUseDocumentViewingMode(boolean useDocumentViewingMode) {
        log.fine("setUseDocumentViewingMode called: " + useDocumentViewingMode);
        this.useDocumentViewingMode = useDocumentViewingMode;
    }

    public AbstractSignTask getSignTask() {
        return signTask;
    }

    public void setSignTask(AbstractSignTask signTask) {
        log.fine("setSignTask called: " + signTask);
        this.signTask = signTask;
    }

    // MetaInfo stuff
    public String getSignatureName() {
        return signatureName;
    }

    public void setSignatureName(String signatureName) {
        log.fine("setSignatureName called: " + signatureName);
        this.signatureName = signatureName;
    }

    public String getSignatureReason() {
        return signatureReason;
    }

    public void setSignatureReason(String signatureReason) {
        log.fine("setSignatureReason called: " + signatureReason);
        this.signatureReason = signatureReason;
    }

    public String getSignatureLocation() {
        return signatureLocation;
    }

    public void setSignatureLocation(String signatureLocation) {
        log.fine("setSignatureLocation called: " + signatureLocation);
        this.signatureLocation = signatureLocation;
    }

    public boolean isShowNameAndDate() {
        return showNameAndDate;
    }

    public void setShowNameAndDate(boolean showNameAndDate) {
        log.fine("setShowNameAndDate called: " + showNameAndDate);
        this.showNameAndDate = showNameAndDate;
    }

    /**
     * The stream is kept exactly as given. Nothing in this class reads, resets or closes it, and
     * its log line prints only the stream object's toString.
     */
    public void setCertificatePkcs12(DataInputStream certificatePkcs12) {
        log.fine("setCertificatePkcs12 called: " + certificatePkcs12);
        this.certificatePkcs12 = certificatePkcs12;
    }

    public DataInputStream getCertificatePkcs12() {
        return certificatePkcs12;
    }

    public void setCertificatePassword(String certificatePassword) {
        log.fine("setCertificatePassword called."); //keep password private
        this.certificatePassword = certificatePassword;
    }

    public String getCertificatePassword() {
        return certificatePassword;
    }

    public void setCertificateAlias(String certificateAlias) {
        log.fine("setCertificateAlias called: " + certificateAlias);
        this.certificateAlias = certificateAlias;
    }

    public String getCertificateAlias() {
        return certificateAlias;
    }

    public boolean isDeriveCertificate() {
        return deriveCertificate;
    }

    public void setDeriveCertificate(boolean deriveCertificate) {
        this.deriveCertificate = deriveCertificate;
    }

    /**
     * This uses the runtime class, so a subclass reports its own fully qualified name and not the
     * name of this class.
     */
    @Override
    public String getType() {
        return this.getClass().getName();
    }

    public int getResetDisplayRotation() {
        return resetDisplayRotation;
    }

    public void setResetDisplayRotation(int resetDisplayRotation) {
        this.resetDisplayRotation = resetDisplayRotation;
    }

    public byte[] getPreliminaryDocHash() {
        return preliminaryDocHash;
    }

    public void setPreliminaryDocHash(byte[] preliminaryDocHash) {
        this.preliminaryDocHash = preliminaryDocHash;
    }

    public StartSigningCallback getStartSigningCallback() {
        return startSigningCallback;
    }

    public void setStartSigningCallback(StartSigningCallback startSigningCallback) {
        this.startSigningCallback = startSigningCallback;
    }

    public Integer getDocViewInitialZoom() {
        return docViewInitialZoom;
    }

    public void setDocViewInitialZoom(Integer docViewInitialZoom) {
        this.docViewInitialZoom = docViewInitialZoom;
    }

    public boolean isShowButtonsDuringSignature() {
        return showButtonsDuringSignature;
    }

    public void setShowButtonsDuringSignature(boolean showButtonsDuringSignature) {
        this.showButtonsDuringSignature = showButtonsDuringSignature;
    }

    public SignatureButtonsListener getSignatureButtonsListener() {
        return signatureButtonsListener;
    }

    public void setSignatureButtonsListener(SignatureButtonsListener signatureButtonsListener) {
        this.signatureButtonsListener = signatureButtonsListener;
    }

    /**
     * The callback interfaces below are only stored by this class and are never invoked here. Each
     * one is null until it is set, and the signature hash is passed to onHash as a String.
     */
    public interface SignatureHashCallback {
        void onHash(String hash);
    }

    public interface SignatureCancelCallback {
        void onCancel();
    }

    public interface SignatureRepeatCallback {
        void onRepeat();
    }

    public interface StartSigningCallback {
        void onStartSigning();
    }

    /**
     * One listener object receives all three button events. The showButtonsDuringSignature field,
     * true by default, is stored next to it.
     */
    public interface SignatureButtonsListener {
        void onAccept();
        void onCancel();
        void onRepeat();
    }
}
