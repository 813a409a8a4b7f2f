/*
 * Runs the headset identification check. A timer repeatedly asks the headset for its code, and the
 * reply arrives through EventBus and is passed to a main-thread Handler that validates it. On a
 * valid code the timer stops, and a second later the activity requests the feature code, sets
 * RESULT_OK and opens ReadInformationActivity, going through LoginActivity first when
 * PersonalHelper holds no login value. Without a valid code the screen closes after the third
 * request. The timer and the EventBus registration made in init are both released in onDestroy.
 */
package com.bm.earguardian.activity.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bm.corelibs.utils.Tools;
import com.bm.earguardian.R;
import com.bm.earguardian.activity.BaseActivity;
import com.bm.earguardian.activity.LoginActivity;
import com.bm.earguardian.bean.MsgEvent;
import com.bm.earguardian.logic.bluetooth.ReceiveCommand;
import com.bm.earguardian.logic.bluetooth.ReceiveManager;
import com.bm.earguardian.logic.bluetooth.SendCommand;
import com.bm.earguardian.utils.ByteTools;
import com.bm.earguardian.utils.PersonalHelper;
import com.bm.earguardian.view.CustomProgressDialog;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class BluetoothBinderActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tv_bluemsg;
	private Timer timer;
	/**
	 * Counts timer runs; starting at 1, it lets exactly three requests go out before the timer
	 * gives up.
	 */
	private int count = 1;
	private static final int NOLOGINCODE = 200;
	/** 进度条 */
	private CustomProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluetoothbinder);

		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		tv_bluemsg = (TextView) findViewById(R.id.tv_bluemsg);
	}

	@Override
	public void init() {
		tv_bluemsg.setText("请求耳机识别码...");
		timer = new Timer();
		// The first request goes out after 1 s and then every 5 s, so sends happen at 1 s, 6 s and
		// 11 s; on the third run count is 3 > 2, so the timer is cancelled and the screen
		// finishes.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				sendFrame(SendCommand.AskHeadsetCode());
				if (count > 2) {
					timer.cancel();
					finish();
				}
				count++;
			}
		}, 1000, 5000);
		// Registered so that onEventMainThread receives headset replies; it must stay paired with
		// the unregister in onDestroy.
		EventBus.getDefault().register(BluetoothBinderActivity.this);
	}

	@Override
	public void addListeners() {
	}

	@Override
	public void onClick(View v) {

	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// An RX_ASKHAEDSETCODE message carries the headset code as a hex string in obj.
			if (msg.what == ReceiveManager.RX_ASKHAEDSETCODE) {
				String strCode = msg.obj.toString();
				System.out.println("接收耳机识别码：" + strCode);
				byte[] earCode = ByteTools.hexStringToBytes(strCode);
				if (ReceiveCommand.validateEarCode(earCode)) {
					tv_bluemsg.setText("耳机识别码验证成功...");
					timer.cancel();
					// What 100 is an internal step posted to this same handler, so the follow-up
					// runs one second after validation succeeds.
					sendEmptyMessageDelayed(100, 1000);
				} else {
					tv_bluemsg.setText("耳机识别码验证失败...");
				}
			} else if (msg.what == 100) {
				sendFrame(SendCommand.AskFeaturesCode()); // 请求特征码
				setResult(RESULT_OK);
				// A login value that Tools.isNull rejects means the user must sign in before
				// information is read.
				if (Tools.isNull(PersonalHelper.getInstance(
						BluetoothBinderActivity.this).getIsLogin())) {
					Intent intent = new Intent(BluetoothBinderActivity.this,
							LoginActivity.class);
					startActivityForResult(intent, NOLOGINCODE);
					return; // stays open: onActivityResult goes on after login
				} else {
					System.out.println("启动ReadInformation");
					Intent intent = new Intent(BluetoothBinderActivity.this,
							ReadInformationActivity.class);
					startActivity(intent);
				}
				finish();
			}
			super.handleMessage(msg);
		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a finished login (RESULT_OK) goes on to ReadInformationActivity; a cancelled one
		// just closes this screen.
		switch (requestCode) {
		case NOLOGINCODE:
			if (resultCode != RESULT_OK) {
				finish();
				break;
			}
			System.out.println("登录成功,回调");
			Intent intent = new Intent(this, ReadInformationActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onEventMainThread(MsgEvent event) {
		Log.e("EWSReceive", "BlutoothBinder obj:" + event.getObj() + " what:"
				+ event.getWhat());
		// Reposts each event as a Message with the same what and obj, so handleMessage does the
		// dispatch; any other what value just reaches super.handleMessage.
		handler.obtainMessage(event.getWhat(), event.getObj()).sendToTarget();
	}

	@Override
	protected void onDestroy() {
		timer.cancel(); // 请求识别码的定时器随界面结束
		EventBus.getDefault().unregister(BluetoothBinderActivity.this);
		super.onDestroy();
	}

}
