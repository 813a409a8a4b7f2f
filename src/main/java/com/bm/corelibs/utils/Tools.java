/*
 * Static helpers for blank-string checks, phone format checks and dp/sp to pixel conversion.
 */
package com.bm.corelibs.utils;

import android.content.Context;

/**
 * 常用工具方法。
 */
public class Tools {

	/** null、空串或只有空白时为真 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** 11 位手机号，以 1 开头 */
	public static boolean validatePhone(String phone) {
		// matches needs the whole string to fit: "13812345678" passes, "12812345678" and
		// "+8613812345678" fail.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}
}
