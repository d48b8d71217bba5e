/*
 * Renders documents from page images: on the first render of a page its image stream is decoded
 * and cached, then every render scales the cached image to the requested resolution and draws it
 * shifted by the region-of-interest origin. All pages report one fixed page size, and listeners
 * are kept in a Vector.
 */
package com.dallavo.opensignatureapi.renderer;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;

import org.zalmero.sign.Dimension;
import org.zalmero.sign.DocumentRenderer;
import org.zalmero.sign.DocumentRendererListener;
import org.zalmero.sign.Rectangle;
import org.zalmero.sign.SigningDevice;

public class SoDocumentRenderer implements DocumentRenderer {
	
	public static final Logger logger = Logger.getLogger(SoDocumentRenderer.class.getName());
	protected Dimension[] pageSizes;
	protected ImageInputStream[] pageImages;
	protected SigningDevice signingDevice;
	protected int displayWidth, displayHeight, pageCount;
	protected Graphics2D graphics;
	protected BufferedImage[] bufferedImages;
	protected int currentPage = 1,   zoomLevel;
	protected Vector<DocumentRendererListener> listeners = new Vector<DocumentRendererListener>();
	protected boolean showSignButton;
	
	/**
	 * Page count comes from the array length, and the image cache is sized to match, one slot per
	 * page.
	 */
	public SoDocumentRenderer(ImageInputStream[] pageImages, boolean showSignButton) {
		this.pageImages = pageImages;
		this.pageCount = pageImages.length;
		bufferedImages = new BufferedImage[pageCount];
		this.showSignButton = showSignButton;
	}
	
	public  Dimension getPageSize(int pageIndex)		{
		// Ignores pageIndex, so every page reports this same size.
		return new Dimension(72d, 1239d, 1754d);
	}

    public int getTotalPageCount()	{
        return pageCount;
    }
    
    public void render(int pageIndex, Rectangle regionOfInterest, Graphics2D graphics) {
		// Target pixel size is the page size converted from the page resolution to the region's; a
		// region resolution twice the page resolution doubles both values.
		double pixelWidth = regionOfInterest.getResolution()*getPageSize(pageIndex).getWidth()/getPageSize(pageIndex).getResolution();
		double pixelHeight = regionOfInterest.getResolution()*getPageSize(pageIndex).getHeight()/getPageSize(pageIndex).getResolution();
		BufferedImage bufferedImage;
		try {
			// pageIndex is zero-based into both arrays; once decoded, the image is reused, so each
			// page's stream is read only once.
			if(bufferedImages[pageIndex]==null) {
				bufferedImage = ImageIO.read(pageImages[pageIndex]);
				bufferedImages[pageIndex] = bufferedImage;
			}
			bufferedImage = bufferedImages[pageIndex];
			// The factor comes from the width alone and is applied to both axes; a 1000-pixel-wide
			// image with pixelWidth 500 gives 0.5.
			double scale = pixelWidth / bufferedImage.getWidth();
			bufferedImage = scale (bufferedImage, scale);
			// Negative offsets move the region's top-left corner to the graphics origin.
			graphics.drawImage(bufferedImage, null, (int) -regionOfInterest.getX(), (int) -regionOfInterest.getY());
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}

	}

	protected BufferedImage scale(BufferedImage bufferedImage, double scaleFactor)	{
    	// Output dimensions are truncated to whole pixels, and the 3-byte BGR type has no alpha
    	// channel.
    	BufferedImage newBufferedImage =  new BufferedImage((int) (bufferedImage.getWidth() * scaleFactor), (int) (bufferedImage.getHeight() * scaleFactor), BufferedImage.TYPE_3BYTE_BGR);
    	AffineTransform transform = new AffineTransform();
    	transform.scale(scaleFactor, scaleFactor);
    	((Graphics2D)newBufferedImage.getGraphics()).drawImage(bufferedImage, transform, null);
    	return newBufferedImage;
    }
    
	public void addListener(DocumentRendererListener documentRendererListener) {
		listeners.add(documentRendererListener);
	}

	public void removeListener(DocumentRendererListener documentRendererListener) {
		listeners.remove(documentRendererListener);
	}

}
