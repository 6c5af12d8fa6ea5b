/*
 * Static string helpers: an operator test, a suffix-to-prefix overlap search, per-character hex
 * with a parity bit, delimiter splitting, and joining chosen elements of an array or Vector in a
 * given order.
 */
package com.ixbemex.utilities;

import java.util.Vector;

public class StringUtil 
{
	/**
	 * Only the four exact strings =, >, < and != count; >= and <= do not.
	 */
	public static boolean isOperator(String test)
	{
		if (test.equals("=")||	test.equals(">")|| test.equals("<") || test.equals("!="))
		{
			return true;
		}
		return false;
	}
	
	
	/**
	 * Finds the shortest suffix of strFromEnd, at least 4 characters long, that equals
	 * a prefix of strFromStart.
	 * @param strFromEnd string whose end is matched
	 * @param strFromStart string whose start is matched
	 * @return the matching text, or an empty string if none was found
	 */
	public static String findMatchFromOnesStartAndFromOthersEnd(String strFromEnd, String strFromStart)
	{
		StringBuffer strFromStartBuffer = null;
		StringBuffer strFromEndBuffer = null;
		String match = "";
		int startFromCharCount = 4; //starting match with 4 chars
		
		// Both strings need at least 4 characters, or substring throws.
		strFromStartBuffer = new StringBuffer(strFromStart.substring(0,startFromCharCount));
		strFromEndBuffer = new StringBuffer(strFromEnd.substring(strFromEnd.length()-startFromCharCount));
		int fromEndPos = strFromEnd.length()-startFromCharCount-1;
		
		// Each pass grows the prefix by one character on the right and the suffix by one on the
		// left, keeping equal lengths. For strFromEnd xxabcdef and strFromStart abcdefyy,
		// abcd/cdef and abcde/bcdef differ, then abcdef/abcdef matches.
		for (int fromStartPos = startFromCharCount; fromStartPos < strFromStart.length(); fromStartPos++)
		{
			if (strFromStartBuffer.toString().equals(strFromEndBuffer.toString()))
			{
				match = strFromStartBuffer.toString();
				break;
			}
			else if (fromEndPos < 0)
			{
				break;
			}
			else
			{
				strFromStartBuffer.append(strFromStart.charAt(fromStartPos));
				strFromEndBuffer.insert(0,strFromEnd.charAt(fromEndPos));
				--fromEndPos;
			}
		}
		return match;
	}
	
	
	public static String stringToHex(String base) 
	{
	    StringBuffer buffer = new StringBuffer();
	    int intValue = 0;
	    for(int x = 0; x < base.length(); x++) 
	    {
	    	// 'a' (0x61, three one bits) becomes e1, and 'c' (0x63, four) stays 63; every value is
	    	// followed by a space.
	    	int oneBits = 0;
	    	intValue = base.charAt(x);
	    	String binaryChar = new String(
	    	Integer.toBinaryString(base.charAt(x)));
	    	for(int i = 0; i < binaryChar.length(); i++) 
	    	{
	    		if(binaryChar.charAt(i) == '1') oneBits += 1;
	    	}
	    	// set the high bit when the number of one bits is odd
	    	if((oneBits % 2) > 0) {intValue += 128;}
	    	buffer.append(Integer.toHexString(intValue) + " ");
	    }
	    return buffer.toString();
	}
	
	public static Vector split(String s, String d)
	{
		Vector result = new Vector();
		int pos = 0;
		int len = s.length();
		int lenD = d.length();
			// Splitting a,,b on a comma gives a, empty, b. A leading delimiter yields a leading
			// empty element, and a trailing one adds nothing.
			for (int i = 0; i + lenD <= len; i++)
			{
				if (s.substring(i, i + lenD).equals(d))
				{
					if (i == pos)
						result.addElement("");
					else if (i > pos)
						result.addElement(s.substring(pos, i));
					pos = i + lenD;
					i += (lenD - 1);
				}
			}
		if (pos < len) result.addElement(s.substring(pos, len));
		return result;
	}
	
	
	/**
	 * Indices at or past the array length are skipped, and the separator goes only between
	 * appended elements: a,b,c with order 2,0,5 and a comma gives c,a.
	 */
	public static String stringArrayToString(String[] input, int[] order, String separator)
	{
		if (input == null || order == null) return null;
		StringBuffer result = new StringBuffer(100);
		boolean appended = false;
		for (int i = 0; i < order.length; ++i)
		{
			int index = order[i];
			if (index < input.length)
			{
				if (appended) result.append(separator);
				result.append(input[index]);
				appended = true;
			}
		}
		return result.toString();
	}

	
	/**
	 * Same as stringArrayToString for a Vector, appending each element's string form.
	 */
	public static String vectorToString(Vector input, int[] order, String separator)
	{
		if (input == null || order == null) return null;
		StringBuffer result = new StringBuffer(100);
		boolean appended = false;
		for (int i = 0; i < order.length; ++i)
		{
			int index = order[i];
			if (index < input.size())
			{
				if (appended) result.append(separator);
				result.append(input.elementAt(index));
				appended = true;
			}
		}
		return result.toString();
	}
}
