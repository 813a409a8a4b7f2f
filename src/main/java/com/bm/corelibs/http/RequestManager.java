/*
 * Holds the one Volley RequestQueue in a static field; init must run before getRequestQueue, which
 * returns null until then.
 */
package com.bm.corelibs.http;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全局唯一的 Volley 请求队列，由 Application 初始化。
 */
public class RequestManager {

	private static RequestQueue mRequestQueue;

	public static void init(Context context) {
		if (mRequestQueue != null) {
			// A repeated init stops the old queue's dispatchers before replacing it.
			mRequestQueue.stop();
		}
		// The application context keeps the queue from holding on to an Activity.
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	public static RequestQueue getRequestQueue() {
		return mRequestQueue;
	}
}
