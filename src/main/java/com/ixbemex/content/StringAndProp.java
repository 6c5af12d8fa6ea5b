/*
 * Pairs a string with an int or a string property, and converts between plain string arrays and
 * arrays of these pairs. fromStringArray takes each int property by index from a parallel Vector,
 * and toStringArray keeps only the strings.
 */
package com.ixbemex.content;

import java.util.Vector;

public class StringAndProp {
    public StringAndProp(String i_string) {
	string = i_string;
    }
    public StringAndProp(String i_string, Integer i_prop_int) {
	string = i_string;
	prop_int = i_prop_int.intValue();
    }
    public StringAndProp(String i_string, String i_prop_str) {
	string = i_string;
	prop_str = i_prop_str;
    }
    public String string;
    public int prop_int;
    public String prop_str;

    public static StringAndProp[] fromStringArray(String[] strArray, Vector intArray)
    {
	if (strArray!=null) {
	    // With a null vector, every entry gets property 0.
	    if (intArray==null) {
		intArray = new Vector(strArray.length);
		for (int i=0; i<strArray.length; i++)
		    intArray.addElement(new Integer(0));
	    }
	    StringAndProp[] def_list = new StringAndProp[strArray.length];
	    for (int i=0; i<strArray.length; i++) {
		// Element i must be an Integer, and a vector shorter than the array makes elementAt throw
		// ArrayIndexOutOfBoundsException.
		def_list[i] = new StringAndProp(strArray[i], (Integer)intArray.elementAt(i));
		
	    }
	    return def_list;
	}
	return null;
    }

    public static String[] toStringArray(StringAndProp[] strApArray)
    {
        if (strApArray!=null) {
            String[] ret = new String[strApArray.length];
            for (int i=0; i<strApArray.length; i++) {
                // Any int or string property is dropped here.
                ret[i] = strApArray[i].string;
            }
            return ret;
        }
        return null;
    }
}
