/*
 * Small stand-in replacement for the ShareSDK library (not the library itself), written for this
 * project: the name of the Wechat platform.
 */
package cn.sharesdk.wechat.friends;

/**
 * Holds only the name here; in ShareSDK, Wechat is itself a Platform subclass.
 */
public class Wechat {
	public static final String NAME = "Wechat";
}
