/*
 * Carries a finished request's HTTP code, fixed at construction unless setHttpCode changes it, and
 * a description that stays null unless setDesc is called.
 */
package com.dravilia.net.entity;

import com.dravilia.net.channel.NetworkEvent;

/**
 * 用于返回请求的http code和请求的描述
 *
 */
public class DefaultFinishEvent implements NetworkEvent.FinishEvent {
    
    //http code
    int httpCode;
    
    //请求的描述，如果请求正常，则为null
    String desc;
    
    public DefaultFinishEvent(int responseCode){
    	httpCode=responseCode;
    }
    
    @Override
    public int getHttpCode() {
        return httpCode;
    }
    
    public void setHttpCode(int httpCode){
    	 this.httpCode=httpCode;
    }
    
    @Override
    public String getDesc() {
        return desc;
    }
    
    public void setDesc(String desc){
    	this.desc=desc;
    }   
    
}
