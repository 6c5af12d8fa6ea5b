package com.ixbemex.math;

/**
* This is used to calculate logarithms.
*
*/

public class CVMath {
    
    /**
     * Raises the given parameter to 
     * the parameter raised power
     * 
     * @param x The number to be raised
     * @param y The number to be raised to the power of
     *  
     * @return <code>double</code> containing x^y.
     */
    private static double pow(double x, int y) {
        if(y == 0)
            return 1;
        double r = x;
        while(y > 1) {
            r *= x;
            y--;
        }
        return r;
    }
    
    /**
     * Calculates the natural log of 
     * the given parameter
     * 
     * @param x  The number to get the 
     *       log for.
     * 
     * @return <code>double</code> containing the 
     *      natural log of x.
     */
    public static double log(double x) {
        long bits = Double.doubleToLongBits(x);
        long exponent;
        // Unbiased exponent: bits 52 to 62 minus the bias 1023, so x = 8 gives 3.
        exponent = ((bits&0x7ff0000000000000L)>>52) - 1023;
        // The 52 fraction bits over 2^52, plus the implicit 1, give m in [1, 2) with x = m *
        // 2^exponent.
        double mantissa = ((double)(bits&0xfffffffffffffL))/((double)(0x10000000000000L)) + 1;
        double ret = 0;
        double inc = (mantissa-1)/(mantissa+1);
        // Doubling z + z^3/3 + z^5/5, with z = (m-1)/(m+1), approximates ln(m).
        for(int i=1; i< 7; i+=2) {
            ret += pow(inc, i)/i;
        }
        ret *= 2;
        
        double loge = 0.6931471805599453;
        // For x = 8, m = 1 and z = 0, so only 3 * ln 2 = 2.079 remains.
        ret += ((double)exponent)*loge;
        return ret;
    }
}
