/*
 * Keeps a SoDeviceConfiguration given as meta among the meta fields, where startSigning finds it
 * and uses it for the signing.
 */
package com.dallavo.opensignatureapi.signer.metahandlers;

import org.zalmero.sign.MetaInfoField;
import org.zalmero.sign.Signer;

public class SoDeviceConfigurationMetaHandler extends AbstractMetaHandler {

    @Override
    public MetaInfoField handle(Signer signer, MetaInfoField meta) {

        return meta;
    }
}
