/*
 * Wraps a version string and orders versions by reading both of them as floating point numbers.
 */
package com.dallavo.opensignatureapi.device;

import org.zalmero.sign.Version;

public class SoVersion extends Version {

  protected String version;
  
  public SoVersion(String pVersion) {
    version = pVersion;
  }
  
  @Override
  public int compareTo(Version pVersion) {
    // Parsing as float makes "1.10" equal to "1.1", so it sorts below "1.9". A non-numeric string
    // throws NumberFormatException.
    float f1 = new Float(version);
    float f2 = new Float(pVersion.toString());
    return Float.compare(f1, f2);
  }

  @Override
  public String toString() {
    return version;
  }

}
