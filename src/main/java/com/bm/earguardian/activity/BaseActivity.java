/*
 * Serves as the base for the app's screens: each one registers with AppManager, logs phone-state
 * broadcasts and slides on transitions, and the volume keys record normal and high volume times.
 * One AutoConnect is shared through App. On connect, MyHandler saves the socket and starts a
 * ReceiveManager that passes headset frames to mReceiveHandler. The handshake runs in order: the
 * app code is answered, two seconds later the binder screen opens, an OK result asks for the
 * features code, and the reply syncs status. sendFrame writes every outgoing frame to the shared
 * socket.
 */
package com.bm.earguardian.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.bm.corelibs.AppManager;
import com.bm.corelibs.utils.ToastMgr;
import com.bm.corelibs.utils.Tools;
import com.bm.earguardian.App;
import com.bm.earguardian.R;
import com.bm.earguardian.activity.homepage.BluetoothBinderActivity;
import com.bm.earguardian.bean.HomeEvent;
import com.bm.earguardian.logic.bluetooth.AutoConnect;
import com.bm.earguardian.logic.bluetooth.ReceiveManager;
import com.bm.earguardian.logic.bluetooth.SendCommand;
import com.bm.earguardian.utils.ByteTools;
import com.bm.earguardian.utils.CalendarUtil;
import com.bm.earguardian.utils.PersonalHelper;
import com.bm.earguardian.utils.StatusInfoHelper;
import com.bm.earguardian.view.CustomProgressDialog;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Request code that ties the binder screen's result back to onActivityResult.
     */
    private static final int ASKFEATURE = 100;
    protected CustomProgressDialog loadingDialog;
    protected AutoConnect mAutoConnect;
    protected ReceiveManager manager;
    protected BluetoothDevice mBluetoothDevice = null;
    /**
     * Bound to the looper of the thread that constructs the activity, so connection messages are
     * handled on that thread.
     */
    protected final MyHandler mHandler = new MyHandler();

    /*** 蓝牙服务的UUID */
    protected static final String Blue_ComUUID = "00001101-0000-1000-8000-00805F9B34FB";
    private PhoneReceiver mPhoneReceiver;
    /*** 发送数据字符数组 */
    protected byte[] mSendByte;
    /*** 接受数据字符数组 */
    protected byte[] mReceiveByte;
    protected BluetoothAdapter mAdapter;
    /*** 蓝牙服务的UUID */
    protected UUID blue_comid = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");

    /*** 接收socket消息线程 */
    protected BaseFragment.ReceiveThread RThread;
    /*** 向蓝牙发送消息通道 */
    protected OutputStream mSppOut = null;
    protected boolean command;
    public abstract void init();

    public abstract void findViews();

    public abstract void addListeners();

    /**
     * Every branch except the two volume ones and TX_ASKHAEDSETCODE calls msg.obj.toString(), so
     * those messages need a non-null obj; codes not listed are ignored.
     */
    protected Handler mReceiveHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            AudioManager audio = (AudioManager) BaseActivity.this
                    .getSystemService(Context.AUDIO_SERVICE);
            if (msg.what == 1) {// 默认消息
                String mGetMsg = msg.obj.toString();
                System.out.println("默认消息:" + mGetMsg);

            } else if (msg.what == ReceiveManager.RX_FEATURESCODE) {// 耳机特征码 返回
                String mGetFeatureMsg = msg.obj.toString();
                System.out.println("耳机特征码消息:" + mGetFeatureMsg);
                // The reply arrives as a hex string and is turned back into bytes before
                // syncHeadsetStatus indexes into it.
                byte[] feature = ByteTools.hexStringToBytes(mGetFeatureMsg);
                syncHeadsetStatus(feature);
                ToastMgr.show("同步耳机特征成功", 5000);
                // Posted after syncHeadsetStatus, so the events it sends for byte 9 go out before
                // this one.
                EventBus.getDefault().post(new HomeEvent(msg.what, feature));
                //用户接收到特征码之后立刻打开通透模式
                sendFrame(SendCommand.EnNoiseTestSwitch(true));
            } else if (msg.what == ReceiveManager.RX_EARNOISECODE) {
                String MSGString = msg.obj.toString();

                byte[] hexStringValue = ByteTools.hexStringToBytes(MSGString);
                EventBus.getDefault().post(new HomeEvent(msg.what, hexStringValue));

            } else if (msg.what == ReceiveManager.RX_VOLUMEUP) {//长音
                // Unlike onKeyDown, these changes coming from the headset don't call
                // checkVolumeStatus, so no normal or high time is recorded.
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            } else if (msg.what == ReceiveManager.RX_VOLUMEDOWN) {//长音
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            } else if (msg.what == ReceiveManager.RX_EARTOAPPCODE) { // app识别码
                ToastMgr.show("接收到App识别码", 2000);
                System.out.println("handler接收到App识别码:" + msg.obj.toString());

                sendFrame(SendCommand.APPtoEarCommand());

                // The delayed message comes back to this same handler and lands in the
                // TX_ASKHAEDSETCODE branch below.
                sendEmptyMessageDelayed(ReceiveManager.TX_ASKHAEDSETCODE, 2000); // 2s后打开蓝牙绑定界面
            } else if (msg.what == ReceiveManager.TX_ASKHAEDSETCODE) {
                Intent i = new Intent(BaseActivity.this,
                        BluetoothBinderActivity.class);
                // onActivityResult sends the features request only when this screen returns
                // RESULT_OK.
                startActivityForResult(i, ASKFEATURE);

                System.out.println("handler请求耳机识别码");
            } else if (msg.what == ReceiveManager.RX_ANCRESPONSECODE) {
                System.out.println("ANC 接收:" + msg.obj.toString());
            } else if (msg.what == ReceiveManager.RX_ENVIRONMENT_ON) {
                System.out.println("环境噪音开:" + msg.obj.toString());
            } else if (msg.what == ReceiveManager.RX_ENVIRONMENT_OFF) {
                System.out.println("环境噪音关:" + msg.obj.toString());
            } else if (msg.what == ReceiveManager.RX_NOVOICE) {
                System.out.println("静音:" + msg.obj.toString());
            } else if (msg.what == ReceiveManager.RX_SRS) {
                System.out.println("SRS:" + msg.obj.toString());
            } else if (msg.what == ReceiveManager.RX_ANC35DBON) {//开启35db ANC
                String OpenNoise = msg.obj.toString();
                System.out.println("接收到ANC 35DB开启：" + OpenNoise);
                // Only the two 35 dB codes update the noise text; the ANC response, ambient, mute
                // and SRS codes are only logged.
                StatusInfoHelper.getInstatnce(BaseActivity.this).setNoiseText(
                        "降噪35db");
                byte[] hexStringValue = ByteTools.hexStringToBytes(OpenNoise);
                EventBus.getDefault().post(new HomeEvent(msg.what, hexStringValue));
            } else if (msg.what == ReceiveManager.RX_ANC35DBOFF) {//关闭35db ANC
                String CloseNoise = msg.obj.toString();
                System.out.println("接收到ANC 35DB关闭：" + CloseNoise);
                StatusInfoHelper.getInstatnce(BaseActivity.this).setNoiseText("");
                byte[] hexStringValue = ByteTools.hexStringToBytes(CloseNoise);
                EventBus.getDefault().post(new HomeEvent(msg.what, hexStringValue));
            }

            super.handleMessage(msg);
        }

    };
    protected String VolumeRate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);

        mAdapter = BluetoothAdapter.getDefaultAdapter();
        // Only the first activity creates the shared AutoConnect, so its MyHandler receives the
        // connection messages. In later activities mAutoConnect stays null and the App copy is the
        // one in use, until onDestroy of its owner hands it on.
        if (App.getInstance().getmAutoConnect() == null) {
            mAutoConnect = new AutoConnect(this, mHandler);
            App.getInstance().setmAutoConnect(mAutoConnect);
        }
        // 创建加载提示框
        loadingDialog = CustomProgressDialog.createDialog(this);
        // One receiver is registered per onCreate, and onDestroy unregisters it.
        mPhoneReceiver = new PhoneReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mPhoneReceiver, intentFilter);


    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
        unregisterReceiver(mPhoneReceiver);
        // While no headset is connected, the screen now on top (none after an exit) takes over
        // the shared AutoConnect, so connection messages reach a live screen, not this one.
        if (mAutoConnect != null && mAutoConnect == App.getInstance().getmAutoConnect()
                && mAutoConnect.getBtSocket() == null) {
            Activity top = AppManager.getAppManager().currentActivity();
            BaseActivity next = top instanceof BaseActivity ? (BaseActivity) top : null;
            if (next != null) {
                // Giving next its own reference lets next's onDestroy pass the same ownership
                // check and hand the connection on again.
                next.mAutoConnect = new AutoConnect(next, next.mHandler);
            }
            // Null when no BaseActivity is on top, so the next onCreate builds a new AutoConnect.
            App.getInstance().setmAutoConnect(next != null ? next.mAutoConnect : null);
        }

    }

    public void showToast(String msg) {
        ToastMgr.show(msg);
    }

    /*
     * ******************************跳转窗口*******************************
     */
    @Override
    public void finish() {
        super.finish();
        // The transition has to be set right after the finish or start call to apply to it;
        // leaving slides left to right, opening right to left.
        overridePendingTransition(R.anim.in_left_right, R.anim.out_left_right);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.in_right_left, R.anim.out_right_left);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Screens opened for a result, including the binder screen opened from mReceiveHandler,
        // get the same slide.
        overridePendingTransition(R.anim.in_right_left, R.anim.out_right_left);
    }

    /**
     * @Description: 根据耳机特征码同步耳机状态
     */
    private void syncHeadsetStatus(byte[] feature) {
        // Index 10 is read, so the array needs at least 11 bytes or it throws
        // ArrayIndexOutOfBoundsException; a byte value not listed for an index leaves that status
        // unchanged, and statuses are stored as the strings true and false.
        if (feature[6] == 0) {
            StatusInfoHelper.getInstatnce(BaseActivity.this)
                    .setNoVoiceStatus("false");
        } else if (feature[6] == 1) {
            StatusInfoHelper.getInstatnce(BaseActivity.this)
                    .setNoVoiceStatus("true");
        }
        System.out.println("features[9]:" + feature[9]);
        // Byte 9 values 0, 1, 2 and 3 post the 35 dB off, 18 dB on, 35 dB on and virtual on codes,
        // each with a null payload.
        if (feature[9] == 0) {
            EventBus.getDefault().post(new HomeEvent(ReceiveManager.RX_ANC35DBOFF, null));
        } else if (feature[9] == 3) {
            EventBus.getDefault().post(new HomeEvent(ReceiveManager.RX_ANCVIRTUALON, null));
        } else if (feature[9] == 1) {
            EventBus.getDefault().post(new HomeEvent(ReceiveManager.RX_ANC18DBON, null));
        } else if (feature[9] == 2) {
            EventBus.getDefault().post(new HomeEvent(ReceiveManager.RX_ANC35DBON, null));
        }
        if (feature[10] == 0) {
            System.out.println("同步特征SRS关闭");
            StatusInfoHelper.getInstatnce(BaseActivity.this)
                    .setSRSStatus("false");
        } else if (feature[10] == 1) {
            System.out.println("同步特征SRS开启");
            StatusInfoHelper.getInstatnce(BaseActivity.this)
                    .setSRSStatus("true");
        }
    }

    /**
     * 发送数据信息字节码至耳机
     *
     * @param mInfoValue 要发送的字节码
     * @return 蓝牙socket存在且写入未出错时返回true
     */
    protected boolean sendFrame(byte[] mInfoValue) {
        boolean ret = false;
        // getmAutoConnect() is dereferenced with no null check, so the shared AutoConnect has to
        // exist; CheckBlueConnStautus does the null-safe test.
        if (App.getInstance().getmAutoConnect().getBtSocket() != null) {
            try {
                mSppOut = App.getInstance().getmAutoConnect().getBtSocket()
                        .getOutputStream();
                if (mSppOut != null)
                    mSppOut.write(mInfoValue);
                // Once a socket exists, only an IOException from getOutputStream or write leaves
                // ret false.
                ret = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 监听音量键调用系统音量面板，并检查当前音量状态
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both volume keys return true, so the event is consumed and the system doesn't apply its
        // own change on top of this one.
        boolean handled = true;
        AudioManager audio = (AudioManager) this
                .getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                // Runs after the adjustment, so it reads the new level.
                checkVolumeStatus(audio);

                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                checkVolumeStatus(audio);

                break;
            default:
                handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * 当音量超过一定范围内，将时间点保存至缓存。
     *
     * @param mAudioManager
     */
    protected void checkVolumeStatus(AudioManager mAudioManager) {
        // 获取当前音量和音量总值
        int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = mAudioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // With a maximum of 15: level 9 gives 0.60, records a normal time and clears the high one;
        // level 13 gives about 0.87 and does the reverse; level 10 gives about 0.67 and changes
        // neither. A maximum and level of 0 give NaN, which fails both tests.
        double rate = volume / (double) maxVolume;
        if (rate <= 0.60) {
            Log.i("normatime", CalendarUtil.getCurrentDateTime());
            App.getInstance().setmStaNormalTimes(
                    CalendarUtil.getCurrentDateTime());
            App.getInstance().setmStaHighTime(null);
        }
        if (rate >= 0.85) {
            Log.i("hightime", CalendarUtil.getCurrentDateTime());
            App.getInstance().setmStaHighTime(
                    CalendarUtil.getCurrentDateTime());
            App.getInstance().setmStaNormalTimes(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled binder screen sends nothing, so the handshake stops before the features
        // request.
        if (requestCode == ASKFEATURE && resultCode == RESULT_OK) {
            System.out.println("OnActivity Result 请求耳机特征码:");
            sendFrame(SendCommand.AskFeaturesCode());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /***** 定义连接状态Handler ******/
    protected class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            // The shared AutoConnect is built with this handler, so its connection codes arrive
            // here.
            switch (msg.what) {
                // 蓝牙连接完成
                case 2:
                    // The socket is read from App's AutoConnect, not from the message, so it has
                    // to be set there before code 2 arrives; a null socket throws here.
                    BluetoothSocket socket = App.getInstance()
                            .getmAutoConnect().getBtSocket();
                    if (socket.isConnected()) {
                        // 创建蓝牙Socket 数据发送通道
                        try {
                            mSppOut = socket.getOutputStream();
                        } catch (IOException e) {
                            // A failed stream only shows a toast; the socket is still saved and
                            // the receiver still starts.
                            ToastMgr.show("spp发送通道已断开");
                            e.printStackTrace();
                        }
                        // 将当前蓝牙连接成功的socket通道保存至App全局。
                        App.getInstance().setmBlueSocket(socket);
                        // 未登录时提示用户
                        if (Tools.isNull(PersonalHelper.getInstance(
                                BaseActivity.this).getIsLogin())) {
                            System.out.println("连接成功,目前未登录使用，无法将当前使用数据归结到用户账户下");
                            Toast.makeText(
                                    BaseActivity.this,
                                    "连接成功,目前未登录使用，无法将当前使用数据归结到用户账户下",
                                    Toast.LENGTH_LONG).show();
                        }
                        // Decoded frames go to this activity's mReceiveHandler, that is, to the
                        // screen that owned the AutoConnect when the link came up.
                        manager = new ReceiveManager(
                                BaseActivity.this, socket,
                                mReceiveHandler);
                        // Each connect message starts a new ReceiveManager and replaces the
                        // reference to any earlier one.
                        manager.start();
                    }
                    else{
                        System.out.println("socket 连接失败");
                    }
                    break;
                // spp连接失败
                case -2:
                    ToastMgr.show("spp连接失败");
                    break;

                default:
                    break;
            }
        }
    }

    protected Runnable runnable = new Runnable() {
        @Override
        public void run() {
        }
    };
    protected Handler handlertimer = new Handler();
    /**
     * Checks each step for null, so it can be called even after the shared AutoConnect was
     * cleared.
     */
    protected boolean CheckBlueConnStautus() {
        // 蓝牙Socket断开判断
        return App.getInstance().getmAutoConnect() != null
                && App.getInstance().getmAutoConnect().getBtSocket() != null
                && App.getInstance().getmAutoConnect().getBtSocket()
                .isConnected();
    }


    /**
     * 来电状态变化的接收者
     */
    public class PhoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only logs the new call state; the headset link is left as it is.
            System.out.println("来电状态:" + intent.getStringExtra(TelephonyManager.EXTRA_STATE));
        }
    }
}
