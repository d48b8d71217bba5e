/*
 * Abstract version that subclasses must give both an ordering through compareTo and a display
 * string.
 */
package org.zalmero.sign;

public abstract class Version implements Comparable<Version> {
    /**
     * Returns the Version in any form, e.g. "1.2.3", "Version 8.0g", ...
     */
    @Override
    public abstract String toString();
}
