/*
 * Runs the polling loop for the document viewer. After an initial render it checks the pad for a
 * pressed button every 100 ms, offers the code to every button, lets every button sync its lit
 * state, and honours force-render requests. The loop ends when stopViewing is called or the global
 * stop flag is set.
 */
package com.dallavo.opensignatureapi.viewer;

import com.dallavo.opensignatureapi.bridge.LibraryBridge;
import com.dallavo.opensignatureapi.device.SoSigningDevice;

import org.zalmero.sign.DocumentRenderer;

/**
 * SoDefaultDocumentViewer is a default implementation of
 * AbstractDocumentViewer.
 * 
 */
public class SoDefaultDocumentViewer extends AbstractDocumentViewer {

	/**
	 * Initializes a new default document viewer.
	 * 
	 * @param documentRenderer
	 *            document renderer used to render this document
	 * @param device
	 *            signing device which shall display the document
	 */
	public SoDefaultDocumentViewer(DocumentRenderer documentRenderer,
			SoSigningDevice device) {
		super(documentRenderer, device);
	}

	/**
	 * synchronized so two run calls on the same viewer cannot poll the device at the same time.
	 */
	public synchronized void run() {

		LibraryBridge.INSTANCE.stopDocViewMode(signingDevice);
		isViewing = true;
		render();
		while (isViewing && !SoSigningDevice.stopAllThreads) {
			log.fine("viewing");
			byte code = LibraryBridge.INSTANCE.getPressedLcdButtonCode(signingDevice);
			// Zero is skipped only for logging and is still passed to the buttons, none of which
			// has code zero.
			if (code != 0)
				log.info("code:" + code);
			for (int loop = 0; loop < buttons.length; loop++) {
				buttons[loop].handleCode(code);
			}
			// post processing of all buttons is done here
			for (int loop = 0; loop < buttons.length; loop++) {
				// Runs after all presses are handled, so each lit state reflects the page and zoom
				// after this poll's press.
				buttons[loop].postProcess();
			}
			if (forceRender) {
				render();
				// The flag is cleared only after render returns.
				forceRender = false;
			}
			SoSigningDevice.sleep(100);
		}
		// On a soft stop the device stays in document view mode, and the flag is reset so a later
		// run ends normally.
		if (!softStop) {
			LibraryBridge.INSTANCE.stopDocViewMode(signingDevice);
		} else {
			softStop = false;
		}
		log.fine("stopped view mode");
	}

}
