/*
 * Small stand-in replacement for the ShareSDK library (not the library itself), written for this
 * project: the name of the WechatMoments platform.
 */
package cn.sharesdk.wechat.moments;

/**
 * Holds only the name here; in ShareSDK, WechatMoments is itself a Platform subclass.
 */
public class WechatMoments {
	public static final String NAME = "WechatMoments";
}
