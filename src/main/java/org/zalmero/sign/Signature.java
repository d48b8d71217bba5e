/*
 * Read-only view of one signature placed in a document: when it was created, which page holds it,
 * its rectangle on that page, its field name and its identifier.
 */
package org.zalmero.sign;

public interface Signature {
	/**
	 * Returns the time of the creation of this signature
	 */
	public long getCreationTimeStamp();
	
	/**
	 * Returns the page number the signature happened in
	 */
	public int getPageNumber();
	
	/**
	 * Returns the rectangle in the page where the signature can be found.
	 */
	public Rectangle getRectangle();
	
	/**
	 * Returns the name of the signature field.
	 */
	public String getFieldName();
	
	/**
	 * Returns the identifier of this signature.
	 */
	public String getIdentifier();
}
