/*
 * Base of the handlers MetaHandlerRegistry routes a signer's meta fields to. handle acts on one
 * field and returns the field that the signing goes on with.
 */
package com.dallavo.opensignatureapi.signer.metahandlers;

import org.zalmero.sign.MetaInfoField;
import org.zalmero.sign.Signer;

public abstract class AbstractMetaHandler {

    public abstract MetaInfoField handle(Signer signer, MetaInfoField meta);
}
