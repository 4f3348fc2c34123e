/*
 * Maps integer order status codes shown in the UI to constants and back.
 */
package com.dravilia.buyer.bizenum;

public enum  UIOrderStatusEnum {
    UI_WAIT_ORDER(-1),          //待接单
    UI_WAIT_PAY(0),             //待支付
    UI_CHEF_DONE(1),            //厨师完成
    UI_EXPRESS_DOEN(2),         //已送达
    UI_STATE_EVAL(3),           //已评论
    UI_STATE_REFUND(4);         //退款

    private Integer code;

    private UIOrderStatusEnum(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }

    /**
     * There is no separate none constant: codes that match nothing fall back to UI_WAIT_ORDER, the
     * same constant that code -1 returns, so 9 and -1 look the same afterwards.
     */
    public static UIOrderStatusEnum createWithCode(int code){
        for(UIOrderStatusEnum t : UIOrderStatusEnum.values()){
            if (t.code == code){
                return t;
            }
        }

        return UI_WAIT_ORDER;
    }
}
