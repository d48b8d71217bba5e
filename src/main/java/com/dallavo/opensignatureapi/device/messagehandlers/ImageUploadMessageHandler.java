/*
 * Uploads a set of images to a pad through a native image loader library. It selects the pad in
 * the loader by the device serial number. Each image is then encoded as PNG, copied into native
 * memory and registered under its map key as slot. After that the upload starts and the loader is
 * deinitialized. If the loader finds no matching pad, nothing is uploaded and an error is logged.
 */
package com.dallavo.opensignatureapi.device.messagehandlers;

import com.dallavo.opensignatureapi.device.SoSigningDevice;
import com.dallavo.opensignatureapi.device.messages.ImageUploadMessage;
import com.dallavo.opensignatureapi.device.messages.MessageReceiver;
import com.dallavo.opensignatureapi.jna.imageloader.ImageLoader;
import com.sun.jna.Memory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.zalmero.sign.BaseMessage;
import org.zalmero.sign.SigningDeviceInfo;

/**
 * 
 * Message handler implementation for {@link ImageUploadMessage}
 *
 */
public class ImageUploadMessageHandler extends AbstractMessageHandler {

  Logger logger = Logger.getLogger(this.getClass().getSimpleName());
  
  /**
   * Keeps every native buffer referenced, so memory passed to SetImageOption2 is not freed by
   * garbage collection while the library may still read it; the entries are dropped once the
   * loader is deinitialized.
   */
  ArrayList<Memory> list = new ArrayList<Memory>();
  
  public ImageUploadMessageHandler() {}
  
  @Override
  public void handle(MessageReceiver messageReceiver, BaseMessage pMessage) {
    ImageUploadMessage imUpMsg = (ImageUploadMessage) pMessage;
    
    Map<Integer, BufferedImage> imagesList = imUpMsg.getImagesToUpload();
    // Only the serial number of the returned info is used, so the chosen locale does not affect
    // the upload.
    SigningDeviceInfo sigDevInfo = ((SoSigningDevice)messageReceiver).getInfo(new Locale("de"));
    
    ImageLoader.INSTANCE.Initialize();
    // A count of 0 means no pad matched the serial number; any other value goes on to the upload.
    int devCount = ImageLoader.INSTANCE.SetPadInformation(sigDevInfo.getSerialNumber(), true);
    if (devCount != 0) {
    
    
      for (Integer key : imagesList.keySet()) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        MemoryCacheImageOutputStream imageOutputStream = new MemoryCacheImageOutputStream(baos);
        
        
        try {
        
          // An encoding failure is logged, and the loop carries on with whatever bytes have
          // reached the buffer.
          ImageIO.write(imagesList.get(key), "png", imageOutputStream);
        
        } catch (IOException e1) {
          logger.log(Level.SEVERE, e1.getMessage(),e1);
          
        }
      
       
        // The native buffer is sized to the encoded PNG and filled byte by byte; for example, a
        // 2048-byte PNG gives a 2048-byte buffer, and 2048 is passed as the length.
        Memory imageMemory = new Memory(baos.size());
        byte[] bytes = baos.toByteArray();
        for(int i = 0; i<bytes.length;i++){
          imageMemory.setByte(i, bytes[i]);
        }
        
        list.add(imageMemory);
        
        // The map key chooses the image slot; the buffer size is cast to int for the native call.
        ImageLoader.INSTANCE.SetImageOption2(key, 2, imageMemory, (int)imageMemory.size());
      }
      // The upload starts only after every image is registered. The loader is deinitialized right
      // after, so each call to handle initializes it and shuts it down again.
      ImageLoader.INSTANCE.Start2Upload(true, false);
           
    }else{
      logger.severe("couldn't find pad " + sigDevInfo.getSerialNumber());
    }
    ImageLoader.INSTANCE.DeInitialize();
    list.clear();
 
  

}
}
