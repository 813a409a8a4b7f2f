/*
 * Holds a code together with its phone number and creation date.
 */
package com.bm.earguardian.bean;

public class CodeBean {
    public String code;
    public String phone;

    public String createDate;
}
