/*
 * Small stand-in replacement for the ShareSDK library (not the library itself), written for this
 * project. Sign-in and sharing are not rebuilt: this hands out one Platform object per name.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

	/**
	 * Empty here, whereas ShareSDK's initSDK sets the SDK up with the app's registered key before
	 * any platform is used.
	 */
	public static void initSDK(Context context) {
	}

	public static synchronized Platform getPlatform(Context context, String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			platform = new Platform(name);
			platforms.put(name, platform);
		}
		return platform;
	}
}
