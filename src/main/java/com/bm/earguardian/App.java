/*
 * Application subclass that puts itself in a static field in onCreate and acts as shared state for
 * the whole app. It creates the Volley queue and a LocationClient, and holds the Bluetooth
 * connection objects and the start times of the listening statistics. Other code reaches it
 * through getInstance, which is null before onCreate runs.
 */
package com.bm.earguardian;

import android.app.Application;
import android.bluetooth.BluetoothSocket;

import com.baidu.location.LocationClient;
import com.bm.corelibs.http.RequestManager;
import com.bm.earguardian.logic.bluetooth.AutoConnect;

/**
 * 应用全局：网络队列、定位、蓝牙连接和各项统计的开始时间。
 */
public class App extends Application {

	private static App instance;

	public LocationClient mLocationClient;

	private AutoConnect mAutoConnect;
	/**
	 * The AutoConnect and socket are only held here; setting them neither opens nor closes a
	 * connection.
	 */
	private BluetoothSocket mBlueSocket;
	private String bluetoothAddress;

	/** 听音时长、正常音量、高音量、18db 与 35db 降噪的开始时间 */
	private String mStahoursTimes;
	/**
	 * These times are stored as strings and are only set and read through the accessors below.
	 */
	private String mStaNormalTimes;
	private String mStaHighTime;
	private String mSta18Times;
	private String mSta35Times;

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The queue is created here so that it exists before any BaseLogic.doPost call.
		RequestManager.init(this);
		mLocationClient = new LocationClient(getApplicationContext());
	}

	public AutoConnect getmAutoConnect() {
		return mAutoConnect;
	}

	public void setmAutoConnect(AutoConnect mAutoConnect) {
		this.mAutoConnect = mAutoConnect;
	}

	public BluetoothSocket getmBlueSocket() {
		return mBlueSocket;
	}

	public void setmBlueSocket(BluetoothSocket mBlueSocket) {
		this.mBlueSocket = mBlueSocket;
	}

	public void setBluetoothAddress(String bluetoothAddress) {
		this.bluetoothAddress = bluetoothAddress;
	}

	public String getmStahoursTimes() {
		return mStahoursTimes;
	}

	public void setmStahoursTimes(String mStahoursTimes) {
		this.mStahoursTimes = mStahoursTimes;
	}

	public String getmStaNormalTimes() {
		return mStaNormalTimes;
	}

	public void setmStaNormalTimes(String mStaNormalTimes) {
		this.mStaNormalTimes = mStaNormalTimes;
	}

	public String getmStaHighTime() {
		return mStaHighTime;
	}

	public void setmStaHighTime(String mStaHighTime) {
		this.mStaHighTime = mStaHighTime;
	}

	public String getmSta18Times() {
		return mSta18Times;
	}

	public void setmSta18Times(String mSta18Times) {
		this.mSta18Times = mSta18Times;
	}

	public String getmSta35Times() {
		return mSta35Times;
	}

	public void setmSta35Times(String mSta35Times) {
		this.mSta35Times = mSta35Times;
	}
}
