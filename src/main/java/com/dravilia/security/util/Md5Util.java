/*
 * Computes an MD5 digest of a string and returns it as hex through HexUtil; Sign uses it for the
 * hash step of its signature.
 */
package com.dravilia.security.util;

import com.dravilia.common.util.log.MsSdkLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5加签工具类
 */
public class Md5Util {
    
    /** 日志标签 */
    private static final String TAG = "ApiSDK.Md5Util";
    
    /**
     * 获取MD5加密字符串
     * <p/>若str为null，返回null。
     * @param str 待加密元数据
     * @return md5
     * @throws NoSuchAlgorithmException 无此算法
     */
    public static String getMd5(String str) throws NoSuchAlgorithmException {
        
        String md5 = null;
        
        // A null input returns null without creating a MessageDigest.
        if(str != null){
            MessageDigest md = null;
            try {
                md = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                MsSdkLog.w(TAG, "get MD5 Digest failed.", e);
                // Logged and then rethrown, so callers such as Sign can wrap it in their own
                // exception.
                throw e;
            }
            
            if(md != null){
                md.reset();
                // getBytes() uses the platform default charset, so the digest of non-ASCII text
                // depends on that default.
                md.update(str.getBytes());
                byte[] digest = md.digest();
                md5 = HexUtil.byte2HexStr(digest);
            }
        }
        
        return md5;
    }
}
