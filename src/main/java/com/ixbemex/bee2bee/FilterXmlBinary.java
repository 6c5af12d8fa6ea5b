/*
 * Decides whether a message passes by reading the first text-bearing code node under
 * CVBeeTaggContent as an unsigned big-endian number and checking it against optional hexadecimal
 * bounds that init sets up; init must run before match.
 */
package com.ixbemex.bee2bee;

import java.math.BigInteger;
import com.ixbemex.xmlparser.XPath;
import com.ixbemex.xmlparser.XmlNodeBase;

import java.util.Vector;

/** Class for filtering message with given binary contained in message
 * @see Filter
 */
public class FilterXmlBinary implements Filter, BBCoreConstants{
	
	/**
	 * Only its presence matters: init succeeds when it is non-null, and match never reads its
	 * value.
	 */
	String	xmlBinary; 
	BigInteger startCodeBinary;
	BigInteger endCodeBinary;
	
	public boolean init(XmlNodeBase config) {
		
		xmlBinary = config.getAttribute("xmlbinary");
		String code;
		if (xmlBinary!=null){
				code = config.getAttribute("codebinarystart");
				if (code!=null) {
					startCodeBinary = new BigInteger(code,16);
				} else endCodeBinary = null;
			
				code = config.getAttribute("codebinaryend");
				if (code!=null) {
					endCodeBinary = new BigInteger(code,16);
				} else endCodeBinary = null;
			return true;
		}
		return false;
	}

	public boolean match(XmlNodeBase message) {
		boolean returnValue = true;
		Vector match = XPath.match("CVBeeTaggContent/code[text()]", message);
		if (match.size()>0) {
			XmlNodeBase valueNode = (XmlNodeBase) match.elementAt(0);
			byte[] valueBinary = valueNode.getBodyAsBinary();
			
			if (valueBinary!=null) {
				// leading zero byte keeps the value non-negative
				byte [] uCode = new byte[valueBinary.length+1];
				System.arraycopy(valueBinary, 0, uCode, 1, valueBinary.length);
				BigInteger value = new BigInteger(uCode);
				// Both bounds are inclusive and a null bound leaves that side open; for example,
				// bounds 10 and FF (16 to 255) accept a one-byte body 0x80 (128) and reject 0x05
				// (5).
				if (startCodeBinary!=null && startCodeBinary.compareTo(value)>0) returnValue = false;
				else if (endCodeBinary!=null && endCodeBinary.compareTo(value)<0) returnValue = false;
			}else {
				returnValue = false;
			}
		} else {
			returnValue = false;
		}
		return returnValue;
	}
}
