/*
 * Sets the ink colour of the signature pad to the colour of a SignatureStyleMetaInfoField.
 */
package com.dallavo.opensignatureapi.signer.metahandlers;

import com.dallavo.opensignatureapi.bridge.LibraryBridge;

import org.zalmero.sign.MetaInfoField;
import org.zalmero.sign.SignatureStyleMetaInfoField;
import org.zalmero.sign.Signer;

public class SignatureStyleMetaHandler extends AbstractMetaHandler {

    @Override
    public MetaInfoField handle(Signer signer, MetaInfoField meta) {

        LibraryBridge.INSTANCE.setSignatureColor(((SignatureStyleMetaInfoField) meta).getSignatureColor());
        return meta;
    }
}
