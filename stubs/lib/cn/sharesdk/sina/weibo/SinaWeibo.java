/*
 * Small stand-in replacement for the ShareSDK library (not the library itself), written for this
 * project: the name of the SinaWeibo platform.
 */
package cn.sharesdk.sina.weibo;

/**
 * Holds only the name here; in ShareSDK, SinaWeibo is itself a Platform subclass.
 */
public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
