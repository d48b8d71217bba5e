/*
 * Drives one signature capture on a signing pad through the LibraryBridge singleton, and leaves
 * the capture loop itself to subclasses through run(). A subclass is first configured with
 * setContext, setConfiguration, setListener, setSigner and setMetaInfoFields. It then typically
 * loads the document (loadDoc), prepares the pad display (setDocViewSignatureImage or
 * setSignDocMode), registers callbacks, calls startCapture and polls isSigningFinished until the
 * pen stops or a button flag is raised. Afterwards signDoc writes the captured image into the
 * loaded document and returns it in memory, and closeDoc, stopCapture and cleanup release the
 * bridge and temp-file state. The volatile flags carry requests from device callbacks and other
 * threads to the polling thread.
 */
package com.dallavo.opensignatureapi.signer.task;

import com.dallavo.opensignatureapi.bridge.LibraryBridge;
import com.dallavo.opensignatureapi.device.SoDeviceConfiguration;
import com.dallavo.opensignatureapi.device.SoSigningDevice;
import com.dallavo.opensignatureapi.helpers.Conversion;
import com.dallavo.opensignatureapi.helpers.OpenSignatureException;
import com.dallavo.opensignatureapi.helpers.SoLogger;
import com.dallavo.opensignatureapi.signer.meta.MetaHandlerRegistry;
import com.dallavo.opensignatureapi.signer.meta.SoSignatureDecoratorMeta;
import com.dallavo.opensignatureapi.signer.metahandlers.SoSignatureDecoratorHandler;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;

import org.zalmero.sign.DocumentRenderer;
import org.zalmero.sign.MetaInfoField;
import org.zalmero.sign.Rectangle;
import org.zalmero.sign.SignatureContext;
import org.zalmero.sign.SignatureListener;
import org.zalmero.sign.SignatureResult;
import org.zalmero.sign.Signer;

/**
 * AbstractSignTask to deal with the oss signapi
 */
public abstract class AbstractSignTask implements Runnable {

	/**
	 * logger
	 */
	protected static final Logger log = SoLogger
			.getLogger(AbstractSignTask.class.getName());

	/**
	 * Thrown inside the capture flow to end a pass early; it carries the SignatureResult state
	 * (for example CANCEL or FAILED) that the catching code copies into the task's state field.
	 */
	public class SignatureInterruptException extends Exception {
		SignatureResult.State state;
		private static final long serialVersionUID = 1L;

		public SignatureInterruptException(String message,
				SignatureResult.State state) {
			super(message);
			this.state = state;
		}

		public SignatureResult.State getState() {
			return state;
		}
	}

	/**
	 * context
	 */
	protected SignatureContext context;
	/**
	 * listener
	 */
	protected SignatureListener listener;
	/**
	 * configuration
	 */
	protected SoDeviceConfiguration configuration;
	/**
	 * signer
	 */
	protected Signer signer;
	/**
	 * currentFrame
	 */
	int currentFrame = 0;
	/**
	 * lastUpdate
	 */
	long lastUpdate = 0;
	/**
	 * signingStarted
	 */
	boolean signingStarted = false;
	/**
	 * metaInfoFields
	 */
	MetaInfoField[] metaInfoFields;

	/**
	 * loadDocTempFile
	 */
	protected File loadDocTempFile;

	/**
	 * stopSigning
	 */
	protected volatile boolean stopSigning = false;
	
	/**
	 * cancelSigning
	 */
	protected volatile boolean cancelSigning = false;

	/**
	 * repeatSigning
	 */
	protected volatile boolean repeatSigning = false;
	
	/**
	 * acceptSignature
	 */
	protected volatile boolean acceptSignature = false;
	
	/**
	 * state
	 */
	protected SignatureResult.State state = SignatureResult.State.DONE;
	
	/**
	 * signInDocMode
	 */
	protected boolean signInDocMode = false;
	
	/**
	 * signingButtonsVisible
	 */
	protected boolean signingButtonsVisible = false;

	/**
	 * constructor
	 */
	public AbstractSignTask() {
		// Reset so a new task starts outside document-view mode; setDocViewSignatureImage and
		// setSignDocMode switch it on, and setButtonsDuringSignatureVisible forwards it to the
		// bridge.
		signInDocMode = false;
		try {
			// Bridge callbacks are registered on every construction; any Throwable, including
			// Errors that an Exception catch would miss, is only logged so the object can still be
			// built.
			LibraryBridge.INSTANCE.setCallbacks();
		} catch (Exception e) {
			log.log(Level.WARNING, "couldn't set callbacks, probably signapi not loaded: " + e.getMessage());
		} catch (Throwable t) {
			log.log(Level.WARNING, "couldn't set callbacks, probably signapi not loaded: " + t.getMessage());
		} 
	}

	/**
	 * returns the meta info field of the type
	 * 
	 * @param type 
	 * 				the type as string
	 * 
	 * @return the meta info field
	 */
	public MetaInfoField getMeta(String type) {

		// With no fields set there is nothing to match; callers such as setDocViewSignatureImage
		// treat null as the feature not being requested.
		if (metaInfoFields == null) {
			return null;
		}

		int count = metaInfoFields.length;
		// Linear scan comparing getType() with the exact string; when several entries share a
		// type, the first one wins.
		for (int loop = 0; loop < count; loop++) {
			MetaInfoField metaInfoField = metaInfoFields[loop];

			if (metaInfoField.getType().equals(type)) {
				return metaInfoField;
			}
		}

		return null;
	}

	/**
	 * loads a doc file to the device
	 * 
	 * @param inputStream
	 * 		the doc file as input stream
	 * 
	 * @throws OpenSignatureException
	 * 		thrown if signature api is reported an error
	 */
	public void loadDoc(ImageInputStream inputStream)
			throws OpenSignatureException {

		log.fine("loadDoc called");

		try {
			// store file temporaly
			loadDocTempFile = File.createTempFile("so_", ".pdf");
			loadDocTempFile.deleteOnExit();

			// Copies in 32 KiB chunks until read returns 0 or -1; both streams are closed before
			// the bridge opens the file, so the written bytes are on disk, and also on a failure.
			try (ImageInputStream input = inputStream; BufferedOutputStream outputStream = new BufferedOutputStream(
					new FileOutputStream(loadDocTempFile))) {
				byte[] buffer = new byte[32768];
				int bytesRead = 0;

				while ((bytesRead = input.read(buffer)) > 0) {
					outputStream.write(buffer, 0, bytesRead);
				}
				outputStream.flush();
			}

			//load doc
			if (!LibraryBridge.INSTANCE.loadDoc(loadDocTempFile)) {
				throw new OpenSignatureException("could not load document: "
						+ loadDocTempFile.getAbsolutePath(), null);
			}

		} catch (IOException e) {
			log.log(Level.WARNING, "could not load file!", e);
			throw new OpenSignatureException("could not load file!", e);
		}

	}

	/**
	 * creates a new document with a new added signature
	 * 
	 * @param imageBuffer 
	 * 			the buffer with the signature
	 * @param context 
	 * 			the context with the information about the document
	 * @param certificateSignature 
	 * 			if certificate signature or not
	 * 
	 * @throws OpenSignatureException
	 * 			if the operation fails
	 * 
	 * @return the signed document
	 */
	public ImageInputStream signDoc(SignatureContext context,
			BufferedImage imageBuffer, boolean certificateSignature)
			throws OpenSignatureException {

		log.fine("signDoc called");

		int result = -1;
		
		// This local shadows the configuration field: the values here come from the signing
		// device's own configuration, not from setConfiguration, or from a default one when the
		// device has none, as in the signer.
		SoDeviceConfiguration configuration  = ((SoSigningDevice) signer.getSigningDevice()).getConfiguration();
		if (configuration == null) configuration = new SoDeviceConfiguration();
		
		// When a preliminary document hash is present, it is handed to the bridge's AES key
		// callback before any signature is added.
		if(configuration.getPreliminaryDocHash() != null) {
			LibraryBridge.INSTANCE.getAesKeyCallback().setPrelimaryDocHash(configuration.getPreliminaryDocHash());
		}

		// Certificate signatures pass the image, the location and the full configuration to the
		// bridge in one call; simple signatures set the image first and then add the signature
		// without a location.
		if (certificateSignature) {
			// add certificate signature
			result = LibraryBridge.INSTANCE.addCertificateSignature(context
					.getSignatureRectangle(),
					configuration.getSignatureName(),
					configuration.getSignatureReason(),
					configuration.getSignatureLocation(),
					context.getPageNumber(),
					configuration.isShowNameAndDate(), imageBuffer,
					configuration);
		} else {
			LibraryBridge.INSTANCE.setSignatureImage(imageBuffer);
			// add simple signature
			result = LibraryBridge.INSTANCE.addSignature(
					context.getSignatureRectangle(),
					configuration.getSignatureName(),
					configuration.getSignatureReason(),
					context.getPageNumber(),
					configuration.isShowNameAndDate());
		}

		// Both bridge calls report failure as -1; any other value counts as success.
		if (result == -1) {
			throw new OpenSignatureException("signature not added!", null);
		}

		try {
			// The bridge saves the signed document to a second temp file, which is read fully into
			// memory and wrapped as an in-memory image stream, so the file can be deleted before
			// returning.
			File tempFile = File.createTempFile("so_", ".pdf");
			tempFile.deleteOnExit();

			log.fine("save doc: " + tempFile.getAbsolutePath());

			if (!LibraryBridge.INSTANCE.saveDoc(tempFile)) {
				throw new OpenSignatureException("could not save document!",
						null);
			}

			// read file in memory
			// The array is sized from the file length cast to int, and the whole document is held
			// in memory.
			byte[] data = new byte[(int) tempFile.length()];
			try (FileInputStream fileInputStream = new FileInputStream(tempFile)) {
				fileInputStream.read(data);
			}

			ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
			MemoryCacheImageInputStream memoryCacheImageStream = new MemoryCacheImageInputStream(
					inputStream);
			
			tempFile.delete();
			return memoryCacheImageStream;
		} catch (IOException e) {
			log.log(Level.WARNING, "couldn't create signature file", e);
			throw new OpenSignatureException("couldn't create signature file", e);
		}
	}

	/**
	 * sets the signature image to the display during document view is active
	 * 
	 * @throws OpenSignatureException
	 * 			if the operation fails
	 */
	public void setDocViewSignatureImage() throws OpenSignatureException {
		
		// Set first so that later calls to setButtonsDuringSignatureVisible tell the bridge that
		// the pad shows a document view.
		signInDocMode = true;
		
		log.fine("setDovViewSignatureImage called");

		SoSignatureDecoratorHandler signatureHandler = null;
		DocumentRenderer documentRenderer = ((SoSigningDevice) signer
				.getSigningDevice()).getRenderer();

		if (documentRenderer == null) {
			throw new OpenSignatureException("document renderer missing", null);
		}

		Rectangle signatureRectangle = context.getSignatureRectangle();
		Dimension dimension = LibraryBridge.INSTANCE.getDisplayPixelSize();

		int displayWidth = (int) dimension.getWidth();
		int displayHeight = (int) dimension.getHeight();
		// The page is rendered at twice the display's pixel size, and the inflated rectangle below
		// is computed for the same doubled size.
		int downScale = 2;

		BufferedImage bufferImage = new BufferedImage(displayWidth * downScale,
				displayHeight * downScale, BufferedImage.TYPE_3BYTE_BGR);

		double targetDpiWidth, targetDpiHeight;
		// The width budget depends on the device generation: 100 pixels are held back on
		// generation 12, 500 on a landscape generation 13 display, 100 on a portrait one and 20
		// otherwise. Each budget divided by the field size and multiplied by its resolution gives
		// the DPI at which the field fills that space.
		if(((SoSigningDevice) signer.getSigningDevice()).isGeneration(SoSigningDevice.GEN12))
		{
			targetDpiWidth = (dimension.getWidth() - 100) / signatureRectangle.getWidth()
					* signatureRectangle.getResolution();
		}
		else if(((SoSigningDevice) signer.getSigningDevice()).isGeneration(SoSigningDevice.GEN13))
		{
			if(dimension.getWidth() > dimension.getHeight())
			{
				targetDpiWidth = (dimension.getWidth() - 500) / signatureRectangle.getWidth()
						* signatureRectangle.getResolution();
			}
			else
			{
				targetDpiWidth = (dimension.getWidth() - 100) / signatureRectangle.getWidth()
						* signatureRectangle.getResolution();	
			}
		}
		else
		{
			targetDpiWidth = (dimension.getWidth() - 20) / signatureRectangle.getWidth()
					* signatureRectangle.getResolution();
		}

		// The height always keeps 20 pixels, and the smaller DPI wins so the whole field fits.
		// Example: an 800x480 display of another generation with a 200x100 field at resolution 72
		// gives (780/200)*72 = 280.8 across and (460/100)*72 = 331.2 down, so 280.8 is used.
		targetDpiHeight = (dimension.getHeight() - 20)
				/ signatureRectangle.getHeight()
				* signatureRectangle.getResolution();

		// determine best resolution
		double targetDpi = Math.min(targetDpiHeight, targetDpiWidth);
		log.fine("targetDpi: " + targetDpi);

		/*
		 * inflate rectangle to adapt aspect ratio of display
		 */
		Rectangle inflatedRectangle = Conversion.inflateRectangle(
				signatureRectangle, displayWidth * downScale, displayHeight
						* downScale, targetDpi);
		// convertedRectangle is the field itself at targetDpi, while inflatedRectangle is the page
		// area matching the doubled display at that DPI; subtracting their origins gives the
		// field's position inside the rendered image.
		Rectangle convertedRectangle = Conversion.convertRectangle(
				signatureRectangle, targetDpi);

		// Fills bufferImage with the inflated page region, so the field appears at
		// docViewSignatureRectangle within it.
		documentRenderer.render(context.getPageNumber(),
				inflatedRectangle, bufferImage.createGraphics());

		// An optional decorator meta field lets a registered handler draw onto the rendered page,
		// given the field position; the handler's returned image replaces the buffer.
		MetaInfoField decorator = getMeta(SoSignatureDecoratorMeta.class
				.getName());
		Rectangle docViewSignatureRectangle = new Rectangle(
				convertedRectangle.getResolution(),
				convertedRectangle.getX() - inflatedRectangle.getX(),
				convertedRectangle.getY() - inflatedRectangle.getY(),
				convertedRectangle.getWidth(),
				convertedRectangle.getHeight());

		if (decorator != null) {

			signatureHandler = (SoSignatureDecoratorHandler) MetaHandlerRegistry
					.getHandler(signer, decorator);

			if (signatureHandler != null) {
				bufferImage = signatureHandler.decorate(bufferImage,
						docViewSignatureRectangle);
			}
		}

		// Sends the rendered (possibly decorated) page, the page number, the total page count and
		// the field rectangle relative to the image, rebuilt with the same values as
		// docViewSignatureRectangle.
		LibraryBridge.INSTANCE.setDocViewSignatureImage(
				bufferImage,
				context.getPageNumber(),
				documentRenderer.getTotalPageCount(),
				new Rectangle(convertedRectangle.getResolution(),
				convertedRectangle.getX()
				- inflatedRectangle.getX(),
				convertedRectangle.getY()
				- inflatedRectangle.getY(),
				convertedRectangle.getWidth(),
				convertedRectangle.getHeight()));
	}

	/**
	 * sets the configuration of the device
	 * 
	 * @param configuration 
	 * 			the device configuration
	 */
	public void setConfiguration(SoDeviceConfiguration configuration) {
		log.fine("setConfiguration called");
		this.configuration = configuration;
	}

	/**
	 * sets the context of the signature
	 * 
	 * @param context 
	 * 			the signature context
	 */
	public void setContext(SignatureContext context) {
		log.fine("setContext called");
		this.context = context;
	}

	/**
	 * sets the listener during signature
	 * 
	 * @param listener 
	 * 			the listener
	 */
	public void setListener(SignatureListener listener) {
		log.fine("setListener called");
		this.listener = listener;
	}

	/**
	 * sets the signer for the task
	 * 
	 * @param signer
	 * 		the signer
	 */
	public void setSigner(Signer signer) {
		log.fine("setSigner");
		this.signer = signer;
	}

	/**
	 * sets the meta info fields for the task
	 * 
	 * @param metaInfoFields 
	 * 			the meta info fields
	 */
	public void setMetaInfoFields(MetaInfoField[] metaInfoFields) {
		log.fine("setMetaInfoFields called");
		this.metaInfoFields = metaInfoFields;
	}

	/**
	 * starts the signing process
	 * 
	 * @throws OpenSignatureException 
	 * 			if the operation fails
	 */
	public void startCapture() throws OpenSignatureException {

		log.fine("start capture");
	
		// All four flags are passed as false; a false return becomes an exception so run() can
		// abort the pass.
		if (!LibraryBridge.INSTANCE.startCapture(false, false, false, false,
				signer.getSigningDevice())) {
			throw new OpenSignatureException("start capture failed!", null);
		}
	}

	/**
	 * stops the capture process for the signing
	 */
	public void stopCapture() {
		log.fine("stop capture: " + configuration.getPadmodeAfterSigning());
		System.out.println("stop capture: " + configuration.getPadmodeAfterSigning());
		// Only the manufacturer logo pad mode after signing maps to true for the bridge.
		LibraryBridge.INSTANCE
				.stopCapture(configuration.getPadmodeAfterSigning() == SoDeviceConfiguration.PADMODE_MANUFACTURER_LOGO);
	}

	/**
	 * activates the emulation mode
	 */
	public void activateEmulationMode() {
		log.fine("deactivateHashDialog called");
		LibraryBridge.INSTANCE.activateEmulationMode();
	}

	/**
	 * closes the loaded document
	 */
	public void closeDoc() {
		log.fine("closeDoc called");
		LibraryBridge.INSTANCE.closeDoc();
	}

	/**
	 * deletes the temporary file of the loaded document
	 */
	public void cleanup() {
		log.fine("cleanup called");

		// Deletes only the copy made by loadDoc; signDoc deletes its own temp file.
		if (loadDocTempFile != null && loadDocTempFile.exists()) {
			loadDocTempFile.delete();
		}
	}

	/**
	 * sets the signature mode to doc mode 
	 * 
	 * @return true if ok, false otherwise
	 */
	public boolean setSignDocMode() {
		log.fine("setSignDocMode");
		// Enters doc mode and asks the bridge to place the signature field on the context's page;
		// the bridge's boolean is returned unchanged.
		signInDocMode = true;
		Rectangle signatureRectangle = context.getSignatureRectangle();
		return LibraryBridge.INSTANCE.setSignDocMode(signatureRectangle,
				context.getPageNumber());
	}

	/**
	 * creates a copy of the image with the given alpha value set for white pixels
	 * 
	 * @param src 
	 * 			the source image
	 * @param setAlpha
	 * 			alpha value set
	 * @return the image with alpha channel, or null for invalid input
	 */
	protected BufferedImage createAlpha(BufferedImage src, int setAlpha) {
		log.finest("cerateAlpha called");
		// A null image or an alpha outside 0 to 255 yields null rather than an exception.
		if (src == null | setAlpha < 0 | setAlpha > 255) {
			return null;
		}
		// Drawing into a new 4-byte ABGR image converts any source type and adds an alpha channel,
		// which is then edited in place.
		BufferedImage res = new BufferedImage(src.getWidth(),
				src.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
		Graphics2D g2d = res.createGraphics();
		g2d.drawImage(src, 0, 0, res.getWidth(), res.getHeight(), 0, 0,
				src.getWidth(), src.getHeight(), null);
		WritableRaster alphaRaster = res.getAlphaRaster();
		WritableRaster resRaster = res.getRaster();
		int[] pixel = null;
		if (alphaRaster != null && resRaster != null) {
			for (int y = 0; y < res.getHeight(); y++) {
				for (int x = 0; x < res.getWidth(); x++) {
					pixel = new int[4];
					pixel = resRaster.getPixel(x, y, pixel);
					// White pixels (bands 0, 1 and 2, red, green and blue, all 255) get the given
					// alpha, and all other pixels keep what drawImage produced; with setAlpha 0
					// the white pixels become fully transparent.
					if (pixel[0] == 255 && pixel[1] == 255 && pixel[2] == 255) {
						// Alpha RGB-Werte
						alphaRaster.setPixel(x, y, new int[] { setAlpha });
					}
				}
			}
		}
		return res;
	}

	/**
	 * returns if the signing is finished or not
	 * 
	 * @return true if the signing is finished, false otherwise
	 */
	public boolean isSigningFinished() {
		log.finest("isSigningFinished called");
		// The bridge's frame counter changes while pen data arrives, and comparing it on each call
		// is how inactivity is detected.
		int frame = LibraryBridge.INSTANCE.getNextSignatureFrame();

		// With buttons shown, only an accept, repeat or cancel flag ends capture and the timeout
		// below is skipped; the tracking state is reset so the next pass starts fresh.
		if(signingButtonsVisible && (acceptSignature || repeatSigning || cancelSigning))
		{
			lastUpdate = 0;
			currentFrame = 0;
			signingStarted = false;
			return true;
		}
		
		// A new frame value records activity. Once signing has started, capture counts as finished
		// when the value stays unchanged for longer than getSigningTimeout() milliseconds. For
		// example, with a timeout of 3000 and the last change at 10000, the first call after 13000
		// returns true.
		if (currentFrame != frame) {
			currentFrame = frame;
			lastUpdate = System.currentTimeMillis();
			signingStarted = true;
		} else if (signingStarted && lastUpdate > 0
				&& !signingButtonsVisible
				&& lastUpdate + configuration.getSigningTimeout() < System
						.currentTimeMillis()) {
			lastUpdate = 0;
			currentFrame = 0;
			signingStarted = false;
			return true;
		}

		return false;
	}

	/**
	 * resets the signing finished detection
	 */
	public void resetSigningFinished() {
		// Clears the same tracking state that isSigningFinished resets on its own, for callers
		// that start a new capture.
		lastUpdate = 0;
		currentFrame = 0;
		signingStarted = false;
	}

	/**
	 * returns the signature bitmap
	 * 
	 * @return the signature bitmpap
	 */
	public BufferedImage getSignatureBitmap() {
		return LibraryBridge.INSTANCE.getSignatureBitmap();
	}

	/**
	 * stops the signing process
	 */
	public void stopSigning() {
		// Only raises the volatile flag; the subclass's polling loop must check it for the pass to
		// stop.
		stopSigning = true;
	}

	/**
	 * thread run
	 */
	@Override
	public abstract void run();

	/**
	 * returns the signature state
	 * 
	 * @return the signature state
	 */
	public SignatureResult.State getState() {
		return state;
	}

	/**
	 * sets the signature image
	 * 
	 * @param signImage 
	 * 		the signature image
	 * @param delta 
	 * 		the delta to be set
	 * @return the result code of the operation
	 */
	public int setSignImage(BufferedImage signImage, boolean delta) {
		// Colour devices return the bridge's result code; black-and-white devices use a separate
		// call, and 0 is always reported for them.
		if (signer.getSigningDevice().getCapabilities().isColorSupported()) {
			return LibraryBridge.INSTANCE.setSignImage(signImage, delta);
		} else {
			LibraryBridge.INSTANCE.setSignImageBW(signImage);
			return 0;
		}
	}

	/**
	 * returns the signature image
	 * 
	 * @return the signature image
	 * 
	 * @throws OpenSignatureException 
	 * 			if the operation fails
	 */
	public BufferedImage getSignImage() throws OpenSignatureException {
		return LibraryBridge.INSTANCE.getSignImage();
	}

	/**
	 * sets the signature rectangle
	 * 
	 * @param x1
	 * 		the first x value of the rectangle
	 * @param y1
	 * 		the first y value of the rectangle
	 * @param x2
	 * 		the second x value of the rectangle
	 * @param y2
	 * 		the second y value of the rectangle
	 * @param color
	 * 		the color of the rectangle
	 */
	public void setSignatureRectangle(int x1, int y1, int x2, int y2,
			int color) {
		LibraryBridge.INSTANCE.setSignatureRectangle(x1, y1, x2, y2, color);
	}

	/**
	 * sets the signature callbacks
	 */
	public void setSignatureCallbacks(SoDeviceConfiguration configuration) {

		// In emulation mode no pad callbacks are registered at all.
		if (!configuration.isEmulationMode()) {
			// When the configuration has no repeat callback, a default one that sets this task's
			// repeatSigning is created and stored back into the configuration; either way the
			// configured callback is then passed to the bridge.
			if (configuration.getSignatureRepeatCallback() == null) {
				configuration
						.setSignatureRepeatCallback(new SoDeviceConfiguration.SignatureRepeatCallback() {
							@Override
							public void onRepeat() {
								repeatSigning = true;
							}
						});
				LibraryBridge.INSTANCE
						.setSignatureRepeatCallback(configuration
								.getSignatureRepeatCallback());
			} else {
				LibraryBridge.INSTANCE
						.setSignatureRepeatCallback(configuration
								.getSignatureRepeatCallback());
			}

			// Same pattern for cancel, with the default callback setting cancelSigning.
			if (configuration.getSignatureCancelCallback() == null) {
				configuration
						.setSignatureCancelCallback(new SoDeviceConfiguration.SignatureCancelCallback() {
							@Override
							public void onCancel() {
								cancelSigning = true;
							}
						});
				LibraryBridge.INSTANCE
						.setSignatureCancelCallback(configuration
								.getSignatureCancelCallback());
			} else {
				LibraryBridge.INSTANCE
						.setSignatureCancelCallback(configuration
								.getSignatureCancelCallback());
			}

			// The hash callback has no default and is registered only when one is configured.
			if (configuration.getSignatureHashCallback() != null) {
				LibraryBridge.INSTANCE
						.setSignatureHashCallback(configuration
								.getSignatureHashCallback());
			}
		}
	}
	
	/**
	 * sets the preliminary doc hash
	 * 
	 * @param preliminaryDocHash
	 * 		the preliminary doc hash
	 */
	public void setPreliminaryDocHash(byte[] preliminaryDocHash){
		// Forwarded straight to the bridge, whereas signDoc passes the configuration's hash to the
		// AES key callback instead.
		LibraryBridge.INSTANCE.setPreliminaryDocHash(preliminaryDocHash);
	}
	
	/**
	 * sets the visibility of the buttons during signature
	 * 
	 * @param buttonsDuringSignatureVisible
	 * 		the visbiliy of the buttons
	 */
	protected void setButtonsDuringSignatureVisible(boolean buttonsDuringSignatureVisible)
	{
		// The flag also switches isSigningFinished from timeout detection to button detection;
		// signInDocMode is read here, so doc mode must already be set when this runs.
		this.signingButtonsVisible = buttonsDuringSignatureVisible;
		LibraryBridge.INSTANCE.setButtonsDuringSignatureVisible(buttonsDuringSignatureVisible, signInDocMode);
	}

	public boolean isSignInDocMode() {
		return signInDocMode;
	}

	public void setSignInDocMode(boolean signInDocMode) {
		this.signInDocMode = signInDocMode;
	}

	public boolean isSigningStarted() {
		return signingStarted;
	}
}
