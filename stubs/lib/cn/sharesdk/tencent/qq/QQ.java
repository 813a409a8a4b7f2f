/*
 * Small stand-in replacement for the ShareSDK library (not the library itself), written for this
 * project: the name of the QQ platform.
 */
package cn.sharesdk.tencent.qq;

/**
 * Holds only the name here; in ShareSDK, QQ is itself a Platform subclass.
 */
public class QQ {
	public static final String NAME = "QQ";
}
