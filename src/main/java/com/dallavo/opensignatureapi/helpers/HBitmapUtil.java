/*
 * Turns a Windows GDI bitmap handle into a BufferedImage through JNA. GetObjectW fills the BITMAP
 * structure with size and depth. Then, for 24-bit bitmaps only, GetDIBits copies the rows through
 * a temporary memory DC into a native buffer, and they are written into an RGB raster. Bitmaps of
 * any other depth give null, not an exception.
 */
package com.dallavo.opensignatureapi.helpers;

import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.platform.win32.GDI32;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinGDI;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.Arrays;
import java.util.List;

public class HBitmapUtil {
	public interface GDI32Extra extends Library {
		GDI32Extra INSTANCE = Native.loadLibrary("gdi32", GDI32Extra.class);

		int GetObjectW(WinDef.HBITMAP hBitmap, int bufferSize, BITMAP bitmap);
	}

	/**
	 * Non-static inner class, so an HBitmapUtil instance is created just to build one; JNA lays
	 * out memory in getFieldOrder order, which must match the native BITMAP layout.
	 */
	public class BITMAP extends Structure {
		public int bmType;
		public int bmWidth;
		public int bmHeight;
		public int bmWidthBytes;
		public short bmPlanes;
		public short bmBitsPixel;
		public Pointer bmBits;

		@Override
		protected List<String> getFieldOrder() {
			return Arrays.asList("bmType", "bmWidth", "bmHeight", "bmWidthBytes", "bmPlanes", "bmBitsPixel", "bmBits");
		}
	}

	public static BufferedImage toBufferedImage(WinDef.HBITMAP hBitmap) throws OpenSignatureException {
		GDI32 gdi = GDI32.INSTANCE;
		GDI32Extra gdiExtra = GDI32Extra.INSTANCE;
		User32 user = User32.INSTANCE;
		HBitmapUtil convert = new HBitmapUtil();
		BITMAP bitmap = convert.new BITMAP();
		int rc = gdiExtra.GetObjectW(hBitmap, bitmap.size(), bitmap);
		if (0 == rc) {
			throw new OpenSignatureException("GetObjectW failed");
		}
		// Bits per pixel times planes, rounded up to a standard depth: 24 stays 24, and 18 becomes
		// 24.
		short cClrBits = (short) (bitmap.bmBitsPixel * bitmap.bmPlanes);
		if (cClrBits == 1)
			cClrBits = 1;
		else if (cClrBits <= 4)
			cClrBits = 4;
		else if (cClrBits <= 8)
			cClrBits = 8;
		else if (cClrBits <= 16)
			cClrBits = 16;
		else if (cClrBits <= 24)
			cClrBits = 24;
		else
			cClrBits = 32;
		BufferedImage image = null;
		// only 24 bit bitmaps are converted
		if (24 == cClrBits) {
			image = new BufferedImage(bitmap.bmWidth, bitmap.bmHeight, BufferedImage.TYPE_INT_RGB);
			WritableRaster raster = image.getRaster();
			WinGDI.BITMAPINFO bmpInfo = new WinGDI.BITMAPINFO();
			bmpInfo.bmiHeader.biSize = bmpInfo.bmiHeader.size();
			bmpInfo.bmiHeader.biWidth = bitmap.bmWidth;
			bmpInfo.bmiHeader.biHeight = bitmap.bmHeight;
			bmpInfo.bmiHeader.biPlanes = bitmap.bmPlanes;
			bmpInfo.bmiHeader.biBitCount = bitmap.bmBitsPixel;
			bmpInfo.bmiHeader.biCompression = 0; // BI_RGB
			// Row size rounded up to whole 32-bit words, times the row count: width 10 at 24 bits
			// gives (240+31)&~31 = 256 bits, which is 32 bytes per row.
			bmpInfo.bmiHeader.biSizeImage = (((bitmap.bmWidth * cClrBits + 31) & ~31) / 8) * bitmap.bmHeight;
			bmpInfo.bmiHeader.biClrImportant = 0;

			Memory buffer = new Memory(bmpInfo.bmiHeader.biSizeImage);
			WinDef.HDC screenDC = user.GetDC(null);
			WinDef.HDC memDC = gdi.CreateCompatibleDC(screenDC);
			rc = gdi.GetDIBits(memDC, hBitmap, 0, bitmap.bmHeight, buffer, bmpInfo, WinGDI.DIB_RGB_COLORS);
			gdi.DeleteDC(memDC);
			user.ReleaseDC(null, screenDC);
			if (0 == rc) {
				throw new OpenSignatureException("GetDIBits failed");
			}
			byte[] javaBuffer = buffer.getByteArray(0, bmpInfo.bmiHeader.biSizeImage);
			buffer = null;
			System.gc();
			int[] pixel = new int[4];
			// DIB lines are padded to 4 bytes and stored bottom-up in BGR order
			int paddedLineWidth = ((3 * bitmap.bmWidth + 3) & ~3);
			for (int y = 0; y < bitmap.bmHeight; y++) {
				for (int x = 0; x < bitmap.bmWidth; x++) {
					// Image row y is read from buffer row height-1-y, so with height 5, image row
					// 0 comes from buffer row 4.
					int pixelOffset = (bitmap.bmHeight - 1 - y) * paddedLineWidth + 3 * x;
					if (pixelOffset > bmpInfo.bmiHeader.biSizeImage)
						throw new OpenSignatureException("Offset > image size");
					// Buffer bytes B, G, R go into bands R, G, B; the three-band RGB raster uses
					// only the first three entries of pixel.
					pixel[2] = javaBuffer[pixelOffset];
					pixel[1] = javaBuffer[pixelOffset + 1];
					pixel[0] = javaBuffer[pixelOffset + 2];
					raster.setPixel(x, y, pixel);
				}
			}
		}
		return image;
	}
}
