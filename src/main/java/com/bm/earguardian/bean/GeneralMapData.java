/*
 * Serializable generic payload holder that declares no fields of its own.
 */
package com.bm.earguardian.bean;

import java.io.Serializable;

public class GeneralMapData<T> implements Serializable{
	private static final long serialVersionUID = 2L;
	
}
