/*
 * Small stateless helpers: formatting a fraction as a percentage, checking whether this app's own
 * process is in the foreground, and picking a value from integers by how often it occurs.
 */
package com.bm.earguardian.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ToolsUtil {

    /**
     * Formats a fraction as a locale-dependent percent string with at most one decimal. In an
     * English locale, 0.1234 gives "12.3%" and 0.5 gives "50%".
     */
    public static String calRate(double rate){
        NumberFormat nf = NumberFormat.getPercentInstance();
        // 如果不需要四舍五入，可以使用RoundingMode.DOWN
        nf.setMaximumFractionDigits(1);
        return nf.format(rate);
    }
	
	/**
	 * 判断该包名的程序是否在前台运行
	 */
	public boolean isAppOnForeground(Context context) {
		// Returns a list of application processes that are running on the
		// device
		boolean isAppRunning = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		String MY_PKG_NAME = context.getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// A null process list is treated as not in the foreground.
		if (appProcesses == null)
			return isAppRunning;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// Only the process whose name equals the package name counts, so a secondary process
			// with a different name is ignored. Any importance other than foreground, such as
			// visible, gives false.
			if (appProcess.processName.equals(MY_PKG_NAME)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				isAppRunning = true;
				break;
			}
		}
		return isAppRunning;
	}


	/**
	 * Counts each value, then returns one occurring exactly 3 times, else exactly 2, else exactly
	 * 1; ties follow HashMap key order. {5,5,5,7} gives 5, and {4,4,4,4,2} gives 2 because four
	 * occurrences match no check. If every value occurs more than 3 times, arr[0] is returned; an
	 * empty array throws at that point.
	 */
	public static Integer CalRePeat3Times(int[] arr) {
		HashMap<Integer, Integer> hm = new HashMap<Integer, Integer>();
		/* 遍历数组向hashMap插入重复数据 */
		for (int i : arr) {
			Integer count = hm.get(i);
			if (count == null) {
				hm.put(i, 1);
			} else {
				hm.put(i, ++count);
			}
		}

		/* 遍历hashmap找出重复出现3次的数据 */
		Set<Integer> keySet = hm.keySet();
		for (Integer integer : keySet) {
			if (hm.get(integer) == 3) {
				System.out.println("在数组中重复3次的数是：" + integer);
				return integer;
			}
		}

		for (Integer integer : keySet) {
			if (hm.get(integer) == 2) {
				System.out.println("在数组中重复2次的数是：" + integer);
				return integer;
			}
		}

		for (Integer integer : keySet) {
			if (hm.get(integer) == 1) {
				System.out.println("在数组中重复1次的数是：" + integer);
				return integer;
			}
		}
		return arr[0];
	}

	/**
	 * Returns the first key, in HashMap order, that occurs exactly len times, or -1 when none
	 * does. For [2,2,3], len 2 gives 2 and len 3 gives -1.
	 */
	public static Integer CalRePeatTimes(List<Integer> list, int len) {
		HashMap<Integer, Integer> hm = new HashMap<Integer, Integer>();
		/* 遍历数组向hashMap插入重复数据 */
		for (int i : list) {
			Integer count = hm.get(i);
			if (count == null) {
				hm.put(i, 1);
			} else {
				hm.put(i, ++count);
			}
		}

		/* 遍历hashmap找出重复出现len次的数据 */
		Set<Integer> keySet = hm.keySet();
		for (Integer integer : keySet) {
			if (hm.get(integer) == len) {
				System.out.println("在数组中重复" + len + "次的数是：" + integer);
				return integer;
			}
		}
		return -1;
	}
}
