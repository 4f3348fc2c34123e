package com.dravilia.buyer.model;

public class DistrictStatus {
    public long orderPreBegin;      //预约开始时间
    public long orderPreEnd;        //预约结束时间
    public long orderBegin;         //订购开始时间
    public long orderEnd;           //订购结束时间
    public long openDate;           //开餐日期
    public boolean isNextDay;            //是否下一个营业日
    /**
     * Map this with DistrictStatusEnum.createWithCode; codes it does not know give STATUS_NONE.
     */
    public int status;              //商区状态
    public long nextWorkDate;       //下一个工作日
}
