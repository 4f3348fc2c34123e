/*
 * Lists three network back ends, each tagged with an integer mode, and compares constants by that
 * integer instead of by identity.
 */
package com.dravilia.api.constants;

public enum NetworkModeEnum {

    UFAN_NETWORK(0),

    ASYNC_HTTP_CLIENT_NETWORK(1),
    
    VOLLEY_NETWORK(2);
    private int networkMode = 0;

    public int getNetworkMode() {
        return this.networkMode;
    }

    /**
     * This mutates the shared enum constant for all users, so after a call two constants can hold
     * the same mode and compare equal.
     */
    public void setNetworkMode(int networkMode) {
        this.networkMode = networkMode;
    }

    private NetworkModeEnum(int netMode) {
        this.networkMode = netMode;
    }

    /**
     * This overloads equals(Object) rather than overriding it, so it is picked only when the
     * argument's static type is NetworkModeEnum. A null argument returns false.
     */
    public boolean equals(NetworkModeEnum mode) {
        if (mode == null) {
            return false;
        } else {
            return this.networkMode == mode.getNetworkMode();
        }
    }

    public boolean equals(int netMode) {
        return this.networkMode == netMode;
    }
}
