/*
 * Holds two RSA public keys, normal and external, as BigInteger exponent and modulus pairs.
 * Encryptor.encrypt selects between them by CV_NORMAL_KEY or CV_EXTERNAL_KEY, and each value is
 * built once by a static helper when the interface is initialized.
 */
package com.ixbemex.security;

import java.math.BigInteger;

/**
 * Interface for the public RSA key.
 */
public interface PublicKey
{
	/// Definitions of normal and external key.
	public static final byte CV_NORMAL_KEY      = 0;
	public static final byte CV_EXTERNAL_KEY    = 1;


	// normal key
	public static final BigInteger bi_exponent = initBiExponent();

	static BigInteger initBiExponent()
	{
		// BigInteger reads a 65-byte array whose byte 0 is left zero as a positive number; the
		// external exponent is built the same way.
		byte [] helper = new byte[65];
		helper[62] = 0x01;
		helper[64] = 0x01;
		return new BigInteger(helper);
	};

	public static final BigInteger bi_modulus = initBiModulus();

	static BigInteger initBiModulus()
	{
		// Byte 0 stays zero as a sign byte, so the 64-byte big-endian modulus in helper[1..64]
		// reads as positive and matches the 64-byte block Encryptor encrypts.
		byte [] helper = new byte[65];
		// RSA_MODULUS_PLACEHOLDER: big endian modulus goes into helper[1] .. helper[64]
		return new BigInteger(helper);
	};

	// external key
	public static final BigInteger bi_exponent_ext = initBiExponentExt();

	static BigInteger initBiExponentExt()
	{
		byte [] helper = new byte[65];
		helper[62] = 0x01;
		helper[64] = 0x01;
		return new BigInteger(helper);
	};


	public static final BigInteger bi_modulus_ext = initBiModulusExt();

	static BigInteger initBiModulusExt()
	{
		// This uses the same 65-byte layout as the normal modulus and serves number and
		// URL-managed content.
		byte [] helper = new byte[65];
		// RSA_MODULUS_EXT_PLACEHOLDER: big endian modulus goes into helper[1] .. helper[64]
		return new BigInteger(helper);
	};
}
