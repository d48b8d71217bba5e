/*
 * Runs one signing session on a SoSigningDevice. startSigning merges a default blue signature
 * style into the caller's meta fields, routes each field through the handlers this signer
 * registered in MetaHandlerRegistry, picks a device configuration, pauses any document viewer and
 * starts the device's sign task on a new thread, recorded in the shared SoSigningDevice.threads
 * list. close reads the configuration chosen there, so it belongs after startSigning, and may
 * restart the viewer. Signatures gathered through addSignature are what getSignatures returns.
 */
package com.dallavo.opensignatureapi.signer;

import com.dallavo.opensignatureapi.bridge.LibraryBridge;
import com.dallavo.opensignatureapi.device.SoDeviceConfiguration;
import com.dallavo.opensignatureapi.device.SoSigningDevice;
import com.dallavo.opensignatureapi.helpers.OpenSignatureException;
import com.dallavo.opensignatureapi.helpers.SoLogger;
import com.dallavo.opensignatureapi.signer.meta.MetaHandlerRegistry;
import com.dallavo.opensignatureapi.signer.meta.SoSignatureDecoratorMeta;
import com.dallavo.opensignatureapi.signer.metahandlers.SignatureStyleMetaHandler;
import com.dallavo.opensignatureapi.signer.metahandlers.SoDeviceConfigurationMetaHandler;
import com.dallavo.opensignatureapi.signer.metahandlers.SoSignatureDecoratorHandler;
import com.dallavo.opensignatureapi.signer.metahandlers.StampImageMetaHandler;
import com.dallavo.opensignatureapi.signer.task.AbstractSignTask;
import com.dallavo.opensignatureapi.viewer.AbstractDocumentViewer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import javax.imageio.stream.ImageInputStream;

import org.zalmero.sign.Color;
import org.zalmero.sign.MetaInfoField;
import org.zalmero.sign.Signature;
import org.zalmero.sign.SignatureContext;
import org.zalmero.sign.SignatureListener;
import org.zalmero.sign.SignatureResult;
import org.zalmero.sign.SignatureStyleMetaInfoField;
import org.zalmero.sign.Signer;
import org.zalmero.sign.SigningDevice;
import org.zalmero.sign.StampImageMetaInfoField;

public class SoDefaultSigner implements Signer {

    protected SoSigningDevice signingDevice;
    protected Color signatureColor;

    protected Logger log = SoLogger.getLogger(SoDefaultSigner.class.getName());

    protected SignatureContext context;
    protected SignatureListener listener;
    /**
     * Merged into every request by addDefaultMeta: a single signature style with colour (0, 0,
     * 255), used only when the caller supplies no field of the same type.
     */
    protected MetaInfoField[] defaultMeta = {new SignatureStyleMetaInfoField(new Color(0, 0, 255))};
    protected AbstractSignTask signTask;
    protected ArrayList<Signature> signatureList;
    /**
     * Set by startSigning and null until then; close reads it.
     */
    protected SoDeviceConfiguration configuration;
    protected Thread thread;

    public SoDefaultSigner(SoSigningDevice signingDevice) {

        log.fine("new signer");
        this.signingDevice = signingDevice;
        signatureList = new ArrayList<Signature>();

        // Handlers are registered per signer instance, keyed by this object, so
        // isMetaInfoFieldSupported already answers before any signing starts.
        registerMetaHandlers();
    }

    @Override
    public void close() {

        log.fine("close called");

        AbstractDocumentViewer documentViewer = ((SoSigningDevice) getSigningDevice()).getDocumentViewer();

        // document viewing after signing: hand the pad back to the document viewer
        if (configuration.getPadmodeAfterSigning() == SoDeviceConfiguration.PADMODE_DOCUMENT_VIEWING && documentViewer != null && SoSigningDevice.stopAllThreads == false) {

            log.fine("restarting viewer thread");
            SoSigningDevice.stopAllThreads = false;
            Thread viewerThread = new Thread(documentViewer);
            SoSigningDevice.threads.add(viewerThread);
            viewerThread.start();
        }
    }

    @Override
    public Signature[] getSignatures(ImageInputStream documentStream) {

        log.fine("getSignatures called");
        return signatureList.toArray(new Signature[0]);

    }

    @Override
    public SigningDevice getSigningDevice() {

        log.fine("getSigningDevice called");
        return signingDevice;
    }

    @Override
    public void startSigning(SignatureContext context, SignatureListener listener) {

        log.fine("startSigning called");
        this.context = context;
        this.listener = listener;

        MetaInfoField[] meta = context.getMetaInfoFields();
        // Never null afterwards: a null input becomes an array holding just the defaults.
        meta = addDefaultMeta(meta);

        if (meta != null && meta.length > 0) {

            for (int i = 0, size = meta.length; i < size; i++) {

                try {

                    // Each field is replaced in place by its handler's result; a field with no
                    // handler for its exact class raises OpenSignatureException, which is only
                    // logged, so the original field stays in the array.
                    meta[i] = MetaHandlerRegistry.handleMeta(this, meta[i]);

                }

                catch (OpenSignatureException e) {

                    log.info(e.getMessage());
                }
            }
        }

        // A device without a configuration takes a default one, for its sign task and settings.
        SoDeviceConfiguration deviceConfiguration = ((SoSigningDevice) getSigningDevice()).getConfiguration();
        if (deviceConfiguration == null) {

            deviceConfiguration = new SoDeviceConfiguration();
        }
        signTask = deviceConfiguration.getSignTask();
        signTask.setContext(context);
        signTask.setMetaInfoFields(meta);
        // Precedence: a SoDeviceConfiguration passed as meta wins, then the device's own
        // configuration, then the default instance.
        this.configuration = (SoDeviceConfiguration) signTask.getMeta(SoDeviceConfiguration.class.getName());

        if (configuration == null) {

            configuration = deviceConfiguration;
        }

        signTask.setListener(listener);
        signTask.setConfiguration(configuration);
        signTask.setSigner(this);

        AbstractDocumentViewer documentViewer = ((SoSigningDevice) getSigningDevice()).getDocumentViewer();

        if (documentViewer != null) {

            // The viewer gives up the pad before the sign task takes it; close may hand it back.
            documentViewer.stopViewingSoftly();
        }

        log.fine("start sign task");

        LibraryBridge.INSTANCE.setPad(signingDevice);

        // The shared stop flag is cleared before the thread starts, so a stop set for an earlier
        // session does not carry over to this one.
        SoSigningDevice.stopAllThreads = false;
        thread = new Thread(signTask);
        SoSigningDevice.threads.add(thread);
        thread.start();

    }

    @Override
    public boolean isMetaInfoFieldSupported(Class<? extends MetaInfoField> fieldType) {

        log.fine("isMetaFieldSupported called");
        // True only for the exact classes registered in registerHandler; a subclass of a
        // registered type gives false.
        return MetaHandlerRegistry.isMetaRegistered(this, fieldType);
    }

    @Override
    public boolean isSigningSupportedFor(ImageInputStream documentStream) {

        log.fine("isSigningSupportedFor called");
        return true;
    }

    /**
     * Registering again for the same class replaces the earlier handler for this signer.
     */
    protected void registerMetaHandlers() {

        log.fine("register handlers");
        MetaHandlerRegistry.registerHandler(this, SignatureStyleMetaInfoField.class, new SignatureStyleMetaHandler());
        MetaHandlerRegistry.registerHandler(this, SoDeviceConfiguration.class, new SoDeviceConfigurationMetaHandler());
        MetaHandlerRegistry.registerHandler(this, StampImageMetaInfoField.class, new StampImageMetaHandler());
        MetaHandlerRegistry.registerHandler(this, SoSignatureDecoratorMeta.class, new SoSignatureDecoratorHandler());

    }

    /**
     * Returns a new array with the caller's fields first, in their order, then each default whose
     * getType matches none of them; the input array is not changed. Example: [stamp image] gives
     * [stamp image, blue style]; [red style] stays [red style]; null gives [blue style].
     */
    protected MetaInfoField[] addDefaultMeta(MetaInfoField[] meta) {

        log.fine("addDefaultMeta");

        List<MetaInfoField> metaList;
        if (meta != null) {

            metaList = new ArrayList<MetaInfoField>(Arrays.asList(meta));
        }

        else {

            metaList = new ArrayList<MetaInfoField>();
        }

        for (int i = 0, size1 = defaultMeta.length; i < size1; i++) {

            boolean found = false;

            for (MetaInfoField m : metaList) {

                if (m.getType().equals(defaultMeta[i].getType())) {

                    found = true;
                    break;
                }
            }

            if (!found) {

                log.fine("added " + defaultMeta[i].getType());
                metaList.add(defaultMeta[i]);
            }
        }

        return metaList.toArray(new MetaInfoField[metaList.size()]);

    }

    public void addSignature(Signature signature) {

        this.signatureList.add(signature);
    }

    /**
     * Does nothing before the first startSigning; otherwise forwards to the current task.
     */
    public void stopSigning() {

        if (signTask != null) {

            signTask.stopSigning();
        }
    }

    /**
     * null means no task has been started yet.
     */
    public SignatureResult.State getSignTaskState() {

        if (signTask != null) {

            return signTask.getState();
        }

        return null;
    }

    public Thread getThread() {

        return thread;
    }

}
