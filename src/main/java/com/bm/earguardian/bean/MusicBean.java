/*
 * Holds two music path strings together.
 */
package com.bm.earguardian.bean;

public class MusicBean {
	public String musicPath1;
	public String musicPath2;
}
