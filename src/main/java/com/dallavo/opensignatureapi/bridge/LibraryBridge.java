/*
 * Holds the process-wide bridge to the native libraries in one public static field. The static
 * initializer assigns a WindowsBridge on every operating system, since both branches do the same,
 * and loadBridge can later swap in another implementation by class name.
 */
package com.dallavo.opensignatureapi.bridge;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the active bridge to the native libraries.
 */
public class LibraryBridge {
	
	private static Logger log = Logger.getLogger(LibraryBridge.class.getName());

	/**
	 * Public and mutable; callers read it at each use, so a later loadBridge affects all
	 * subsequent calls.
	 */
	static public LibraryBridgeInterface INSTANCE;

	static {
		if (INSTANCE == null) {
			if (System.getProperty("os.name").toLowerCase().startsWith("windows")) {
				log.fine("windows bridge before");
				INSTANCE = new WindowsBridge();
				log.fine("windows bridge after");
			} 
            else {
            	//Other systems fall back to the windows bridge as well.
            	log.fine("default library bridge, windows bridge before");
                INSTANCE = new WindowsBridge();
				log.fine("windows bridge after");
			}
		}
	}

	/**
	 * Replaces the currently loaded bridge with another one.
	 * 
	 * @param libraryBridgeClassName fully qualified name of the new bridge class.
	 */
	public static void loadBridge(String libraryBridgeClassName) {
		log.info("using library bridge:" + libraryBridgeClassName);
		try {
			Class libraryBridge = LibraryBridge.class.getClassLoader().loadClass(libraryBridgeClassName);
			// The class needs an accessible no-argument constructor. On a failed load or
			// instantiation the error is logged and the previous bridge stays; a class not
			// implementing LibraryBridgeInterface throws ClassCastException, which is not caught
			// here.
			INSTANCE = (LibraryBridgeInterface) libraryBridge.newInstance();
		} catch (ClassNotFoundException e) {
			log.log(Level.SEVERE, e.getMessage(), e);
		} catch (InstantiationException e) {
			log.log(Level.SEVERE, e.getMessage(), e);
		} catch (IllegalAccessException e) {
			log.log(Level.SEVERE, e.getMessage(), e);
		}
	}

}
