/*
 * Immutable value describing one captured signature: when it was created, the page and rectangle
 * it covers, its field name and an identifier. All values are fixed in the constructor, and each
 * getter logs at fine level before returning the stored value.
 */
package com.dallavo.opensignatureapi.signer;

import com.dallavo.opensignatureapi.helpers.SoLogger;

import java.util.logging.Logger;

import org.zalmero.sign.Rectangle;
import org.zalmero.sign.Signature;

public class SoSignature implements Signature {

    private long creationTimeStamp;
    private int pageNumber;
    private Rectangle rectangle;
    private String fieldName;
    private String identifier;
    private Logger log = SoLogger.getLogger(getClass().getName());

    /**
     * No argument is checked; nulls are stored and returned as given.
     */
    public SoSignature(long creationTimeStamp, int pageNumber, Rectangle rectangle, String fieldName, String identifier) {

        log.fine("new SoSignature ");
        // Every argument is logged at fine level, the rectangle through its toString.
        log.fine("values " + creationTimeStamp + ", " + pageNumber + ", " + rectangle + ", " + fieldName + ", " + identifier);
        this.creationTimeStamp = creationTimeStamp;
        this.pageNumber = pageNumber;
        this.rectangle = rectangle;
        this.fieldName = fieldName;
        this.identifier = identifier;
    }

    @Override
    public long getCreationTimeStamp() {

        log.fine("getCreationTimeStamp called");
        return creationTimeStamp;
    }

    @Override
    public int getPageNumber() {

        log.fine("getPageNumber called");
        return pageNumber;
    }

    @Override
    public Rectangle getRectangle() {

        log.fine("getRectangle called");
        return rectangle;
    }

    @Override
    public String getFieldName() {

        log.fine("getFieldName called");
        return fieldName;
    }

    @Override
    public String getIdentifier() {

        log.fine("getIdentifier called");
        return identifier;
    }

}
