/*
 * Immutable key and value pair; the constructor sets both and stores null as given.
 */
package com.dravilia.security.sign;

/**
 * 签名参数键值对
 */
public class SignParam {

    private String key;

    private String value;

    public SignParam(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
