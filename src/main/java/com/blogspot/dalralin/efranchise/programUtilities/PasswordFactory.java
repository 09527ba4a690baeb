package com.blogspot.dalralin.efranchise.programUtilities;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Makes and checks salted one-way hashes of passwords.
 */
public class PasswordFactory {

	public static byte[] generateSalt() {
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		return salt;
	}

	public static byte[] getEncrytpedPassword(String password, byte[] salt) {
		try {
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 20000, 160);
			return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return whether the typed password gives the stored hash with the stored salt
	 */
	public static boolean authenticate(String typed, byte[] storedHash, byte[] salt) {
		if (storedHash == null || salt == null) {
			return false;
		}
		return MessageDigest.isEqual(getEncrytpedPassword(typed, salt), storedHash);
	}
}
