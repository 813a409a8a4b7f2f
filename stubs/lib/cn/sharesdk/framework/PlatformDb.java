/*
 * Small stand-in replacement for the ShareSDK library (not the library itself), written for this
 * project: the signed-in identity of a Platform, empty unless put(key, value) fills it (keys
 * "userID", "nickname", "icon", "token"); removeAccount empties it again.
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {

	/**
	 * Kept in memory only, so it starts empty in every process, whereas ShareSDK's PlatformDb
	 * keeps a sign-in across app launches.
	 */
	private final Map<String, String> values = new HashMap<String, String>();

	public synchronized void put(String key, String value) {
		values.put(key, value);
	}

	public synchronized void removeAccount() {
		values.clear();
	}

	public synchronized String getUserId() {
		return values.get("userID");
	}

	public synchronized String getUserName() {
		return values.get("nickname");
	}

	public synchronized String getUserIcon() {
		return values.get("icon");
	}

	public synchronized String getToken() {
		return values.get("token");
	}
}
