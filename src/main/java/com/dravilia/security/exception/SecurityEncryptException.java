/*
 * Checked exception thrown by the security classes for key loading, encryption, decryption and
 * signing failures, optionally carrying the underlying cause.
 */
package com.dravilia.security.exception;

/**
 * 安全加解密异常
 */
public class SecurityEncryptException extends Exception {
    
    private static final long serialVersionUID = -6053817844679185438L;

    public SecurityEncryptException(String msg){
        super(msg);
    }
    
    public SecurityEncryptException(String msg, Throwable cause){
        super(msg, cause);
    }
}
