package com.ixbemex.utilities;

import java.util.Vector;

public class CompatUtil {

    public static void addAll( Vector dst, Vector src ) {
        for( int i = 0 ; i < src.size() ; i++ ) dst.addElement( src.elementAt( i ) );
    }

    /**
	 * Pads the string rep. of an integer with zeros in order to get a string of asked length
	 * @param i value (Integer)
	 * @param length length of asked string
	 * @return string
	 */
	public static String intPad( int i, int length ) {
		// intPad(7, 3) gives "007"; a value already as long as length comes back unchanged.
		String res = String.valueOf( i );
		while( res.length() < length ) res = "0" + res;
		return res;
	}

}
