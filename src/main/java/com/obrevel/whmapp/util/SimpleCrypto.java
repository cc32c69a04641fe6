/*
 * Derives a 128-bit AES key from the seed by keeping the first 16 bytes of its SHA-256 digest,
 * then runs AES/CBC/PKCS5Padding under a fresh random 16-byte IV each time. decrypt splits the
 * first 16 bytes back off as the IV, so only the same seed recovers the text. md5 returns the
 * lowercase hex of the text's MD5 digest.
 */
package com.obrevel.whmapp.util;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * md5 of the PIN, and AES encryption of the saved server passwords (the key is made from the given
 * seed; the text is the hex of a random IV and the cipher text). An empty text stays empty.
 */
public class SimpleCrypto {

	public static String md5(String text) throws Exception {
		return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
	}

	public static String encrypt1(String seed, String cleartext) throws Exception {
		if (cleartext.length() == 0)
			return "";
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, seed, iv).doFinal(cleartext.getBytes("UTF-8"));
		// For example, an 11-byte text pads to one 16-byte block, giving 32 hex characters of IV
		// plus 32 of cipher text, 64 in all.
		return toHex(iv) + toHex(encrypted);
	}

	public static String decrypt(String seed, String encrypted) throws Exception {
		if (encrypted.length() == 0)
			return "";
		byte[] data = toByte(encrypted);
		byte[] iv = new byte[16];
		System.arraycopy(data, 0, iv, 0, 16);
		// With a wrong seed, doFinal throws a padding exception in most cases and otherwise
		// returns wrong text.
		return new String(cipher(Cipher.DECRYPT_MODE, seed, iv).doFinal(data, 16, data.length - 16), "UTF-8");
	}

	private static Cipher cipher(int mode, String seed, byte[] iv) throws Exception {
		byte[] key = new byte[16];
		System.arraycopy(MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8")), 0, key, 0, 16);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher;
	}

	private static String toHex(byte[] buf) {
		StringBuilder result = new StringBuilder(2 * buf.length);
		// Masking with 0xff stops a negative byte from sign-extending, so each byte gives exactly
		// two hex digits.
		for (byte b : buf)
			result.append(String.format("%02x", b & 0xff));
		return result.toString();
	}

	private static byte[] toByte(String hex) {
		byte[] result = new byte[hex.length() / 2];
		// Reads two hex digits per byte, so an odd trailing digit is ignored.
		for (int i = 0; i < result.length; i++)
			result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return result;
	}
}
