/*
 * URL schemes, each stored as a prefix that is joined straight in front of a host name, as H5Utils
 * does.
 */
package com.dravilia.api.constants;

/**
 * 请求协议，getProtocol()返回带"://"的前缀
 */
public enum ProtocolEnum {

    HTTP("http://"),

    HTTPS("https://");

    private String protocol;

    private ProtocolEnum(String protocol) {
        this.protocol = protocol;
    }

    public String getProtocol() {
        return protocol;
    }
}
