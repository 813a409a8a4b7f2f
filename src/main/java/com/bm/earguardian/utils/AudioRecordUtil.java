/*
 * Measures microphone loudness in the background and keeps the latest reading as a decibel value.
 * getNoiseLevel opens an AudioRecord and starts one worker thread, which reads PCM blocks about
 * once per second. For each block the worker turns the mean square of the samples into decibels
 * and stores it in dbValue, which getDbValue can read from any thread. The isGetVoiceRun flag both
 * rejects a second start and keeps the worker looping; the worker owns the recorder and releases
 * it once the flag reads false.
 */
package com.bm.earguardian.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

public class AudioRecordUtil {
    private static final String TAG = "AudioRecord";
    static final int SAMPLE_RATE_IN_HZ = 8000;
    /**
     * Minimum buffer size the platform reports for 8 kHz 16-bit capture; it sizes both the
     * recorder and the sample array read on each pass.
     */
    static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);
    AudioRecord mAudioRecord;
    volatile boolean isGetVoiceRun;
    Object mLock = new Object();


    /**
     * Written by the worker thread and read by callers; volatile, so reads see the latest value
     * without locking.
     */
    private volatile double dbValue;

    public double getDbValue() {
        return dbValue;
    }

    public void setDbValue(double dbValue) {
        this.dbValue = dbValue;
    }



    public void getNoiseLevel(){
        // While a session runs, a second call returns here, so at most one recorder and one worker
        // exist at a time.
        if (isGetVoiceRun) {
            Log.e(TAG, "还在录着呢");
            return;
        }
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ,
                AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT, BUFFER_SIZE);
        // The flag is still false on this early return, so a later call can try again.
        if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.e("sound", "mAudioRecord初始化失败");
            return;
        }
        // Set before the thread starts, so a call that arrives in between is rejected by the guard
        // above.
        isGetVoiceRun = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                mAudioRecord.startRecording();
                short[] buffer = new short[BUFFER_SIZE];
                while (isGetVoiceRun) {
                    //bufferReadResult是实际读取的数据长度，一般而言它会小于buffersize
                    int bufferReadResult = mAudioRecord.read(buffer, 0, BUFFER_SIZE);
                    long sumOfSquares = 0;
                    // 将 buffer 内容取出，进行平方运算
                    for (int i = 0; i < bufferReadResult; i++) {
                        sumOfSquares += buffer[i] * buffer[i];
                    }
                    // 平方和除以数据总长度，得到音量大小。
                    double mean = sumOfSquares / (double) bufferReadResult;
                    // Decibels relative to a sample amplitude of 1: if every sample is 100, the
                    // mean is 10000 and the result is 40; full-scale 32767 gives about 90.3.
                    double volume = 10 * Math.log10(mean);
                    if (bufferReadResult > 0) { // 0 或错误码时没有新值
                        setDbValue(volume);
                    }
                    Log.d(TAG, "分贝值:" + volume);
                    // 大概一秒一次
                    synchronized (mLock) {
                        try {
                            // The timed wait paces the loop; a notify on mLock would wake it
                            // early, and an interrupt is logged and the loop continues.
                            mLock.wait(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Reached only after the flag reads false; the worker thread stops and releases
                // its own recorder.
                mAudioRecord.stop();
                mAudioRecord.release();
                mAudioRecord = null;
            }
        }).start();

    }
}
