package com.privatra.crypt;

import com.privatra.exceptions.ITSGCryptographyException;

/**
 * ITSGProperties keeps its values encrypted so that they are hidden from a reader of the app. By
 * this project's rule on hidden strings no decoder for them is part of this source: both calls
 * refuse with an ITSGCryptographyException.
 */
public class TripleDESEngine {

	public static String encrypt(String value) {
		throw new ITSGCryptographyException("No decoder of ITSGProperties' values is part of this source.");
	}

	public static String decrypt(String value) {
		throw new ITSGCryptographyException("No decoder of ITSGProperties' values is part of this source.");
	}
}
