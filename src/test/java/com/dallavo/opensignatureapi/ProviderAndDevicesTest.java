package com.dallavo.opensignatureapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dallavo.opensignatureapi.bridge.LibraryBridge;
import com.dallavo.opensignatureapi.bridge.LibraryBridgeInterface;
import com.dallavo.opensignatureapi.device.SoHeadlessSigningDevice;
import com.dallavo.opensignatureapi.device.messages.ConfigurationMessage;
import com.dallavo.opensignatureapi.device.messages.GetBioDataMessage;
import com.dallavo.opensignatureapi.device.messages.ImageUploadMessage;

import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.zalmero.sign.SignatureServiceProvider;
import org.zalmero.sign.SigningDevice;
import org.zalmero.sign.SigningDeviceCapabilities;
import org.zalmero.sign.SigningDeviceInfo;

class ProviderAndDevicesTest {

    /**
     * Identifiers have four slash-separated parts; the third, SN1001, comes back as the serial
     * number.
     */
    static final String COLOUR = "USB/0D01/SN1001/Colour Pad";
    static final String COMFORT = "USB/0CE1/SN1002/Comfort Pad";
    static final String BASIC = "USB/0A10/SN1003/Basic Pad";

    @Test
    void findsTheStartedProvider() throws Exception {
        SignatureServiceProvider provider = StandInPads.start();
        assertInstanceOf(SoSignatureServiceProvider.class, provider);
        assertTrue(SoSignatureServiceProvider.isInitialized());
    }

    @Test
    void followsPadsPluggedInAndOut() throws Exception {
        SignatureServiceProvider provider = StandInPads.start(COLOUR, BASIC);
        assertEquals(2, provider.getSigningDevices().length);
        SigningDevice colour = provider.findSigningDevice(COLOUR);
        assertEquals(COLOUR, colour.getIdentifier());

        // plug replaces the whole set of pads, so BASIC is gone and only COLOUR is counted.
        StandInPads.plug(COLOUR);
        assertEquals(1, provider.getSigningDevices().length);
        assertNull(provider.findSigningDevice(BASIC));
        // The device object for a pad that stays plugged is the same one as before.
        assertSame(colour, provider.findSigningDevice(COLOUR));
        // With no device named, the signer gets the one plugged pad.
        assertSame(colour, provider.createSigner().getSigningDevice());

        // The headless device is found by this name although its identifier is "headless", and the
        // count of 1 above did not include it.
        SigningDevice headless = provider.findSigningDevice("headless_device");
        assertInstanceOf(SoHeadlessSigningDevice.class, headless);
        assertEquals("headless", headless.getIdentifier());
    }

    @Test
    void describesEachPadFromTheNamesBundle() throws Exception {
        // The third pad has product id 0D0A, which the names bundle does not describe.
        SignatureServiceProvider provider = StandInPads.start(COLOUR, COMFORT, "USB/0D0A/SN1009/Other Pad");
        SigningDeviceInfo colour = provider.findSigningDevice(COLOUR).getInfo(Locale.ENGLISH);
        SigningDeviceInfo comfort = provider.findSigningDevice(COMFORT).getInfo(Locale.ENGLISH);
        assertEquals("Colour signature pad", colour.getName());
        // The description is the same text as the name.
        assertEquals("Colour signature pad", colour.getDescription());
        assertEquals("Example Signature Devices", colour.getVendor().getName());
        assertEquals("SN1001", colour.getSerialNumber());
        assertEquals("SN1002", comfort.getSerialNumber());
        assertEquals("13.1", colour.getFirmwareVersion().toString());
        // The colour pad's firmware ranks above the comfort pad's.
        assertTrue(colour.getFirmwareVersion().compareTo(comfort.getFirmwareVersion()) > 0);
        assertNotNull(colour.getImage());

        SigningDeviceInfo unknown = provider.findSigningDevice("USB/0D0A/SN1009/Other Pad").getInfo(Locale.ENGLISH);
        // An unknown pad gets an empty name and no image, but its firmware version is still read.
        assertEquals("", unknown.getName());
        assertEquals("13.10", unknown.getFirmwareVersion().toString());
        // 13.10 ranks above 13.1.
        assertTrue(unknown.getFirmwareVersion().compareTo(colour.getFirmwareVersion()) > 0);
        assertNull(unknown.getImage());
    }

    @Test
    void reportsEachPadsCapabilities() throws Exception {
        SignatureServiceProvider provider = StandInPads.start(COLOUR, BASIC);
        SigningDeviceCapabilities colour = provider.findSigningDevice(COLOUR).getCapabilities();
        SigningDeviceCapabilities basic = provider.findSigningDevice(BASIC).getCapabilities();
        assertTrue(colour.isColorSupported());
        assertFalse(basic.isColorSupported());
        assertEquals(new java.awt.Dimension(1024, 600), colour.getDisplayPixelSize());
        assertEquals(new java.awt.Dimension(320, 160), basic.getDisplayPixelSize());
        // The display size is 1024 wide, the same number as its pixel width.
        assertEquals(1024, colour.getDisplaySize().getWidth());
        assertTrue(colour.isMessageSupported(ImageUploadMessage.class));
        // Image upload is supported only by the colour pad.
        assertFalse(basic.isMessageSupported(ImageUploadMessage.class));

        SigningDeviceCapabilities headless = provider.findSigningDevice("headless_device").getCapabilities();
        assertTrue(headless.isColorSupported());
        assertEquals(new java.awt.Dimension(640, 480), headless.getDisplayPixelSize());
        assertTrue(headless.isMessageSupported(ConfigurationMessage.class));
        // The headless device takes configuration messages but not bio data requests.
        assertFalse(headless.isMessageSupported(GetBioDataMessage.class));
    }

    @Test
    void aClassThatIsNoBridgeLeavesTheBridgeInPlace() throws Exception {
        StandInPads.start();
        LibraryBridgeInterface bridge = LibraryBridge.INSTANCE;
        // Loading a class that is no bridge throws ClassCastException, while an unknown class name
        // throws nothing. Neither one replaces INSTANCE.
        assertThrows(ClassCastException.class, () -> LibraryBridge.loadBridge("java.lang.Object"));
        LibraryBridge.loadBridge("no.such.Bridge");
        assertSame(bridge, LibraryBridge.INSTANCE);
    }
}
