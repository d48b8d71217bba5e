/*
 * Meta field that carries a SignatureDecorator into a signing request, where SoDefaultSigner's
 * registrations route it to SoSignatureDecoratorHandler.
 */
package com.dallavo.opensignatureapi.signer.meta;

import com.dallavo.opensignatureapi.helpers.SoLogger;
import com.dallavo.opensignatureapi.signer.decorator.SignatureDecorator;

import java.util.logging.Logger;

import org.zalmero.sign.MetaInfoField;

public class SoSignatureDecoratorMeta implements MetaInfoField {

    private SignatureDecorator signatureDecorator;

    private Logger log = SoLogger.getLogger(getClass().getName());

    public SoSignatureDecoratorMeta(SignatureDecorator signatureDecorator) {

        // Passing null fails here with NullPointerException, since the decorator's class name is
        // logged first.
        log.fine("new SoSignatureDecoratorMeta: " + signatureDecorator.getClass().getName());
        this.signatureDecorator = signatureDecorator;
    }

    public SignatureDecorator getSignitureDecorator() {

        log.fine("getSignitureDecorator called");
        return signatureDecorator;
    }

    @Override
    public String getType() {

        log.fine("getType called");
        // Returns the runtime class name, the key addDefaultMeta compares to spot duplicates.
        return getClass().getName();
    }

}
