/*
 * Wraps one server reply: integer status, message, MapData payload and paging details.
 */
package com.bm.earguardian.bean;

import java.io.Serializable;

public class BaseData implements Serializable {
    private static final long serialVersionUID = 1L;

    public int status;
    public String msg;
    public MapData data;
    public Page page;
}
