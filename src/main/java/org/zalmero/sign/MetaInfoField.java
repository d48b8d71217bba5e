package org.zalmero.sign;

/**
 * Additional information attached to a signature.
 */
public interface MetaInfoField {
    /**
     * The field type, has to be unique for each field implementation!
     */
    public String getType();
}
