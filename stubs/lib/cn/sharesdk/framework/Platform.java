/*
 * Small stand-in replacement for the ShareSDK library (not the library itself), written for this
 * project. No third-party sign-in happens: showUser answers onCancel on the main thread, unless
 * an identity was put on this platform's PlatformDb beforehand (tests do that), in which case it
 * answers onComplete with that identity.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Does nothing here; in ShareSDK, SSOSetting(true) stops sign-in from going through the
	 * platform's own installed app and uses web authorization instead.
	 */
	public void SSOSetting(boolean disabled) {
	}

	public void showUser(String account) {
		final PlatformActionListener l = listener;
		if (l == null)
			return;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (db.getUserId() == null) {
				l.onCancel(this, ACTION_USER_INFOR);
			} else {
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("id", db.getUserId());
				res.put("nickname", db.getUserName());
				res.put("icon", db.getUserIcon());
				l.onComplete(this, ACTION_USER_INFOR, res);
			}
		});
	}
}
