/*
 * Keeps one process-wide stack of Activity instances, filled by addActivity, so the last one added
 * counts as the current one and exits finish them newest first. The stack is static and the class
 * has a single eager instance, so every caller shares the same list.
 */
package com.bm.corelibs;

import android.app.Activity;

import java.util.Stack;

/**
 * 界面栈：记录打开的 Activity，用于逐个或全部结束。
 */
public class AppManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static final AppManager instance = new AppManager();

	private AppManager() {
	}

	public static AppManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public Activity currentActivity() {
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	/** 结束并移除栈顶的 Activity */
	public void finishActivity() {
		if (!activityStack.isEmpty()) {
			finishActivity(activityStack.lastElement());
		}
	}

	public void finishActivity(Activity activity) {
		if (activity != null) {
			// The activity is removed from the stack even when it is already finishing; only the
			// finish() call is skipped.
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/** 结束全部 Activity */
	public void appExit() {
		// The loop ends because every finishActivity call removes the element it was given.
		while (!activityStack.isEmpty()) {
			finishActivity(activityStack.lastElement());
		}
	}
}
