/*
 * Fills the password positions in order (capitals first, then digits, then special characters,
 * then small letters), drawing each character with SecureRandom, and then shuffles the array so
 * the character classes are spread through it.
 */
package com.obrevel.whmapp.util;

import java.security.SecureRandom;

/**
 * Makes a random password of minLen to maxLen characters holding the given counts of capital
 * letters, digits and special characters; the rest are small letters.
 */
public class AutoPassGenerator {

	private static final String ALPHA_CAPS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final String ALPHA = "abcdefghijklmnopqrstuvwxyz";
	private static final String NUM = "0123456789";
	private static final String SPL_CHARS = "!@#$%^&*_=+-/";

	public static char[] generatePswd(int minLen, int maxLen, int noOfCAPSAlpha, int noOfDigits, int noOfSplChars) {
		SecureRandom rnd = new SecureRandom();
		// Picks a length uniformly from minLen to maxLen inclusive; for example, 10 and 12 give
		// nextInt(3), so the length is 10, 11 or 12.
		int len = minLen + rnd.nextInt(maxLen - minLen + 1);
		char[] pswd = new char[len];
		for (int i = 0; i < len; i++) {
			String from = i < noOfCAPSAlpha ? ALPHA_CAPS
					: i < noOfCAPSAlpha + noOfDigits ? NUM
					: i < noOfCAPSAlpha + noOfDigits + noOfSplChars ? SPL_CHARS : ALPHA;
			pswd[i] = from.charAt(rnd.nextInt(from.length()));
		}
		// A Fisher-Yates shuffle: each slot, from the end down, swaps with a random slot at or
		// before it, so every order is equally likely.
		for (int i = len - 1; i > 0; i--) {
			int j = rnd.nextInt(i + 1);
			char c = pswd[i];
			pswd[i] = pswd[j];
			pswd[j] = c;
		}
		return pswd;
	}
}
