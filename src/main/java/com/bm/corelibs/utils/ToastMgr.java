/*
 * Shows a toast from any thread: on the main thread it runs at once, otherwise it is posted to a
 * Handler on the main looper. The context comes from a reflective call to
 * ActivityThread.currentApplication on every show.
 */
package com.bm.corelibs.utils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 全局提示：自己取得应用上下文，任何线程都可调用。
 */
public class ToastMgr {

	public static void show(String msg) {
		show(msg, Toast.LENGTH_SHORT);
	}

	/**
	 * @param duration Toast.LENGTH_SHORT / LENGTH_LONG，或以毫秒计的时长（超过 2 秒按长提示）
	 */
	public static void show(final String msg, int duration) {
		// Example: LENGTH_LONG or 3000 give a long toast; LENGTH_SHORT, 1500 or 2000 give a short
		// one.
		final int length = (duration == Toast.LENGTH_LONG || duration > 2000) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(currentApplication(), msg, length).show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	static Application currentApplication() {
		try {
			return (Application) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			// A failed lookup reaches the caller as an IllegalStateException.
			throw new IllegalStateException(e);
		}
	}
}
