package com.dravilia.net.channel;

/**
 * 网络回调标识接口，具体回调见{@link NetworkCallback}
 */
public interface NetworkListener {
}
