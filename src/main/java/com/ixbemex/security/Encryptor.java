/*
 * Builds the lookup URL for a scanned code's content and can encrypt a fixed-layout parameter
 * block into it. assembleURL picks a branch by the content's runtime type, which gives a base URL
 * and a 16-byte code value. It then appends a hex version field, an optional user agent and
 * number, and then either an RSA-encrypted block made through encryptAndB64 and encrypt, or the
 * same fields in clear hex. The key comes from the PublicKey constants and depends on the content
 * type. encodeHostname reuses encrypt and toLong to turn a hostname into a short base-36 string,
 * and all members are static with no shared mutable state.
 */
package com.ixbemex.security;

import com.ixbemex.content.CVBeeTaggContent;
import com.ixbemex.content.CVNumberContent;
import com.ixbemex.content.CVUrlManageContent;
import com.ixbemex.content.Content;
import com.ixbemex.content.EmailContent;
import com.ixbemex.content.GS1Content;
import com.ixbemex.content.GeoContent;
import com.ixbemex.content.IsbnContent;
import com.ixbemex.content.ProductContent;
import com.ixbemex.content.SmsContent;
import com.ixbemex.content.TelContent;
import com.ixbemex.content.UriContent;
import java.math.BigInteger;
import com.ixbemex.math.encoders.Base64Encoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Class with static methods for assembling and encrypting code lookup URLs.
 */
public final class Encryptor
{
	public final static String DEFAULT_SERVERURL = "http://r.qrlookup.example/";
	public final static String DEFAULT_EXTERNALSERVERURL = "http://s%%%.qrlookup.example/r/";

	/**
	 * assembleURL takes the encrypted path for any value other than CV_ENCRYPTION_NONE; the key
	 * itself is chosen from the content type, not from this value.
	 */
	public static final byte DEFAULT_ENCRYPTIONTYPE = PublicKey.CV_EXTERNAL_KEY;
	public static final byte CV_ENCRYPTION_NONE     = 0;
	public static final byte CV_RSA                 = 1;

	public static final byte CV_CAMERA            = 0;
	public static final byte CV_CAMERA_REALTIME   = 1;
	public static final byte CV_CAMERA_SNAPSHOT   = 2;

	public static final byte CV_BOOKMARKS         = 6;
	public static final byte CV_HISTORY           = 5;
	public static final byte CV_SERVER_SELECT     = 0;

	// platform types
	public static final byte CV_UNKNOWN           = 0;
	public static final byte CV_SYMBIAN_S603RD    = 1;
	public static final byte CV_SYMBIAN_S602ND    = 2;
	public static final byte CV_SYMBIAN_UIQ2      = 4;
	public static final byte CV_SYMBIAN_UIQ3      = 3;
	public static final byte CV_J2ME_FULL         = 5;
	public static final byte CV_J2ME_LIGHT        = 6;
	public static final byte CV_WM_5_6            = 7;
	public static final byte CV_PALMOS_5X         = 8;
	public static final byte CV_WIN_32_ACTIVEX    = 9;
	public static final byte CV_IPHONE            = 10;
	public static final byte CV_BLACKBERRY        = 11;
	public static final byte CV_ANDROID           = 12;


	public static final byte CV_OTHER             = 7;

	// detection types
	public static final byte CV_FORCE_FIRST       = 1;
	public static final byte CV_FORCE_INFO        = 2;
	public static final byte CV_FORCE_SCAN        = 3;

	// number input types
	public static final byte CV_MANUAL_INPUT_KW   = 3;
	public static final byte CV_MANUAL_INPUT_B36  = 4;



	// sizes in bytes of the encrypted block and its parts
	private static final int KEY_SIZE     = 64;
	/**
	 * With KEY_SIZE above: the encrypted block carries 16+6+20+3+1 = 46 bytes of payload, and the
	 * remaining 18 bytes stay zero.
	 */
	private static final int CODE_SIZE    = 16;
	private static final int SALT_SIZE    =  6;
	private static final int INDENTIFICATION_SIZE =  20;
	private static final int VERSION_SIZE = 3;

	// pattern types
	public static final byte DEFAULT_PATTERNYPE = 0;
	public static final byte CV_PATTERN_DEFAULT = 0;
	public static final byte CV_INFO_FILE       = 31;


	/**
	 * Replaces the run of '%' characters in defaultServer with the characters of
	 * serverURL starting at index 5.
	 */
	private static final String formatServerURL( String serverURL,
		String defaultServer )
	{
		// Scanning starts at index 1 because of the pre-increment, so a '%' at index 0 is never
		// seen, and the template needs a '%' after it or charAt runs past the end. Each '%' in the
		// run takes the next character of serverURL from index 5 on, so a three-'%' run with the
		// number 12345678 becomes 678; serverURL must be long enough to cover the run.
		StringBuffer formatedServer = new StringBuffer( defaultServer );
		int index = 0;
		int fillCharIndex = 5;
		while( defaultServer.charAt( ++index ) != '%' );
		while( defaultServer.charAt( index ) == '%' )
			formatedServer.setCharAt( index++, serverURL.charAt( fillCharIndex++ ) );
		return formatedServer.toString();
	}

	/**
	 * Assembles URL based on given parameters.
	 * <p>
	 * Return values:
	 * <ul>
	 * <li>Content is CVBeeTaggContent: decoded URL or server URL plus the code parameters</li>
	 * <li>Content is CVNumberContent: external server URL filled with digits of the number plus the code parameters</li>
	 * <li>Content is CVUrlManageContent: its URI plus the code parameters</li>
	 * <li>Content is GeoContent, TelContent, SmsContent or EmailContent: its URI</li>
	 * <li>Content is any other UriContent: default server URL with the encoded URI plus the code parameters</li>
	 * <li>Content is GS1Content: lookup URL for AI 01, or null</li>
	 * <li>Content is ProductContent or IsbnContent: server URL plus the code parameters; null for a
	 * code of neither 12 nor 13 digits</li>
	 * <li>Content is anything else: Null</li>
	 * </ul>
	 *
	 * @param content		Content of scanned code.
	 * @param serverURL		Server URL of the redirection server to be contacted.
	 * @param externalServerURL External server URL template of the redirection server to be contacted.
	 * @param requestID		ID to indentify a scan process.
	 * @param phoneID		Phone individual ID.
	 * @param userAgent		User agent to indentify the platform.
	 * @param versions		Version numbers, the lower 4 bits of the first three bytes are used.
	 * @param platformType	Type of the platform the application is running on.
	 * @param customVersion	Custom version of the application.
	 * @param detectedType	Detection type.
	 * @param patternType	Pattern type.
	 * @param encryptionType	Take encryption to the code or not.
	 * @return		Ready assembled URL. There is no validation done on this content.
	 */
	public final static String assembleURL(
			Content content, String serverURL,
			String externalServerURL, long requestID, byte[] phoneID,
			String userAgent, byte[] versions, byte platformType, byte customVersion, byte detectedType,
			byte patternType, byte encryptionType )
	{
		byte[] bin;
		StringBuffer url;

		// This is the code value used by every branch that continues below; any byte a branch
		// doesn't write stays zero.
		byte[] code_temp = new byte[ CODE_SIZE ];

		if( content instanceof CVBeeTaggContent )
		{
			// The raw bytes must hold at least CODE_SIZE bytes, because the copy below takes the
			// first 16.
			bin = content.getRawBytes();
			CVBeeTaggContent cvCode = (CVBeeTaggContent)content;
			if( cvCode.getDecodedUrl() != null )
			{
				String decodedUrl = cvCode.getDecodedUrl();
				url = new StringBuffer( decodedUrl );
			}
			else
			{
				url = new StringBuffer(serverURL);
			}

			System.arraycopy( bin, 0, code_temp, 0, CODE_SIZE );
		}
		else if( content instanceof CVNumberContent )
		{
			bin = ((CVNumberContent)content).getNumber().getBytes();
			// The digit string fills the '%' run of the external server template.
			url = new StringBuffer( formatServerURL( new String(bin), externalServerURL ) );


			// pack two decimal digits per byte, filling code_temp from the end
			int k = 0;
			// Pairs are read from the last digit backwards, so 12345 gives code_temp[15]=45,
			// [14]=23 and [13]=1, and an odd count leaves the leading digit alone. Each character
			// is expected to be '0'..'9'.
			for( int i = bin.length - 1; i >= 0; i -= 2, k++ )
				code_temp[ CODE_SIZE - k - 1 ] = (byte)( bin[i] - '0' + ( i != 0 ? 10 * (bin[ i-1 ] - '0')
					: 0 ) );
		}
		else if(content instanceof CVUrlManageContent)
		{
			bin = ((CVUrlManageContent)content).getUri().getBytes();
			url = new StringBuffer( new String(bin) );

			// take the last 16 bytes of the URI
			int k = 0;
			int i = 0;
			// After the i++ in the condition, the body sees i from bin.length-16 to bin.length-1.
			// For a 4-byte URI, i = -12..-1 zeroes code_temp[4..15] and i = 0..3 copies the URI
			// into code_temp[0..3]. A URI of 16 bytes or more fills all 16 from its tail.
			for( i = bin.length - 16 - 1; i++ < bin.length - 1; ){

				if( i < 0)
					code_temp[ i + 16 ] = 0;
				else
					code_temp[ k++ ] = bin[ i ];

			}
		}
		else if( content instanceof GeoContent
			|| content instanceof TelContent
			|| content instanceof SmsContent
			|| content instanceof EmailContent
			)
		{
			// These URIs are returned as they are, with no version, salt or encrypted parameters.
			String uri = ((UriContent)content).getUri();

			return new String(uri);
		}
		else if( content instanceof UriContent )
		{
			bin = ((UriContent)content).getUri().getBytes();

			// The fixed default server is used here rather than the serverURL argument, and the
			// encoded URI goes into the u query parameter.
			url = new StringBuffer( DEFAULT_SERVERURL );
			url.append("?u=");
			url.append( UriContent.UriEncode( bin ) );

			// take the last 16 bytes of the URI
			int k = 0;
			// This is the same tail-of-URI loop as in the CVUrlManageContent branch.
			for( int i = bin.length - 16 - 1; i++ < bin.length - 1; )
			{
				if( i < 0 )
					code_temp[ i + 16 ] = 0;
				else
					code_temp[ k++ ] = bin[ i ];
			}
		}
		else if(content instanceof GS1Content)
		{
			// build the lookup URL from the AI 01 value
			StringBuffer sb = new StringBuffer();
			// Any nonzero status from getGS1AIValue yields null; otherwise the value left in sb is
			// prefixed with the lookup address and returned without further parameters.
			if(((GS1Content)content).getGS1AIValue(01, sb) != 0)
				return null;
			sb.insert(0, "http://www.codecheck.info/mobi/results?text=");
			return sb.toString();
		}
		else if(content instanceof ProductContent || content instanceof IsbnContent)
		{
			BigInteger bi_offset = BigInteger.ZERO;
			//get the number of code
			String numberAsSting = content.getStringValue();
			// new BigInteger throws NumberFormatException when the string value is not a decimal
			// number.
			bi_offset = new BigInteger(numberAsSting);
			BigInteger rangestart = null;
			// The 12- and 13-digit cases each use a fixed 16-byte big-endian range start, which
			// BigInteger reads as two's complement; the code number is added to that start.
			if(content.getStringValue().length()==12){
				byte[] helper = new byte [128 / Byte.SIZE];
				helper[0]=(byte)0x80;
				helper[1]=(byte)0x01;
				helper[2]=(byte)0xe8;
				helper[3]=(byte)0x13;
				helper[4]=(byte)0x62;
				helper[9]=(byte)0x09;
				helper[10]=(byte)0x99;
				helper[11]=(byte)0x99;
				helper[12]=(byte)0x99;
				helper[13]=(byte)0x99;
				helper[14]=(byte)0x99;
				helper[15]=(byte)0x98;
				rangestart = new BigInteger(helper);
			}else
			if(content.getStringValue().length()==13){
				byte[] helper = new byte [128 / Byte.SIZE];
				helper[0]=(byte)0x80;
				helper[1]=(byte)0x01;
				helper[2]=(byte)0xe8;
				helper[3]=(byte)0x13;
				helper[4]=(byte)0x61;
				helper[5]=(byte)0xff;
				helper[6]=(byte)0xff;
				helper[7]=(byte)0xff;
				helper[8]=(byte)0xff;
				helper[9]=(byte)0xff;
				helper[10]=(byte)0xff;
				helper[11]=(byte)0xff;
				helper[12]=(byte)0xff;
				helper[13]=(byte)0xff;
				helper[14]=(byte)0xff;
				helper[15]=(byte)0xff;
				rangestart = new BigInteger(helper);
			}else{
				// only 12 and 13 digit codes have a range to look up
				return null;
			}
			// The copy below needs the sum's toByteArray to be at least CODE_SIZE bytes long. Its
			// first 16 bytes become the code value, and the clear path prints the whole array as
			// c.
			Object bi_block_number = rangestart.add(bi_offset);
			url = new StringBuffer(serverURL);
			bin = ((BigInteger)bi_block_number).toByteArray();
			System.arraycopy(bin, 0, code_temp, 0, CODE_SIZE);
		}
		else
		{
			return null;
		}

		//
		// generate body of url
		//
		int index;

		// The salt is the low 48 bits of requestID in big-endian order, so 0x0102030405 gives 00
		// 01 02 03 04 05; higher bits are dropped.
		byte[] salt = new byte[ SALT_SIZE ];
		salt[ 5 ] = (byte)( requestID & 0xff );
		salt[ 4 ] = (byte)( ( requestID >>> 8 ) & 0xff );
		salt[ 3 ] = (byte)( ( requestID >>> 16 ) & 0xff );
		salt[ 2 ] = (byte)( ( requestID >>> 24 ) & 0xff );
		salt[ 1 ] = (byte)( ( requestID >>> 32 ) & 0xff );
		salt[ 0 ] = (byte)( ( requestID >>> 40 ) & 0xff );


		// Packs three bytes: versions[0] and versions[1] as nibbles, then versions[2] as the high
		// nibble of v[1] with platformType bits 4..1 below it, then platformType bit 0 as the top
		// bit of v[2] above seven bits of customVersion. For example, versions 1,2,3 with
		// CV_ANDROID (12) and customVersion 5 give 12 36 05. versions needs at least three
		// entries.
		byte[] v = new byte[3];
		v[ 0 ]  = (byte)( (versions[0] & 0xF) << 4  );
		v[ 0 ] |= (byte)( (versions[1] & 0xF) );
		v[ 1 ]  = (byte)( (versions[2] & 0xF) << 4 );
		v[ 1 ] |= (byte)( (platformType & 0x1F) >> 1 );
		v[ 2 ]  = (byte)( (platformType & 0x01) << 7);
		v[ 2 ] |= (byte)( customVersion & 0x7F );


		//
		// Append other than standard parameters
		//

		//
		// append version
		if( url.toString().indexOf( "?" ) == -1 )
			url.append( "?v=" );
		else
			url.append( "&v=" );

		// Each byte becomes two lowercase hex digits, with the zero pad covering values below
		// 0x10, so the example above appends 123605.
		for( index = 0; index < v.length; index++ )
		{
			char[] hex = Integer.toHexString( v[index] & 0xff ).toCharArray();
			if( hex.length == 1 )
				url.append( '0' );
			url.append( hex );
		}

		// append user agent
		if( userAgent != null && userAgent.length() > 0 )
			url.append( "&ua=" + userAgent );

		// append number
		if( content instanceof CVNumberContent )
			url.append( "&n=" + ( (CVNumberContent)content ).getNumber() );

		if( encryptionType != CV_ENCRYPTION_NONE )
		{
			// The block layout is code 0..15, salt 16..21, phone ID 22..41, version 42..44 and the
			// type byte at 45, with 46..63 left zero. phoneID needs at least 20 bytes.
			byte[] keys = new byte[ KEY_SIZE ];
			index = 0;

			System.arraycopy( code_temp, 0, keys, index, CODE_SIZE );
			index += CODE_SIZE;

			System.arraycopy( salt, 0, keys, index, SALT_SIZE );
			index += SALT_SIZE;

			System.arraycopy( phoneID, 0, keys, index, INDENTIFICATION_SIZE );

			index += INDENTIFICATION_SIZE;

			System.arraycopy( v, 0, keys, index, VERSION_SIZE );
			index += VERSION_SIZE;

			// detection type in the upper 3 bits
			keys[ index ] = (byte)( ( detectedType << 5 ) & 0xE0 );
			// pattern type in the lower 5 bits
			keys[ index ] |= (byte)( patternType & 0x1F );

			// finally encrypt the data and append to url
			url.append( "&e=" );
			// Number and URL-managed content use the external key and every other type uses the
			// normal key. Detection type 3 with pattern 31 makes byte 45 0x7F.
			url.append( encryptAndB64( keys, ( ( content instanceof CVNumberContent || content instanceof CVUrlManageContent ) ? PublicKey.CV_EXTERNAL_KEY
				: PublicKey.CV_NORMAL_KEY ) ) );
		}
		else
		{
			// append clear text data
			url.append( "&c=" );
			// bin is whatever the branch derived (raw code bytes, number digits, URI bytes or
			// BigInteger bytes), so its length varies by content type.
			url.append( Content.toHexString( bin ) );

			url.append( "&i=" );
			url.append( Content.toHexString( phoneID ) );

			url.append( "&d=" );
			url.append( Integer.toString( detectedType ) );

			url.append( "&s=" );
			url.append( Content.toHexString( salt ) );

			url.append( "&p=" );
			url.append( Integer.toString( patternType ) );
		}

		// general part of url assembled
		return url.toString();
	}

	//
	// generates encrypted data
	//

	/**
	 * Encrypts a byte array with the key selected by encryption_key.
	 * To encrypt a BigInteger pass its bytes without a leading zero sign byte.
	 *
	 * @param data	A BigInteger object as byte array.
	 * @param encryption_key	{@link PublicKey#CV_NORMAL_KEY} or {@link PublicKey#CV_EXTERNAL_KEY}.
	 * @return		The encrypted data, or null for an unknown key.
	 */
	public static final byte[] encrypt(byte[] data, byte encryption_key)
	{
		// check if the first bit is set; if so BigInteger would generate a negative
		// number out of the unsigned byte array, so a zero byte is prepended
		if( ( data[ 0 ] & 0x80 ) != 0 )
		{
			// The extra zero byte keeps the BigInteger positive without changing its magnitude;
			// data must not be empty.
			byte[] tmp = new byte[ data.length + 1];
			tmp[0] = 0x00;
			System.arraycopy( data, 0, tmp, 1, data.length );
			data = tmp;
		}

		// new BigInteger object for encrypted data
		BigInteger crypted;

		//
		// perform the encryption with key or extenal key
		//
		switch( encryption_key )
		{
			// No padding is added: the value is raised directly to the exponent modulo the
			// modulus.
			case PublicKey.CV_NORMAL_KEY:
				crypted = new BigInteger( data ).modPow( PublicKey.bi_exponent,
					PublicKey.bi_modulus );
				break;
			case PublicKey.CV_EXTERNAL_KEY:
				crypted = new BigInteger( data ).modPow( PublicKey.bi_exponent_ext,
					                               PublicKey.bi_modulus_ext );
				break;
			// Any other key byte yields null.
			default:
				return null;
		}

		//
		// get encrypte data without unsigned bit mask
		//
		data = crypted.toByteArray();
		// toByteArray adds a zero sign byte when the top bit is set, and dropping it leaves the
		// unsigned magnitude. That can be shorter than the modulus when leading bytes are zero.
		if (data.length > 1 && data[0] == 0) data = java.util.Arrays.copyOfRange(data, 1, data.length);

		return data;
	}

	/**
	 * Encrypts the data with the given key and returns it as URL safe base64.
	 */
	public static final String encryptAndB64(byte[] data, byte externalKey)
	{
		// encrypt using given key
		byte[] crypted = encrypt(data, externalKey);

		//
		// get exactly KEY_SIZE bytes, filled with 0 for positions higher than crypted bytes
		//
		byte[] normalized = new byte[ KEY_SIZE ];
		// Right-aligns the result in KEY_SIZE bytes: a 63-byte result gets one leading zero, and a
		// longer result keeps only its last 64 bytes.
		int len = Math.min( KEY_SIZE, crypted.length );
		System.arraycopy( crypted, crypted.length - len, normalized, KEY_SIZE - len, len );

		//
		// convert encrypted bytes to URL save base64
		//
		String str = null;

		// If encoding throws, str stays null and null is returned.
		try
		{
			Base64Encoder enc = new Base64Encoder();
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();

			enc.encode(normalized, 0, normalized.length, bOut);
			// 64 bytes encode to 88 characters ending in two '=' pad signs, which become AA. '+'
			// and '/' are swapped for '_' and '-' so the text can sit in a query.
			str = new String(bOut.toByteArray()).replace('+', '_').replace('/', '-').replace('=', 'A');
		}
		catch (IOException e)
		{
		}

		return str;
	}

	/**
	 * Encrypts the given hostname and returns a base 36 checksum built from the first four encrypted bytes.
	 *
	 * @param hostname		String hostname to be encoded.
	 * @return			String with encoded hostname.
	 * @throws UnsupportedEncodingException
	 */
	public static String encodeHostname(String hostname) throws UnsupportedEncodingException
	{
		byte[] utf8Hostname = hostname.getBytes("UTF-8");
		String hash = null;
		// A hostname longer than KEY_SIZE bytes keeps only its last 64 UTF-8 bytes.
		int len = Math.min( KEY_SIZE, utf8Hostname.length );
		byte[] to = new byte[ len ];
		System.arraycopy( utf8Hostname, utf8Hostname.length - len, to, 0, len );

		byte[] crypted = encrypt(to, PublicKey.CV_EXTERNAL_KEY );

		if( crypted != null )
		{
			// The first four encrypted bytes become the low-order bytes of a little-endian long,
			// so the value lies in 0..4294967295 and is never negative before it is written in
			// base 36.
			long longValue = toLong( new byte[]{ crypted[ 0 ], crypted[ 1 ], crypted[ 2 ], crypted[ 3 ], 0, 0, 0, 0 } );
			hash = new BigInteger( String.valueOf( longValue ) ).toString( 36 );
		}

		return hash;
	}

	/**
	 * Converts 8 little endian bytes to a long; returns 0 for any other input.
	 */
	public static long toLong(byte[] bytes)
	{
        long  number = 0;
        // Null and any length other than 8 fall through to 0. bytes[0] is the least significant
        // byte, so {1,0,0,0,0,0,0,0} gives 1 and {0,1,0,0,0,0,0,0} gives 256.
        switch (bytes != null ? bytes.length : 0)
        {
			case 8:
				number =  number         |  (long)(bytes[7] & 0xFF ) << 56 |
				          (long)(bytes[6] & 0xFF ) << 48 | (long)(bytes[5] & 0xFF ) << 40 |
				          (long)(bytes[4] & 0xFF ) << 32 | (long)(bytes[3] & 0xFF ) << 24 |
				          (long)(bytes[2] & 0xFF ) << 16 | (long)(bytes[1] & 0xFF ) << 8  |
				          (long)(bytes[0] & 0xFF ) << 0;
				break;
        }
        return number;
	}

}
