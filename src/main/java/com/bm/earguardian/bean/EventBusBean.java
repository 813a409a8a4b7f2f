/*
 * Message object carrying one flag that stays false until the sender sets it.
 */
package com.bm.earguardian.bean;

public class EventBusBean {
    public boolean isFresh =false;   //是否刷新数据
    public EventBusBean(){

    }
}
