/*
 * Wraps javax.crypto for AES in ECB mode with zero-byte padding. Each encode or decode method asks
 * getCipher for a fresh Cipher, initialises it with the caller's key and runs doFinal over the
 * whole input at once. The String-returning encoders hex-encode the ciphertext with commons-codec,
 * while the byte variants return it raw. Keys come from getKeygen followed by generateKey, and
 * toMd5 builds digests through toHexString.
 */
package com.nd.diandong.mainmodule.utils;

import com.nd.diandong.android.LogUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

public class AESUtils {
	/**
	 * The transformation is passed to Cipher.getInstance together with the provider name BC, so
	 * changing it affects every method here at once.
	 */
	public static String AESPARAM = "AES/ECB/ZEROBYTEPADDING";// AES是加密方式

	/**
	 * Plaintext bytes become text in the platform default charset, so the charset must match the
	 * one encode used.
	 */
	public static String decode(byte[] data, SecretKeySpec key) {
		byte[] buf = null;
		try {
			Cipher cipher = getCipher();
			cipher.init(Cipher.DECRYPT_MODE, key);
			buf = cipher.doFinal(data);
		} catch (Exception e) {
			LogUtil.e("AESUtils", "Exception :", e);
		}
		return new String(buf);
	}

	/**
	 * Returns null after logging when initialisation or decryption fails.
	 */
	public static byte[] decodeAsByte(byte[] data, SecretKeySpec key) {
		byte[] buf = null;
		try {
			Cipher cipher = getCipher();
			cipher.init(Cipher.DECRYPT_MODE, key);
			buf = cipher.doFinal(data);
		} catch (Exception e) {
			LogUtil.e("AESUtils", "Exception :", e);
		}
		return buf;
	}

	/**
	 * Input text is taken as bytes in the platform default charset, and the ciphertext comes back
	 * as lowercase hex, two characters per byte.
	 */
	public static String encode(String str, SecretKeySpec key) {
		byte[] buf = null;
		try {
			Cipher cipher = getCipher();
			cipher.init(Cipher.ENCRYPT_MODE, key);
			buf = cipher.doFinal(str.getBytes());
		} catch (Exception e) {
			LogUtil.e("AESUtils", "Exception :", e);
		}
		return new String(Hex.encodeHex(buf));
	}

	public static byte[] encodeAsByteArray(String str, SecretKeySpec key) {
		byte[] buf = null;
		try {
			Cipher cipher = getCipher();
			cipher.init(Cipher.ENCRYPT_MODE, key);
			buf = cipher.doFinal(str.getBytes());
		} catch (Exception e) {
			LogUtil.e("AESUtils", "Exception :", e);
		}
		return buf;
	}

	public static byte[] encodeAsByteArray(byte[] data, SecretKeySpec key) {
		byte[] buf = null;
		try {
			Cipher cipher = getCipher();
			cipher.init(Cipher.ENCRYPT_MODE, key);
			buf = cipher.doFinal(data);
		} catch (Exception e) {
			LogUtil.e("AESUtils", "Exception :", e);
		}
		return buf;
	}

	public static String encodeByte(byte[] data, SecretKeySpec key) {
		byte[] buf = null;
		try {
			Cipher cipher = getCipher();
			cipher.init(Cipher.ENCRYPT_MODE, key);
			buf = cipher.doFinal(data);
		} catch (Exception e) {
			LogUtil.e("AESUtils", "Exception :", e);
		}
		return new String(Hex.encodeHex(buf));
	}

	/**
	 * 计算秘钥
	 * @param kgen
	 * @return
	 */
	public static SecretKeySpec generateKey(KeyGenerator kgen) {
		SecretKey tmp = kgen.generateKey();
		byte[] encoded = tmp.getEncoded();
		SecretKeySpec skey = new SecretKeySpec(encoded, "AES");
		return skey;
	}

	/**
	 * 获取加密对象
	 * @return
	 */
	public static Cipher getCipher() {
		Cipher object = null;
		try {
			// Returns null when the provider or transformation is unavailable; callers then fail
			// at init and log inside their own catch.
			object = Cipher.getInstance(AESPARAM, "BC");
		} catch (Exception e) {
			LogUtil.e("AESUtils", "Exception :", e);
		}
		return object;
	}

	/**
	 * 根据算法和密钥长度，获取密钥生成器
	 * @param alg
	 * @param seed 密钥长度
	 * @return
	 */
	public static KeyGenerator getKeygen(String alg, int seed) {
		KeyGenerator kgen = null;
		try {
			kgen = KeyGenerator.getInstance(alg);
			// seed is used as the key size in bits, for example 128.
			kgen.init(seed);
		} catch (Exception e) {
			LogUtil.e("AESUtils", "Exception :", e);
		}
		return kgen;
	}

	public static void main(String[] args) {

	}

	public static String toHexString(byte[] b, String split) {
		StringBuilder sb = new StringBuilder();
		for (byte temp : b) {
			// Leading zeros are not padded: byte 0x0a becomes a single a, so a digest from toMd5
			// can be shorter than 32 characters.
			sb.append(Integer.toHexString(0xff & temp)).append(split);
		}
		return sb.toString();
	}

	/**
	 * 计算Md5
	 * @param src
	 * @return
	 */
	public static String toMd5(byte[] src) {
		String toMD5 = "";
		try {
			// Returns an empty string when MD5 is unavailable.
			MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
			localMessageDigest.reset();
			localMessageDigest.update(src);
			toMD5 = toHexString(localMessageDigest.digest(), "");
		} catch (NoSuchAlgorithmException e) {
			LogUtil.e("AESUtils", "sendRegisterDataException:", e);
		}
		return toMD5;
	}
}
