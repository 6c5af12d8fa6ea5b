/*
 * Wraps java.util.Base64, with the lenient MIME decoder for input and the basic encoder for
 * output.
 */
package com.ixbemex.math.encoders;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;

/**
 * Base64 with the standard alphabet and '=' padding.
 */
public class Base64Encoder
{
	/**
	 * Decodes Base64 text; line breaks and other characters outside the alphabet are skipped.
	 */
	public byte[] decode(String data)
	{
		// The MIME decoder skips line breaks and other characters outside the alphabet instead of
		// throwing on them.
		return Base64.getMimeDecoder().decode(data);
	}

	/**
	 * Encodes the first length bytes of data.
	 */
	public String encode(byte[] data, int length)
	{
		// Three bytes give 4 characters; four bytes give 8 characters ending in "==".
		return Base64.getEncoder().encodeToString(java.util.Arrays.copyOf(data, length));
	}

	/**
	 * Encodes len bytes of data from off and writes the text to out.
	 */
	public void encode(byte[] data, int off, int len, OutputStream out) throws IOException
	{
		// The encoded text is written to out as its ASCII bytes.
		out.write(Base64.getEncoder().encode(java.util.Arrays.copyOfRange(data, off, off + len)));
	}
}
