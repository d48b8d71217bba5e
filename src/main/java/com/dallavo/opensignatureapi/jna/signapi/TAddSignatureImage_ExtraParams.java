/*
 * JNA Structure passed to AddSignatureImage, carrying a version number and, for the public and
 * private key material, a native copy of the bytes with a stated length, a password and an alias.
 * The constructor copies both key arrays into JNA-allocated native memory. getFieldOrder tells JNA
 * how to lay the fields out, in order, as a C struct.
 */
package com.dallavo.opensignatureapi.jna.signapi;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Certificate encryption parameters details
 */
public class TAddSignatureImage_ExtraParams extends Structure {
    /**
     * Signer extra params version used
     */
    public int Version;
    /**
     * Signer public key
     */
    public Pointer PublicKey;
    /**
     * Signer public key length
     */
    public int PublicKeyLength;
    /**
     * Signer public key password
     */
    public String PublicKeyPassword;
    /**
     * Signer public key alias
     */
    public String PublicKeyAlias;
    /**
     * Signer private key
     */
    public Pointer PrivateKey;
    /**
     * Signer private key length
     */
    public int PrivateKeyLength;
    /**
     * Signer private key password
     */
    public String PrivateKeyPassword;
    /**
     * Signer private key alias
     */
    public String PrivateKeyAlias;

    /**
     * Each key array is copied into new native Memory sized to the array's own length. pubLen and
     * priLen are stored exactly as given and are not checked against the array lengths. A null pub
     * or pri throws NullPointerException when its length is read. The Memory objects are freed
     * once they become unreachable, so they live as long as this structure holds them.
     */
    public TAddSignatureImage_ExtraParams( int version, byte[] pub, int pubLen, String pubPassword, String pubAlias, byte[] pri, int priLen, String priPassword, String priAlias ) {
        super();
        Version = version;

        PublicKey = new Memory( pub.length );
        PublicKey.write( 0, pub, 0, pub.length );

        PublicKeyLength = pubLen;
        PublicKeyPassword = pubPassword;
        PublicKeyAlias = pubAlias;

        PrivateKey = new Memory( pri.length );
        PrivateKey.write( 0, pri, 0, pri.length );

        PrivateKeyLength = priLen;
        PrivateKeyPassword = priPassword;
        PrivateKeyAlias = priAlias;
    }

    /**
     * JNA lays the native struct out in exactly this order. Every name must match a public field,
     * and the order must match the native struct. Pointer and String fields each take one pointer
     * slot, because JNA passes Strings as char*.
     */
    @Override
    protected List<String> getFieldOrder() {

        return Arrays.asList( "Version",
                "PublicKey",
                "PublicKeyLength",
                "PublicKeyPassword",
                "PublicKeyAlias",
                "PrivateKey",
                "PrivateKeyLength",
                "PrivateKeyPassword",
                "PrivateKeyAlias" );
    }
}
