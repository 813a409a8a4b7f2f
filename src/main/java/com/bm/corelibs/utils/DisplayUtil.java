/*
 * Reads the display metrics of the context's resources and returns them as {width, height} in
 * pixels.
 */
package com.bm.corelibs.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtil {

	/** 屏幕宽、高（像素） */
	public static int[] getScreenDispaly(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
}
