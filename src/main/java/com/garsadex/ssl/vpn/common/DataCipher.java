/*
 * Symmetric encryption of byte arrays: encrypt puts a fresh random IV in front of the AES/CBC
 * output, and decrypt splits it off again and uses the same derived key.
 */
package com.garsadex.ssl.vpn.common;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC with a key hashed from the given string; the random IV leads the cipher text.
 */
public class DataCipher {

	private static SecretKeySpec keyOf(String key) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("utf-8"));
		// The AES key is the first 16 bytes of the SHA-256 digest of the key string's UTF-8 bytes.
		return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
	}

	public static byte[] encrypt(byte[] data, String key) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keyOf(key), new IvParameterSpec(iv));
		byte[] body = cipher.doFinal(data);
		// 5 bytes of data pad to one 16-byte block, so the result is 32 bytes. 16 bytes of data
		// pad to 32 bytes, giving 48.
		byte[] out = Arrays.copyOf(iv, 16 + body.length);
		System.arraycopy(body, 0, out, 16, body.length);
		return out;
	}

	public static byte[] decrypt(byte[] data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// Input shorter than 16 bytes holds no full IV and throws.
		cipher.init(Cipher.DECRYPT_MODE, keyOf(key), new IvParameterSpec(data, 0, 16));
		return cipher.doFinal(data, 16, data.length - 16);
	}
}
