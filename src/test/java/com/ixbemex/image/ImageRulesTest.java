/*
 * Checks the CVImage and ImageScaler pixel rules inside Robolectric. One test builds images from
 * an ARGB array and from a picture file, then reads back packed rectangles. The other reduces a
 * gray byte frame into a smaller image and scales a uniform image down and back up. Both tests
 * read pixels only through segment().
 */
package com.ixbemex.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ixbemex.imagescaler.ImageScaler;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Images as the detector builds them (a gray camera frame) and as pixels, files, the feedback
 * image and the scaler make them.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageRulesTest {

	/**
	 * Returns the w x h rectangle at (x, y) as one packed array, row after row with no gap, so
	 * index row * w + col holds each pixel; the tests compare whole arrays against it.
	 */
	private static int[] segment(CVImage image, int x, int y, int w, int h) {
		int[] pixels = new int[w * h];
		image.getSegment(pixels, x, y, w, h);
		return pixels;
	}

	@Test
	public void imagesKeepTheirPixelsAndSegmentsArePacked() throws Exception {
		int[] pixels = new int[16];
		for (int i = 0; i < pixels.length; i++) {
			// Full alpha with distinct low bits, so pixel i is 0xFF000000 + 16 * i; for example
			// pixels[5] is 0xFF000050, and every position can be told apart.
			pixels[i] = 0xFF000000 | i * 0x10;
		}
		CVImage image = new CVImage(pixels, 4, 4);
		// In a 4-wide image, (1,1) and (2,1) are indexes 5 and 6, and (1,2) and (2,2) on the next
		// row are 9 and 10.
		assertArrayEquals(new int[] {pixels[5], pixels[6], pixels[9], pixels[10]}, segment(image, 1, 1, 2, 2));
		image.setRGB(2, 0, 2, 2, new int[] {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF});
		// setRGB wrote a 2x2 block at column 2, row 0. A 3-wide read from column 1 mixes the
		// untouched pixels 1 and 5 with the new colors, which shows the block landed on columns 2
		// to 3 only.
		assertArrayEquals(new int[] {pixels[1], 0xFFFF0000, 0xFF00FF00, pixels[5], 0xFF0000FF, 0xFFFFFFFF},
				segment(image, 1, 0, 3, 2));
		// A picture file: its corner is white.
		assertEquals(0xFFFFFFFF, segment(new CVImage("examples/qr-url.png"), 0, 0, 1, 1)[0]);
	}

	@Test
	public void reducingAndScalingKeepTheColors() {
		// A gray frame as the detector builds it, 160 x 120; a crop of 100 x 100 into a 30 x 30
		// feedback image takes every third pixel.
		byte[] frame = new byte[160 * 120];
		for (int i = 0; i < frame.length; i++) {
			// Each gray value is column plus row, cut to a byte, so the expected output can be
			// computed for every pixel.
			frame[i] = (byte) (i % 160 + i / 160);
		}
		CVImage feedback = new CVImage(30, 30);
		new CVImage(frame, 160, 120).getReduceImage(30, 10, 100, 100, feedback);
		int[] expected = new int[30 * 30];
		for (int y = 0; y < 30; y++) {
			for (int x = 0; x < 30; x++) {
				// Output pixel (x, y) samples source column 30 + 3x and row 10 + 3y. Its gray is
				// their sum masked to a byte, as the frame's bytes wrap; for example (1,1) gives
				// 30 + 3 + 10 + 3 = 46.
				int gray = (30 + 3 * x + 10 + 3 * y) & 0xFF;
				expected[y * 30 + x] = 0xFF000000 | gray << 16 | gray << 8 | gray;
			}
		}
		assertArrayEquals(expected, segment(feedback, 0, 0, 30, 30));

		int[] gray = new int[16];
		Arrays.fill(gray, 0xFF808080);
		int[] quarter = new int[4];
		Arrays.fill(quarter, 0xFF808080);
		// A uniform gray must stay the same gray at every pixel, whether 4x4 is halved to 2x2 or
		// 2x2 is doubled back to 4x4.
		assertArrayEquals(quarter, segment(ImageScaler.scale(new CVImage(gray, 4, 4), 2, 2, true), 0, 0, 2, 2));
		assertArrayEquals(gray, segment(ImageScaler.scale(new CVImage(quarter, 2, 2), 4, 4, true), 0, 0, 4, 4));
	}
}
