package com.ixbemex.content;

/**
 * Barcode formats. 
 */
public interface BarcodeFormat {
	/**
	 * Barcode formats: unknown
	 */
	public final static byte NO_BARCODE = 0;
	/**
	 * Barcode formats: QR Code.
	 */
	public final static byte QR_CODE = 1;
	/**
	 * Barcode formats: Data Matrix.
	 */
	public final static byte DATAMATRIX = 2;
	/**
	 * Barcode formats: UPC-E, zero compressed version of UPC.
	 */
	public final static byte UPC_E = 3;
	/**
	 * Barcode formats: UPC-A encodes 12 digits.
	 */
	public final static byte UPC_A = 4;
	/**
	 * Barcode formats: EAN-8.
	 */
	public final static byte EAN_8 = 5;
	/**
	 * Barcode formats: EAN-13.
	 */
	public final static byte EAN_13 = 6;
	/**
	 * Barcode formats:  CODE 128.
	 */
	public final static byte CODE_128 = 7;
	/**
	 * Barcode formats: CODE 39.
	 */
	public final static byte CODE_39 = 8;
	/**
	 * Barcode formats: ITF.
	 */
	public final static byte ITFe = 9;
	/**
	 * Barcode formats: BEETAGG.
	 */
	public final static byte BEETAGG = 10;

	/**
	 * Barcode formats: Other.
	 */
	public final static byte OTHER = 11;

	/**
	 * Barcode formats: ZAR, same value as OTHER.
	 */
	public final static byte ZAR = 11;
}
