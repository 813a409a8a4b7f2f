/*
 * Holds an int image reference and an int text reference for one preset.
 */
package com.bm.earguardian.bean;

/**
 * 系统默认EQ实体类
 *
 */
public class SystemEQBean {
	public int imgsrc;
	public int text;
	
	public SystemEQBean(int imgsrc, int text) {
		this.imgsrc = imgsrc;
		this.text = text;
	}
	
	
}
