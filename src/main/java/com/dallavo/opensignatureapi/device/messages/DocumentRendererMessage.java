/*
 * Message that passes the DocumentRenderer for the document to be signed to a receiver of
 * BaseMessages; the renderer is kept by reference and returned as is, with FINE log entries on
 * construction and access.
 */
package com.dallavo.opensignatureapi.device.messages;

import com.dallavo.opensignatureapi.helpers.SoLogger;

import java.util.logging.Logger;

import org.zalmero.sign.BaseMessage;
import org.zalmero.sign.DocumentRenderer;

/**
 * 
 * sets the document renderer for the document, which must be signed
 *
 */
public class DocumentRendererMessage extends BaseMessage {
	/**
	 * the renderer
	 */
	private DocumentRenderer documentRenderer;
    /**
     * the logger
     */
    private Logger log = SoLogger.getLogger(getClass().getName());

	/**
	 * 
	 * @param documentRenderer
	 */
	public DocumentRendererMessage(DocumentRenderer documentRenderer) {
		log.fine("new DocumentRendererMessage");
		// Null is accepted; nothing is validated here.
		this.documentRenderer = documentRenderer;
	}

	/**
	 * 
	 * @return the document renderer
	 */
	public DocumentRenderer getDocumentRenderer() {
		log.fine("getDocumentRenderer called");
		return documentRenderer;
	}
}
