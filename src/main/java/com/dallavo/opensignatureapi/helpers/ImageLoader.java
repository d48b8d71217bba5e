/*
 * Reads images from the classpath under a name prefix held in a static field. Every new
 * ImageLoader overwrites that prefix, so the last instance built sets it for all later load calls.
 */
package com.dallavo.opensignatureapi.helpers;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

public class ImageLoader {
	private static String path;
	private static Logger logger =  SoLogger.getLogger(ImageLoader.class.getName());

	public ImageLoader(String path) {
		ImageLoader.path = path;
	}

	public static BufferedImage load(String image) {
		logger.fine("loading image: "+image);
		// A missing resource gives a null stream, which ImageIO.read rejects with
		// IllegalArgumentException, reported here as null; ImageIO.read also returns null
		// itself for formats it cannot read.
		try (InputStream stream = ImageLoader.class.getClassLoader().getResourceAsStream(path + image)) {
			return ImageIO.read(stream);
		} catch (IOException e) {
			logger.info("image corrupt: "+ path + image);
			return null;
		} catch (IllegalArgumentException e) {
			logger.info("can't find image: "+ path + image );
			return null;
		}
	}
}
