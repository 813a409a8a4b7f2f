/*
 * Reply envelope like BaseData, but with a string status and a GeneralMapData payload typed by T.
 */
package com.bm.earguardian.bean;

import java.io.Serializable;

public class GeneralBaseData<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    public String status;
    public String msg;
    public GeneralMapData<T> data;
    public Page page;
}
