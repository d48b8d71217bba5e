/*
 * What one signing works on: the document, the meta fields, the page (0 is the first) and the
 * rectangle of the signature on that page. Each context gets its own signature identifier.
 */
package org.zalmero.sign;

import java.util.UUID;

import javax.imageio.stream.ImageInputStream;

public class SignatureContext {
    private final ImageInputStream documentStream;
    private final MetaInfoField[] metaInfoFields;
    private final int pageNumber;
    private final Rectangle signatureRectangle;
    /**
     * Whether the signature is to be seen on the page.
     */
    private final boolean visible;
    private final String signatureIdentifier = UUID.randomUUID().toString();

    public SignatureContext(ImageInputStream documentStream, MetaInfoField[] metaInfoFields, int pageNumber,
            Rectangle signatureRectangle, boolean visible) {
        this.documentStream = documentStream;
        this.metaInfoFields = metaInfoFields;
        this.pageNumber = pageNumber;
        this.signatureRectangle = signatureRectangle;
        this.visible = visible;
    }

    public ImageInputStream getDocumentStream() {
        return documentStream;
    }

    public MetaInfoField[] getMetaInfoFields() {
        return metaInfoFields;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public Rectangle getSignatureRectangle() {
        return signatureRectangle;
    }

    public String getSignatureIdentifier() {
        return signatureIdentifier;
    }
}
