/*
 * Signs the context's document without a pad. It loads the document, fills a white RGB image sized
 * from the signature rectangle, and lets a stamp handler draw on it when stamp meta is set. It
 * then signs with that image and builds an SoSignature. The document is closed, cleanup runs and
 * the listener is notified whether signing succeeded or failed.
 */
package com.dallavo.opensignatureapi.signer.task;

import com.dallavo.opensignatureapi.helpers.Conversion;
import com.dallavo.opensignatureapi.signer.SoSignature;
import com.dallavo.opensignatureapi.signer.SoSignatureData;
import com.dallavo.opensignatureapi.signer.meta.MetaHandlerRegistry;
import com.dallavo.opensignatureapi.signer.metahandlers.StampImageMetaHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.logging.Level;

import javax.imageio.stream.ImageInputStream;

import org.zalmero.sign.Signature;
import org.zalmero.sign.SignatureResult;
import org.zalmero.sign.StampImageMetaInfoField;

/**
 * SoHeadlessSignTask performs a signing task without using a hardware signing
 * pad, optionally drawing a stamp image into the signature image.
 * 
 */
public class SoHeadlessSignTask extends AbstractSignTask {
	private BufferedImage imageBuffer;
	private Signature signature;
	private ImageInputStream signedDoc;
	/**
	 * Starts as DONE and is switched to FAILED only by the catch in run, so a run that throws
	 * nowhere reports DONE.
	 */
	private SignatureResult.State state = SignatureResult.State.DONE;

	@Override
	public void run() {
		try {
			// create and setup document and image
			loadDoc(context.getDocumentStream());
			// Rectangle sizes are in dots and are converted to pixels. The image is filled white
			// next because a new TYPE_INT_RGB buffer starts black.
			imageBuffer = new BufferedImage(
					Conversion.dotsToPixels(context.getSignatureRectangle().getWidth()),
					Conversion.dotsToPixels(context.getSignatureRectangle().getHeight()),
					BufferedImage.TYPE_INT_RGB);
			Graphics2D graphics = imageBuffer.createGraphics();
			graphics.setPaint(Color.WHITE);
			graphics.fillRect(0, 0, imageBuffer.getWidth(),
					imageBuffer.getHeight());

			// draw stamp image if set and available
			StampImageMetaHandler stampHandler;
			// Both conditions must hold: the stamp meta entry must be present and the registry
			// must return a handler for it. The assignment inside the condition captures the
			// handler for the branch; otherwise the blank white image is used.
			if (getMeta(StampImageMetaInfoField.class.getName()) != null
					&& (stampHandler = (StampImageMetaHandler) MetaHandlerRegistry
							.getHandler(signer,
									getMeta(StampImageMetaInfoField.class.getName()))) != null) {
				BufferedImage stampImage = stampHandler
						.drawStampImage(imageBuffer);
				// sign document using the image with the stamp drawn into it
				signedDoc = signDoc(context, stampImage, true);
			} else {
				// sign document using the blank signature image
				signedDoc = signDoc(context, imageBuffer, true);
			}
			// Reached only when loading and signing did not throw, so on failure signature stays
			// null in the result.
			signature = new SoSignature(System.currentTimeMillis(),
					context.getPageNumber(), context
							.getSignatureRectangle(), Long
							.toString(System.currentTimeMillis()), context
							.getSignatureIdentifier());
			

		} catch (Exception excp) {
			// Any exception ends up here, and whichever of imageBuffer, signedDoc and signature
			// was not yet set stays null in the reported SoSignatureData.
			state = SignatureResult.State.FAILED;
			log.log(Level.SEVERE, "signing failed", excp);
		}
		// Runs after both success and failure, so the document is always closed and the listener
		// always gets a result with the final state.
		closeDoc();
		cleanup();
		listener.signatureFinished(new SignatureResult(state,
				new SoSignatureData(imageBuffer, signature, signedDoc)));
	}

}
