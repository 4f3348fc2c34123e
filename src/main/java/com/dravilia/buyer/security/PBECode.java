package com.dravilia.buyer.security;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-based encryption. The key is derived from password and salt with PBKDF2 and the data is
 * encrypted with AES/CBC; the random IV is put in front of the output, so decrypt gives back
 * the same bytes for the same password and salt.
 */
public class PBECode {
    private static final int ITERATION_COUNT = 1000;
    private static final int KEY_LENGTH = 128;
    private static final int IV_LENGTH = 16;

    public static byte[] encrypt(byte[] data, String password, byte[] salt) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, password, salt, iv);
        byte[] encrypted = cipher.doFinal(data);
        byte[] result = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, result, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        return result;
    }

    public static byte[] decrypt(byte[] data, String password, byte[] salt) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        System.arraycopy(data, 0, iv, 0, IV_LENGTH);
        Cipher cipher = getCipher(Cipher.DECRYPT_MODE, password, salt, iv);
        return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }

    private static Cipher getCipher(int mode, String password, byte[] salt, byte[] iv) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        byte[] key = factory.generateSecret(new PBEKeySpec(password.toCharArray(), salt,
                ITERATION_COUNT, KEY_LENGTH)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
