/*
 * Wraps a version string and orders versions by comparing their dot-separated numbers in turn.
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
    // Each part is compared as a whole number, so "1.10" sorts above "1.9" and "1.1", and a
    // missing part counts as 0. A non-numeric part throws NumberFormatException.
    String[] v1 = version.trim().split("\\.");
    String[] v2 = pVersion.toString().trim().split("\\.");
    for (int i = 0; i < Math.max(v1.length, v2.length); i++) {
      int c = Integer.compare(i < v1.length ? Integer.parseInt(v1[i]) : 0, i < v2.length ? Integer.parseInt(v2[i]) : 0);
      if (c != 0) return c;
    }
    return 0;
  }

  @Override
  public String toString() {
    return version;
  }

}
