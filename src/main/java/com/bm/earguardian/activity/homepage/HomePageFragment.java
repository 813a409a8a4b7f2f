/*
 * Shows a live noise level on a wave view, fed from two sources: broadcasts carrying a "dbvalue"
 * extra from the started EarNoiseService, and headset readings delivered as HomeEvent through
 * EventBus. curStatus picks the source: it switches from MICSTATUS to HEADSETSTATUS on the first
 * headset reading, after which broadcast readings are no longer drawn, and it returns to MICSTATUS
 * only when the user disconnects through the dialog. onAttach requires the host activity to
 * implement ICallMessageListener. The receiver is registered in onResume and unregistered in
 * onPause; EventBus registration and the ring animators are created in init and released in
 * onDestroyView.
 */
package com.bm.earguardian.activity.homepage;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.corelibs.utils.ToastMgr;
import com.bm.corelibs.utils.Tools;
import com.bm.earguardian.App;
import com.bm.earguardian.R;
import com.bm.earguardian.activity.BaseFragment;
import com.bm.earguardian.bean.HomeEvent;
import com.bm.earguardian.bean.MsgEvent;
import com.bm.earguardian.cache.DbCacheManager;
import com.bm.earguardian.logic.bluetooth.DeviceListActivity;
import com.bm.earguardian.logic.bluetooth.ReceiveManager;
import com.bm.earguardian.utils.CalendarUtil;
import com.bm.earguardian.utils.StatusInfoHelper;
import com.bm.earguardian.view.CommonDialog;
import com.bm.earguardian.view.NavigationBar;
import com.bm.earguardian.view.WaterWaveView;
import com.nineoldandroids.animation.ObjectAnimator;

import de.greenrobot.event.EventBus;

public class HomePageFragment extends BaseFragment implements View.OnClickListener {

	private static final String MYACTION = "com.bm.earguardian.noiseaction";
	private static final int REQUEST_LOWNOICE = 2;
	private static final int REQUEST_SELECT_DEVICE = 1;
	private CommonDialog mDialog;
	private int dbvalue = 0;
	public final static String MICSTATUS = "MICSTATUS";
	public final static String HEADSETSTATUS = "HEADSETSTATUS";
	private String curStatus = MICSTATUS;
	private View view;
	private NavigationBar navBar;
	private TextView tv_homepage_status;
	private ImageView iv_homepage_arrow;
	private LinearLayout ll_homepage_status;
	private WaterWaveView wv_noise;
	private ImageView mOutView;
	/** The ring's endless animations, cancelled with the view */
	private ObjectAnimator[] mRingAnimators;
	private Activity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		view = inflater.inflate(R.layout.fragment_homepage, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		findViews(view);
		init();
		addListeners();
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void addListeners() {
		ll_homepage_status.setOnClickListener(this);
		wv_noise.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(MYACTION);
		getActivity().registerReceiver(receiver, filter);
		super.onResume();
	}

	@Override
	public void onPause() {
		// 与onResume中的注册成对
		getActivity().unregisterReceiver(receiver);
		super.onPause();
	}



	@Override
	public void findViews(View view) {
		navBar = (NavigationBar) view.findViewById(R.id.navbar);
		tv_homepage_status = (TextView) view.findViewById(R.id.tv_homepage_statu);
		iv_homepage_arrow = (ImageView) view.findViewById(R.id.iv_homepage_arrow);
		ll_homepage_status = (LinearLayout) view.findViewById(R.id.ll_homepage_status);
		wv_noise = (WaterWaveView) view.findViewById(R.id.wv_noises);
		mOutView = (ImageView) view.findViewById(R.id.iv_outring);
	}

	/**
	 * Restores the status text kept in StatusInfoHelper and records in App when the current mode
	 * began: the 18 dB or 35 dB start time is set to now and the other is cleared, and any other
	 * non-empty text clears both. When the helper has no text, as judged by Tools.isNull, the App
	 * times are left unchanged.
	 */
	private void InitTimes() {
		if (!Tools.isNull(StatusInfoHelper.getInstatnce(mActivity).getNoiseText())) {
			tv_homepage_status.setText(StatusInfoHelper.getInstatnce(mActivity).getNoiseText());

			if (StatusInfoHelper.getInstatnce(mActivity).getNoiseText().equals(getString(R.string.homepage_18db))) {
				System.out.println("homepage 18db");
				App.getInstance().setmSta18Times(CalendarUtil.getCurrentDateTime());
				App.getInstance().setmSta35Times(null);
			} else if (StatusInfoHelper.getInstatnce(mActivity).getNoiseText().equals(getString(R.string.homepage_35db))) {
				System.out.println("homepage 35db");
				App.getInstance().setmSta18Times(null);
				App.getInstance().setmSta35Times(CalendarUtil.getCurrentDateTime());
			} else {
				App.getInstance().setmSta18Times(null);
				App.getInstance().setmSta35Times(null);
			}
		}
	}

	@Override
	public void init() {
		navBar.setTitle(getResources().getString(R.string.main_homepage));
		navBar.showBluetoothButton(this);

		InitTimes();

		// 启动service
		Intent intent = new Intent(mActivity, EarNoiseService.class);
		// Runs on every view creation; starting a service that is already running delivers a new
		// start command rather than a second instance.
		mActivity.startService(intent);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.yuan1);// 获取一个图片
		ViewGroup.LayoutParams params = wv_noise.getLayoutParams();
		// Sizes the wave view at 70% of the ring bitmap minus 20 px, in integer arithmetic; for a
		// 400 px bitmap: 400*7/10 - 20 = 260.
		params.height = bitmap.getHeight() * 7 / 10 - 20;
		params.width = bitmap.getWidth() * 7 / 10 - 20;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			wv_noise.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		wv_noise.setLayoutParams(params);
		wv_noise.setProgress(0);

		// 动画
		ObjectAnimator animationX = ObjectAnimator.ofFloat(mOutView, "scaleX", 1f, 1.5f);
		ObjectAnimator animationY = ObjectAnimator.ofFloat(mOutView, "scaleY", 1f, 1.5f);
		animationX.setDuration(1000);
		animationX.setRepeatCount(ObjectAnimator.INFINITE);
		animationX.setRepeatMode(ObjectAnimator.RESTART);

		animationY.setRepeatCount(ObjectAnimator.INFINITE);
		animationY.setRepeatMode(ObjectAnimator.RESTART);
		animationY.setDuration(1000);
		animationX.start();
		animationY.start();

		ObjectAnimator animationAlpha = ObjectAnimator.ofFloat(mOutView, "alpha", 0f);
		animationAlpha.setDuration(1000);
		animationAlpha.setRepeatCount(ObjectAnimator.INFINITE);
		animationAlpha.setRepeatMode(ObjectAnimator.RESTART);
		animationAlpha.start();
		// Kept so onDestroyView can cancel these repeat-forever animators, which would otherwise
		// keep running after the view is gone.
		mRingAnimators = new ObjectAnimator[]{animationX, animationY, animationAlpha};
		// Registered here, at the end of init, and unregistered in onDestroyView, so each created
		// view holds one registration.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_main_bluetooth:
			// Only a connected socket leads to the disconnect prompt; a missing auto-connect
			// object, a missing socket or an unconnected socket all open the device list instead.
			if (mAdapter.isEnabled()) {
				if (App.getInstance().getmAutoConnect() != null) {
					if (App.getInstance().getmAutoConnect().getBtSocket() != null) {
						if (App.getInstance().getmAutoConnect().getBtSocket().isConnected()) {
							// 断开连接
							final CommonDialog dialog = new CommonDialog(mActivity, getString(R.string.save_hint), "已连接蓝牙设备,是否断开连接？",
									2);
							dialog.show();
							dialog.setPositiveListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									App.getInstance().getmAutoConnect().disSPPConnect();
									ToastMgr.show("蓝牙连接已断开");
									dialog.dismiss();
									// 在这里保存时间段
									DbCacheManager.saveHoursData(App.getInstance().getmStahoursTimes(), CalendarUtil.getCurrentDateTime());
									// Returning to MICSTATUS lets mHandler draw service broadcasts
									// again.
									curStatus = MICSTATUS;
								}
							});
						} else {
							Intent intent = new Intent(mActivity, DeviceListActivity.class);
							startActivityForResult(intent, REQUEST_SELECT_DEVICE);
						}
					} else {
						Intent intent = new Intent(mActivity, DeviceListActivity.class);
						startActivityForResult(intent, REQUEST_SELECT_DEVICE);
					}
				} else {
					Intent intent = new Intent(mActivity, DeviceListActivity.class);
					startActivityForResult(intent, REQUEST_SELECT_DEVICE);
				}
			} else {
				ToastMgr.show("请手动打开蓝牙");
				// With the adapter off, the current time is still stored as the start of the hours
				// segment that the disconnect dialog later saves.
				App.getInstance().setmStahoursTimes(CalendarUtil.getCurrentDateTime());
			}

			break;
		case R.id.ll_homepage_status:

			if (mAdapter.isEnabled()) {
				// LowNoiseActivity opens only when CheckBlueConnStautus() reports a connection;
				// otherwise only a hint dialog is shown, with its button texts replaced here.
				if (CheckBlueConnStautus()) {
					Intent intent = new Intent(mActivity, LowNoiseActivity.class);
					startActivityForResult(intent, REQUEST_LOWNOICE);
				} else {
					CommonDialog dialog = new CommonDialog(mActivity, getString(R.string.save_hint), getString(R.string.bluemic_hint1),
							2);
					dialog.show();
					dialog.setCancelText(getString(R.string.bluemic_hint1_ok));
					dialog.setConfirmText(getString(R.string.bluemic_hint1_go));
				}

			} else {
				ToastMgr.show("请手动打开蓝牙");
			}
			break;
		case R.id.wv_noises:
			Intent intent = new Intent(mActivity, EarDetailActivity.class);
			// Passes the value the wave view is currently showing, whichever source set it.
			intent.putExtra("dbvalue", wv_noise.getDbvalue());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case REQUEST_SELECT_DEVICE:
			System.out.println("Fragment 回调");
			if (resultCode == Activity.RESULT_OK && data != null) {
				final String address = data.getStringExtra(BluetoothDevice.EXTRA_DEVICE);
				// getRemoteDevice throws IllegalArgumentException for a malformed address, so the
				// picked address must be a valid Bluetooth hardware address.
				mBluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
				if (mBluetoothDevice != null) {
					Log.e("testresult", address);
					// The address is stored in App and in StatusInfoHelper before connecting,
					// whether or not an auto-connect object exists to start the connection.
					App.getInstance().setBluetoothAddress(address);
					StatusInfoHelper.getInstatnce(mActivity).setBlueToothID(address);
					if (App.getInstance().getmAutoConnect() != null) {
						App.getInstance().getmAutoConnect().startConnect(mBluetoothDevice);
					} else {
						System.out.println("未连接");
					}
				} else {
					System.out.println("mBluetoothDevice is null");
				}
			} else {
				System.out.println("data is null:" + data);
			}
			break;
		case REQUEST_LOWNOICE: {
			// Result code 3 from LowNoiseActivity is forwarded to the host activity through the
			// listener set in onAttach.
			if (resultCode == 3) {
				System.out.println("返回");
				callMsgistener.callMessage();
			}
		}

			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Maps a dB reading linearly onto 0–100 for the wave view, clamping below 0 and above 120; 60
	 * dB gives (60/120.0)*100 = 50, and 90 dB gives 75.
	 */
	private int calRate(int db, int max) {
		if (db < 0) {
			return 0;
		} else if (db > 120) {
			return 100;
		} else {
			return (int) ((db / 120.0) * 100.0);
		}
	}

	/**
	 * Receives service readings; the value is passed to mHandler through the dbvalue field rather
	 * than in the message, and a missing extra reads as 0.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MYACTION.equals(intent.getAction())) {
				dbvalue = intent.getIntExtra("dbvalue", 0);
				mHandler.sendMessage(mHandler.obtainMessage());
			}
		}
	};

	/**
	 * Runs on the thread that created the fragment, so the WaterWaveView is updated there rather than
	 * in the receiver. While the headset is active, readings only overwrite dbvalue and are not
	 * drawn.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (curStatus.equals(MICSTATUS)) {
				// The counter keeps rising past 10, so only the tenth reading drawn in mic mode is
				// written to the database.
				MICCOUNT++;
				if (MICCOUNT == 10) {
					DbCacheManager.saveEnvironDbData(CalendarUtil.getCurrentDateTime(), "" + dbvalue);
				}
				wv_noise.setDbvalue(dbvalue);
				wv_noise.setProgress(calRate(dbvalue, 120));
			}
		};
	};

	/**
	 * Both counters live as long as the fragment instance, so the one-time saves happen once per
	 * instance, not once per view.
	 */
	private int MICCOUNT = 0;
	private int HEADSETCOUNT = 0;

	public interface ICallMessageListener {
		public void callMessage();
	}

	ICallMessageListener callMsgistener;

	/**
	 * Fails fast with a ClassCastException when the host does not implement ICallMessageListener,
	 * since onActivityResult calls it without a check.
	 */
	@Override
	public void onAttach(Activity activity) {

		try {
			callMsgistener = (ICallMessageListener) activity;

		} catch (Exception e) {
			throw new ClassCastException(activity.toString() + "must implement mbtnListener");
		}
		super.onAttach(activity);
	}

	public void onEventMainThread(HomeEvent event) {

		if (event.getWhat() == ReceiveManager.RX_EARNOISECODE) {
			// The first headset reading switches the fragment to headset mode permanently until
			// the disconnect dialog resets it.
			curStatus = HEADSETSTATUS;
			int dbreuslt = event.getReceive()[5];
			// Also stored in dbvalue, so the field holds the latest reading from either source.
			dbvalue = dbreuslt;
			wv_noise.setDbvalue(dbreuslt);
			wv_noise.setProgress(calRate(dbreuslt, 120));

			// only the first headset reading is saved
			HEADSETCOUNT++;
			if (HEADSETCOUNT == 1) {
				DbCacheManager.saveEnvironDbData(CalendarUtil.getCurrentDateTime(), "" + dbreuslt);
			}
		}
	}

	/**
	 * Maps the four noise-cancelling codes to a status text and saves it in StatusInfoHelper, so
	 * InitTimes restores it the next time the view is created; the off code stores an empty text,
	 * and any other code is ignored.
	 */
	public void onEventMainThread(MsgEvent event) {
		if (event.getWhat() == ReceiveManager.RX_ANC35DBON) {
			// 35开启
			System.out.println("降噪35db开启");
			StatusInfoHelper.getInstatnce(mActivity).setNoiseText(getString(R.string.homepage_35db));
			tv_homepage_status.setText(StatusInfoHelper.getInstatnce(mActivity).getNoiseText());
		} else if (event.getWhat() == ReceiveManager.RX_ANC35DBOFF) {
			System.out.println("降噪关闭");
			StatusInfoHelper.getInstatnce(mActivity).setNoiseText("");
			tv_homepage_status.setText(StatusInfoHelper.getInstatnce(mActivity).getNoiseText());
		} else if (event.getWhat() == ReceiveManager.RX_ANCVIRTUALON) {
			System.out.println("虚拟降噪开启");
			StatusInfoHelper.getInstatnce(mActivity).setNoiseText(getString(R.string.homepage_status2));
			tv_homepage_status.setText(StatusInfoHelper.getInstatnce(mActivity).getNoiseText());
		} else if (event.getWhat() == ReceiveManager.RX_ANC18DBON) {
			System.out.println("降噪18db开启");
			StatusInfoHelper.getInstatnce(mActivity).setNoiseText(getString(R.string.homepage_18db));
			tv_homepage_status.setText(StatusInfoHelper.getInstatnce(mActivity).getNoiseText());
		}
	}

	@Override
	public void onDestroyView() {
		// Cancelling here matches the creation in init, which runs again on the next onViewCreated
		// with fresh animators.
		for (ObjectAnimator animator : mRingAnimators) {
			animator.cancel();
		}
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

}
