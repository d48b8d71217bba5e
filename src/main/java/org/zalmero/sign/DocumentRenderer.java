/*
 * Lets callers measure and draw a document page by page: read the page count, query a page's size
 * by index, then render an area of that page into a Graphics2D.
 */
package org.zalmero.sign;

import java.awt.Graphics2D;

/**
 * Interface for rendering a document to screen.
 */
public interface DocumentRenderer {
	/**
	 * Returns the size of the given page.
	 */
	public Dimension getPageSize(int pageIndex);
	
	/**
	 * Returns the total number of pages of this document.
	 */
	public int getTotalPageCount();
	
	/**
	 * Renders the specified page to the given Graphics2D instance.
	 */
	public void render(int pageIndex, Rectangle area, Graphics2D graphics);
	
	public void addListener(DocumentRendererListener listener);
	
	public void removeListener(DocumentRendererListener listener);
}
