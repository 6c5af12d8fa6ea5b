package com.ixbemex.content;

/**
 * Encapsulates a type of hint that a caller may pass to a barcode reader to help it
 * more quickly or accurately decode it. It is up to implementations to decide what,
 * if anything, to do with the information that is supplied.
 *
 */
public interface DecodeHintType {

  /**
   * No decode hints.
   */
  int NO_DECODE_HINTS = 0;
  
  /**
   * Data is a pure monochrome image
   */
  int PURE_BARCODE = 1 << 0;

  /**
   * Restricts decoding to a set of possible barcode formats.
   */
  int POSSIBLE_FORMATS = 1 << 1;

  /**
   * Spend more time to try to find a barcode; optimize for accuracy, not speed.
   */
  int TRY_HARDER = 1 << 2;

  /**
   * Specifies allowed lengths of content (including checksum, start/stop digits, etc.),
   * used to optimize performance when reading well-formed 1D barcodes.
   */
  int ALLOWED_LENGTHS = 1 << 3;

  /**
   * Specifies that the beetagg data is encoded in the barcode
   */
  int BEETAGG_DATA = 1 << 4;
}
