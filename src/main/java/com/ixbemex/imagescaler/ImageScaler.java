package com.ixbemex.imagescaler;

import com.ixbemex.image.CVImage;

/**
 * The class to scale image to target dimentions.
 *
 */
public final class ImageScaler
{
    // Fixed-point scale of the integer arithmetic we use:
    // positions are measured in parts of 16384.
    private static final int PRECISION = 16384;

    // private constructor to avoid instantiation
    private ImageScaler()
    {}

    // Add the share scaleNum / scaleDen of each channel of add to orig,
    // clamping every channel at 255.
    private static final int scaleColor(int orig, int add,
                                        int scaleNum, int scaleDen)
    {
        int resa, resb, resg, resr;
        // The unsigned shift keeps alpha in 0..255 without a mask, even when the top bit is set.
        resa = orig >>> 24;
        resr = orig >>> 16 & 0xFF;
        resg = orig >>> 8 & 0xFF;
        resb = orig & 0xFF;
        int adda = add >>> 24;
        int addr = add >>> 16 & 0xFF;
        int addg = add >>> 8 & 0xFF;
        int addb = add & 0xFF;
        // Adding half the denominator makes the division round to nearest: with add 255, num 1 and
        // den 4, (255 + 2) / 4 = 64 rather than 63.
        int half = scaleDen >> 1;
        // Each share is rounded on its own, so the shares of one color can sum past 255; four
        // quarters of 255 give 4 * 64 = 256, which is why the result is clamped.
        resa = (int) Math.min(0xFF, (adda * (long) scaleNum + half) / scaleDen + resa);
        resr = (int) Math.min(0xFF, (addr * (long) scaleNum + half) / scaleDen + resr);
        resg = (int) Math.min(0xFF, (addg * (long) scaleNum + half) / scaleDen + resg);
        resb = (int) Math.min(0xFF, (addb * (long) scaleNum + half) / scaleDen + resb);
        return resa << 24 | resr << 16 | resg << 8 | resb;
    }

    // Area-weighted resampling of sp (sw x sh) into dp (dw x dh).
    private static final void scale(int[] sp, int sw, int sh, int[] dp, int dw, int dh)
    {
        // Destination pixels are only ever added to, never assigned, so dp must hold zeros on
        // entry. Both images span 0..PRECISION on each axis, so their boundaries can be compared
        // directly.
        int[] upperPixels = null;
        int upperWidth = 0;
        int upperHeight = 0;
        int[] lowerPixels = null;
        int lowerWidth = 0;
        int lowerHeight = 0;
        // The wider image is walked pixel by pixel; the other one is
        // addressed through the boundaries it shares with it.
        if (sw > dw)
        {
            upperPixels = sp;
            upperWidth = sw;
            upperHeight = sh;
            lowerPixels = dp;
            lowerWidth = dw;
            lowerHeight = dh;
        }
        else
        {
            upperPixels = dp;
            upperWidth = dw;
            upperHeight = dh;
            lowerPixels = sp;
            lowerWidth = sw;
            lowerHeight = sh;
        }
        // Current lower row and the position of its bottom boundary.
        int ly = 0;
        // This is the bottom boundary of lower row 0; with lowerHeight 2 it is 8192.
        int lyn = PRECISION / lowerHeight;

        for (int uy = 0; uy < upperHeight; uy++)
        {
            // Top and bottom boundaries of the upper row.
            int uyn = uy * PRECISION / upperHeight;
            int nuyn = (uy + 1) * PRECISION / upperHeight;
            // Heights of the parts of the upper row above and below
            // a lower row boundary.
            int usubpixelp = 0;
            int usubpixeln = PRECISION / upperHeight;
            // Current lower column and the position of its right boundary.
            int lx = 0;
            // lx restarts for every upper row, while ly carries over from row to row.
            int lxn = PRECISION / lowerWidth;
            // The upper row crosses a lower row boundary.
            if (nuyn > lyn)
            {
                // After the increment below, usubpixelp lies in lower row ly - 1 and usubpixeln in
                // row ly. Without a crossing usubpixelp stays 0, which keeps the (ly - 1) indexes
                // from being read while ly is still 0.
                usubpixelp = lyn - uyn;
                usubpixeln = nuyn - lyn;
                // ly advances by at most one per upper row, so an upper row is split into at most
                // two parts.
                ly++;
                lyn = (ly + 1) * PRECISION / lowerHeight;
            }
            // Loop for x
            for (int ux = 0; ux < upperWidth; ux++)
            {
                // Left and right boundaries of the upper column.
                int uxn = ux * PRECISION / upperWidth;
                int nuxn = (ux + 1) * PRECISION / upperWidth;
                // Widths of the parts of the upper column left and right
                // of a lower column boundary.
                int usubpixelp2 = 0;
                int usubpixeln2 = PRECISION / upperWidth;
                // The upper column crosses a lower column boundary.
                if (nuxn > lxn)
                {
                    // Columns split the same way: usubpixelp2 falls in lower column lx - 1 after
                    // the increment and usubpixeln2 in column lx. A zero usubpixelp2 keeps the lx
                    // - 1 indexes from being read.
                    usubpixelp2 = lxn - uxn;
                    usubpixeln2 = nuxn - lxn;
                    lx++;
                    lxn = (lx + 1) * PRECISION / lowerWidth;
                }
                // Shrinking spreads each source pixel into dp; otherwise each dp pixel gathers
                // from sp. Equal widths take the gathering path.
                if (sw > dw)
                {
                    // Spread the upper pixel over the lower pixels it overlaps.
                    if (usubpixelp != 0 && usubpixelp2 != 0)
                    {
                        // The weight is the overlap area over the area of one lower pixel. For
                        // example, 4x4 into 2x2 gives lower pixels of 8192 x 8192 and upper pixels
                        // of 4096 x 4096, so each source pixel adds a quarter of every channel to
                        // one destination pixel.
                        lowerPixels[(ly - 1) * lowerWidth + lx - 1] =
                                scaleColor(lowerPixels[(ly - 1) *
                                                       lowerWidth +
                                                       lx -
                                                       1],
                                           upperPixels[upperWidth *
                                                       uy +
                                                       ux],
                                           usubpixelp * usubpixelp2,
                                           (PRECISION / lowerWidth) * (PRECISION / lowerHeight));
                    }
                    if (usubpixeln != 0 && usubpixelp2 != 0)
                    {
                        lowerPixels[ly * lowerWidth + lx - 1] =
                                scaleColor(lowerPixels[ly * lowerWidth + lx - 1],
                                           upperPixels[upperWidth * uy + ux],
                                           usubpixeln * usubpixelp2,
                                           (PRECISION / lowerWidth) * (PRECISION / lowerHeight));
                    }
                    if (usubpixeln != 0 && usubpixeln2 != 0)
                    {
                        lowerPixels[ly * lowerWidth + lx] =
                                scaleColor(lowerPixels[ly * lowerWidth + lx],
                                           upperPixels[upperWidth * uy + ux],
                                           usubpixeln * usubpixeln2,
                                           (PRECISION / lowerWidth) * (PRECISION / lowerHeight));
                    }
                    if (usubpixelp != 0 && usubpixeln2 != 0)
                    {
                        lowerPixels[(ly - 1) * lowerWidth + lx] =
                                scaleColor(lowerPixels[(ly - 1) * lowerWidth + lx],
                                           upperPixels[upperWidth * uy + ux],
                                           usubpixeln2 * usubpixelp,
                                           (PRECISION / lowerWidth) * (PRECISION / lowerHeight));
                    }
                }
                else
                {
                    // Gather the overlapping lower pixels into the upper pixel.
                    if (usubpixelp != 0 && usubpixelp2 != 0)
                    {
                        // Here the denominator is the area of one upper pixel, so an upper pixel
                        // lying inside a single lower pixel receives that pixel's full color.
                        upperPixels[upperWidth * uy + ux] =
                                scaleColor(upperPixels[upperWidth * uy + ux],
                                           lowerPixels[(ly - 1) * lowerWidth + lx - 1],
                                           usubpixelp * usubpixelp2, (PRECISION / upperWidth) *
                                                                     (PRECISION / upperHeight));
                    }
                    if (usubpixeln != 0 && usubpixelp2 != 0)
                    {
                        upperPixels[upperWidth * uy + ux] =
                                scaleColor(upperPixels[upperWidth * uy + ux],
                                           lowerPixels[ly * lowerWidth + lx - 1],
                                           usubpixeln * usubpixelp2,
                                           (PRECISION / upperWidth) * (PRECISION / upperHeight));
                    }
                    if (usubpixeln != 0 && usubpixeln2 != 0)
                    {
                        upperPixels[upperWidth * uy + ux] =
                                scaleColor(upperPixels[upperWidth * uy + ux],
                                           lowerPixels[ly * lowerWidth + lx],
                                           usubpixeln * usubpixeln2,
                                           (PRECISION / upperWidth) * (PRECISION / upperHeight));
                    }
                    if (usubpixelp != 0 && usubpixeln2 != 0)
                    {
                        upperPixels[upperWidth * uy + ux] =
                                scaleColor(upperPixels[upperWidth * uy + ux],
                                           lowerPixels[(ly - 1) * lowerWidth + lx],
                                           usubpixeln2 * usubpixelp, (PRECISION / upperWidth) *
                                                                     (PRECISION / upperHeight));
                    }
                }
            }
        }
    }

    /**
     * Scales the pixels of an image to fit within the given width and height, keeping the aspect ratio.
     * Each <code>int</code> of the result holds an <code>ARGB</code> value.
     * @param src CVImage the base image.
     * @param width maximum target width.
     * @param height maximum target height.
     * @return <code>int[]</code> the scaled pixels, or a zero-filled array of the source size
     *         if a scaled dimension would be zero.
     */
    public static final int[] scaleRGB(CVImage src, int width, int height)
    {
        int srcw = src.getWidth();
        int srch = src.getHeight();
        int dw = width;
        int dh = height;
        {
            // Calculate the correct width/height constraints
            if (width * PRECISION / srcw < height * PRECISION / srch)
            {
                dh = srch * width / srcw;
            }
            else
            {
                dw = srcw * height / srch;
            }
        }
        int[] dpixels = null;
        if (dh == 0 || dw == 0)
        {
            dpixels = new int[srcw * srch];
        }
        else
        {
            // A new int array starts zero-filled, which scale needs because it adds into dp.
            dpixels = new int[dw * dh];
            int[] spixels = new int[srcw * srch];
            // Fetch the source array from the image
            src.getSegment(spixels, 0, 0, srcw, srch);

            // Do the scaling
            scale(spixels, srcw, srch, dpixels, dw, dh);
        }
        return dpixels;
    }

    /**
     * Scale the given image to fit within the given width and height, keeping the aspect ratio.
     * @param src the base image.
     * @param width maximum target width.
     * @param height maximum target height.
     * @param keepAspectRatio not used; the aspect ratio is always kept.
     * @return <code>CVImage</code> the source image if no scaling is needed, a 1x1 image if a
     *         scaled dimension would be zero, otherwise the scaled image.
     */
    public static final CVImage scale(CVImage src, int width, int height, boolean keepAspectRatio)
    {
        int srcw = src.getWidth();
        int srch = src.getHeight();
        int dw = width;
        int dh = height;
        if (width * PRECISION / srcw < height * PRECISION / srch)
        {
            dh = srch * width / srcw;
        }
        else
        {
            dw = srcw * height / srch;
        }
        // src itself is returned, with no copy, when either the request or the fitted size equals
        // the source size.
        if (width == srcw && height == srch || srcw == dw && srch == dh)
        {
            return src;
        }
        if (dh == 0 || dw == 0)
        {
            return new CVImage(1, 1);
        }
        else
        {
            // scaleRGB repeats the fit from the same width and height, so its array holds exactly
            // dw * dh pixels. The two calculations must change together.
            return new CVImage(scaleRGB(src, width, height), dw, dh);
        }
    }
}
