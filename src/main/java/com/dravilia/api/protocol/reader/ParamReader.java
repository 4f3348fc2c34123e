/*
 * One protocol parameter, as a key with a replaceable string value.
 */
package com.dravilia.api.protocol.reader;

/**
 * 协议参数读取器
 */
public interface ParamReader {

    String getKey();

    String getValue();

    void setValue(String value);
}
