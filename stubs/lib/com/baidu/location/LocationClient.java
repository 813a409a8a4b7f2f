/*
 * Small stand-in replacement for the Baidu location SDK (not the library itself), written for this
 * project. Location is not rebuilt: the client accepts its calls and never delivers a location.
 */
package com.baidu.location;

import android.content.Context;

public class LocationClient {

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
	}

	/**
	 * Starts nothing here, while Baidu's start launches its location service.
	 */
	public void start() {
	}

	public void stop() {
	}

	public void requestLocation() {
	}
}
