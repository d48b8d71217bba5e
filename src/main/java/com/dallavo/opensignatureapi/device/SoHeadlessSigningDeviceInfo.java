/*
 * Static device description for the headless case: every text field is "headless", getImage
 * returns null, and each call creates new vendor and firmware version objects.
 */
package com.dallavo.opensignatureapi.device;

import java.awt.image.BufferedImage;

import org.zalmero.sign.SigningDeviceInfo;
import org.zalmero.sign.Vendor;
import org.zalmero.sign.Version;

public class SoHeadlessSigningDeviceInfo implements SigningDeviceInfo {
	public String getDescription() {
		return "headless";
	}

	public String getSerialNumber() {
		return "headless";
	}

    public BufferedImage getImage()  {
        return null;
    }

	public Version getFirmwareVersion() {
		return new SoVersion("headless");
	}

	public String getName() {
		return "headless";
	}

	public Vendor getVendor() {
		return new SoVendor();
	}
}
