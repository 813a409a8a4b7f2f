/*
 * Holds a frame code and its content as a string, both set once in the constructor with no
 * setters.
 */
package com.bm.earguardian.bean;

/**
 * 收到的耳机帧：帧码与十六进制内容。
 */
public class MsgEvent {
	private int what;
	private String obj;

	public MsgEvent(int what, String obj) {
		this.what = what;
		this.obj = obj;
	}

	public int getWhat() {
		return what;
	}

	public String getObj() {
		return obj;
	}
}
