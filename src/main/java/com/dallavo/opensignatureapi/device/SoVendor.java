/*
 * Supplies the vendor returned by SoSigningDeviceInfo.getVendor, whose name is a fixed constant.
 */
package com.dallavo.opensignatureapi.device;

import org.zalmero.sign.Vendor;

public class SoVendor extends Vendor {

  protected final String VENDOR = "Example Signature Devices";
  
  @Override
  public String getName() {
    return VENDOR;
  }
}
