/*
 * Describes a device's supported message classes, color support, and display size, with a separate
 * pixel size given as java.awt.Dimension.
 */
package org.zalmero.sign;

public abstract class SigningDeviceCapabilities {
    public abstract boolean isMessageSupported(Class<? extends BaseMessage> messageToCheck);

    public abstract boolean isColorSupported();
    
    public abstract Dimension getDisplaySize();


    public abstract java.awt.Dimension getDisplayPixelSize();
}
