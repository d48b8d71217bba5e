/*
 * Base for a pad button bound to one byte code. The viewer loop passes every polled code to
 * handleCode, which calls pressed only on a match. It then calls postProcess so a subclass can
 * sync the button's lit state on the device.
 */
package com.dallavo.opensignatureapi.viewer;

import com.dallavo.opensignatureapi.helpers.SoLogger;

import java.util.logging.Logger;

/**
 * AbstractDeviceButton is an abstract class which represents a clickable button
 * on a Signing Pad. Actions to be performed when the button is pressed must be
 * set in the pressed() method.
 * 
 */
public abstract class AbstractDeviceButton {

	private Logger log = SoLogger.getLogger(getClass().getName());

	protected byte code;

	/**
	 * last state of the button sent to the device, null if none was sent yet.
	 */
	protected Boolean state;

	/**
	 * Scratch value that subclasses compute in postProcess and compare against state before
	 * deciding to write to the device.
	 */
	protected boolean newState;

	public AbstractDeviceButton(byte code) {
		log.fine("new AbstractDeviceButton: " + code);
		this.code = code;
	}

	/**
	 * Calls pressed() if the given code matches the code of this button.
	 * 
	 * @param pressedCode
	 *            code of the pressed button
	 */
	public void handleCode(byte pressedCode) {
		log.finest("handleState called");
		// Codes that do not match, including those of the other buttons in the same array, are
		// ignored.
		if (pressedCode == code) {
			pressed();
		}
	}

	/**
	 * Defines what happens when a button on a device pad is pressed.
	 */
	public abstract void pressed();

	/**
	 * does nothing by default
	 */
	public void postProcess() {

	}

}
