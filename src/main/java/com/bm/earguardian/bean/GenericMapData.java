/*
 * Payload holding paging info and three lists of T under different keys; any list left unset stays
 * null.
 */
package com.bm.earguardian.bean;

import java.io.Serializable;
import java.util.List;

public class GenericMapData<T> implements Serializable{
	private static final long serialVersionUID = 2L;

    public Page page;
    public List<T> list;
    public List<T> cities;
    public List<T> prod;

}
