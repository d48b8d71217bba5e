/*
 * Provides signing devices and signers to the zalmero API, with a one-time startup run by
 * whichever instance is constructed first. That startup logs build data from the matching jar
 * manifest, loads a logging configuration, loads the native library set, initializes the bridge in
 * LibraryBridge.INSTANCE and passes it the optional license and certificate resources. A static
 * flag makes later constructions skip all of this. Device lookup keeps a static map of
 * SoSigningDevice objects in step with the identifiers the bridge reports, while the headless
 * device is created on demand and cached apart from that map. Signers are always obtained from the
 * device object itself.
 */
package com.dallavo.opensignatureapi;

import com.dallavo.opensignatureapi.bridge.LibraryBridge;
import com.dallavo.opensignatureapi.device.SoHeadlessSigningDevice;
import com.dallavo.opensignatureapi.device.SoSigningDevice;
import com.dallavo.opensignatureapi.device.SoVendor;
import com.dallavo.opensignatureapi.helpers.LibraryLoader;
import com.dallavo.opensignatureapi.helpers.OpenSignatureException;
import com.dallavo.opensignatureapi.helpers.SoLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.zalmero.sign.SignatureServiceProvider;
import org.zalmero.sign.Signer;
import org.zalmero.sign.SigningDevice;

//This class has to
//initialize the library, load the license and certificate files and check for signing devices present.
//It also has to load logging definition.

/**
 * SignatureServiceProvider implementation for StepOver devices.
 * 
 * The first instance initializes library and logging.
 */
public class SoSignatureServiceProvider implements SignatureServiceProvider {
	

	/**
	 * Library set name passed to LibraryLoader.load before the bridge is initialized.
	 */
	private final String LIBRARY_SET = "default";
	//Created lazily when the headless device is requested.
	private static SoSigningDevice headlessSigningDevice = null;
	private final Logger logger = SoLogger.getLogger(getClass().getName());
	
	/**
	 * Device string to get the headless signing device.
	 */
	public static final String HEADLESS_DEVICE = "headless_device";

	/**
	 * Checks if the init method was called at least once.
	 * 
	 * Has to be static because the constructor is called more than once.
	 */
	private static boolean initialized = false;
	

	  /** 
	   * Path to the logging properties file.
	   * 
	   * If this file does not exist, 1. the jar resource osa_logging.properties is used
	   * and 2. if this is not present, the default java logging defaults
	   * are used.
	   * TODO this should be configurable from somewhere. perhaps not as static
	   * 
	   */
	private static final String LOGGING_PROPERTIES = "osa_logging.properties";
	
	/**
	 * Looked up as a classpath resource through the class loader, never as a file.
	 */
	private static final String LICENSE = "license";
	/**
	 * Needs to be in resource path.
	 */
	private static final String CERTIFICATE = "SOJavaAPI.xml";
	/**
	 * Manifest resource path and main-attribute keys read by the constructor; only the vendor-id
	 * attribute decides whether a manifest belongs to this library.
	 */
	private static final String MANIFEST = "META-INF/MANIFEST.MF";
	private static final String MANIFEST_TITLE = "Implementation-Title";
	private static final String MANIFEST_VERSION = "Implementation-Version";
	private static final String MANIFEST_BUILD = "Implementation-Build";
	private static final String MANIFEST_TIME = "Implementation-Time";
	private static final String MANIFEST_VENDOR_ID = "Implementation-Vendor-Id";
    
    /**
     * Shared by all provider instances and keyed by device identifier; getSigningDevices is the
     * only method here that adds or removes entries, and findSigningDevice reads it right after a
     * refresh.
     */
    protected static HashMap<String, SoSigningDevice> signingDevices = new HashMap<String, SoSigningDevice>();

    /**
     *  Performs startup.
     */
    public SoSignatureServiceProvider() throws OpenSignatureException{
      logger.fine("new SoSignatureProvider");
      // The flag is set only at the very end, so if initialization throws it stays false and the
      // next constructor repeats every step, including manifest and logging setup.
      if (!initialized) {
		  InputStream certificate = null;
		  InputStream logProperties = null;
		  InputStream license = null;

    	  try {
	    	  boolean foundManifest =  false;
	    	  // getResources returns one manifest URL per jar or directory on the class path, so
	    	  // all of them are scanned rather than just the first.
	    	  final Enumeration<URL> enumeration =  getClass().getClassLoader().getResources(MANIFEST);
			  while (enumeration.hasMoreElements()) {
				  URL url = enumeration.nextElement();
				  Manifest manifest;
				  try (InputStream manifestStream = url.openStream()) {
					  manifest = new Manifest(manifestStream);
				  }
			      Attributes attributes = manifest.getMainAttributes();
			      //If two jars of same artifact are in classpath, both may be found so we check if 
			      //this really refers to this lib. We identify using our package name.
				  if (attributes!=null
						  && attributes.getValue(MANIFEST_VENDOR_ID)!=null) {
					  // Example: a manifest qualifies only if its vendor id equals
					  // com.dallavo.opensignatureapi, the package of this class; manifests of
					  // other jars are skipped silently.
					  if (attributes.getValue(MANIFEST_VENDOR_ID).equals(this.getClass().getPackage().getName())) {
				          foundManifest =  true;
				          SoVendor vendor = new SoVendor();
				          logger.info(vendor.getName()+" "
				        		  +attributes.getValue(MANIFEST_TITLE)+", version: "
				        		  +attributes.getValue(MANIFEST_VERSION)+", build: "
				        		  +attributes.getValue(MANIFEST_BUILD)+" "
				        		  +attributes.getValue(MANIFEST_TIME));
					  }
				  }
			  }
			  if (!foundManifest) logger.info("no manifest file found");
    	  } catch (IOException e) {
    		  // A failure while scanning manifests is logged and startup goes on, since the
    		  // manifest only feeds the version log line.
    		  logger.log(Level.SEVERE, e.getMessage(), e);
    	  }

		  //load log props if found
		  try {
			    File logPropertiesFile = new File(LOGGING_PROPERTIES);
			    // A relative path, so it is resolved against the process working directory; a file
			    // there wins over the classpath resource tried next.
			    if (logPropertiesFile.exists()) logProperties = new FileInputStream(new File(LOGGING_PROPERTIES));
		  } catch (FileNotFoundException e) {
			  logger.log(Level.SEVERE, e.getMessage(), e);
		  }
		  //No success? next try
		  if (logProperties==null) logProperties = getClass().getClassLoader().getResourceAsStream(LOGGING_PROPERTIES);
		  if (logProperties==null) logger.info("no logging properties found");
		  else try (InputStream properties = logProperties) {
			    // readConfiguration replaces the logging configuration of the whole JVM, not just
			    // the loggers of this library; a failure here is only a warning. The stream is closed
			    // afterwards.
			    LogManager.getLogManager().readConfiguration(properties);
		        logger.info("logging properties loaded: "+logProperties);
		  } catch (SecurityException e) {
			    logger.log(Level.WARNING, "setting log properties failed!", e);
		  } catch (IOException e) {
			    logger.log(Level.WARNING, "setting log properties failed", e);
		  }
	    // The native libraries must be loaded before the first call through
	    // LibraryBridge.INSTANCE, whose static initializer picks the bridge implementation.
	    LibraryLoader.load(LIBRARY_SET);
        // Passing true asks for the signing API as well; a false result is the only startup step
        // that aborts construction.
        if ( ! LibraryBridge.INSTANCE.initialize(true) ) {
            throw new OpenSignatureException("Initialization failed!", null);
        }
        logger.info("initialized");
        if ( (license = getClass().getClassLoader().getResourceAsStream(LICENSE)) != null ) {
            try {
                // available() reports bytes readable without blocking, so a resource reporting 0
                // is taken as empty and never passed to the bridge.
                if ( license.available() == 0 )
                	logger.warning("found a resource named "+LICENSE+" but it seems to be empty"); 
                else if ( ! LibraryBridge.INSTANCE.readLicense(license) ) 
                	logger.warning("could not load license!");
                else logger.info("license read");
            } catch ( Exception e ) {
            	// License problems never abort startup; any exception from reading or passing the
            	// stream is reduced to a warning.
            	logger.warning("found a resource named "+LICENSE+" but can't read from it: "+e.getMessage());
            }
        } else logger.info("no license to load");
        // The certificate is optional in the same way: a missing resource or a false result from
        // readCert is only logged.
        if ( (certificate = getClass().getClassLoader().getResourceAsStream(CERTIFICATE)) != null ) {
            if ( ! LibraryBridge.INSTANCE.readCert(certificate) ) {
            	logger.warning("failed to load cert"); 
            } else logger.info("loaded cert");
        } else logger.warning("no certificate file found");
        
        initialized = true;
      }
    }
    
    /**
     * Gets the first device found that supports signing.
     * @see org.zalmero.sign.SignatureServiceProvider#createSigner()
     */
    public Signer createSigner() {
        logger.fine("createSigner() called");
        // Every call refreshes the device list through the bridge. With several devices connected,
        // the first entry follows HashMap iteration order, which is unspecified, so the chosen
        // device is not predictable; null is returned when no device is connected.
        SigningDevice[] devices = getSigningDevices();
        if(devices.length > 0)
        	return ((SoSigningDevice)devices[0]).getSigner();
        return null;
    }
    
    /**
     * Standard method to open a signer for the given device.
     * @see org.zalmero.sign.SignatureServiceProvider#createSigner(org.zalmero.sign.SigningDevice)
     */
    public Signer createSigner(SigningDevice signingDevice) {
        logger.fine("createSigner with signingDevice called");
        // The cast requires a device object created by this provider; any other SigningDevice
        // implementation causes a ClassCastException.
        return ((SoSigningDevice)signingDevice).getSigner();
    }

    /**
     * Searches the given device name in the resultset of getSigningDevices.
     * @param signingDeviceIdentifier the device name to search in the resultset of getSigningDevices.
     * @see org.zalmero.sign.SignatureServiceProvider#findSigningDevice(java.lang.String)
     */
    public SigningDevice findSigningDevice(String signingDeviceIdentifier) {
        logger.fine("findSigningDevice called");
        // The headless identifier is checked first, so it never triggers a device refresh and
        // never lands in signingDevices; a null identifier fails here with a NullPointerException.
        if (signingDeviceIdentifier.equals(HEADLESS_DEVICE)) {
            // Created once and then shared by every provider instance, since the field is static.
            if (headlessSigningDevice == null) headlessSigningDevice = new SoHeadlessSigningDevice(signingDeviceIdentifier);
        		return headlessSigningDevice;
        }
        // Refreshing first means a device connected since the last call is found, and one that was
        // unplugged yields null.
        getSigningDevices();
        return signingDevices.get(signingDeviceIdentifier);
    }

    
    /**
     * Gets a list of connected signing devices.
     * 
     * The signing device instances are stored for further use.
     */
    public SigningDevice[] getSigningDevices() {
        logger.fine("getSigningDevices called");
        //This library call only asks which devices are online now.
        ArrayList<String> devices = new ArrayList<String>(Arrays.asList(LibraryBridge.INSTANCE.getSigningDevices()));
        //If a newly connected device is not in our map, add it.
        for (String deviceId : devices) {
			// Existing objects are kept, so a device that stays connected keeps the same
			// SoSigningDevice instance across calls.
			if (signingDevices.get(deviceId)==null) {
				logger.fine("adding "+deviceId);
		        signingDevices.put(deviceId, new SoSigningDevice(deviceId));
			}
		}
        //Lastly we kick out the disconnected devices.
        Vector<String> devicesToRemove = new Vector<String>();
        for (String deviceId : signingDevices.keySet()) {
        	if (!devices.contains(deviceId)) devicesToRemove.add(deviceId);
		}
        for (String deviceId : devicesToRemove) {
        	signingDevices.remove(deviceId);
			logger.fine("removing "+deviceId);
        }
        // Example: with map keys A and B and the bridge reporting B and C, C is added, A is
        // removed and the returned array holds the objects for B and C, in unspecified order.
        return signingDevices.values().toArray(new SigningDevice[0]);
    }

	public static boolean isInitialized() {
		return initialized;
	}

	/**
	 * Setting this to false makes the next constructor run the whole startup again.
	 */
	public static void setInitialized(boolean initialized) {
		SoSignatureServiceProvider.initialized = initialized;
	}

}
