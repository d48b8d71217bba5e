/*
 * Message carrying images keyed by index for upload to the pad; the keys are checked once, in the
 * constructor.
 */
package com.dallavo.opensignatureapi.device.messages;

import com.dallavo.opensignatureapi.helpers.OpenSignatureException;

import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.Set;

import org.zalmero.sign.BaseMessage;

/**
 * Upload the images defined by index and buffered image object to the signature pad device
 * 
 *
 */
public class ImageUploadMessage extends BaseMessage {
	/**
	 * the images to upload
	 */
	Map<Integer,BufferedImage> imagesToUpload;
	/**
	 * constructor 
	 * 
	 * @param imagesToUpload the images depending on index
	 * @throws OpenSignatureException
	 */
	public ImageUploadMessage(Map<Integer,BufferedImage> imagesToUpload) throws OpenSignatureException {
		this.imagesToUpload = imagesToUpload;
		//check if index <= 4 and not 0
		Set<Integer> indexes = imagesToUpload.keySet();
		for (Integer index : indexes) {
			// Index 0 and anything above 4 are refused: keys {1, 3} pass, while {0} or {5} throw.
			// The map is kept by reference, so entries added after construction are never checked.
			if (index > 4 || index == 0) {
				throw new OpenSignatureException("invalid index: "+index);
			}
		}
	}
	
	public Map<Integer,BufferedImage> getImagesToUpload() {
		return this.imagesToUpload;
	}
	
}
