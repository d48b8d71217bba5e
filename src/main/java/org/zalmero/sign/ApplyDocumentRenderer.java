/*
 * Message that hands a DocumentRenderer to its receiver; the renderer reference is fixed at
 * construction, and null is not rejected.
 */
package org.zalmero.sign;

public class ApplyDocumentRenderer extends BaseMessage {
    private final DocumentRenderer documentRenderer;

    public ApplyDocumentRenderer(DocumentRenderer documentRenderer) {
        this.documentRenderer = documentRenderer;
    }

    public DocumentRenderer getDocumentRenderer() {
        return documentRenderer;
    }
}
