/*
 * Holds per-request transport settings: protocol (HTTP by default), request charset (UTF-8),
 * auto-redirect (on), retry count after connection errors (3), a timestamp correction flag (off),
 * extra headers, and a display width and height. It is a plain mutable Serializable bean. Only
 * setProtocol rejects null, so headers start as null, and reqCharset can be set to null.
 */
package com.dravilia.api.entity;

import com.dravilia.api.constants.ProtocolEnum;

import java.io.Serializable;
import java.util.Map;

/** 接口请求属性
 */

public class ApiRequestProp implements Serializable
{
    /** 请求链接协议，支持HTTP/HTTPS 默认HTTP */
    protected ProtocolEnum protocol = ProtocolEnum.HTTP;

    /** 请求charset，默认UTF-8 */
    protected String reqCharset = "UTF-8";

    /** 是否自动重定向 */
    protected boolean autoRedirect = true;

    /** 连接错误后，重试次数 */
    protected int retryTime = 3;

    /** 参数方式校正时间戳 */
    protected boolean correctTimeStamp = false;

    /** 请求头域 */
    protected Map<String, String> headers;

    /**
     * -1 marks an unset width; the setter accepts any int, including other negatives.
     */
    protected int displayWidth = -1;

    /**
     * -1 marks an unset height, just as with displayWidth.
     */
    protected int displayHeight = -1;

    public ProtocolEnum getProtocol()
    {
        return protocol;
    }

    public void setProtocol(ProtocolEnum protocol)
    {
        // A null protocol is ignored, so the field keeps HTTP or its last value.
        if (protocol != null)
        {
            this.protocol = protocol;
        }
    }

    public boolean isAutoRedirect()
    {
        return autoRedirect;
    }

    public void setAutoRedirect(boolean autoRedirect)
    {
        this.autoRedirect = autoRedirect;
    }

    public int getRetryTime()
    {
        return retryTime;
    }

    /**
     * No range check: 0 or a negative count is stored as given.
     */
    public void setRetryTime(int retryTime)
    {
        this.retryTime = retryTime;
    }

    public boolean isCorrectTimeStamp()
    {
        return correctTimeStamp;
    }

    public void setCorrectTimeStamp(boolean correctTimeStamp)
    {
        this.correctTimeStamp = correctTimeStamp;
    }

    public Map<String, String> getHeaders()
    {
        return headers;
    }

    /**
     * Stores the map reference itself, so later changes by the caller are seen here; null is
     * allowed and is also the initial value.
     */
    public void setHeaders(Map<String, String> headers)
    {
        this.headers = headers;
    }

    /** 获取请求charset
     * 
     * @return String */

    public String getReqCharset()
    {
        return reqCharset;
    }

    /** 设置请求charset
     * 
     * @param reqCharset */

    public void setReqCharset(String reqCharset)
    {
        // The name is stored without checking that it is a valid charset, and null is accepted.
        this.reqCharset = reqCharset;
    }

    /** 取显示宽度
     * 
     * @return int */

    public int getDisplayWidth()
    {
        return displayWidth;
    }

    /** 设置显示宽度 */

    public void setDisplayWidth(int displayWidth)
    {
        this.displayWidth = displayWidth;
    }

    /** 取显示高度
     * 
     * @return int */

    public int getDisplayHeight()
    {
        return displayHeight;
    }

    /** 设置显示高度 */

    public void setDisplayHeight(int displayHeight)
    {
        this.displayHeight = displayHeight;
    }

}
