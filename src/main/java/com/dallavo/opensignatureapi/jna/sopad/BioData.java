package com.dallavo.opensignatureapi.jna.sopad;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPOutputStream;

/**
 * Encapsulation of encrypted biometric signature data and associated information 
 * needed for capture and decryption of biometric data.
 *
 */
public class BioData {

  Logger log = Logger.getLogger(BioData.class.getName());

  SOPAD_GMTStampType gmtStampType;

  SOPAD_TDataFrameEx dataFramesEx[];

  String padId;
  String soPadBioDataString;
  byte[] encryptedAesKey;
  byte[] devicePublicKey;

  /**
   * Create a BioData object
   *
   * @param padId Device serial number
   * @param gmtStampType SOPAD_GMTStampType containing date/time of signing
   * @param dataFramesEx Raw biometric signature data samples
   * @param soPadBioString Compressed and encrypted signature data
   * @param encryptedAesKey AES key used to encypt biometric signature
   * @param devicePublicKey Public key need to decrypt biometric signature
   */
  public BioData(String padId, 
      SOPAD_GMTStampType gmtStampType, 
      SOPAD_TDataFrameEx dataFramesEx[],
      String soPadBioString, 
      byte[] encryptedAesKey,
      byte[] devicePublicKey) {

    this.padId = padId;
    this.gmtStampType = gmtStampType;
    this.dataFramesEx = dataFramesEx;
    this.soPadBioDataString = soPadBioString;
    this.encryptedAesKey = encryptedAesKey;
    this.devicePublicKey = devicePublicKey;
  }

  /**
   * Returns a SOPAD_GMTStampType containing GMT date/time of signing event
   * @return SOPAD_GMTStampType
   */
  public SOPAD_GMTStampType getGmtStampType() {
    return gmtStampType;
  }

  /**
   * Returns SOPAD_TDataFrameEx structure array containing raw signature data samples
   * @return SOPAD_TDataFrameEx[]
   */
  public SOPAD_TDataFrameEx[] getDataFramesEx() {
		return dataFramesEx;
	}

  /**
   * Returns the serial number of the device used to sign the document
   * @return String device serial number
   */
  public String getPadId() {
    return padId;
  }

  /**
   * Returns an integer array containing raw data values from signature
   * Six values per sample, in the order x, y, z, LineNumber, FrameNumber, timecode
   * @return int[]
   */
  public int[] getBioDataArray() {
  	int[] biodata = new int[dataFramesEx.length * 6];
  	int pointer = 0;
  	for (SOPAD_TDataFrameEx dataFrame : dataFramesEx) {
    	biodata[pointer] = dataFrame.x;
    	biodata[pointer + 1] = dataFrame.y;
    	biodata[pointer + 2] = dataFrame.z;
    	biodata[pointer + 3] = dataFrame.LineNumber;
    	biodata[pointer + 4] = dataFrame.FrameNumber;
    	biodata[pointer + 5] = dataFrame.timecode;
    	pointer += 6;
  	}
  	return biodata;
  }

  public byte[] getCompressedBioDataArray() {
  	try {
			int[] intArray = getBioDataArray();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			DataOutputStream zout = new DataOutputStream(new GZIPOutputStream(os));
			
			for (int loop=0; loop<intArray.length; loop++) {
				zout.writeInt(intArray[loop]);
			}
			
			zout.close();
			return os.toByteArray();
		} catch (IOException e) {
			log.log(Level.SEVERE, e.getMessage(), e);
		}
  	return null;
  }

  public String getSoPadBioDataString() {
  	return soPadBioDataString;
  }

  public byte[] getEncryptedAesKey() {
		return encryptedAesKey;
	}

	public byte[] getDevicePublicKey() {
		return devicePublicKey;
	}
}
