/*
 * Runs one signature capture on a signing device and repeats the whole capture while a repeat is
 * requested. Each pass reloads the document from an in-memory copy and picks the display mode from
 * the renderer and colour support. It then sets emulation or callbacks, the on-device buttons and
 * a fixed signature rectangle, and starts capture. Bitmaps are polled every 100 ms and pushed to
 * the listener until capture finishes. Cancel, repeat and stop requests end a pass as exceptions,
 * so document closing, capture stop and cleanup always run. After the last pass the listener gets
 * a single result built from the fields this task keeps.
 */
package com.dallavo.opensignatureapi.signer.task;

import com.dallavo.opensignatureapi.bridge.LibraryBridge;
import com.dallavo.opensignatureapi.device.SoDeviceConfiguration;
import com.dallavo.opensignatureapi.device.SoSigningDevice;
import com.dallavo.opensignatureapi.helpers.OpenSignatureException;
import com.dallavo.opensignatureapi.signer.SoDefaultSigner;
import com.dallavo.opensignatureapi.signer.SoSignature;
import com.dallavo.opensignatureapi.signer.SoSignatureData;
import com.dallavo.opensignatureapi.signer.meta.MetaHandlerRegistry;
import com.dallavo.opensignatureapi.signer.metahandlers.StampImageMetaHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.logging.Level;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;

import org.zalmero.sign.Signature;
import org.zalmero.sign.SignatureResult;
import org.zalmero.sign.StampImageMetaInfoField;

public class SoDefaultSignTask extends AbstractSignTask implements Runnable
{

    private BufferedImage imageBuffer;
    private Signature signature;
    private ImageInputStream signedDoc;
    private ByteArrayOutputStream documentOrig;
    private SoDeviceConfiguration.SignatureButtonsListener signatureButtonsListener;

    /**
     * Synchronized, so a second call on the same task waits until the current run, including all
     * repetitions, has finished.
     */
    public synchronized void run()
    {
        // every signing starts clean: its own document, no result and no stop left from an earlier one
        documentOrig = null;
        imageBuffer = null;
        signature = null;
        signedDoc = null;
        stopSigning = false;
        do
        {
            /**
             * main do-while repeats the signing when a repetition was requested
             */
            repeatSigning = false;
            state = SignatureResult.State.DONE;
            cancelSigning = acceptSignature = false;

            try
            {
                if (context.getDocumentStream() != null)
                {
                    // keep a copy of the original document so it can be reloaded for every repetition
                    if (documentOrig == null)
                    {
                        documentOrig = new ByteArrayOutputStream();

                        int len;
                        byte[] buffer = new byte[1024];
                        while ((len = context.getDocumentStream().read(buffer)) > -1)
                        {
                            documentOrig.write(buffer, 0, len);
                        }
                        documentOrig.flush();
                    }
                    // A fresh image input stream over the same bytes is created for every pass, so
                    // each repetition starts from the unsigned document.
                    loadDoc(new MemoryCacheImageInputStream(new ByteArrayInputStream(documentOrig.toByteArray())));
                }

                // A renderer takes priority; sign-doc mode is tried only without one, on colour
                // devices, and only when a document exists. If it fails, the generic catch marks
                // the result FAILED.
                if (((SoSigningDevice) signer.getSigningDevice()).getRenderer() != null)
                {
                    setDocViewSignatureImage();
                }
                else if (signer.getSigningDevice().getCapabilities().isColorSupported() && context.getDocumentStream() != null)
                {
                    if (!setSignDocMode())
                    {
                        throw new OpenSignatureException("set sign doc mode failed (maybe signature field too small?)");
                    }
                }

                if (configuration.isEmulationMode())
                {
                    activateEmulationMode();
                }
                else
                {
                    // select callbacks which should be used and set in library
                    setSignatureCallbacks(configuration);
                }

                // On-device buttons are shown only when configured and only on generation 12 or 13
                // devices; every other case explicitly hides them.
                if (configuration.isShowButtonsDuringSignature() && (((SoSigningDevice) signer.getSigningDevice()).isGeneration(SoSigningDevice.GEN12) || ((SoSigningDevice) signer.getSigningDevice()).isGeneration(SoSigningDevice.GEN13)))
                {
                    setButtonsDuringSignatureVisible(true);

                    if (signatureButtonsListener == null)
                    {
                        // Created once and kept in the field, so later repetitions register the
                        // same listener again; its callbacks only set the flags that the polling
                        // loop and the checks after it read.
                        signatureButtonsListener = new SoDeviceConfiguration.SignatureButtonsListener()
                        {

                            public void onAccept()
                            {
                                acceptSignature = true;
                            }

                            public void onCancel()
                            {
                                cancelSigning = true;
                            }

                            public void onRepeat()
                            {
                                // This pad mode is in effect only until the polling loop ends,
                                // where the saved mode is written back.
                                configuration.setPadmodeAfterSigning(SoDeviceConfiguration.PADMODE_DOCUMENT_VIEWING);
                                repeatSigning = true;
                            }
                        };
                    }
                    LibraryBridge.INSTANCE.setSignatureButtonsListener(signatureButtonsListener);
                }
                else
                {
                    setButtonsDuringSignatureVisible(false);
                }

                // set signature rectangles if no renderer was used
                if (((SoSigningDevice) signer.getSigningDevice()).getRenderer() == null)
                {
                    // Fixed rectangles are set only for generations 12 and 13; other generations
                    // get no rectangle call here.
                    if (((SoSigningDevice) signer.getSigningDevice()).isGeneration(SoSigningDevice.GEN12))
                    {
                        LibraryBridge.INSTANCE.setSignatureRectangle(0, 272, 728, 208, 0);
                    }
                    else if (((SoSigningDevice) signer.getSigningDevice()).isGeneration(SoSigningDevice.GEN13))
                    {
                        LibraryBridge.INSTANCE.setSignatureRectangle(39, 293, 867, 272, 0);
                    }
                }

                // Capture starts only after the display mode, callbacks, buttons and rectangle are
                // all set up.
                startCapture();

                // backup configured padmode to be reset after signature capturing 
                int padModeAfterSigningSave = configuration.getPadmodeAfterSigning();

                // loop for getting image and check if capturing is finished
                do
                {
                    // Polls every 100 ms; a null bitmap is skipped, but the stop checks still run
                    // on that pass.
                    imageBuffer = getSignatureBitmap();

                    if (imageBuffer != null)
                    {
                        listener.updateRendering(createAlpha(imageBuffer, 0));
                    }

                    if (stopSigning || SoSigningDevice.stopAllThreads == true)
                    {
                        // A stop request from this task or from the device-wide flag ends the pass
                        // as FAILED before the next sleep, with no further pass and the saved pad
                        // mode back in place.
                        repeatSigning = false;
                        configuration.setPadmodeAfterSigning(padModeAfterSigningSave);
                        throw new SignatureInterruptException("stopping sign task thread", SignatureResult.State.FAILED);
                    }
                    Thread.sleep(100);
                }
                while (!isSigningFinished());

                // restore configured pad mode
                configuration.setPadmodeAfterSigning(padModeAfterSigningSave);

                // throw canceled signature exception here so that the cleanup below will be executed
                if (cancelSigning)
                {
                    throw new SignatureInterruptException("cancel signature", SignatureResult.State.CANCEL);
                }

                // Skips the signing steps; because repeatSigning is still true, the outer loop
                // starts a new pass after cleanup.
                if (repeatSigning)
                {
                    throw new SignatureInterruptException("repeat signature", SignatureResult.State.FAILED);
                }

                // Fetched once more after capture finishes, so the signed document and the result
                // use the final image rather than the last polled frame.
                imageBuffer = getSignatureBitmap();

                listener.updateRendering(createAlpha(imageBuffer, 0));

                ((SoSigningDevice) signer.getSigningDevice()).setBioData(LibraryBridge.INSTANCE.getBioData());

                if (context.getDocumentStream() != null)
                {
                    StampImageMetaHandler stampHandler;
                    // The stamp image is used only when the stamp meta field is set and the
                    // registry returns a handler for it; otherwise the raw signature bitmap is
                    // embedded.
                    if (getMeta(StampImageMetaInfoField.class.getName()) != null && (stampHandler = (StampImageMetaHandler) MetaHandlerRegistry.getHandler(signer, getMeta(StampImageMetaInfoField.class.getName()))) != null)
                    {
                        BufferedImage stampImage = stampHandler.drawStampImage(imageBuffer);
                        signedDoc = signDoc(context, stampImage, false);
                    }
                    else
                    {
                        signedDoc = signDoc(context, imageBuffer, false);
                    }
                }

                // The clock is read twice, so the numeric timestamp and the string identifier can
                // differ by a few milliseconds.
                signature = new SoSignature(System.currentTimeMillis(), context.getPageNumber(), context.getSignatureRectangle(), Long.toString(System.currentTimeMillis()), context.getSignatureIdentifier());
                ((SoDefaultSigner) signer).addSignature(signature);

            }
            catch (SignatureInterruptException excp)
            {
                // Interrupts carry their own state, CANCEL or FAILED, while any other Exception is
                // logged as SEVERE and gives FAILED.
                state = excp.getState();
                log.info(excp.getMessage());
            }
            catch (Exception excp)
            {
                state = SignatureResult.State.FAILED;
                log.log(Level.SEVERE, "signing failed", excp);
            }

            // Runs after every pass, whether it succeeded or an Exception was caught, so the
            // device and document are released before a repetition or before the result is
            // reported.
            closeDoc();
            stopCapture();
            cleanup();
        }
        while (repeatSigning);

        // Reported once after the last pass; the image, signature and signed document are fields,
        // so they may still hold values from an earlier pass or be null if no pass set them.
        listener.signatureFinished(new SignatureResult(state, new SoSignatureData(imageBuffer, signature, signedDoc)));
    }
}
