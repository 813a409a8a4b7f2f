/*
 * Reply envelope with integer status, message and a GenericMapData<T> payload, where paging sits
 * inside the payload.
 */
package com.bm.earguardian.bean;

import java.io.Serializable;

public class GenericBaseData<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    public int status;
    public String msg;
    public GenericMapData<T> data;

}
