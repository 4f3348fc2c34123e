/*
 * Three environment modes, each with an int code. The overloaded equals compares codes, either
 * with another constant or with a raw int.
 */
package com.dravilia.api.constants;

/**
 * 切换接口环境的枚举类
 *
 */
public enum EnvModeEnum {

    /** 线上状态*/
    ONLINE(0),
    /** 预发布状态*/
    PREPARE(1),
    /** 测试状态*/
    TEST(2);

    /** 模式 **/
    private int envMode;

    public int getEnvMode() {
        return envMode;
    }

    /**
     * Enum constants are single shared instances, so changing the code here changes it for every
     * user and for both equals overloads.
     */
    public void setEnvMode(int envMode) {
        this.envMode = envMode;
    }

    /**
     * 私有构造函数
     * @param envMode int
     */
    private EnvModeEnum(int envMode) {
        this.envMode = envMode;
    }

    /**
     * 是否相等
     * @param envModeEnum 参数
     * @return 是否相等
     */
    public boolean equals(EnvModeEnum envModeEnum){
        boolean flag = false;
        if(envModeEnum == null){
            flag = false;
        }else{
            flag = this.envMode == envModeEnum.getEnvMode();
        }
        return flag;
    }

    public boolean equals(int envMode){
        return this.envMode == envMode ;
    }
}
