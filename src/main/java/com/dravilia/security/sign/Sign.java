/*
 * Builds an API request signature from key/value parameters. sign(Map) turns entries into
 * SignParam objects and passes them to sign(List). sign(List) sorts them by key, joins them as
 * key=value; between fixed start and end markers, and MD5-hashes that string. It then scrambles
 * the hex digest by character swaps and RSA-encrypts the result with the key from the online
 * certificate asset, whatever the environment mode. Both Sign and its static ClientEncrypt are
 * lazily created, and apiDecrypt undoes the swap step.
 */
package com.dravilia.security.sign;

import android.content.Context;

import com.dravilia.security.ClientEncrypt;
import com.dravilia.security.exception.SecurityEncryptException;
import com.dravilia.security.util.Md5Util;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * API认证签名服务类
 */
public class Sign {
    
    /** 签名标识开始 */
    private static final String SIGN_FLAG_START = "$##$sign_start$##$";
    /** 签名标识结束 */
    private static final String SIGN_FLAG_END = "$##$sign_end$##$";
    
    /** API认证公钥证书资源路径 */
    private static final String PUBLIC_KEY_FILE_PATH = "VerisginOnline.cer";
    
    /** 实例，单例模式 */
    private static Sign instance;
    
    /** 上下文环境 */
    private Context context;
    
    /** 安全加解密 */
    private static ClientEncrypt clientEncrypt;
    
    /**
     * 获取API签名服务实例
     * @param context 上下文环境
     * @return instance
     */
    public static synchronized Sign instance(Context context){
        
        // The context from the first call is kept; later calls return the same instance and ignore
        // their context argument.
        if(instance == null){
            instance = new Sign(context);
        }
        return instance;
    }
    
    private Sign(Context context){
        
        this.context = context;
    }
    
    /**
     * 获取安全加解密对象
     * @param context 上下文环境
     * @return clientEncrypt
     * @throws SecurityEncryptException 安全加解密异常
     */
    private static synchronized ClientEncrypt getClientEncrypt(Context context) throws SecurityEncryptException {
        // Created once and shared statically; if loading throws, the field stays null and the next
        // signing call tries again.
        if (clientEncrypt == null) {
            clientEncrypt = new ClientEncrypt(context, PUBLIC_KEY_FILE_PATH);
        }
        return clientEncrypt;
    }
    
    /**
     * 生成API签名
     * <p>根据请求参数，生成API接口签名，签名的生成规则：
     * <p>1）按字典排序请求参数。
     * <p>2）每个参数名与参数值间通过“=”连接，每个请求参数通过“;”连接。
     * <p>3）在拼接后的参数值字符串首尾加上字符串“$##$sign_start$##$”、“$##$sign_end$##$”标识。
     * <p>4）对拼接好的请求参数串进行MD5运算。
     * <p>5）对MD5签名进行字符对换后，再进行RSA公钥加密。
     * @param map 请求参数键值对
     * @return sign
     * @throws SecurityEncryptException 安全加解密异常
     */
    public String sign(Map<String, String> map) throws SecurityEncryptException {
        
        // Entries with null keys are dropped here; a null or empty map yields null, which
        // sign(List) turns into a null signature.
        List<SignParam> signParamList = getSignParamList(map);
        
        return sign(signParamList);
    }
    
    /**
     * 生成API签名。
     * @param signParamList 签名参数列表  见{@link SignParam}
     * @return sign
     * @throws SecurityEncryptException 安全加解密异常
     */
    public String sign(List<SignParam> signParamList) throws SecurityEncryptException {
        
        String sign = null;
        
        // A null or empty parameter list gives a null signature rather than an exception.
        if(signParamList != null && !signParamList.isEmpty()){
            
            String md5Sign = null;
            try {
                // getMd5Sign sorts signParamList in place, so the caller's list comes back
                // reordered by key.
                md5Sign = getMd5Sign(signParamList);
            } catch (NoSuchAlgorithmException e) {
                throw new SecurityEncryptException("获取MD5加签字符串异常。", e);
            }
            
            if(md5Sign != null){
                // Swapping comes before RSA encryption, so undoing a signature means decrypting
                // first and then applying apiDecrypt.
                String md5SignAfterEncrypt = apiEncrypt(md5Sign);
                // The key is loaded lazily on the first signing, so a missing certificate asset
                // only shows up here.
                sign = getClientEncrypt(context).encrypt(md5SignAfterEncrypt);
            }
        }
        
        return sign;
    }
    
    /**
     * 获取签名参数列表。
     * <p>过滤key为空的参数，不过滤值为空参数。
     * @param map 参数键值对
     * @return signParamList
     */
    private List<SignParam> getSignParamList(Map<String, String> map){
        
        List<SignParam> signParamList = null;
        
        if(map != null && !map.isEmpty()){
            
            signParamList = new ArrayList<SignParam>();
            SignParam signParam = null;
            for(Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator(); iterator.hasNext();){
                
                Map.Entry<String, String> entry = iterator.next();
                
                //过滤key为空的参数
                if(entry.getKey() == null){
                    // Null values are kept; getMd5Sign later writes them as an empty value.
                    continue;
                }
                signParam = new SignParam(entry.getKey(), entry.getValue());
                signParamList.add(signParam);
            }
        }
        return signParamList;
    }
    
    /**
     * 获取MD5加签字符串。
     * @param signParamList 签名参数列表  见{@link SignParam}
     * @return md5
     * @throws NoSuchAlgorithmException 无此算法
     */
    private String getMd5Sign(List<SignParam> signParamList) throws NoSuchAlgorithmException {
        
        String md5Sign = null;
        
        // SignParamComparator orders keys by String.compareTo, which is case-sensitive UTF-16
        // order, so for example "Zeta" sorts before "alpha".
        if(signParamList != null && !signParamList.isEmpty()){
            
            //按字典排序，排序键
            Collections.sort(signParamList, new SignParamComparator());
            
            // Worked example: {b=2, a=1, c=null} builds
            // $##$sign_start$##$a=1;b=2;c=;$##$sign_end$##$, so every pair, including the last,
            // ends with a semicolon before the end marker.
            StringBuilder sb = new StringBuilder(100);
            sb.append(SIGN_FLAG_START);
            
            //按定义的排序规则生成签名字符串
            for(SignParam signPram : signParamList){
                //排除key为null的键值对
                if(signPram.getKey() == null){
                    // This check covers lists passed straight to the public sign(List), which
                    // never go through the null-key filter in getSignParamList.
                    continue;
                }
                sb.append(signPram.getKey()).append("=");
                sb.append(signPram.getValue() == null ? "" : signPram.getValue());
                sb.append(";");
            }
            
            sb.append(SIGN_FLAG_END);
            
            String md5Origin = sb.toString();
            // Md5Util returns the digest as hex; a NoSuchAlgorithmException propagates to
            // sign(List), which wraps it.
            md5Sign = Md5Util.getMd5(md5Origin);
        }
        
        return md5Sign;
    }
    
    /**
     * 字符对换加密算法
     * <p>
     * 按长度依次对换位置1与len-2、2与len-4、3与len-6的字符。
     * @param str
     * @return String
     */
    protected String apiEncrypt(String str){
        // Swaps fixed index pairs gated by length: over 3 swaps 1 and len-2, over 7 also 2 and
        // len-4, over 15 also 3 and len-6. Shorter strings pass through unchanged and null returns
        // null. Example: "abcdefgh" (len 8) swaps 1↔6 to give "agcdefbh", then 2↔4 to give
        // "agedcfbh".
        String value = null;
        if (str != null) {
            StringBuilder sb = new StringBuilder(str);
            char temp;
            int sb_len = sb.length();
            if (sb_len > 3) {
                int x = 1;
                int y = sb_len - 2;
                temp = sb.charAt(x);
                char c = sb.charAt(y);
                sb.setCharAt(x, c);
                sb.setCharAt(y, temp);
            }

            if (sb_len > 7) {
                int x = 2;
                int y = sb_len - 4;
                temp = sb.charAt(x);
                char c = sb.charAt(y);
                sb.setCharAt(x, c);
                sb.setCharAt(y, temp);
            }

            // For a 32-character hex digest all three swaps apply: 1↔30, 2↔28 and 3↔26.
            if (sb_len > 15) {
                int x = 3;
                int y = sb_len - 6;
                temp = sb.charAt(x);
                char c = sb.charAt(y);
                sb.setCharAt(x, c);
                sb.setCharAt(y, temp);
            }
            value = sb.toString();
        }
        return value;
    }
    
    /**
     * 字符对换解密算法，apiEncrypt的逆运算
     * @param str
     * @return String
     */
    protected String apiDecrypt(String str) {
        // Applies the same swaps in reverse order; each swap is its own inverse, so
        // apiDecrypt(apiEncrypt(s)) returns s, for example "agedcfbh" back to "abcdefgh".
        String value = null;
        if (str != null) {
            StringBuilder sb = new StringBuilder(str);
            char temp;
            int sb_len = sb.length();
            if (sb_len > 15) {
                int x = 3;
                int y = sb_len - 6;
                temp = sb.charAt(x);
                char c = sb.charAt(y);
                sb.setCharAt(x, c);
                sb.setCharAt(y, temp);
            }

            if (sb_len > 7) {
                int x = 2;
                int y = sb_len - 4;
                temp = sb.charAt(x);
                char c = sb.charAt(y);
                sb.setCharAt(x, c);
                sb.setCharAt(y, temp);
            }

            if (sb_len > 3) {
                int x = 1;
                int y = sb_len - 2;
                temp = sb.charAt(x);
                char c = sb.charAt(y);
                sb.setCharAt(x, c);
                sb.setCharAt(y, temp);
            }
            value = sb.toString();
        }
        return value;
    }

    /**
     * 签名参数的比较器
     */
    private static class SignParamComparator implements Comparator<SignParam>{
        
        @Override
        public int compare(SignParam lParam, SignParam rParam) {
            // Pairs with a null entry or null key compare as equal, so sorting does not throw on
            // them.
            if(lParam == null || rParam == null || lParam.getKey() == null || rParam.getKey() == null){
                return 0;
            }
            return lParam.getKey().compareTo(rParam.getKey());
        }
    }
}
