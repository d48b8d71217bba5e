/*
 * Describes one signing device for the open signature API. The constructor points the shared
 * LibraryBridge at the given device and reads its name, serial number and firmware version once,
 * so the getters return these cached values instead of asking the device again. The device name is
 * the lookup key into a localized names resource bundle for getName and getDescription.
 * Lowercased, with spaces turned into underscores, it also forms the file name of the device
 * picture.
 */
package com.dallavo.opensignatureapi.device;

import com.dallavo.opensignatureapi.bridge.LibraryBridge;
import com.dallavo.opensignatureapi.helpers.ImageLoader;
import com.dallavo.opensignatureapi.helpers.SoLogger;

import java.awt.image.BufferedImage;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import org.zalmero.sign.SigningDevice;
import org.zalmero.sign.SigningDeviceInfo;
import org.zalmero.sign.Vendor;
import org.zalmero.sign.Version;

public class SoSigningDeviceInfo implements SigningDeviceInfo {

  /**
   * Device name from the bridge; it is both the resource bundle key and the base of the image file
   * name.
   */
  protected String key;
  protected String serialNumber;
  protected String firmwareVersion;
  protected ImageLoader imageLoader;
  protected Locale locale;
  protected ResourceBundle nameBundle;
  protected SigningDevice signingDevice;
  
  protected Logger log = SoLogger.getLogger(this.getClass().getName());
  
  protected final String UNKNOWN_DEVICE = "unknown device: ";
  protected final String RESOURCES_FOLDER = "com/dallavo/opensignatureapi/device/resources/";
  protected final String NAMES_BUNDLE = "com.dallavo.opensignatureapi.device.resources.names";
  
  public SoSigningDeviceInfo(Locale pLocale, SigningDevice pSigningDevice) {
    log.fine("new SoSigningDeviceInfo");
    locale = pLocale;
    // A null locale falls back to the bundle for the JVM default locale.
    if (locale == null) {
      nameBundle = ResourceBundle.getBundle(NAMES_BUNDLE);
    } else {
      nameBundle = ResourceBundle.getBundle(NAMES_BUNDLE, locale);
    }
    imageLoader = new ImageLoader(RESOURCES_FOLDER);
    signingDevice = pSigningDevice;
    // This must come before the three reads below, because those bridge getters take no device
    // argument and so report on the pad set here.
    LibraryBridge.INSTANCE.setPad(signingDevice);
    key = LibraryBridge.INSTANCE.getDeviceName();
    log.fine("device name: " + key);
    serialNumber = LibraryBridge.INSTANCE.getSerialNumber();
    log.fine("serial number: " + serialNumber);
    firmwareVersion = LibraryBridge.INSTANCE.getFirmwareVersion();
    log.fine("firmware version: " + firmwareVersion);
  }

  @Override
  public String getDescription() {
    log.fine("getDescription called");
    String des = "";
    try {
      // A key missing from the bundle is logged and gives an empty string, not an exception;
      // getName does the same lookup, so both return the same text.
      des = nameBundle.getString(key);
    } catch (MissingResourceException e) {
      log.info(UNKNOWN_DEVICE + key);
    }
    return des;
  }

  @Override
  public Version getFirmwareVersion() {
    log.fine("getFirmwareVersion called");
    // A new SoVersion is built on every call from the cached firmware string.
    return new SoVersion(firmwareVersion);
  }

  @Override
  public BufferedImage getImage() {
    log.fine("getImage called");
    // For example, the key "Pad A" becomes "pad_a.png".
    String fileName = key.replaceAll(" ","_").toLowerCase() + ".png";
    return ImageLoader.load(fileName);
  }

  @Override
  public String getName() {
    log.fine("getName called");
    String name = "";
    try {
      name = nameBundle.getString(key);
    } catch (MissingResourceException e) {
      log.info(UNKNOWN_DEVICE + key);
    }
    return name;
  }

  @Override
  public String getSerialNumber() {
    log.fine("getSerialNumber called");
    return serialNumber;
  }

  @Override
  public Vendor getVendor() {
    log.fine("getVendor called");
    return new SoVendor();
  }

}
