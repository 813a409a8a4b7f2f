/*
 * Shows the user's latest pitch test and pure-tone hearing test results, and sends the user to
 * either test, to the test history or to Bluetooth device selection. Once the view exists, init
 * builds the network manager and a progress dialog. addListeners then fetches results for the
 * current user and fills two groups of text views from the reply. An EventBus event whose isFresh
 * flag is set repeats that fetch, and a device chosen in DeviceListActivity is handed to the
 * application's auto-connect object.
 */
package com.bm.earguardian.activity.eartest;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.utils.SharedPreferencesUtil;
import com.bm.corelibs.utils.ToastMgr;
import com.bm.earguardian.App;
import com.bm.earguardian.R;
import com.bm.earguardian.activity.BaseFragment;
import com.bm.earguardian.bean.BaseData;
import com.bm.earguardian.bean.EventBusBean;
import com.bm.earguardian.bean.PitchTestReultBean;
import com.bm.earguardian.bean.PureTestResultBean;
import com.bm.earguardian.logic.bluetooth.DeviceListActivity;
import com.bm.earguardian.logics.ListenerTestManager;
import com.bm.earguardian.utils.PersonalHelper;
import com.bm.earguardian.view.CustomProgressDialog;
import com.bm.earguardian.view.NavigationBar;

import de.greenrobot.event.EventBus;

public class EarTestFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Request code that onActivityResult matches to recognise the reply from the device picker.
	 */
	private static final int REQUEST_SELECT_DEVICE = 1;
	private NavigationBar navBar;
	private SharedPreferencesUtil sp;
	private Button btn_test_now,btn_test_now_pitch;
	private String login;
	private Activity mActivity;
	private CustomProgressDialog customProgressDialog;
	private ListenerTestManager manager;
	/**
	 * Holds the last results taken from a successful reply; both fields are reassigned, possibly
	 * to null, on every status 1 reply.
	 */
	private PitchTestReultBean pitchTestReultBean;
	private PureTestResultBean pureTestResultBean;
	private TextView tv_last_test_time_pitch,tv_sounds_score,tv_test_advise_pitch;//音准测试
	private TextView tv_last_test_time_pure,tv_comprehensive_score,tv_left_score,tv_right_score,tv_test_advise;//听力测试

	/**
	 * The fragment registers here and unregisters in onDestroy, so onEvent can be delivered
	 * between those two points. A view made again for the same fragment keeps that registration.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// Kept so later callbacks and click handlers have a context for intents, toasts and the
		// user lookup.
		mActivity = getActivity();
		return inflater.inflate(R.layout.fragment_eartest, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The order matters: init needs the views found here, and addListeners uses the manager
		// and dialog that init creates.
		findViews(view);
		init();
		addListeners();
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void addListeners() {
		btn_test_now.setOnClickListener(this);
		btn_test_now_pitch.setOnClickListener(this);
		//获取数据
		manager.getTest(PersonalHelper.getInstance(mActivity).getUserId(),PersonalHelper.getInstance(mActivity).getUserC_E(), new BaseLogic.NListener<BaseData>() {

			@Override
			public void onResponse(BaseData data) {
				customProgressDialog.dismiss();
				// Only status 1 counts as success; any other status shows the network error text
				// and leaves the earlier values on screen.
				if(data.status==1){
					pitchTestReultBean=data.data.PitchBean;
					pureTestResultBean=data.data.pureTest;
					// Each result is checked on its own, so a reply with only one test fills that
					// group while the other group keeps whatever it showed before.
					if(pitchTestReultBean!=null){
						tv_last_test_time_pitch.setText(pitchTestReultBean.testDate);
						tv_sounds_score.setText(pitchTestReultBean.test_score);
						tv_test_advise_pitch.setText(pitchTestReultBean.test_Suggestion);
					}
					if(pureTestResultBean!=null){
						tv_comprehensive_score.setText(pureTestResultBean.comprehensiveScore);
						tv_left_score.setText(pureTestResultBean.zuoEr);
						tv_right_score.setText(pureTestResultBean.youEr);
						tv_last_test_time_pure.setText(pureTestResultBean.testDate);
						tv_test_advise.setText(pureTestResultBean.test_Suggestion);
					}

				}else{
					ToastMgr.show(mActivity.getResources().getString(R.string.net_error));
				}
			}

			@Override
			public void onErrResponse(VolleyError error) {
				// The dialog opened in init is closed on both the success and error paths, so a
				// failed request does not leave it showing.
				customProgressDialog.dismiss();
				ToastMgr.show(error.getMessage());
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void findViews(View view) {
		navBar = (NavigationBar) view.findViewById(R.id.navbar);
		btn_test_now = (Button) view.findViewById(R.id.btn_test_now);
		btn_test_now_pitch = (Button) view.findViewById(R.id.btn_test_now_pitch);
		
		tv_last_test_time_pitch = (TextView) view.findViewById(R.id.last_test_time_pitch);
		tv_sounds_score = (TextView) view.findViewById(R.id.tv_sounds_score);
		tv_test_advise_pitch = (TextView) view.findViewById(R.id.tv_test_advise_pitch);
		
		tv_last_test_time_pure = (TextView) view.findViewById(R.id.last_test_time);
		tv_comprehensive_score = (TextView) view.findViewById(R.id.tv_comprehensive_score);
		tv_left_score = (TextView) view.findViewById(R.id.left_score);
		tv_right_score = (TextView) view.findViewById(R.id.right_score);
		tv_test_advise = (TextView) view.findViewById(R.id.tv_test_advise);
	}

	@Override
	public void init() {
		navBar.setTitle(getResources().getString(R.string.main_eartest));
		navBar.showBluetoothButton(this);
		navBar.showHistroyText(this);
		sp = new SharedPreferencesUtil(mActivity, "EarGuardian");
		manager = new ListenerTestManager();
		customProgressDialog = CustomProgressDialog
				.createDialog(mActivity);
		// The dialog is shown before any request is made and is dismissed by the first response in
		// addListeners.
		customProgressDialog.show();
	}

	@Override
	public void onClick(View v) {
		// Handles both test buttons plus the Bluetooth and history entries, for which init passes
		// this fragment to the navigation bar.
		switch (v.getId()) {
		case R.id.ll_main_bluetooth:
			Intent deviceIntent = new Intent(mActivity, DeviceListActivity.class);
			// Started for a result so that the chosen device comes back through onActivityResult
			// under REQUEST_SELECT_DEVICE.
			startActivityForResult(deviceIntent, REQUEST_SELECT_DEVICE);
			break;
		case R.id.ll_histroy_text:
			Intent histroyIntent = new Intent();
			histroyIntent.setClass(mActivity, TestRecordActivity.class);
			startActivity(histroyIntent);
			break;
		case R.id.btn_test_now:
			Intent pureTestIntent = new Intent();
			pureTestIntent.setClass(mActivity, PureToneTestActivity.class);
			startActivity(pureTestIntent);
			break;
		case R.id.btn_test_now_pitch:
			Intent pitchIntent = new Intent();
			pitchIntent.setClass(mActivity, PitchTestActivity.class);
			startActivity(pitchIntent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_SELECT_DEVICE:
			// A cancelled picker or an absent result intent skips the connection step entirely.
			if (resultCode == Activity.RESULT_OK && data != null) {

				// The extra is read as a String and used as a hardware address;
				// BluetoothAdapter.getRemoteDevice throws IllegalArgumentException when the string
				// is not a valid address.
				String deviceAddress = data
						.getStringExtra(BluetoothDevice.EXTRA_DEVICE);
				mBluetoothDevice = BluetoothAdapter.getDefaultAdapter()
						.getRemoteDevice(deviceAddress);

				if (mBluetoothDevice != null) {
					System.out.println("deviceAddress:" + deviceAddress);
					// A connection is started only when the application holds an auto-connect
					// object; otherwise the selection is just logged.
					if (App.getInstance().getmAutoConnect() != null){
						App.getInstance().getmAutoConnect()
								.startConnect(mBluetoothDevice);
					}else{
						System.out.println("未连接");
					}
				}
			}
			break;
		}
		// Any other request code falls through to the base class unchanged.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreateView, so events stop reaching the fragment once
		// it is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * EventBus calls this for each posted EventBusBean while the fragment is registered; null
	 * beans and beans with isFresh false are ignored.
	 */
	public void onEvent(EventBusBean bean){
		if(bean!=null){
			if(bean.isFresh){
				// The dialog is shown again because the first response dismissed it. The callback
				// below repeats the handling in addListeners, so any change to how results are
				// displayed must be made in both places.
				customProgressDialog.show();
				manager.getTest(PersonalHelper.getInstance(mActivity).getUserId(),PersonalHelper.getInstance(mActivity).getUserC_E(), new BaseLogic.NListener<BaseData>() {

					@Override
					public void onResponse(BaseData data) {
						customProgressDialog.dismiss();
						if(data.status==1){
							pitchTestReultBean=data.data.PitchBean;
							pureTestResultBean=data.data.pureTest;
							if(pitchTestReultBean!=null){
								tv_last_test_time_pitch.setText(pitchTestReultBean.testDate);
								tv_sounds_score.setText(pitchTestReultBean.test_score);
								tv_test_advise_pitch.setText(pitchTestReultBean.test_Suggestion);
							}
							if(pureTestResultBean!=null){
								tv_comprehensive_score.setText(pureTestResultBean.comprehensiveScore);
								tv_left_score.setText(pureTestResultBean.zuoEr);
								tv_right_score.setText(pureTestResultBean.youEr);
								tv_last_test_time_pure.setText(pureTestResultBean.testDate);
								tv_test_advise.setText(pureTestResultBean.test_Suggestion);
							}

						}else{
							ToastMgr.show(mActivity.getResources().getString(R.string.net_error));
						}
					}

					@Override
					public void onErrResponse(VolleyError error) {
						customProgressDialog.dismiss();
						ToastMgr.show(error.getMessage());
					}
				});
			}
		}
	}
}
