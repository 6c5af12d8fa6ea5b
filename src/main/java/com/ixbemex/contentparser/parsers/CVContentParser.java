package com.ixbemex.contentparser.parsers;

import com.ixbemex.content.BarcodeFormat;
import com.ixbemex.content.CVBeeTaggContent;
import com.ixbemex.content.CVNumberContent;
import com.ixbemex.content.Content;
import com.ixbemex.content.DecodeHintType;
import com.ixbemex.content.DetectedContent;
import com.ixbemex.security.Encryptor;

import java.io.UnsupportedEncodingException;

public final class CVContentParser extends UriContentParser {

	/**
	 * 	Prevents instantiation.
	 */
	private CVContentParser() {}
	
	private final static String HTTP_STRING = "http://";
	private final static String HTTPS_STRING = "https://";


	/**
	 * Parses the content as a CV number or a BeeTagg content.
	 *
	 * @param content
	 *            The content being parsed.
	 * @return
	 * 		the parsed content, or null if the content is not a valid CV content.
	 */
	public static Content parse(Content content)
	{
		int barcodeFormat;
		
		if (content == null)
			return null;
		
		// When the BEETAGG_DATA decode hint is set, the raw bytes alone decide the result. Exactly 16
		// bytes give a CVBeeTaggContent, anything else gives null, and the string value is never
		// read.
		if (0 != (content.getDecodeHints() & DecodeHintType.BEETAGG_DATA))
		{
			if ((content.getRawBytes() != null) && (content.getRawBytes().length == 16))
			{
				return new CVBeeTaggContent(content.getRawBytes());
			}
			else
				return null;
		}
	
		if (content.getStringValue() == null)
			return null;
		
		
		// This parser will try to check the checksum and the validity of URI.
		// If it doesn't find out a valid CVContent, it returns null. 

		String cv_url = content.getStringValue();
		
		if (!isBasicallyValidUri(cv_url))
		{		
			// a number started with 5
			int index = 0;
			
			while ((index < cv_url.length()) && (cv_url.charAt(index) >= '0') && (cv_url.charAt(index) <= '9')) {
				index++;
			}
			if (index > 0 && index == cv_url.length()) { // Consists only digits (an empty code has none)
				if (cv_url.charAt(0) == '5' && cv_url.length() > 4) {
					// The checksum runs over the digits from position 5 on and stays below 10000.
					// Positions 4 down to 1 must hold its decimal digits, lowest first. Example:
					// "527141" gives (1*2)^0xA98 = 2714, matched by digits 4,1,7,2 at positions
					// 4..1.
					int checkSum = 1;
					for (index = 5; index < cv_url.length(); index++) {
						checkSum = ((checkSum * (cv_url.charAt(index) - '0' + 1)) ^ 0xA98) % 10000;
					}
					for (index = 4; index >= 1 && (cv_url.charAt(index) - '0') == checkSum % 10; --index, checkSum /= 10) {
					}
					if (index < 1) {
						// All check digits matched.
						return new CVNumberContent(cv_url);
					}
					
				}
			}
			return null;
		}
		
		// A leading "url:" prefix is stripped, in any letter case, before the scheme check.
		if(cv_url.substring(0, 4).toLowerCase().startsWith("url:"))
			cv_url = cv_url.substring(4);
		
		String protocol_string;
		if (cv_url.startsWith(HTTP_STRING))
		{
			protocol_string = cv_url.substring( HTTP_STRING.length());
		}
		else if (cv_url.startsWith(HTTPS_STRING))
		{
			protocol_string = cv_url.substring( HTTPS_STRING.length());
		}
		else
		{
			return null;
		}
		
		boolean checksum_ok = true;
		
		int checksum_delimeter = 0;
		// The id starts after the first '?'. A '-' after it splits the id from a checksum, which
		// is computed over everything before that '-'.
		int beetagg_url_index = protocol_string.indexOf('?');
		if( beetagg_url_index == -1)
			return null;
		
		beetagg_url_index++;
		checksum_delimeter = protocol_string.indexOf('-', beetagg_url_index);
		
		
		String beetagg_id = null;
		String checksum = null;
		if( checksum_delimeter != -1)
		{
			beetagg_id =  protocol_string.substring(beetagg_url_index, checksum_delimeter);
			checksum = protocol_string.substring(checksum_delimeter + 1);
			if( checksum == null || checksum.length() == 0)
				return null;
			
			try {
				String hostName = cv_url.substring(0, cv_url.length() - checksum.length() - 1);
				String calculated = Encryptor.encodeHostname(hostName);
				if( calculated == null )
					return null;
				checksum_ok = checksum.equalsIgnoreCase(calculated);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();	
				return null;
			}
			
			if( !checksum_ok )
				return null;

		}
		else
		{
			// Without a checksum, only the fixed host checked here is accepted.
			if( !protocol_string.startsWith("r.beetagg.com") )
				return null;
			
			beetagg_id = protocol_string.substring(beetagg_url_index);
		}

		Content parsedContent = null;
		int tmpSymbology = 0;
		if( beetagg_id != null)
		{
			// Data Matrix and QR codes map to symbology values. Any other format leaves
			// tmpSymbology at 0, and the method returns null.
			barcodeFormat = ((DetectedContent)content).getBarcodeFormat();
			if( barcodeFormat == BarcodeFormat.DATAMATRIX )
				tmpSymbology = 130;
			else if( barcodeFormat == BarcodeFormat.QR_CODE)
				tmpSymbology = 132;
		
			if( tmpSymbology != 0)
			{
				try {
					parsedContent = CVBeeTaggContent.fromB36(beetagg_id, tmpSymbology);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}	
				if( parsedContent != null && checksum != null && checksum_ok ) {
					((CVBeeTaggContent)parsedContent).setDecodedUrl(cv_url.substring(0, cv_url.length() - checksum.length() - beetagg_id.length() - 2));
				}
			}
		}
		
		return parsedContent;
		
	}
}
