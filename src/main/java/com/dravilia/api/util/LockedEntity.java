/*
 * Pairs a locked API's key with the millisecond time its lock started. ApiLockHelper stores one
 * per key and reads lockStartTime directly, overwriting it whenever the same key is locked again.
 */
package com.dravilia.api.util;

class LockedEntity {

    String key;
    
    long lockStartTime;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getLockStartTime() {
        return lockStartTime;
    }

    public void setLockStartTime(long lockStartTime) {
        this.lockStartTime = lockStartTime;
    }
    
    public LockedEntity(String key, long lockStartTime) {
        this.key = key;
        this.lockStartTime = lockStartTime;
    }

    public LockedEntity() {
        super();
    }

    @Override
    public String toString() {
        return "LockedEntity [key=" + key + ", lockStartTime=" + lockStartTime + "]";
    }
    
    
}
