/*
 * Small stand-in replacement for the ShareSDK OnekeyShare library (not the library itself),
 * written for this project. Nothing is posted anywhere: show() records this share in lastShared
 * and answers the callback on the main thread, onComplete with the chosen platform (onCancel when
 * no platform was set).
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

public class OnekeyShare {

	/** The last share shown, for tests to read. */
	public static volatile OnekeyShare lastShared;

	public String title, titleUrl, text, imagePath, platform;
	private PlatformActionListener callback;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	/**
	 * setSilent, setDialogMode and disableSSOWhenAuthorize are empty here, whereas OnekeyShare
	 * uses them to share without its edit page, to show that page as a dialog and to authorize
	 * without SSO.
	 */
	public void setSilent(boolean silent) {
	}

	public void setShareFromQQAuthSupport(boolean support) {
	}

	public void setDialogMode() {
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		lastShared = this;
		if (callback == null)
			return;
		final Platform plat = platform == null ? null : ShareSDK.getPlatform(context, platform);
		new Handler(Looper.getMainLooper()).post(() -> {
			if (plat == null)
				callback.onCancel(null, Platform.ACTION_SHARE);
			else
				callback.onComplete(plat, Platform.ACTION_SHARE, new HashMap<String, Object>());
		});
	}
}
