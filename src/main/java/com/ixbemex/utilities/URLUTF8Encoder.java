/*
 * Encodes the UTF-8 bytes one at a time. Each byte is either kept as a character or written as %
 * and two upper-case hex digits.
 */
package com.ixbemex.utilities;

import java.nio.charset.StandardCharsets;

/**
 * Percent-encodes text as UTF-8 for use in a URL.
 */
public class URLUTF8Encoder
{
	/**
	 * Keeps letters, digits and "-_.!~*'()"; every other byte of the UTF-8 form becomes %XX.
	 */
	public static String encode(String s)
	{
		StringBuffer buffer = new StringBuffer();
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < bytes.length; i++)
		{
			// Masking makes the byte unsigned. Without it, bytes of non-ASCII characters would be
			// negative and index outside the hex table.
			int b = bytes[i] & 0xFF;
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
					|| "-_.!~*'()".indexOf(b) >= 0)
			{
				buffer.append((char) b);
			}
			else
			{
				// A space (0x20) becomes "%20", and "é" (C3 A9 in UTF-8) becomes "%C3%A9".
				buffer.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 0xF));
			}
		}
		return buffer.toString();
	}
}
