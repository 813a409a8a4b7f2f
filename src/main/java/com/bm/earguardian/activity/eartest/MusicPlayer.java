/*
 * Wraps one MediaPlayer on the music stream; each play call resets it and loads a new source, so a
 * new sound cuts off the one playing. prepare is synchronous, so both play methods block the
 * calling thread until the source is ready.
 */
package com.bm.earguardian.activity.eartest;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * 测试音播放器：一个MediaPlayer反复使用，可播放文件路径或assets中的音频
 */
public class MusicPlayer {

    public MediaPlayer mediaPlayer;
    private Context context;

    public MusicPlayer(Context context) {
        this.context = context;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    /**
     * 立即播放文件
     *
     * @param path 文件路径
     */
    public void playUrl(String path) {
        try {
            // reset returns the player to the idle state, the only state in which setDataSource is
            // accepted.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            // Errors are printed and swallowed, so the caller gets no signal that nothing plays.
            e.printStackTrace();
        }
    }

    /**
     * 播放assets中的音频
     *
     * @param name assets中的文件名
     */
    public void playData(String name) {
        try {
            AssetFileDescriptor fd = context.getAssets().openFd(name);
            mediaPlayer.reset();
            mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            // The descriptor is closed as soon as the player has taken the source.
            fd.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        // The isPlaying check keeps pause from being called when nothing is playing.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /** 停止播放并释放播放器，之后不再使用 */
    public void stop() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
    }
}
