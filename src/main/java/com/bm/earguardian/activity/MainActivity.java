/*
 * Hosts the app's five-tab bottom menu and, alongside it, runs background sensing of sound and
 * playback volume. Tab clicks go through onClick, which gates every tab but the home page on a
 * stored login flag, swaps the fragment via FragmentController and sends a noise-test switch
 * frame. A worker thread reads the microphone, averages ten dB readings and broadcasts the result.
 * A volume-change receiver feeds a handler that stores the music-volume rate ten seconds after the
 * last change. Recording follows onStart, onStop and onRestart, which share the isRecording flag
 * and replace the recorder and thread; cached statistics are uploaded when a user id exists and
 * saved through DbCacheManager on exit.
 */
package com.bm.earguardian.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bm.corelibs.AppManager;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.utils.SharedPreferencesUtil;
import com.bm.corelibs.utils.Tools;
import com.bm.earguardian.App;
import com.bm.earguardian.R;
import com.bm.earguardian.activity.eartest.EarTestFragment;
import com.bm.earguardian.activity.homepage.HomePageFragment;
import com.bm.earguardian.activity.musicsetting.MusicSettingFragment;
import com.bm.earguardian.activity.soundstatistics.BackHandledInterface;
import com.bm.earguardian.activity.soundstatistics.SoundStatisticsFragment;
import com.bm.earguardian.activity.usercenter.UserCenterFragment;
import com.bm.earguardian.bean.BaseData;
import com.bm.earguardian.bean.MsgEvent;
import com.bm.earguardian.cache.DbCacheManager;
import com.bm.earguardian.logic.bluetooth.SendCommand;
import com.bm.earguardian.logics.SetStatisticsManager;
import com.bm.earguardian.utils.CalendarUtil;
import com.bm.earguardian.utils.PersonalHelper;
import com.bm.earguardian.utils.ToolsUtil;

import de.greenrobot.event.EventBus;

public class MainActivity extends BaseActivity implements View.OnClickListener,
		BackHandledInterface, HomePageFragment.ICallMessageListener,
		BaseLogic.NListener<BaseData> {

	/**
	 * Tab containers, one per menu entry; they map to positionIndex 0 (home) through 4 (user) in
	 * changeCurrentClickState.
	 */
	private LinearLayout mLayoutMenuHomepage = null,
			mLayoutMenuEarTest = null, mLayoutMenuSound = null,
			mLayoutMenuSetting = null, mLayoutMenuUser = null;
	private TextView mTvMenuHomePage = null, mTvMenuEarTest = null,
			mTvMenuSound = null, mTvMenuSetting = null, mTvMenuUser = null;

	private ImageView mIvMenuHomePage = null, mIvMenuEarTest = null,
			mIvMenuSound = null, mIvMenuSetting = null, mIvMenuUser = null;

	/**
	 * Layout of the selected tab; onClick compares the clicked view with it, so a repeat tap on
	 * the current tab does nothing.
	 */
	private ViewGroup mCurrentLayout = null;
	/**
	 * Index of the selected tab, 0 to 4; starts at 0 because init selects the home tab, and
	 * changeCurrentClickState uses it to reset the old tab's icon and colour.
	 */
	private int mPositionIndex = 0;
	/**
	 * Previous tab index, written only by changeCurrentClickState; -1 until the first switch.
	 */
	private int mPrePositionIndex = -1;
	/**
	 * True for two seconds after a first back press; a second press while it is set exits the app.
	 */
	private boolean isBackPressed = false;

	/**
	 * Tag of the fragment last shown by changeCurrentClickState; stays empty until the first tab
	 * switch, even though init shows the home page.
	 */
	public String currentShowFragment = "";

	/**
	 * Preferences file "EarGuardian", read for the "Login" key; only the value "1" opens the gated
	 * tabs.
	 */
	private SharedPreferencesUtil sp;
	private String login;

	Context context = this;

	private FragmentController mFragmentController;

	/**
	 * Set through shouldHandle by a fragment that wants back presses; onKeyUp forwards to
	 * mBackHandledFragment only while this is true and the current fragment is a
	 * BackHandledFragment.
	 */
	private boolean isFragmentHandleBackPressed = false;

	private BackHandledInterface.BackHandledFragment mBackHandledFragment;

	/**
	 * Order matters: init uses the views found by findViews, and addListeners attaches click
	 * handlers to them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {

		mLayoutMenuHomepage = (LinearLayout) findViewById(R.id.ll_menu_homepage);
		mTvMenuHomePage = (TextView) findViewById(R.id.tv_menu_homepage);
		mIvMenuHomePage = (ImageView) findViewById(R.id.iv_menu_homepage);

		mLayoutMenuEarTest = (LinearLayout) findViewById(R.id.ll_menu_eartest);
		mTvMenuEarTest = (TextView) findViewById(R.id.tv_menu_eartest);
		mIvMenuEarTest = (ImageView) findViewById(R.id.iv_menu_eartest);

		mLayoutMenuSound = (LinearLayout) findViewById(R.id.ll_menu_tongji);
		mIvMenuSound = (ImageView) findViewById(R.id.iv_menu_tongji);
		mTvMenuSound = (TextView) findViewById(R.id.tv_menu_tongji);

		mLayoutMenuSetting = (LinearLayout) findViewById(R.id.ll_menu_shezhi);
		mTvMenuSetting = (TextView) findViewById(R.id.tv_menu_shezhi);
		mIvMenuSetting = (ImageView) findViewById(R.id.iv_menu_shezhi);

		mLayoutMenuUser = (LinearLayout) findViewById(R.id.ll_menu_geren);
		mTvMenuUser = (TextView) findViewById(R.id.tv_menu_geren);
		mIvMenuUser = (ImageView) findViewById(R.id.iv_menu_geren);

	}

	private AudioManager mAudioManager;
	/**
	 * Last music-volume fraction (current over max) seen by mVolumeHandler; it starts at 0.0, so a
	 * first reading of 0.0 is not treated as a change.
	 */
	private double lastVolumeFraction;
	private static final int SAMPLE_RATE_IN_HZ = 16000;
	private AudioRecord mAudioRecord;
	/**
	 * Smallest buffer AudioRecord accepts for 16 kHz default-channel 16-bit PCM; the same number
	 * sizes the recorder, the sample array and each read.
	 */
	private static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(
			SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_DEFAULT,
			AudioFormat.ENCODING_PCM_16BIT);

	private LocationClient mLocationClient;

	@Override
	public void init() {

		// The location client is held by App; it is configured before start so the first request
		// already uses the options from initLocation.
		mLocationClient = ((App) getApplication()).mLocationClient;
		initLocation();
		mLocationClient.start();
		mLocationClient.requestLocation();

		// The home tab is selected and its fragment added directly, matching mPositionIndex 0,
		// without going through changeCurrentClickState.
		mCurrentLayout = mLayoutMenuHomepage;
		mCurrentLayout.setSelected(true);
		mFragmentController = new FragmentController(
				getSupportFragmentManager(), R.id.realtabcontent);
		mFragmentController.add(HomePageFragment.class, "homepage", null);
		sp = new SharedPreferencesUtil(context, "EarGuardian");
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Schedules one save of VolumeRate in ten seconds (10 × 1000 ms); mVolumeHandler cancels
		// and reposts it on each volume change.
		handlertimer.postDelayed(runnable, 1000 * 10);
		// Start time kept in App that doublePressBackToast later passes to saveHoursData, with the
		// exit time as end.
		App.getInstance()
				.setmStahoursTimes(CalendarUtil.getCurrentDateTime());

		// Volume status is read and then stored; saveVolumeStatus writes only when a previous
		// value is cached and the rate differs.
		checkVolumeStatus(mAudioManager);
		saveVolumeStatus(mAudioManager);

		// Cached statistics are uploaded only for a known user; the reply arrives in onResponse or
		// onErrResponse, which both dismiss the loading dialog shown here.
		if (!Tools.isNull(PersonalHelper.getInstance(this).getUserId())) {
			loadingDialog.show();
			statisticsManager.setStatisticsData(PersonalHelper.getInstance(this)
					.getUserId(), "0", DbCacheManager.findNoiseParamName(),
					DbCacheManager.findListenVolumeParamName(),
					DbCacheManager.findHoursParamName(),
					DbCacheManager.find18dbParamName(),
					DbCacheManager.find35dbParamName(),
					DbCacheManager.findHighTimeParamName(),
					DbCacheManager.findNormalTimeParamName(), this);
		 Log.e("testresult", "id:"+PersonalHelper.getInstance(this).getUserId());
		}

		// Asks music players by broadcast to pause, then gives up any audio focus held by this app
		// (bMute false).
		pauseMusic();
		muteAudioFocus(MainActivity.this, false);

		// Reused by the recording thread for each averaged dB broadcast; only the dbvalue extra
		// changes.
		intent = new Intent("com.bm.earguardian.noiseaction");

		// The recorder is created here and started by myThread; onRestart creates a fresh one
		// because the thread releases and nulls it when recording stops.
		mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
				SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_DEFAULT,
				AudioFormat.ENCODING_PCM_16BIT, BUFFER_SIZE);
		thread = new myThread();
		thread.start();

		// Enables onEventMainThread; onDestroy unregisters.
		EventBus.getDefault().register(this);
	}

	@Override
	public void addListeners() {

		mLayoutMenuHomepage.setOnClickListener(this);
		mLayoutMenuEarTest.setOnClickListener(this);
		mLayoutMenuSound.setOnClickListener(this);
		mLayoutMenuSetting.setOnClickListener(this);
		mLayoutMenuUser.setOnClickListener(this);

	}

	/**
	 * A tap on the tab already shown is ignored. For any other tab, the frame sent afterwards
	 * turns the noise test on only for the home page and off for the rest; that frame is sent even
	 * when LoginActivity is opened instead and the tab stays unchanged.
	 */
	@Override
	public void onClick(View v) {

		if (mCurrentLayout != v) {

			switch (v.getId()) {
			case R.id.ll_menu_homepage:
				changeCurrentClickState(0, mLayoutMenuHomepage,
						HomePageFragment.class, "homepage", null);
				// changeCurrentClickState only resets the old tab, so each case sets the new tab's
				// selected icon and colour afterwards.
				mIvMenuHomePage.setImageResource(R.drawable.shouye0);
				mTvMenuHomePage.setTextColor(getResources().getColor(
						R.color.main_selected));
				// 发送指令
				sendFrame(SendCommand.EnNoiseTestSwitch(true));
				break;
			case R.id.ll_menu_eartest:
				// Tabs 1 to 4 need the stored "Login" value to equal "1"; otherwise LoginActivity
				// is opened instead.
				login = sp.getStringByKey("Login");
				if (login.equals("1")) {
					changeCurrentClickState(1, mLayoutMenuEarTest,
							EarTestFragment.class, "eartest", null);
					mIvMenuEarTest.setImageResource(R.drawable.ceshi0);
					mTvMenuEarTest.setTextColor(getResources().getColor(
							R.color.main_selected));
				} else {
					Intent loginIntent = new Intent();
					loginIntent.setClass(context, LoginActivity.class);
					startActivity(loginIntent);
				}

				// 发送指令
				sendFrame(SendCommand.EnNoiseTestSwitch(false));

				break;
			case R.id.ll_menu_tongji:
				login = sp.getStringByKey("Login");
				if (login.equals("1")) {
					changeCurrentClickState(2, mLayoutMenuSound,
							SoundStatisticsFragment.class, "soundstatistics",
							null);
					mIvMenuSound.setImageResource(R.drawable.tongji0);
					mTvMenuSound.setTextColor(getResources().getColor(
							R.color.main_selected));
				} else {
					Intent loginIntent = new Intent();
					loginIntent.setClass(context, LoginActivity.class);
					startActivity(loginIntent);
				}

				// 发送指令
				sendFrame(SendCommand.EnNoiseTestSwitch(false));
				break;
			case R.id.ll_menu_shezhi:
				login = sp.getStringByKey("Login");
				if (login.equals("1")) {
					changeCurrentClickState(3, mLayoutMenuSetting,
							MusicSettingFragment.class, "musicsetting", null);
					mIvMenuSetting.setImageResource(R.drawable.shezhi0);
					mTvMenuSetting.setTextColor(getResources().getColor(
							R.color.main_selected));
				} else {
					Intent loginIntent = new Intent();
					loginIntent.setClass(context, LoginActivity.class);
					startActivity(loginIntent);

				}
				// 发送指令
				sendFrame(SendCommand.EnNoiseTestSwitch(false));
				break;
			case R.id.ll_menu_geren:
				login = sp.getStringByKey("Login");
				if (login.equals("1")) {
					changeCurrentClickState(4, mLayoutMenuUser,
							UserCenterFragment.class, "usercenter", null);
					mIvMenuUser.setImageResource(R.drawable.geren0);
					mTvMenuUser.setTextColor(getResources().getColor(
							R.color.main_selected));
				} else {
					Intent loginIntent = new Intent();
					loginIntent.setClass(context, LoginActivity.class);
					startActivity(loginIntent);
				}
				// 发送指令
				sendFrame(SendCommand.EnNoiseTestSwitch(false));
				break;

			}

		}
	}

	/**
	 * Two back presses within two seconds exit. Example: presses at 0 s and 1.5 s exit; at 0 s and
	 * 2.5 s the reset has already cleared the flag, so the second press shows the toast again.
	 */
	private void doublePressBackToast() {
		if (!isBackPressed) {
			isBackPressed = true;
			Toast.makeText(this, "再次点击返回退出程序", Toast.LENGTH_SHORT).show();
		} else {
			// The SPP link is closed only when the Bluetooth check reports a connection.
			if (CheckBlueConnStautus()) {
				App.getInstance().getmAutoConnect().disSPPConnect();
			}

			// Each statistic with a recorded start time is stored with the current time as its
			// end; null start times are skipped.
			if (App.getInstance().getmStahoursTimes() != null) {
				DbCacheManager.saveHoursData(App.getInstance()
						.getmStahoursTimes(), CalendarUtil.getCurrentDateTime());
			}
			if (App.getInstance().getmStaNormalTimes() != null) {
				DbCacheManager.saveNormalTimeData(App.getInstance()
						.getmStaNormalTimes(), CalendarUtil.getCurrentDateTime());
			}
			if (App.getInstance().getmStaHighTime() != null) {
				DbCacheManager.saveHighTimeData(App.getInstance()
						.getmStaHighTime(), CalendarUtil.getCurrentDateTime());
			}
			if (App.getInstance().getmSta18Times() != null) {
				DbCacheManager.save18DBData(App.getInstance().getmSta18Times(),
						CalendarUtil.getCurrentDateTime());
			}

			if (App.getInstance().getmSta35Times() != null) {
				DbCacheManager.save35DBData(App.getInstance().getmSta35Times(),
						CalendarUtil.getCurrentDateTime());
			}

			AppManager.getAppManager().appExit();
		}

		// Every press, including the exiting one, posts its own two-second reset of the flag.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isBackPressed = false;
			}
		}, 2000);

	}

	/**
	 * Back is handled on key up and always consumed by returning true, so the activity is never
	 * finished by the default back handling; other keys go to the superclass.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Both checks are needed: the flag and fragment come from shouldHandle, while the
			// instanceof test makes sure the fragment now shown is one that handles back.
			if (isFragmentHandleBackPressed
					&& mFragmentController.getCurrentFragment() instanceof BackHandledInterface.BackHandledFragment) {
				mBackHandledFragment.handleBackPressed();
			} else {
				doublePressBackToast();
			}
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * Moves the selection from the old tab index to positionIndex: the old tab is deselected and
	 * given its plain icon and unselected colour, then the new layout is selected and the fragment
	 * for clazz is added under tag. Example: from home (0) to statistics (2), case 0 resets home,
	 * then index 2 and the statistics fragment become current.
	 */
	private void changeCurrentClickState(int positionIndex,
			ViewGroup layout, Class<? extends Fragment> clazz, String tag,
			Bundle bundle) {
		mPrePositionIndex = mPositionIndex;
		switch (mPrePositionIndex) {
		case 0:
			mLayoutMenuHomepage.setSelected(false);
			mIvMenuHomePage.setImageResource(R.drawable.shouye);
			mTvMenuHomePage.setTextColor(getResources().getColor(
					R.color.main_no_selected));
			break;
		case 1:
			mLayoutMenuEarTest.setSelected(false);
			mIvMenuEarTest.setImageResource(R.drawable.ceshi);
			mTvMenuEarTest.setTextColor(getResources().getColor(
					R.color.main_no_selected));
			break;
		case 2:
			mLayoutMenuSound.setSelected(false);
			mIvMenuSound.setImageResource(R.drawable.tongji);
			mTvMenuSound.setTextColor(getResources().getColor(
					R.color.main_no_selected));
			break;
		case 3:
			mLayoutMenuSetting.setSelected(false);
			mIvMenuSetting.setImageResource(R.drawable.shezhi);
			mTvMenuSetting.setTextColor(getResources().getColor(
					R.color.main_no_selected));
			break;
		case 4:
			mLayoutMenuUser.setSelected(false);
			mIvMenuUser.setImageResource(R.drawable.geren);
			mTvMenuUser.setTextColor(getResources().getColor(
					R.color.main_no_selected));
			break;

		}
		mPositionIndex = positionIndex;
		mCurrentLayout = layout;
		mCurrentLayout.setSelected(true);

		// The tag both names the fragment for FragmentController and becomes currentShowFragment.
		mFragmentController.add(clazz, tag, bundle);
		currentShowFragment = tag;

	}

	/**
	 * Runs on the main thread and acts only on what == 1, whose obj is the music stream volume
	 * from MyVolumeReceiver.
	 */
	Handler mVolumeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int currVolume = (Integer) msg.obj;
				int maxVolume = mAudioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				// Fraction of the maximum, e.g. 7 of 15 gives about 0.467; the casts to double
				// keep integer division from turning it into 0.
				double result = (double) currVolume / (double) maxVolume;

				// Only a changed fraction updates VolumeRate and restarts the ten-second timer, so
				// during a run of changes the rate is stored ten seconds after the last one.
				if (result != lastVolumeFraction) {

					System.out.println(CalendarUtil.getCurrentDateTime()
							+ "  \n" + ToolsUtil.calRate(result));
					lastVolumeFraction = result;
					System.out.println("关闭定时器");
					VolumeRate = ToolsUtil.calRate(result);
					// Removing before posting keeps at most one pending save of this runnable.
					handlertimer.removeCallbacks(runnable);
					handlertimer.postDelayed(runnable, 1000 * 10);
					System.out.println("每隔1分执行一次");
				}

				break;

			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Saves the current VolumeRate with the current time once per posting; it does not repost
	 * itself, so saves happen only when init or mVolumeHandler post it.
	 */
	protected Runnable runnable = new Runnable() {

		@Override
		public void run() {
			System.out.println("准备存储VolumeRate：" + VolumeRate);
			if (VolumeRate != null) {
				DbCacheManager.saveVolumeData(CalendarUtil.getCurrentDateTime(), VolumeRate);
			}
		}
	};

	/**
	 * Reads the music stream volume on each volume-change broadcast and hands it to mVolumeHandler
	 * as message 1, so the fraction logic runs on the main thread in one place.
	 */
	private class MyVolumeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
				int currVolume = mAudioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);

				mVolumeHandler.sendMessage(mVolumeHandler.obtainMessage(1, currVolume));
			}
		}
	}

	@Override
	protected void onDestroy() {
		System.out.println("MaAc finish");
		// Undoes the receiver registration from myRegisterReceiver and the EventBus subscription
		// from init.
		unregisterReceiver(mVolumeReceiver);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private Intent intent = null;
	private MainActivity.myThread thread = null;
	/**
	 * Shared between the UI thread (onStart, onStop, onRestart) and myThread; volatile so the loop
	 * sees a change on its next check.
	 */
	private volatile boolean isRecording = true;
	/**
	 * Used only for a timed wait between reads in myThread; nothing in this class notifies it.
	 */
	private Object mLock = new Object();
	/**
	 * Running sum and count of per-read dB values, used only by the recording thread; both reset
	 * after every ten reads.
	 */
	private int total = 0;
	private int count = 0;
	private int value = 0;

	@Override
	protected void onStart() {
		// myRegisterReceiver returns early after its first call, so repeated starts never register
		// the receiver twice.
		myRegisterReceiver();
		isRecording = true;
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Clearing the flag ends myThread's loop after its current read and wait, after which the
		// thread stops and releases the recorder.
		isRecording = false;
		super.onStop();
	}

	@Override
	protected void onRestart() {
		// The previous thread saw isRecording cleared in onStop; it ends (and releases its recorder)
		// before isRecording is set again, so only one thread ever reads the recorder.
		try {
			// join blocks the UI thread until the old thread finishes its current read and 100 ms
			// wait, or returns at once if that thread has already ended.
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		isRecording = true;
		mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
				SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_DEFAULT,
				AudioFormat.ENCODING_PCM_16BIT, BUFFER_SIZE);
		thread = new myThread();
		thread.start();
		System.out.println("MainActivity restart:" + isRecording);
		super.onRestart();
	}

	/**
	 * Called by fragments to claim or give up back-key handling; onKeyUp reads the stored pair.
	 */
	@Override
	public void shouldHandle(boolean flag, BackHandledInterface.BackHandledFragment fragment) {

		isFragmentHandleBackPressed = flag;
		mBackHandledFragment = fragment;

	}

	/**
	 * Measures microphone loudness in decibels: each read gives one value, and every tenth value
	 * triggers a broadcast of the integer mean of the last ten.
	 */
	private class myThread extends Thread {

		@Override
		public void run() {
			// 麦克风不可用、录音器初始化失败时不录音（否则startRecording抛出异常）
			if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED)
				return;
			mAudioRecord.startRecording();
			System.out.println("已经开始");
			// Holds BUFFER_SIZE 16-bit samples, so each read fills at most that many.
			short[] buffer = new short[BUFFER_SIZE];
			// onStop clears isRecording, which ends this loop, after which the recorder is stopped,
			// released and nulled. The recorder therefore cannot be reused once the loop has run.
			while (isRecording) {
				// bufferReadResult is the number of samples read; only that many entries are
				// summed.
				int bufferReadResult = mAudioRecord.read(buffer, 0, BUFFER_SIZE);
				long sumOfSquares = 0;
				// 将 buffer 内容取出，进行平方和运算
				for (int i = 0; i < bufferReadResult; i++) {
					// A squared short fits in an int (at most 32768 × 32768 = 1,073,741,824), and
					// the sum goes into a long so many such products cannot overflow.
					sumOfSquares += buffer[i] * buffer[i];
				}
				// 平方和除以数据总长度，得到音量大小。
				double mean = sumOfSquares / (double) bufferReadResult;
				// Mean power in dB: e.g. a mean of 1,000,000 gives 10 × 6 = 60 dB. A silent read
				// gives mean 0, and log10 of 0 is negative infinity.
				double volume = 10 * Math.log10(mean);

				int dbvalue = (int) (volume);
				// Negative infinity casts to Integer.MIN_VALUE and NaN, from a read of zero
				// samples, casts to 0, so both end up as 0 here, as does any value below -20.
				if (dbvalue < -20)
					dbvalue = 0;
				total += dbvalue;
				count++;
				// Every ten reads the integer mean is broadcast. Example: a sum of 415 over ten
				// reads gives value 41 by integer division.
				if (count % 10 == 0) {
					value = total / 10;
					intent.putExtra("dbvalue", value);
					sendBroadcast(intent);
					total = 0;
					count = 0;
				}
				synchronized (mLock) {
					try {
						// Pauses about 100 ms between reads, so ten reads, and so each broadcast,
						// span at least one second.
						mLock.wait(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}// end while
			mAudioRecord.stop();
			mAudioRecord.release(); // 记得释放资源
			mAudioRecord = null;
			System.out.println("停止:");
		}
	}// end class

	/**
	 * Called from HomePageFragment to jump to the statistics tab under the same login check as
	 * onClick, without sending a noise-test frame.
	 */
	@Override
	public void callMessage() {
		System.out.println("接收到Fragment的消息");
		login = sp.getStringByKey("Login");
		if (login.equals("1")) {
			changeCurrentClickState(2, mLayoutMenuSound,
					SoundStatisticsFragment.class, "soundstatistics", null);
			mIvMenuSound.setImageResource(R.drawable.tongji0);
			mTvMenuSound.setTextColor(getResources().getColor(
					R.color.main_selected));
		} else {
			Intent loginIntent = new Intent();
			loginIntent.setClass(context, LoginActivity.class);
			startActivity(loginIntent);
		}
	}

	/**
	 * Settings applied by initLocation: high-accuracy mode and gcj02 coordinates.
	 */
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "gcj02";

	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setCoorType(tempcoor);// 可选，默认gcj02，设置返回的定位结果坐标系
		// 100000 ms, so a location request is repeated every 100 seconds.
		int span = 100000;
		option.setScanSpan(span);// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
		option.setIsNeedAddress(false);// 可选，设置是否需要地址信息，默认不需要
		option.setOpenGps(true);// 可选，默认false,设置是否使用gps
		option.setLocationNotify(true);// 可选，默认false，设置是否当gps有效时按照1S/1次频率输出GPS结果
		option.setIgnoreKillProcess(true);// 可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认不杀死

		mLocationClient.setLocOption(option);

	}

	private MyVolumeReceiver mVolumeReceiver;

	private void myRegisterReceiver() {
		// 注册变化接收器（音量）
		if (mVolumeReceiver != null)
			return; // registered once, it stays until onDestroy
		mVolumeReceiver = new MyVolumeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.media.VOLUME_CHANGED_ACTION");// 音量改变
		registerReceiver(mVolumeReceiver, filter);
	}

	/**
	 * Uploads cached statistics in init; results come back through this activity's NListener
	 * callbacks.
	 */
	private SetStatisticsManager statisticsManager = new SetStatisticsManager();

	/**
	 * Stores the current music-volume rate only when a cached last value exists and differs from
	 * it; with no cached value nothing is stored. Prefixing the rate with "" makes the stored
	 * value a string.
	 */
	private void saveVolumeStatus(AudioManager mAudioManager) {

		int currVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		double result = (double) currVolume / (double) maxVolume;

		if (DbCacheManager.findLastVolume() != null) {
			if (!DbCacheManager.findLastVolume().equals(
					ToolsUtil.calRate(result)))
				DbCacheManager
						.saveVolumeData(CalendarUtil.getCurrentDateTime(), "" + ToolsUtil.calRate(result));
		}

	}

	/**
	 * Status 1 means the upload from init succeeded; only then is the local cache deleted and a
	 * success toast shown, so any other status keeps the cached data.
	 */
	@Override
	public void onResponse(BaseData data) {
		loadingDialog.dismiss();
		Log.e("testresult", data.status + " " + data.msg);
		if (data.status == 1) {
			DbCacheManager.deleteData();
			Toast.makeText(MainActivity.this, "同步成功", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onErrResponse(VolleyError error) {
		loadingDialog.dismiss();
	}

	/**
	 * Broadcasts a pause command, with the command extra "pause", to music services that listen
	 * for this action.
	 */
	private void pauseMusic() {
		Intent freshIntent = new Intent();
		freshIntent.setAction("com.android.music.musicservicecommand.pause");
		freshIntent.putExtra("command", "pause");
		sendBroadcast(freshIntent);

	}

	/**
	 * Requests transient music focus when bMute is true and abandons focus when false; returns
	 * true only when AudioManager reports the request granted, and false for a null context.
	 */
	@TargetApi(8)
	public static boolean muteAudioFocus(Context context, boolean bMute) {
		boolean granted = false;
		if (context == null) {
			Log.d("ANDROID_LAB", "context is null.");
		} else {
			AudioManager am = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			if (bMute) {
				int result = am.requestAudioFocus(null,
						AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
				granted = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
			} else {
				int result = am.abandonAudioFocus(null);
				granted = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
			}
			Log.d("ANDROID_LAB", "pauseMusic bMute=" + bMute + " result="
					+ granted);
		}
		return granted;
	}

	/**
	 * EventBus delivers MsgEvent on the main thread; its what and obj are passed unchanged as a
	 * message to mReceiveHandler.
	 */
	public void onEventMainThread(MsgEvent event) {
		Log.e("EWSReceive", "EventBus obj:" + event.getObj() + " what:"
				+ event.getWhat());
		mReceiveHandler.obtainMessage(event.getWhat(), event.getObj())
				.sendToTarget();
	}

}
