/*
 * Static registry mapping each signer to its own table of meta-field handlers, keyed by the exact
 * Class of the field. Signers register handlers once; handleMeta then routes each field to the
 * handler for its runtime class and returns that handler's result, while isMetaRegistered answers
 * support queries by object or by class. All state sits in one static map shared across the
 * process.
 */
package com.dallavo.opensignatureapi.signer.meta;

import com.dallavo.opensignatureapi.helpers.OpenSignatureException;
import com.dallavo.opensignatureapi.helpers.SoLogger;
import com.dallavo.opensignatureapi.signer.metahandlers.AbstractMetaHandler;

import java.util.Hashtable;
import java.util.WeakHashMap;
import java.util.logging.Logger;

import org.zalmero.sign.MetaInfoField;
import org.zalmero.sign.Signer;

public class MetaHandlerRegistry {

    /**
     * Weak keys: a signer's handler table is dropped once the signer is no longer referenced
     * elsewhere, so unregisterHandler is not the only way entries disappear.
     */
    private static WeakHashMap<Signer, Hashtable<Class, AbstractMetaHandler>> registry = new WeakHashMap<Signer, Hashtable<Class, AbstractMetaHandler>>();

    private static final Logger log = SoLogger.getLogger(MetaHandlerRegistry.class.getName());

    public static void registerHandler(Signer receiver, Class classToRegister, AbstractMetaHandler metaHandler) {

        log.fine("registerHandler called: " + classToRegister.getName() + ", " + metaHandler.getClass().getName());

        Hashtable<Class, AbstractMetaHandler> receiverHashtable;

        // The first registration for a receiver creates its table; later ones put into it,
        // replacing any handler already stored for the same class.
        if ((receiverHashtable = registry.get(receiver)) == null) {

            receiverHashtable = new Hashtable<Class, AbstractMetaHandler>();

            receiverHashtable.put(classToRegister, metaHandler);
            registry.put(receiver, receiverHashtable);
        }

        else {

            receiverHashtable.put(classToRegister, metaHandler);
        }

    }

    public static void unregisterHandler(Signer receiver) {

        log.fine("unregisterHandler called");
        // Removes every handler of the receiver at once, not just one class.
        registry.remove(receiver);
    }

    public static MetaInfoField handleMeta(Signer receiver, MetaInfoField meta) throws OpenSignatureException {

        log.fine("handling meta: " + meta.getType());

        if (isMetaRegistered(receiver, meta)) {

            // Lookup uses meta.getClass(), so a field whose class only extends a registered class
            // counts as unregistered and throws.
            return registry.get(receiver).get(meta.getClass()).handle(receiver, meta);
        }

        else {

            throw new OpenSignatureException("meta not registered!", null);
        }

    }

    public static AbstractMetaHandler getHandler(Signer receiver, MetaInfoField meta) {

        log.fine("getHandler: " + meta.getType());

        if (isMetaRegistered(receiver, meta)) {

            return registry.get(receiver).get(meta.getClass());
        }

        else {

            // Unlike handleMeta, a missing handler gives null instead of an exception.
            return null;
        }
    }

    public static boolean isMetaRegistered(Signer receiver, MetaInfoField meta) {

        log.fine("isMetaRegistered: " + meta.getType());

        Hashtable<Class, AbstractMetaHandler> metaList;

        if ((metaList = registry.get(receiver)) != null) {

            if (metaList.get(meta.getClass()) != null) {

                return true;
            }

            else {

                return false;
            }
        }

        else {

            return false;
        }
    }

    public static boolean isMetaRegistered(Signer receiver, Class<? extends MetaInfoField> meta) {

        log.fine("isMetaRegistered" + meta.getName());

        Hashtable<Class, AbstractMetaHandler> hashTable;

        if ((hashTable = registry.get(receiver)) != null) {

            if (hashTable.get(meta) != null) {

                return true;
            }

            else {

                return false;
            }
        }

        else {

            return false;
        }

    }

}
