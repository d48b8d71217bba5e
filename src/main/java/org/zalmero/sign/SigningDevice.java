/*
 * A device that signs: it has an identifier, capabilities and a description, and takes messages.
 */
package org.zalmero.sign;

import java.util.Locale;

public interface SigningDevice {
    public String getIdentifier();

    public SigningDeviceCapabilities getCapabilities();

    public SigningDeviceInfo getInfo(Locale locale);

    /**
     * Sends a message to the device.
     *
     * @throws UnsupportedMessageException if the device has no handler for the message
     */
    public void send(BaseMessage message) throws UnsupportedMessageException;

    /**
     * Thrown when a device cannot handle a message.
     */
    public static class UnsupportedMessageException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public UnsupportedMessageException(BaseMessage message) {
            super("unsupported message: " + message.getClass().getName());
        }

        /**
         * @deprecated use {@link #UnsupportedMessageException(BaseMessage)}
         */
        @Deprecated
        public UnsupportedMessageException(BaseMessage message, String reason) {
            super(reason + " " + message.getClass().getName());
        }
    }
}
