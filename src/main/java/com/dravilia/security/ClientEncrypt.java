/*
 * Wraps one RSA public key, loaded from an app asset, and converts between text and hex ciphertext
 * with it. The constructor loads the key right away, so construction fails instead of giving an
 * instance whose key load threw. encrypt turns UTF-8 text into hex ciphertext through
 * RSAEncryptUtil. decrypt parses hex, runs it through RSAEncryptUtil with the same public key and
 * reads the bytes as UTF-8. Every failure reaches callers as SecurityEncryptException, with any
 * lower-level exception attached as the cause.
 */
package com.dravilia.security;

import android.content.Context;

import com.dravilia.security.exception.SecurityEncryptException;
import com.dravilia.security.util.HexUtil;
import com.dravilia.security.util.rsa.RSAEncryptUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.interfaces.RSAPublicKey;

/**
 * 安全加解密类
 */
public class ClientEncrypt {
    
    /** 公钥 */
    private RSAPublicKey publicKey;
    
    /**
     * 带参构造函数
     * @param ctx 上下文环境
     * @param publicKeyPath 公钥路径
     * @throws SecurityEncryptException 安全加解密异常
     */
    public ClientEncrypt(Context ctx, String publicKeyPath) throws SecurityEncryptException {
        // Loading here means a missing or bad key aborts construction rather than surfacing later
        // in encrypt or decrypt.
        loadPublicKey(ctx, publicKeyPath);
    }
    
    /**
     * 加载公钥
     * @param ctx 上下文环境
     * @param publicKeyPath 公钥路径
     * @throws SecurityEncryptException 安全加解密异常
     */
    private void loadPublicKey(Context ctx, String publicKeyPath) throws SecurityEncryptException {
        // Checked before the try block to give a clearer message than the generic
        // NullPointerException handler below.
        if (ctx == null) {
            throw new SecurityEncryptException("Loading public key failed. Context is null.");
        }
        InputStream in = null;
        // The path is resolved inside the application's assets, not the file system; the finally
        // block closes the stream whether or not parsing succeeds.
        try {
            in = ctx.getAssets().open(publicKeyPath);
            if (in == null) {
                throw new SecurityEncryptException("Loading public key failed." + publicKeyPath);
            }
            publicKey = RSAEncryptUtil.loadPublicKey(in);
        } catch (IOException e) {
            throw new SecurityEncryptException("Loading public key failed.", e);
        } catch (NullPointerException e) {
            throw new SecurityEncryptException("Loading public key failed.", e);
        } finally {
            RSAEncryptUtil.closeStreamQuietly(in);
        }
    }
    
    /**
     * 解密
     * @param data 解密数据
     * @return String
     * @throws SecurityEncryptException 安全加解密异常
     */
    public String decrypt(String data) throws SecurityEncryptException{
        // Null ciphertext is rejected before any hex parsing is attempted.
        if (data == null) {
            throw new SecurityEncryptException("输入参数：十六进制字符串密文为空");
        }
        byte[] result = RSAEncryptUtil.decrypt(publicKey, HexUtil.hexStr2Bytes(data));
        // A null result from RSAEncryptUtil is treated as a failed decryption.
        if (result == null) {
            throw new SecurityEncryptException("解密失败！");
        }
        try {
            // The plain text is read as UTF-8, the same encoding encrypt uses on its input.
            return new String(result, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new SecurityEncryptException("解密失败！", e);
        }
    }
    
    /**
     * 加密
     * @param data 待加密数据
     * @return String
     * @throws SecurityEncryptException 安全加解密异常
     */
    public String encrypt(String data) throws SecurityEncryptException {
        byte[] result;
        try {
            // A null data argument throws NullPointerException from getBytes here; it is not
            // wrapped.
            result = RSAEncryptUtil.encrypt(publicKey, data.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new SecurityEncryptException("加密失败！", e);
        }
        if (result == null) {
            throw new SecurityEncryptException("加密失败！");
        }
        // The ciphertext bytes are returned as a hex string, the form that decrypt accepts.
        return HexUtil.byte2HexStr(result);
    }
}
