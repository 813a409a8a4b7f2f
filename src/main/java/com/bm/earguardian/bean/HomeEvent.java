/*
 * Holds a frame code and the received bytes, both set once in the constructor; the array is not
 * copied.
 */
package com.bm.earguardian.bean;

/**
 * 耳机帧事件：帧码与帧内容。
 */
public class HomeEvent {
	private int what;
	private byte[] receive;

	public HomeEvent(int what, byte[] receive) {
		this.what = what;
		this.receive = receive;
	}

	public int getWhat() {
		return what;
	}

	public byte[] getReceive() {
		return receive;
	}
}
