/*
 * Background service that, on each start, reads the stored noise duration (30 minutes by default)
 * and logs it. It then replaces any earlier 5-second repeating timer and cancels it on destroy.
 * TimerThread holds the measuring step: it records one buffer, turns its mean square into decibels
 * and stores the result in value.
 */
package com.bm.earguardian.activity.homepage;

import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.IBinder;
import android.util.Log;

import com.bm.earguardian.utils.StatusInfoHelper;

import java.util.Timer;
import java.util.TimerTask;

public class EarNoiseService extends Service {
	private boolean flag = true;
	private Object mLock = new Object();
	private static final int SAMPLE_RATE_IN_HZ = 16000;
	private static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(
			SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_DEFAULT,
			AudioFormat.ENCODING_PCM_16BIT);
	private AudioRecord mAudioRecord;
	private Timer timer;
	private Intent intent = null;
	private int total = 0;
	private int count = 0;
	private int value = 0; // 分贝值

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		intent = new Intent("com.bm.earguardian.noiseaction");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A non-empty stored value replaces the default through Long.parseLong, which throws
		// NumberFormatException on non-numeric text.
		long alltime = 1800000; // 默认30分钟
		if (!(StatusInfoHelper.getInstatnce(this).getNoiseHour().equals(""))) {
			alltime = Long.parseLong(StatusInfoHelper.getInstatnce(this)
					.getNoiseHour());
		}
		Log.e("noisetag", "时长：" + alltime);
		if (timer != null) {
			timer.cancel(); // 再次启动时换掉上一个定时器
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
			}
		}, 5000, 5000);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	public class TimerThread extends Thread {
		@Override
		public void run() {
			mAudioRecord.startRecording();
			System.out.println("已经开始");

			short[] buffer = new short[BUFFER_SIZE];
			int bufferReadResult = mAudioRecord.read(buffer, 0, BUFFER_SIZE);
			long sumOfSquares = 0;
			for (int i = 0; i < buffer.length; i++) {
				// Each squared sample fits in an int, because 32768² is 1073741824.
				sumOfSquares += buffer[i] * buffer[i];
			}
			double mean = sumOfSquares / (double) bufferReadResult;
			// A buffer whose samples all have magnitude 100 gives a mean of 10000 and
			// 10·log10(10000) = 40 dB.
			double volume = 10 * Math.log10(mean);
			int dbvalue = (int) volume;
			System.out.println("dbvalue:" + dbvalue);
			// Silence gives log10(0) = -Infinity, which casts to Integer.MIN_VALUE, so it is
			// clamped to 0 here.
			if (dbvalue < -20) {
				dbvalue = 0;
			}
			value = dbvalue;
			synchronized (mLock) {
				try {
					mLock.wait(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			mAudioRecord.stop();
			mAudioRecord.release();
			System.out.println("停止:");
		}
	}
}
