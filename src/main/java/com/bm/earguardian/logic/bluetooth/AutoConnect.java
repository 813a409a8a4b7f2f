/*
 * Each startConnect call starts a new thread that creates and connects the socket; btSocket is set
 * only after connect returns, so getBtSocket gives null, or an earlier socket, while a connection
 * is in progress. disSPPConnect closes the stored socket and clears it, so the next getBtSocket
 * returns null until a new connection succeeds.
 */
package com.bm.earguardian.logic.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.util.UUID;

/**
 * 与耳机建立SPP（蓝牙串口）连接。连接在子线程中进行，结果发给handler：成功2，失败-2。
 */
public class AutoConnect {

    /*** 蓝牙串口服务的UUID */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Handler mHandler;
    /**
     * volatile so that a socket written by the connecting thread is seen by callers on other
     * threads.
     */
    private volatile BluetoothSocket btSocket;

    public AutoConnect(Context context, Handler handler) {
        this.mHandler = handler;
    }

    /**
     * 连接指定设备
     */
    public void startConnect(final BluetoothDevice device) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket socket = null;
                try {
                    socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    // connect blocks until it connects or fails, which is why this runs off the
                    // calling thread.
                    socket.connect();
                    btSocket = socket;
                    mHandler.sendEmptyMessage(2);
                } catch (IOException e) {
                    e.printStackTrace();
                    // socket is null here when createRfcommSocketToServiceRecord itself threw, so
                    // there is nothing to close.
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    // The failed socket is closed first, so nothing stays open when -2 arrives,
                    // and btSocket keeps its previous value.
                    mHandler.sendEmptyMessage(-2);
                }
            }
        }).start();
    }

    public BluetoothSocket getBtSocket() {
        return btSocket;
    }

    /**
     * 断开SPP连接
     */
    public void disSPPConnect() {
        if (btSocket != null) {
            try {
                btSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            btSocket = null;
        }
    }
}
