/*
 * Meta info field carrying a signature color; getType uses the runtime class name, so each
 * implementation, subclasses included, reports a distinct type string.
 */
package org.zalmero.sign;

/**
 * Defines the color of the signature.
 */
public class SignatureStyleMetaInfoField implements MetaInfoField {
    private final Color signatureColor;
    
    public SignatureStyleMetaInfoField(Color signatureColor) {
        this.signatureColor = signatureColor;
    }
    
    public Color getSignatureColor() {
        return signatureColor;
    }

    @Override
    public String getType() {
        return getClass().getName();
    }
}
