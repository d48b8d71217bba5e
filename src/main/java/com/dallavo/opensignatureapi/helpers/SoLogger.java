/*
 * A java.util.logging.Logger subclass whose protected constructor only forwards the logger name
 * and the resource bundle name.
 */
package com.dallavo.opensignatureapi.helpers;

import java.util.logging.Logger;

public class SoLogger extends Logger {
    protected SoLogger(String name, String resourceBundleName) {
        super(name, resourceBundleName);
    }
}
