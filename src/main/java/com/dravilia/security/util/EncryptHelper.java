/*
 * Lazily creates one shared ClientEncrypt and exposes only encryption of text into hex ciphertext
 * through it. The public key comes from a certificate asset chosen by the global SDK environment
 * mode. Callers get the singleton through instance(context), and the first context passed is the
 * one used when the key is loaded. The certificate choice is made once, on the first non-blank
 * encrypt call, and then kept for the life of the process.
 */
package com.dravilia.security.util;

import android.content.Context;

import com.dravilia.api.constants.EnvModeEnum;
import com.dravilia.api.global.SDKConfig;
import com.dravilia.common.util.StringUtils;
import com.dravilia.security.ClientEncrypt;
import com.dravilia.security.exception.SecurityEncryptException;

/**
 * 加密类
 * <p>公钥证书资源路径：线上及预发环境为VerisginOnline.cer，其他环境为VerisginTest.cer
 */
public class EncryptHelper {
    
    /** 公钥证书资源，测试路径 */
    private static final String PUBLIC_KEY_FILE_PATH = "VerisginTest.cer";
    
    /** 实例，单例模式 */
    private static EncryptHelper instance;
    
    /** 上下文环境 */
    private Context context;
    
    /**
     * 获取信息加密工具类实例
     * @param context 上下文环境
     * @return instance
     */
    public static synchronized EncryptHelper instance(Context context){
        // Later calls ignore their context and return the instance built by the first caller.
        if(instance == null){
            instance = new EncryptHelper(context);
        }
        return instance;
    }
    
    private EncryptHelper(Context context){
        this.context = context;
    }
    
    /* ------------------------------安全加解密处理----------------------------- */
    
    /** 安全加解密 */
    private static ClientEncrypt clientEncrypt;
    
    /**
     * 获取安全加解密对象
     * @return clientEncrypt
     * @throws SecurityEncryptException 安全加解密异常
     */
    private synchronized ClientEncrypt getClientEncrypt() throws SecurityEncryptException {
        // Built on the first non-blank encrypt call; if loading throws, the field stays null and
        // the next call tries again.
        if (clientEncrypt == null) {
            clientEncrypt = new ClientEncrypt(context,cerFilePath());
        }
        return clientEncrypt;
    }
    
    /* ----------------------处理证书公钥文件路径问题------------------------------------ */
    
    /** 获取资源路径 */
    private String cerFilePath(){
        // Modes other than ONLINE and PREPARE, including null, fall back to PUBLIC_KEY_FILE_PATH,
        // the test certificate.
        return  SDKConfig.getInstance().getGlobalEnvMode() == EnvModeEnum.ONLINE
            || SDKConfig.getInstance().getGlobalEnvMode() == EnvModeEnum.PREPARE
            ? "VerisginOnline.cer"
            : PUBLIC_KEY_FILE_PATH;
    }
    
    /**
     * 加密
     * @param str 待加密字符串
     * @return String
     * @throws SecurityEncryptException 安全加解密异常
     */
    public String encrypt(String str) throws SecurityEncryptException {
        // Blank input yields null without loading the key, so a missing certificate only appears
        // on the first non-blank string.
        if (StringUtils.isBlank(str)) {
            return null;
        }
        return getClientEncrypt().encrypt(str);
    }
    

}
