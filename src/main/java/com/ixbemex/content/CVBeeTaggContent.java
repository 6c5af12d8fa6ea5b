/*
 * Decodes a BeeTagg code of at least 16 bytes into a two-line text label and stores it as barcode
 * content. The byte constructor, fromB36 (through that constructor) and fromXml all reach
 * setFromCode, which classifies the bytes with getType, renders them with the private convertCode
 * and splits the result into top and bottom texts with the public convertCode. fromB36 runs the
 * other way: setRangeAndOffset packs a base-36 range and offset into one big-endian value, and
 * fromB36 shifts it by one bit behind a leading byte to form a 16-byte code. toXml writes the
 * code, texts and decoded URL, but fromXml rebuilds the texts from the code alone.
 */
package com.ixbemex.content;

import java.math.BigInteger;
import com.ixbemex.math.CVMath;
import com.ixbemex.xmlparser.XmlNodeBase;

public final class CVBeeTaggContent extends Content
{
    /**
     * Set by setFromCode from getType's classification and stays null until a code has been
     * decoded.
     */
    private BeeTaggType beeTaggType = null;
    private String topText = null;
    private String bottomText = null;
    /**
     * Full code bytes, at least 16 long once setFromCode has accepted them; toXml writes this
     * array as the code node body.
     */
    private byte[] code = null;
    /**
     * Not derived from the code anywhere here; it is only set through setDecodedUrl or read from
     * the decoded_url attribute.
     */
    private String decodedUrl = null;

    private static final String CVBEETAGGCONTENT_DECODED_URL = "decoded_url";
    
    /**
     * KEYWORD_OFFSET, HEX and BASE36_CONDENSED are values of BeeTaggType.code_type; getType only
     * ever yields BASE36_CONDENSED or KEYWORD_OFFSET.
     */
    public static final int KEYWORD_OFFSET     = 2;

    public static final int HEX                = 0;
    public static final int BASE36_CONDENSED   = 1;

    /**
     * Values of BeeTaggType.secure_type; CV_SECURE makes convertCode append a trailing 9 to the
     * label.
     */
    public static final int CV_STANDARD        = 0;
    public static final int CV_SECURE          = 1;

    /**
     * Right-shift amounts for the offset field, indexed by the 3-bit mask that convertCode reads
     * from the first two code bytes.
     */
    private static final int[] MASK_SHIFTS = new int[] {0, 23, 43, 41, 19, 85, 35};

    public CVBeeTaggContent()
    {
    }
    
    public CVBeeTaggContent(XmlNodeBase contentXml)
    {
    	fromXml(contentXml);
    }
    
    /**
     * setFromCode throws IllegalArgumentException here when the array is null or shorter than 16
     * bytes.
     */
    public CVBeeTaggContent(byte[] codeData)
    {
        super(null, null, 0);
        code = codeData;
        setFromCode(codeData);
    }

	/**
	 * For "15z" the first digit 1 takes one digit, 5, as the range value, and the rest, z (35),
	 * becomes the offset; the int offset parameter is a separate byte placed first in the code.
	 */
	public static CVBeeTaggContent fromB36(String b36Str, int offset) throws NumberFormatException, Exception
	{
		// The first digit gives the number of digits of the range value, which
		// follows it. The offset is stored in the remaining digits.
		// <value-of-first-digit><n>*<range><n>*<offset>
		int range = new BigInteger(b36Str.substring(0,1), 36).intValue();
		long offsetLong = new BigInteger(b36Str.substring(1, range+1), 36).longValue();
		BigInteger offsetBI = new BigInteger(b36Str.substring(range + 1), 36);

		// The packed value must come back as exactly 15 bytes; e.g. range 5 gives rangeLength 3
		// and header 29 (binary 11101), 5 + 103 + 7 = 115 bits, and toByteArray with its sign bit
		// needs 15 bytes.
		byte[] cvBeeTaggCode = setRangeAndOffset(offsetLong, offsetBI); 	
		if (cvBeeTaggCode.length != 15) 
		{
			throw new IllegalArgumentException("Wrong data length for assembling code");
		}

		// Copies to ints so the shifts below see 0..255 instead of sign-extended bytes.
		int[] data = new int[cvBeeTaggCode.length];
		for (int i = 0; i<data.length; i++) 
		{
			data[i] = cvBeeTaggCode[i] & 0xFF; // unsigned byte value
		}

		int dataLength = data.length + 1;
		byte[] temp = new byte[dataLength];

		// The leading byte goes first; the 15 data bytes then follow shifted one bit right, so
		// each byte's top bit lands in bit 0 of the byte before and its low seven bits in the high
		// bits of the byte after.
		temp[0] = (byte) offset;
		for (int i=0; i<14; i++) {
			// Clearing only bit 0 keeps the seven high bits the previous iteration wrote into this
			// byte.
			temp[i+1] &= (byte) 0xfe;
			temp[i+1] |= data[i]>>7;

			temp[i+2] &= 0x01;
			temp[i+2] |= ((data[i]<<1) & 0xFF);
		}

		// The low seven bits of data[14] are never written; setRangeAndOffset shifted the value
		// left by 7, so they are zero and the 16-byte result loses nothing.
		temp[15] &= (byte) 0xfe;
		temp[15] |= data[14]>>7;

		return new CVBeeTaggContent(temp);
	}

	/**
	 * Places the value rangeLength directly above the rangeLength bits of range, then a field of
	 * 106 - rangeLength bits holding the offset, then 7 zero bits.
	 */
	private static byte[] setRangeAndOffset(long range, BigInteger offset) throws Exception
	{
        BigInteger minOffset = new BigInteger("1");
        
		// Both inputs must be at least 1; zero or negative values throw.
		if (range < 1 || offset.compareTo(minOffset) < 0) {
			throw new Exception("range and offset have be larger than 1");
		}
		
		// log(range+1) with base 2
		double log = CVMath.log(range+1);
		// The ratio of the two logarithms is log2(range+1); for range 5 it is log2(6) ≈ 2.58,
		// which the ceiling below turns into 3 bits.
		log /= CVMath.log(2);

		// use ceil to have always the next higher integer
		int rangeLength = (int) Math.ceil(log);
		int offsetLength = offset.bitLength();
		
		// Rejecting totals above 113 also guarantees the offset fits in the 106 - rangeLength bits
		// left below the range, so the addition further down never carries into the range.
		if (rangeLength+offsetLength + 7 > 113) {
			throw new Exception("range / offset combination too large for code");
		}

		// shift range in place with value of range length
		BigInteger result = BigInteger.valueOf(rangeLength);
		// For range 5 this is (3 << 3) + 5 = 29.
		result = result.shiftLeft(rangeLength);
		result = result.add(BigInteger.valueOf(range));
				
		// shift range in place to accommodate offset
		result = result.shiftLeft((113-7-rangeLength));
		
		// add offset in correct place
		result = result.add(offset);
		
		// shift bits 7 places for embedding overall code anchors
		result = result.shiftLeft(7);
		// toByteArray is big-endian and may add a sign byte, so the length depends on the total
		// bit count; fromB36 accepts only 15 bytes.
		return result.toByteArray();
	}

    /**
     * Stores the code as both raw bytes and code and sets the string value to the top and bottom
     * texts joined by a space.
     */
    protected void setFromCode(byte[] codeData)
    {
        if (codeData == null || codeData.length < 16)
        {
            throw new IllegalArgumentException("codeData null or wrong size");
        }

        setRawBytes(codeData);

        // These locals shadow the fields of the same names, hence the this. prefixes below.
        StringBuffer topText = new StringBuffer();
        StringBuffer bottomText = new StringBuffer();

        // getType returns a non-null type for any array that passed the length check above, and
        // the private convertCode handles both types getType produces.
        beeTaggType = convertCode(codeData, topText, bottomText);

        this.topText = topText.toString();
        this.bottomText = bottomText.toString();
        this.code = codeData;

        setStringValue(topText + " " + bottomText);
    }

    /**
     * Writes the whole label into outputCode; returns null and leaves outputCode untouched for a
     * null or short code or an unhandled code type.
     */
    private static final BeeTaggType convertCode(byte[] inputCode,
                                                 StringBuffer outputCode)
    {
        BeeTaggType ret = getType(inputCode);
        if (ret == null)
        {
            ret = null; // unknown type
        }
        else
        {
            switch (ret.code_type)
            {
                case BASE36_CONDENSED:
                    {
                        // Walks the lowercase hex digits: nonzero digits and runs of one or two
                        // zeros collect in num, each collected chunk is written in base 36, and a
                        // run of three or more zeros closes the chunk and is written as '.' plus
                        // the run length in base 36; "ab000c" gives 171 as "4r", then ".3", then
                        // 12 as "c", so "4r.3c".
                        String hexString = toHexString(inputCode);
                        
                        int n = 0;
                        String num = "";
                        for (int i = 0; i < hexString.length(); i++)
                        {
                            char hexChar = hexString.charAt(i);
                            if (hexChar == '0')
                            {
                                n++;
                                // The flush happens once, when a run reaches three zeros; later
                                // zeros of the same run find num empty.
                                if (num.length() > 0 && n > 2)
                                {
                                    BigInteger bi = new BigInteger(num, 16);
                                    String str = bi.toString(36);
                                    
                                    outputCode.append(str);
                                    num = "";
                                }
                            }
                            else
                            {
                                switch (n)
                                {
                                case 0:break;
                                // Case 2 falls through into case 1, so a run of one or two zeros
                                // is restored into num as part of the hex chunk.
                                case 2:num += "0";
                                case 1:num += "0";break;
                                default:
                                    // A run of 12 zeros, for example, is written as ".c".
                                    outputCode.append("." + new BigInteger("" + n).toString(36));break;
                                }
                                n=0;
                                num += hexString.charAt(i);
                            }
                        }
                        
                        if (num.length() > 0)
                        {
                            outputCode.append(new BigInteger(num, 16).toString(36));
                        }
                    }
                    break;
                case KEYWORD_OFFSET:
                    {
						byte[] tempCode=new byte[inputCode.length+1];	// because of unsigned values, prevents negative BigInteger

						System.arraycopy(inputCode, 0, tempCode, 1, inputCode.length);
						
							// Keyword
                        BigInteger bi = new BigInteger(tempCode);
                        // For a 16-byte code this takes bits 88 to 108, the same 21 bits getType
                        // compared against ZZZZ, padded below to four uppercase base-36
                        // characters.
                        bi = bi.shiftRight(88);

                        BigInteger two = new BigInteger("2", 10);
                        bi = bi.mod(two.pow(21));

                        String str = bi.toString(36).toUpperCase();
                        while (str.length() < 4)
                        {
                            str = "0" + str;
                        }
                        outputCode.append(str);

						bi = new BigInteger(tempCode);
						// Joins bit 0 of the first code byte with the top two bits of the second;
						// bytes 0x01 and 0x80 give (1 << 2) | 2 = 6, selecting shift 35.
						int mask = ((tempCode[1] & 0x01) << 2) | ((tempCode[2] & 0xC0) >> 6);

                        // The offset comes from the low 88 bits, below the keyword.
                        bi = bi.mod(two.pow(88));
                        bi = bi.shiftRight(MASK_SHIFTS[mask]);

						byte[] tmpBytes = bi.toByteArray();

						// leading zero byte keeps the value unsigned
						tmpBytes = new byte[tmpBytes.length+1];
						System.arraycopy(bi.toByteArray(), 0, tmpBytes, 1, tmpBytes.length-1);

  						BigInteger bi2 = new BigInteger(tmpBytes);

  						// Only the low 32 bits from intValue decide whether the offset and mask
  						// digit are appended; the offset itself is written in full by
  						// toString(10).
  						int offset = bi2.intValue();
                        if (offset != 0)
                        {
                            str = bi2.toString(10);
                            outputCode.append(str);
                            outputCode.append(mask);
                        }
                        else if (mask != 0)
                        {
                            // mask is appended even without an offset
                            outputCode.append(mask);
                        }
                        if (ret.secure_type == CV_SECURE)
                        {
                            // add fixed digit to signify secure code
                            outputCode.append(9);
                        }
                    }
                    break;
                default:
                    ret = null;
                    break;
            }
        }
        return ret;
    }

    /**
     * Both buffers are appended to, not cleared, and stay unchanged when the type is unknown.
     */
    public static final BeeTaggType convertCode(byte[] inputCode,
                                                StringBuffer topString, StringBuffer bottomString)
    {
        StringBuffer outputCode = new StringBuffer();

        BeeTaggType ret = convertCode(inputCode, outputCode);
        
        if (ret == null)
        {
            ret = null; // unknown type
        }
        else
        {
            int brPos = -1;
            switch (ret.code_type)
            {
                case BASE36_CONDENSED:
                    // The split starts at half the label and moves left while it sits at 4 or next
                    // to a '.' marker; "4r.3c" starts at 2, finds '.' at index 2, and ends at 1,
                    // giving "4" and "r.3c".
                    brPos = outputCode.length() / 2;
                    while (brPos == 4 || brPos > 0 && outputCode.length() > brPos && (outputCode.charAt(brPos - 1) == '.' || outputCode.charAt(brPos) == '.'))
                    {
                        brPos--;
                    }
                    break;
                case KEYWORD_OFFSET:
                    // The four-character padded keyword becomes the top line and the offset, mask
                    // and secure digits the bottom line.
                    brPos = 4;
                    break;
                default:
                    return null;
            }
            topString.append(outputCode.toString().substring(0, brPos));
            bottomString.append(outputCode.toString().substring(brPos));
        }

        return ret;
    }

    /**
     * Returns null only for a null array or one under 16 bytes; otherwise the default
     * BASE36_CONDENSED standard type unless the keyword pattern below matches.
     */
    public static final BeeTaggType getType(byte[] code)
    {
        BeeTaggType ret;
        if (code == null || code.length < 16)
        {
            ret = null;
        }
        else
        {
            ret = new BeeTaggType();

            int key1 = 0;
            int key2 = 1679615; // largest four-digit base-36 keyword ("ZZZZ")
            int offset = (code.length > 16) ? (code.length - 16) : 0; // codes with more than 16 bytes are read from the end
            
            // A keyword code needs bit 0 of byte 1 set and both top bits of byte 2 set; the 21
            // bits after them form the keyword.
            if ((code[offset + 1] & 0x01) == 0x01 &&
                (code[offset + 2] & 0xC0) == 0xC0)
            {
                key1 |= ((code[offset + 2] & 0x1F) << 16) & 0xFF0000;
                // The masks drop the sign extension that byte-to-int promotion brings.
                key1 |= (code[offset + 3] << 8) & 0xFF00;

                // Keywords above ZZZZ fall back to BASE36_CONDENSED.
                if ((key1 | (code[offset + 4] & 0xFF)) <= key2)
                {
                    ret.code_type = KEYWORD_OFFSET;
                    // Bit 0x20 of byte 2 clear marks a secure code.
                    if ((code[offset + 2] & 0x20) == 0x00)
                    {
                        ret.secure_type = CV_SECURE;
                    }
                }
            }
        }
        return ret;
    }

    // Splits the code label (the texts without the joining space) into a top and a bottom line
    public final int getCodeLabel(StringBuffer topString, StringBuffer bottomString)
    {
        // Repeats the public convertCode split on the stored texts and returns code_type, or -1
        // for an unhandled type; with empty texts brPos stays 0 and nothing goes to topString.
        int brPos = 0;
        String outputCode = topText == null ? null : topText + bottomText;
        if (outputCode != null && outputCode.length() > 0)
        {
            switch (beeTaggType.code_type)
            {
                case CVBeeTaggContent.BASE36_CONDENSED:
                    brPos = outputCode.length() / 2;
                    while (brPos == 4 || brPos > 0 && outputCode.length() > brPos && (outputCode.charAt(brPos - 1) == '.' || outputCode.charAt(brPos) == '.'))
                    {
                        brPos--;
                    }
                    break;
                case KEYWORD_OFFSET:
                    brPos = 4;
                    break;
                default:
                    return -1;
            }
        }
        topString.append(outputCode.substring(0, brPos));
        bottomString.append(outputCode.substring(brPos));

        return beeTaggType.code_type;
    }

    /**
     * The no-argument defaults are what getType reports for any 16-byte code that fails the
     * keyword test.
     */
    public static class BeeTaggType
    {
        public int code_type;
        public int secure_type;

        public BeeTaggType()
        {
            code_type = BASE36_CONDENSED;
            secure_type = CV_STANDARD;
        }
        public BeeTaggType(int codeType, int secureType)
        {
            this.code_type = codeType;
            this.secure_type = secureType;
        }
    }

    public final BeeTaggType getBeeTaggType()
    {
        return beeTaggType;
    }

    public final String getTopText()
    {
        return topText;
    }

    public final String getBottomText()
    {
        return bottomText;
    }

    @Override
    public String getDisplayResult()
    {
        return topText + ' ' + bottomText;
    }

    public String getDecodedUrl()
    {
        return decodedUrl;
    }

    public void setDecodedUrl(String decodedUrl)
    {
        this.decodedUrl = decodedUrl;
    }

    @Override
    public XmlNodeBase toXml()
    {
        XmlNodeBase newNode = super.toXml();
        
        XmlNodeBase beeTaggNode = newNode.addCreateSubnode(BEETAGG_CV);
        beeTaggNode.setAttribute(CVBEETAGGCONTENT_DECODED_URL, decodedUrl);
            
        // setFromCode sets raw bytes, code and beeTaggType together, so after a decode all three
        // are present here.
        if (getRawBytes() != null)
        {
            XmlNodeBase codeNode = beeTaggNode.addCreateSubnode("code");
            codeNode.setBodyAsBinary(code);
            codeNode.setAttributeAsInt("code_type", beeTaggType.code_type);
            codeNode.setAttributeAsInt("secure_type", beeTaggType.secure_type);
        }
        
        if (topText != null)
        {
            beeTaggNode.addCreateSubnode("toptext").setBody(topText);
        }
        
        if (bottomText != null)
        {
            beeTaggNode.addCreateSubnode("bottomtext").setBody(bottomText);
        }
        
        if (topText != null)
        {
            // The keyword node joins the two texts with '-' instead of the space used in the
            // string value.
            beeTaggNode.addCreateSubnode("keyword").setBody(topText + "-" + bottomText);
        }
            
        return newNode;        
    }

	@Override
	public void fromXml(XmlNodeBase contentXml)
	{
		super.fromXml(contentXml);

		// The base call restores id, hints, context, string value and raw bytes; setFromCode then
		// overwrites the raw bytes and string value and rebuilds the texts from the code, so the
		// toptext, bottomtext and keyword nodes are never read.
		XmlNodeBase beetaggNode = contentXml.getSubnodeByName(BEETAGG_CV);
		if(beetaggNode != null)
		{
			decodedUrl = beetaggNode.getAttribute(CVBEETAGGCONTENT_DECODED_URL);
			XmlNodeBase codeNode = beetaggNode.getSubnodeByName("code");
	        // A BeeTagg subnode without a code node is rejected; a missing subnode leaves the
	        // content undecoded.
	        if(codeNode == null)
	        {
	        	throw new IllegalArgumentException("code null");
	        }        
	        
	        setFromCode(codeNode.getBodyAsBinary());
		}
	}    
}
