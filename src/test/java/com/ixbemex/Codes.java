/*
 * Encodes text with ZXing's MultiFormatWriter and copies the resulting bit matrix pixel for pixel
 * into an RGB image. The image can be saved, or handed to Device.camera.
 */
package com.ixbemex;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

/** Pictures of codes, black on white, to hold to the camera. */
public class Codes {

	public static BufferedImage code(String text, BarcodeFormat format, int width, int height) {
		// This overload passes no encoding hints.
		return code(text, format, width, height, new HashMap<EncodeHintType, Object>());
	}

	public static BufferedImage qr(String text) {
		// 240 by 240 is the requested size; the image always takes the size of the matrix the
		// writer returns.
		return code(text, BarcodeFormat.QR_CODE, 240, 240);
	}

	/** A GS1 Data Matrix: it starts with FNC1, as GS1 codes do. */
	public static BufferedImage gs1DataMatrix(String text) {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.GS1_FORMAT, Boolean.TRUE);
		// The compact option is requested together with GS1 format for the Data Matrix.
		hints.put(EncodeHintType.DATA_MATRIX_COMPACT, Boolean.TRUE);
		return code(text, BarcodeFormat.DATA_MATRIX, 200, 200, hints);
	}

	private static BufferedImage code(String text, BarcodeFormat format, int width, int height,
			Map<EncodeHintType, Object> hints) {
		BitMatrix m;
		try {
			m = new MultiFormatWriter().encode(text, format, width, height, hints);
		} catch (WriterException e) {
			// The checked exception is rethrown unchecked, so test code can call these methods
			// directly.
			throw new IllegalArgumentException(e);
		}
		BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				// Set modules are black (0x000000) and all others white, with no quiet zone added
				// here.
				image.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		return image;
	}
}
