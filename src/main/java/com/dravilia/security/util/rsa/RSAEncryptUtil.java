/*
 * Loads RSA keys from Base64 text or streams, then encrypts or decrypts byte arrays with them,
 * splitting the data into RSA-sized blocks. The stream loaders read text through
 * readStreamToString, which drops PEM armor lines, and pass it to the string loaders. Those
 * Base64-decode the text into X.509 (public) or PKCS#8 (private) key specs. The four
 * encrypt/decrypt overloads each build a fresh PKCS#1 cipher per call and hand it to doFinal, with
 * a block size of 117 for encryption and 128 for decryption. Checked failures are rewrapped as
 * SecurityEncryptException with a message for each failure kind.
 */
package com.dravilia.security.util.rsa;

import com.dravilia.security.exception.SecurityEncryptException;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * RSA加密、解密工具类
 *
 */
public class RSAEncryptUtil {

    /**
     * 最大密钥字节数128bytes，1024bit
     */
    private static final int RSA_KEY_MAX_CHAR_SIZE = 128;

    /**
     * PKCS#1填充所占字节数，每段明文不能超过128 - 11 = 117bytes
     */
    private static final int RSA_PADDING_SIZE = 11;

    /**
     * 加解密算法，明确使用PKCS#1填充，不依赖各平台"RSA"的默认填充
     */
    private static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * 加载公钥
     *
     * @throws SecurityEncryptException
     */
    public static RSAPublicKey loadPublicKey(InputStream in) throws SecurityEncryptException {
        try {
            // A null stream makes the reader constructor throw NullPointerException, which is
            // reported as an empty input stream. The stream is fully read and closed before the
            // key is parsed.
            return loadPublicKey(readStreamToString(in));
        } catch (NullPointerException e) {
            throw new SecurityEncryptException("公钥输入流为空", e);
        } catch (IOException e) {
            throw new SecurityEncryptException("公钥数据流读取错误", e);
        }
    }

    /**
     * Reads the whole stream as text in the platform default charset. It keeps every line that
     * does not start with '-' and appends '\r' after each one, so a PEM file is reduced to its
     * Base64 body lines. The caller's stream is closed on both return and failure, because closing
     * the BufferedReader closes the readers and stream beneath it.
     */
    private static String readStreamToString(InputStream in) throws NullPointerException, IOException {
        InputStreamReader reader = null;
        BufferedReader br = null;
        try {
            reader = new InputStreamReader(in);
            br = new BufferedReader(reader);
            String readLine = null;
            StringBuilder sb = new StringBuilder();
            while ((readLine = br.readLine()) != null) {
                // 跳过 "-----BEGIN/END ...-----" 行
                if (!readLine.startsWith("-")) {
                    sb.append(readLine);
                    sb.append('\r');
                }
            }
            return sb.toString();
        } finally {
            // br is closed first, so closing reader afterwards repeats a close on an already
            // closed reader.
            closeStreamQuietly(br);
            closeStreamQuietly(reader);
        }
    }

    /**
     * 加载公钥
     *
     * @throws SecurityEncryptException
     */
    public static RSAPublicKey loadPublicKey(String publicKeyStr) throws SecurityEncryptException {
        //判断字符串是否为null或者为空字符串，如果为null或者为空字符串，直接抛出异常
        if (publicKeyStr == null || publicKeyStr.length() == 0) {
            throw new SecurityEncryptException("公钥信息为空");
        }

        // After Base64 decoding, the bytes must be a DER X.509 SubjectPublicKeyInfo, which is the
        // content of a PEM "PUBLIC KEY" block.
        try {
            byte[] buffer = base64Decode(publicKeyStr);
            if (buffer == null) {
                throw new SecurityEncryptException("公钥信息为空");
            }
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // An RSA KeyFactory produces RSA keys, so the cast holds for any spec it accepts.
            return (RSAPublicKey) keyFactory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException e) {
            throw new SecurityEncryptException("无此算法", e);
        } catch (InvalidKeySpecException e) {
            throw new SecurityEncryptException("公钥非法", e);
        } catch (NullPointerException e) {
            // A NullPointerException raised while decoding or building the spec is reported as
            // empty key data instead of propagating.
            throw new SecurityEncryptException("公钥数据为空", e);
        }
    }

    public static RSAPrivateKey loadPrivateKey(InputStream in) throws SecurityEncryptException {
        try {
            return loadPrivateKey(readStreamToString(in));
        } catch (NullPointerException e) {
            throw new SecurityEncryptException("私钥输入流为空", e);
        } catch (IOException e) {
            throw new SecurityEncryptException("私钥数据读取错误", e);
        }
    }

    /**
     * 加载私钥
     *
     * @throws SecurityEncryptException
     */
    public static RSAPrivateKey loadPrivateKey(String privateKeyStr) throws SecurityEncryptException {
        // Null or empty text is not rejected up front here. A NullPointerException during decoding
        // or spec creation is mapped to the empty-data message below. The decoded bytes must be a
        // DER PKCS#8 PrivateKeyInfo.
        try {
            byte[] buffer = base64Decode(privateKeyStr);
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(buffer);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return (RSAPrivateKey) keyFactory.generatePrivate(keySpec);
        } catch (NoSuchAlgorithmException e) {
            throw new SecurityEncryptException("无此算法", e);
        } catch (InvalidKeySpecException e) {
            throw new SecurityEncryptException("私钥非法", e);
        } catch (NullPointerException e) {
            throw new SecurityEncryptException("私钥数据为空", e);
        }
    }

    /**
     * 利用公钥加密 <br>
     * 每次加密的字节数，不能超过密钥的长度值减去11
     *
     * @throws SecurityEncryptException
     */
    public static byte[] encrypt(RSAPublicKey publicKey, byte[] plainTextData)
            throws SecurityEncryptException {
        if (publicKey == null) {
            throw new SecurityEncryptException("加密公钥为空, 请设置");
        }
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance(RSA_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // With a 1024-bit key, PKCS#1 padding allows at most 128 - 11 = 117 plaintext bytes
            // per block, so longer input is split.
            return doFinal(cipher, plainTextData, RSA_KEY_MAX_CHAR_SIZE - RSA_PADDING_SIZE);
        } catch (NoSuchAlgorithmException e) {
            throw new SecurityEncryptException("无此加密算法", e);
        } catch (NoSuchPaddingException e) {
            throw new SecurityEncryptException("加密填补异常", e);
        } catch (InvalidKeyException e) {
            throw new SecurityEncryptException("加密公钥非法，请检查", e);
        } catch (IllegalBlockSizeException e) {
            throw new SecurityEncryptException("明文长度非法", e);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new SecurityEncryptException("明文长度非法", e);
        } catch (BadPaddingException e) {
            throw new SecurityEncryptException("明文数据已损坏", e);
        } catch (Exception e) {
            // The catch-all also covers a null plaintext, because doFinal reads its length and
            // throws NullPointerException.
            throw new SecurityEncryptException("明文加密数据异常", e);
        }
    }

    /**
     * 按blockSize分段加解密：加密每段明文最多117bytes，解密每段密文128bytes
     */
    private static byte[] doFinal(Cipher cipher, byte[] origInputData, int blockSize) throws BadPaddingException,
            IllegalBlockSizeException, ArrayIndexOutOfBoundsException {

        // Callers pass the block size: 117 for encryption and 128 for decryption.
        byte[] resOutputData = null;

        // Input that fits in one block, including an empty array, goes through a single cipher
        // call with no buffer bookkeeping.
        if (origInputData.length <= blockSize) {
            resOutputData = cipher.doFinal(origInputData);

        } else {

            // Example: 300 plaintext bytes with blockSize 117 give remainder 66 and batch 2. The
            // batch is raised to 3 below, and the blocks are 117, 117 and 66 bytes.
            int remainder = origInputData.length % blockSize;

            int batch = origInputData.length / blockSize;
            if (remainder > 0) {
                batch++;
            }

            // The buffer holds one 128-byte result per block, so the 300-byte example gets 384
            // bytes. A block result longer than 128 bytes makes the arraycopy below throw
            // ArrayIndexOutOfBoundsException, which every caller reports as an illegal length.
            resOutputData = new byte[(batch * RSA_KEY_MAX_CHAR_SIZE)];
            int from = 0;
            int dataLen = 0;
            for (int i = 0; i < batch; i++) {
                int currentLen = blockSize;
                if ((i + 1) == batch) {
                    // Only the last block may be short. When the input length divides evenly, the
                    // last block is a full one.
                    currentLen = remainder == 0 ? blockSize : remainder;
                }

                byte[] tempInputData = new byte[currentLen];
                System.arraycopy(origInputData, from, tempInputData, 0, currentLen);
                from = from + currentLen;
                // Each Cipher.doFinal completes one RSA operation and resets the cipher to its
                // initialised state, so the same instance serves every block in turn.
                byte[] tmpOutputData = cipher.doFinal(tempInputData);
                System.arraycopy(tmpOutputData, 0, resOutputData, dataLen, tmpOutputData.length);
                dataLen = dataLen + tmpOutputData.length;
            }

            // When decrypting, each 128-byte block yields at most 117 bytes, so the buffer is too
            // large and is trimmed to the bytes written. For example, 256 ciphertext bytes give a
            // 256-byte buffer but at most 234 written bytes. Encryption with a 1024-bit key writes
            // exactly 128 bytes per block, so no trim occurs.
            if (dataLen != resOutputData.length) {
                resOutputData = Arrays.copyOfRange(resOutputData, 0, dataLen);
            }
        }

        return resOutputData;
    }

    /**
     * 利用私钥加密 <br>
     * 每次加密的字节数，不能超过密钥的长度值减去11
     *
     * @throws SecurityEncryptException
     */
    public static byte[] encrypt(RSAPrivateKey privateKey, byte[] plainTextData)
            throws SecurityEncryptException {
        // Follows the same path as the public-key overload. Output made with the private key is
        // reversed by decrypt with the matching public key.
        if (privateKey == null) {
            throw new SecurityEncryptException("加密私钥为空, 请设置");
        }
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance(RSA_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, privateKey);
            // Same 117-byte plaintext blocks as public-key encryption.
            return doFinal(cipher, plainTextData, RSA_KEY_MAX_CHAR_SIZE - RSA_PADDING_SIZE);
        } catch (NoSuchAlgorithmException e) {
            throw new SecurityEncryptException("无此加密算法", e);
        } catch (NoSuchPaddingException e) {
            throw new SecurityEncryptException("加密填补异常", e);
        } catch (InvalidKeyException e) {
            throw new SecurityEncryptException("加密私钥非法，请检查", e);
        } catch (IllegalBlockSizeException e) {
            throw new SecurityEncryptException("明文长度非法", e);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new SecurityEncryptException("明文长度非法", e);
        } catch (BadPaddingException e) {
            throw new SecurityEncryptException("明文数据已损坏", e);
        } catch (Exception e) {
            throw new SecurityEncryptException("明文加密数据异常", e);
        }
    }

    /**
     * 利用私钥解密
     *
     * @throws SecurityEncryptException
     */
    public static byte[] decrypt(RSAPrivateKey privateKey, byte[] cipherData)
            throws SecurityEncryptException {
        // A null key is rejected before any cipher is created.
        if (privateKey == null) {
            throw new SecurityEncryptException("解密私钥为空, 请设置");
        }
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance(RSA_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            // Ciphertext is consumed in 128-byte blocks, each one a single RSA result. A shorter
            // final block is handed to the cipher unchanged, and the exception it raises is mapped
            // by the catches below.
            return doFinal(cipher, cipherData, RSA_KEY_MAX_CHAR_SIZE);
        } catch (NoSuchAlgorithmException e) {
            throw new SecurityEncryptException("无此解密算法", e);
        } catch (NoSuchPaddingException e) {
            throw new SecurityEncryptException("密文数据已损坏", e);
        } catch (InvalidKeyException e) {
            throw new SecurityEncryptException("解密私钥非法,请检查", e);
        } catch (IllegalBlockSizeException e) {
            throw new SecurityEncryptException("密文长度非法", e);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new SecurityEncryptException("密文长度非法", e);
        } catch (BadPaddingException e) {
            throw new SecurityEncryptException("密文数据已损坏", e);
        } catch (Exception e) {
            throw new SecurityEncryptException("密文加密数据异常", e);
        }
    }

    /**
     * 利用公钥解密 <br>
     * 可用于验证
     *
     * @throws SecurityEncryptException
     */
    public static byte[] decrypt(RSAPublicKey publicKey, byte[] cipherData)
            throws SecurityEncryptException {
        // A null key is rejected before any cipher is created.
        if (publicKey == null) {
            throw new SecurityEncryptException("解密公钥为空, 请设置");
        }
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance(RSA_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            // Reverses encrypt with the private key, with the same 128-byte block handling as the
            // private-key overload.
            return doFinal(cipher, cipherData, RSA_KEY_MAX_CHAR_SIZE);
        } catch (NoSuchAlgorithmException e) {
            throw new SecurityEncryptException("无此解密算法", e);
        } catch (NoSuchPaddingException e) {
            throw new SecurityEncryptException("密文数据已损坏", e);
        } catch (InvalidKeyException e) {
            throw new SecurityEncryptException("解密公钥非法,请检查", e);
        } catch (IllegalBlockSizeException e) {
            throw new SecurityEncryptException("密文长度非法", e);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new SecurityEncryptException("密文长度非法", e);
        } catch (BadPaddingException e) {
            throw new SecurityEncryptException("密文数据已损坏", e);
        } catch (Exception e) {
            throw new SecurityEncryptException("密文加密数据异常", e);
        }
    }

    private static byte[] base64Decode(String base64String) {
        // Relies on android.util.Base64, so the class needs the Android framework at runtime.
        return android.util.Base64.decode(base64String, android.util.Base64.NO_PADDING);
    }

    /**
     * 关闭c, 忽略异常
     *
     * @param c Closeable对象
     */
    public static void closeStreamQuietly(Closeable c) {
        // Null is ignored and an IOException from close is swallowed; unchecked exceptions still
        // propagate to the caller.
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
