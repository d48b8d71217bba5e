/*
 * Descriptive data about a signing device: name, vendor, serial number, optional small image,
 * firmware Version and description.
 */
package org.zalmero.sign;

import java.awt.image.BufferedImage;

public interface SigningDeviceInfo {
	public String getName();
	
	public Vendor getVendor();
	
	public String getSerialNumber();
	
	/**
	 * Returns an image of the signing device or null. If it returns an image then
	 * it should be a small one.
	 */
	public BufferedImage getImage();
	
	public Version getFirmwareVersion();
	
	public String getDescription();
}
