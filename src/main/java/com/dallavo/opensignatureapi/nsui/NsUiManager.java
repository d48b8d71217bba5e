/*
 * Builds native dialogs from one XML document read in full at construction, passing it together
 * with a root state to the native library and wrapping the returned id in a Dialog. The first
 * manager constructed also loads logging settings from osa_logging.properties when that file
 * exists, guarded by a static flag shared by all instances. init, cleanup and destroy drive
 * Dialog's shared static stop flag, and destroy additionally waits for Dialog's shared event
 * thread to end.
 */
package com.dallavo.opensignatureapi.nsui;

import com.dallavo.opensignatureapi.jna.sopad.Sopadd2cLibrary;
import com.sun.jna.WString;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class NsUiManager {
	Logger log = Logger.getLogger(NsUiManager.class.getName());
	private static boolean initialized = false;
	private int dialogDeviceHandler;
	private String masterXml;

	public NsUiManager(InputStream is) {
		try {
			File loggingProperties = new File("osa_logging.properties");
			// the logging configuration is read once; every manager reads its own dialog stream
			if(!initialized && loggingProperties.exists()) try (InputStream in = new FileInputStream(loggingProperties)) {
				LogManager.getLogManager().readConfiguration(in);
			}
		    StringBuilder out = new StringBuilder();
		    BufferedReader br = new BufferedReader(new InputStreamReader(is));	    
		    // Lines are appended without separators, so line breaks in the XML are dropped.
		    for (String line = br.readLine(); line != null; line = br.readLine()) out.append(line);		    
		    br.close();
		    masterXml = out.toString();
			// Set only after the stream was read, so a failed construction leaves the flag
			// unchanged and the next manager tries the logging setup again.
			initialized = true;
		} catch (Exception e) {
			log.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
	public Dialog getDialog(String rootState) throws NsUiException {
			// The native call returns an integer dialog id, which the Dialog keeps together with
			// this manager.
			int dialogId = Sopadd2cLibrary.INSTANCE.SOPAD_UID_CreateFromStream(new WString(masterXml), new WString(rootState));
			return new Dialog(this, dialogId);
	}
	
	public Iterator<Dialog> getAllDialogs() {
		return null;
	}

	public int getDialogDeviceHandler() {
		return dialogDeviceHandler;
	}
	
	public void init() {
		Dialog.stopListenerThreads = false;
	}
	
	public void cleanup() {
		Dialog.stopListenerThreads = true;
	}
	
	public void destroy() {
		// Resetting the static flag makes the next manager constructed read the logging
		// configuration again.
		initialized  = false;
		Dialog.stopListenerThreads = true;
		if(Dialog.eventThread!=null)
		try {
			// Blocks until the shared event thread finishes; an interrupt only logs its message
			// and stops the wait early.
			Dialog.eventThread.join();
		} catch (InterruptedException e) {
			log.info(e.getMessage());
		}
	}

}
