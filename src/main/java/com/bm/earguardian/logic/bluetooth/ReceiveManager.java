/*
 * Reads raw bytes from a connected Bluetooth socket on a background thread and publishes each
 * chunk on the default EventBus as a MsgEvent. Each event holds a numeric message ID and the chunk
 * as hex text. start() creates the single ReceiveThread. Its run loop blocks in read, copies what
 * arrived, lets checkMsg map the leading bytes to one of the RX_ constants, and posts the event.
 * stop() closes the thread's input stream so the blocked read throws and the loop ends.
 */
package com.bm.earguardian.logic.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import com.bm.earguardian.bean.MsgEvent;
import com.bm.earguardian.utils.ByteTools;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;

public class ReceiveManager {

    /* 从耳机接收过来 */
    public static final int RX_ASKHAEDSETCODE = 0x5001;
    /**
     * Each 0x5xxx ID equals bytes 2 and 3 of a reply, read as one big-endian number after the two
     * head bytes; for example, bytes 0x51, 0x13 give 0x5113.
     */
    public static final int RX_FEATURESCODE = 0x5113;
    public static final int RX_EARTOAPPCODE = 0x5007;
    public static final int RX_EARNOISECODE = 0x510D;
    /**
     * The 0x350x IDs don't follow that layout: checkMsg picks them from byte 5 of an ANC reply,
     * and their low byte equals that byte (0x00 to 0x03).
     */
    public static final int RX_ANC35DBOFF = 0x3500;
    public static final int RX_ANC18DBON = 0x3501;
    public static final int RX_ANC35DBON = 0x3502;
    public static final int RX_ANCVIRTUALON = 0x3503;
    public static final int RX_SRS = 0x510b;
    public static final int RX_ANCRESPONSECODE = 0x5109;
    public static final int RX_VOLUMEUP = 0x5116;
    public static final int RX_VOLUMEDOWN = 0x5117;
    public static final int RX_NOVOICE = 0x5105;
    public static final int RX_ENVIRONMENT_ON = 0x5114; //环境声音开启
    public static final int RX_ENVIRONMENT_OFF = 0x5115;  //环境声音关闭

    /* 从APP发出去 */
    public static final int TX_ASKHAEDSETCODE = 0x4001;//获取耳机版本的命令
    /**
     * TX_ASKHAEDSETCODE and this ID equal the body bytes 0x40 0x01 and 0x41 0x13 that
     * SendCommand.AskHeadsetCode and AskFeaturesCode put in their frames; each matching RX_ ID is
     * the TX_ ID plus 0x1000.
     */
    public static final int TX_FEATURESCODE = 0x4113;//获取耳机特征码
    public static final int TX_EARTOAPPCODE = 0x4007;//耳机json包识别码

    private BluetoothSocket socket;
    private Context context;
    private ReceiveThread rtThread;
    private Handler handler;
    private boolean flag = true;

    public ReceiveManager(Context context, BluetoothSocket socket, Handler handler) {
        this.socket = socket;
        this.context = context;
        this.handler = handler;
    }

    // 开启线程
    public void start() {
        // Starts at most one reader: nothing happens with a null socket, and since stop leaves
        // rtThread set, a later start launches no new thread.
        if (socket != null && rtThread == null) {
            rtThread = new ReceiveThread(socket);
            rtThread.start();
            System.out.println("rtThread:" + rtThread.isAlive());
        }
    }

    /**
     * 检查接收到的消息，返回对应的消息类型
     *
     * @param buf_data 接收到的数据
     */
    private int checkMsg(byte[] buf_data) {
        // The tests below run in order and a later match overwrites an earlier one, so their order
        // sets priority. 1 stands for an unrecognised chunk, and it is also returned for chunks
        // under four bytes, which keeps indexes 0 to 3 in range.
        int messageId = 1;
        if (buf_data.length < 4) {
            return messageId;
        }
        // Bytes 71 and 83 are the 0x47 0x53 head that SendCommand.CommandHead builds from G and S;
        // bytes 2 and 3 then select the message.
        if (buf_data[0] == (byte) 71 && buf_data[1] == (byte) 83 && buf_data[2] == (byte) 80 && buf_data[3] == (byte) 1) {
            messageId = RX_ASKHAEDSETCODE;//响应获取耳机版本的命令
        }
        // Only an exactly six-byte chunk ending in two zero bytes counts; one with this start but
        // another length or tail stays unrecognised.
        if (buf_data.length == 6 && buf_data[0] == (byte) 71 && buf_data[1] == (byte) 83 && buf_data[2] == (byte) 80 && buf_data[3] == (byte) 7 && buf_data[4] == (byte) 0 && buf_data[5] == (byte) 0) {
            messageId = RX_EARTOAPPCODE;//响应耳机识json包识别码
        }
        if (buf_data[0] == (byte) 71 && buf_data[1] == (byte) 83 && buf_data[2] == (byte) 81 && buf_data[3] == (byte) 19) {
            messageId = RX_FEATURESCODE;//响应获取耳机特征码
        }
        if (buf_data[0] == (byte) 71 && buf_data[1] == (byte) 83 && buf_data[2] == (byte) 81 && buf_data[3] == (byte) 13) {
            messageId = RX_EARNOISECODE;
        }
        if (buf_data[0] == (byte) 71 && buf_data[1] == (byte) 83 && buf_data[2] == (byte) 81 && buf_data[3] == (byte) 22) {
            messageId = RX_VOLUMEUP;
        }
        if (buf_data[0] == (byte) 71 && buf_data[1] == (byte) 83 && buf_data[2] == (byte) 81 && buf_data[3] == (byte) 23) {
            messageId = RX_VOLUMEDOWN;
        }
        if (buf_data[0] == (byte) 71 && buf_data[1] == (byte) 83 && buf_data[2] == (byte) 81 && buf_data[3] == (byte) 9) {
            // Any reply with byte 3 equal to 9 lands here first; the four six-byte tests at the
            // end refine it when byte 4 is 1.
            messageId = RX_ANCRESPONSECODE;
        }
        if (buf_data[0] == (byte) 71 && buf_data[1] == (byte) 83 && buf_data[2] == (byte) 81 && buf_data[3] == (byte) 20) {
            messageId = RX_ENVIRONMENT_ON;
        }
        if (buf_data[0] == (byte) 71 && buf_data[1] == (byte) 83 && buf_data[2] == (byte) 81 && buf_data[3] == (byte) 21) {
            messageId = RX_ENVIRONMENT_OFF;
        }
        if (buf_data[0] == (byte) 71 && buf_data[1] == (byte) 83 && buf_data[2] == (byte) 81 && buf_data[3] == (byte) 5) {
            messageId = RX_NOVOICE;
        }
        if (buf_data[0] == (byte) 71 && buf_data[1] == (byte) 83 && buf_data[2] == (byte) 81 && buf_data[3] == (byte) 11) {
            messageId = RX_SRS;
        }
        // Example: 47 53 51 09 01 02 first gets RX_ANCRESPONSECODE, then the 0x02 test below
        // replaces it with RX_ANC35DBON. With byte 4 not 1, or a chunk of only four bytes, it
        // stays RX_ANCRESPONSECODE.
        if (buf_data.length >= 6 && buf_data[0] == (byte) 71 && buf_data[1] == (byte) 83 && buf_data[2] == (byte) 81 && buf_data[3] == (byte) 9 && buf_data[4] == (byte) 1 && buf_data[5] == (byte) 0x03) {
            messageId = RX_ANCVIRTUALON;
        }
        if (buf_data.length >= 6 && buf_data[0] == (byte) 71 && buf_data[1] == (byte) 83 && buf_data[2] == (byte) 81 && buf_data[3] == (byte) 9 && buf_data[4] == (byte) 1 && buf_data[5] == (byte) 0x01) {
            messageId = RX_ANC18DBON;
        }
        if (buf_data.length >= 6 && buf_data[0] == (byte) 71 && buf_data[1] == (byte) 83 && buf_data[2] == (byte) 81 && buf_data[3] == (byte) 9 && buf_data[4] == (byte) 1 && buf_data[5] == (byte) 0x02) {
            messageId = RX_ANC35DBON;
        }
        if (buf_data.length >= 6 && buf_data[0] == (byte) 71 && buf_data[1] == (byte) 83 && buf_data[2] == (byte) 81 && buf_data[3] == (byte) 9 && buf_data[4] == (byte) 1 && buf_data[5] == (byte) 0x00) {
            messageId = RX_ANC35DBOFF;
        }

        return messageId;
    }

    // 结束线程
    public void stop() {
        // Must follow start(), since rtThread is used here without a null check.
        flag = false;
        rtThread.interrupt();
        // interrupt唤不醒阻塞中的read，关闭输入流（连同socket）才能让read出错、线程结束
        try {
            rtThread.inStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 存在于 receiveManager 中的 线程对象
     * 专门负责接收 耳机socket服务器 的 数据
     */
    public class ReceiveThread extends Thread {
        private BluetoothSocket blsocket;//耳机端的socket
        /**
         * Final and set once in the constructor; it stays null when getInputStream throws.
         */
        private final InputStream inStream;//接收耳机端发的数据

        public ReceiveThread(BluetoothSocket sock) {
            this.blsocket = sock;
            InputStream tmp = null;
            try {
                tmp = this.blsocket.getInputStream();//从耳机端获取数据输入流
            } catch (IOException e) {
                e.printStackTrace();
            }
            inStream = tmp;
        }

        public void run() {
            // One read fills at most 1024 bytes. Each chunk returned is classified on its own,
            // with no joining across reads, so checkMsg sees whatever split the stream delivers.
            byte[] buffer = new byte[1024];//存储耳机端发来的比特数据
            int bytes;//其长度

            while (true) {//一直接收，直到读取出错
                try {

                    bytes = inStream.read(buffer);//该线程阻塞式接收耳机端发的数据,一旦收到数据，阻塞解除
                    // Only a positive count is copied and posted; a result of 0 or -1 posts
                    // nothing and the loop reads again.
                    if (bytes > 0) {
                        // 将得到的数据通过EventBus发送出去
                        byte[] buf_data = new byte[bytes];//存储数据
                        for (int i = 0; i < bytes; i++) {
                            buf_data[i] = buffer[i];
                        }

                        // The event carries both the ID and the full hex text, so listeners can
                        // read payload bytes beyond the ones checkMsg examined.
                        String HexStr = ByteTools.Bytes2HexString(buf_data);
                        int what = checkMsg(buf_data);

                        EventBus.getDefault().post(new MsgEvent(what, HexStr));
                    }
                } catch (IOException e) {
                    System.out.println("" + e.getMessage());
                    e.printStackTrace();
                    // The loop's only exit is an IOException, including the one raised when stop()
                    // closes the stream.
                    break;
                }
            }
            try {
                inStream.close();
            } catch (IOException e) {
                System.out.println("" + e.getMessage());
                e.printStackTrace();
            }
            // Thread.run with no Runnable target does nothing here.
            super.run();
        }
    }
}
