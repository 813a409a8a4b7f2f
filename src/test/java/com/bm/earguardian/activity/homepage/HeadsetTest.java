/*
 * Exercises the Home tab's Bluetooth link under Robolectric: HeadsetStandIn connects to the app's
 * socket, sends frames, and its waitFor blocks until the app has written a frame with the given
 * command, returning that frame. Each test starts from cleared statics and a freshly set-up
 * MainActivity, and tearDown closes the headset before pausing the screen. Some tests register
 * this object on the default EventBus, collecting HomeEvent codes and MsgEvent code:payload
 * strings into shared lists. pair() is the common path: hello frame, BluetoothBinderActivity
 * started, identification-code check, then the features request that later tests build on.
 */
package com.bm.earguardian.activity.homepage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.earguardian.App;
import com.bm.earguardian.R;
import com.bm.earguardian.TestSupport;
import com.bm.earguardian.activity.BaseActivity;
import com.bm.earguardian.activity.LoginActivity;
import com.bm.earguardian.activity.MainActivity;
import com.bm.earguardian.bean.HomeEvent;
import com.bm.earguardian.bean.MsgEvent;
import com.bm.earguardian.logic.bluetooth.ReceiveManager;
import com.bm.earguardian.logic.bluetooth.SendCommand;
import com.bm.earguardian.utils.ByteTools;
import com.bm.earguardian.utils.PersonalHelper;
import com.bm.earguardian.utils.StatusInfoHelper;
import com.bm.earguardian.view.WaterWaveView;

import de.greenrobot.event.EventBus;
import headset.HeadsetStandIn;
import server.EarServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeadsetTest {

	/**
	 * Controller of the Home screen under test; connectionReachesTheLiveScreen swaps in a second
	 * one, so tearDown always pauses whichever is live.
	 */
	private ActivityController<MainActivity> home;
	/**
	 * Null until a test connects, which is why tearDown checks it before closing.
	 */
	private HeadsetStandIn headset;
	/**
	 * Kept from pair() so a test can hand BluetoothBinderActivity's result back to Home through
	 * receiveResult with the same intent.
	 */
	private Intent binderIntent;
	private BluetoothBinderActivity binder;
	/**
	 * Filled by onEvent only in tests that register this object; the lists are synchronized
	 * because ReceiveManager runs as its own thread and may post while the test thread reads.
	 */
	private final List<Integer> homeEvents = Collections.synchronizedList(new ArrayList<Integer>());
	private final List<String> msgEvents = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() throws Exception {
		// Called before MainActivity is built, so static state left by an earlier test cannot
		// reach the new activity's setup.
		TestSupport.resetStatics();
		home = Robolectric.buildActivity(MainActivity.class).setup();
	}

	@After
	public void tearDown() {
		if (headset != null) {
			headset.close();
		}
		// Only pause and stop, no destroy; the headset is closed first so its link ends before the
		// screen goes to the background.
		home.pause().stop();
	}

	/**
	 * greenrobot EventBus delivers to public methods named onEvent by parameter type, so
	 * registering this test routes HomeEvent and MsgEvent here.
	 */
	public void onEvent(HomeEvent event) {
		homeEvents.add(event.getWhat());
	}

	public void onEvent(MsgEvent event) {
		// Kept as hex code, colon, payload; expectAnswer builds the same string for the answer it
		// waits for, so a code of 0x5109 is recorded as "5109:" followed by the payload.
		msgEvents.add(Integer.toHexString(event.getWhat()) + ":" + event.getObj());
	}

	private StatusInfoHelper status() {
		return StatusInfoHelper.getInstatnce(RuntimeEnvironment.getApplication());
	}

	/** Connects; the headset's hello opens BluetoothBinderActivity, which checks its code and asks for its features. */
	private void pair() throws Exception {
		headset = HeadsetStandIn.connect(home.get());
		headset.send(HeadsetStandIn.HELLO);
		// The app answers the hello with a 0x0000 frame; waitFor blocks until that frame has been
		// written.
		headset.waitFor(0x0000); // APPtoEarCommand
		// Lets two seconds of posted main-looper work run, after which Home's start of the binder
		// screen is recorded; getNextStartedActivity returns and consumes that intent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		binderIntent = shadowOf(home.get()).getNextStartedActivity();
		binder = Robolectric.buildActivity(BluetoothBinderActivity.class, binderIntent).setup().get();
		// The binder writes a 0x4001 frame once set up; the success text awaited next must appear
		// before the features request goes out.
		headset.waitFor(0x4001);
		TextView msg = (TextView) binder.findViewById(R.id.tv_bluemsg);
		HeadsetStandIn.idleUntil(() -> "耳机识别码验证成功...".equals(msg.getText().toString()));
		// One more second of posted work lets the 0x4113 features request be written before pair()
		// returns.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		headset.waitFor(0x4113);
	}

	/** Job 1: Bluetooth off is reported; the headset connects from the Home tab and disconnects. */
	@Test
	public void connectAndDisconnect() throws Exception {
		// With the adapter reported off, tapping the Bluetooth row shows the toast asking the user
		// to turn Bluetooth on manually.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		home.get().findViewById(R.id.ll_main_bluetooth).performClick();
		assertEquals("请手动打开蓝牙", ShadowToast.getTextOfLatestToast());

		// connect gives the app's auto-connect a live socket, checked through App's
		// getmAutoConnect.
		headset = HeadsetStandIn.connect(home.get());
		assertTrue(App.getInstance().getmAutoConnect().getBtSocket().isConnected());

		home.get().findViewById(R.id.ll_main_bluetooth).performClick();
		// The second tap, now connected, opens a confirmation dialog; confirming drops the socket
		// to null and toasts that the link is closed.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confir).performClick();
		assertNull(App.getInstance().getmAutoConnect().getBtSocket());
		assertEquals("蓝牙连接已断开", ShadowToast.getTextOfLatestToast());
	}

	/** The first screen (it set up the connection) closes while the app runs on: the screen in use gets the link. */
	@Test
	public void connectionReachesTheLiveScreen() throws Exception {
		// Kept so its private manager field can still be read after it is destroyed.
		MainActivity first = home.get();
		ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
		// The first screen is destroyed before connecting, so the link has to land on the
		// surviving second one.
		home.pause().stop().destroy();
		home = second;
		headset = HeadsetStandIn.connect(home.get());
		// manager is private in BaseActivity and is read by reflection: null on the destroyed
		// screen, set on the live one.
		Field manager = BaseActivity.class.getDeclaredField("manager");
		manager.setAccessible(true);
		assertNull(manager.get(first));
		assertNotNull(manager.get(home.get()));
	}

	/** Job 2: not logged in, pairing goes to LoginActivity first and then ReadInformationActivity. */
	@Test
	public void pairingLogsInThenReadsInformation() throws Exception {
		pair();
		// Without a login the binder first starts LoginActivity and stays open waiting for its
		// result.
		Intent login = shadowOf(binder).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertFalse(binder.isFinishing());
		// Feeding RESULT_OK back makes the binder start ReadInformationActivity and finish itself.
		shadowOf(binder).receiveResult(login, Activity.RESULT_OK, null);
		Intent info = shadowOf(binder).getNextStartedActivity();
		assertEquals(ReadInformationActivity.class.getName(), info.getComponent().getClassName());
		assertTrue(binder.isFinishing());
		// no member here (only the login's result): the screen says so, no loading dialog holds it
		Robolectric.buildActivity(ReadInformationActivity.class, info).setup();
		assertEquals("用户登录后才能进行数据绑定", ShadowToast.getTextOfLatestToast());
		for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
		// The finished binder's result code goes back to Home on the intent pair() kept, after
		// which Home writes another 0x4113 features request.
		shadowOf(home.get()).receiveResult(binderIntent, shadowOf(binder).getResultCode(), null);
		headset.waitFor(0x4113); // home asks for the features again
	}

	/** Job 3: logged in, pairing opens ReadInformationActivity, which binds the device on the server. */
	@Test
	public void deviceInformationIsShownAndKept() throws Exception {
		EarServer server = TestSupport.server();
		// addUser returns the member id; storing it with the login flag "1" in PersonalHelper is
		// what sends pairing straight to ReadInformationActivity.
		int id = server.addUser("13800000005", "123456", "headset");
		PersonalHelper user = PersonalHelper.getInstance(RuntimeEnvironment.getApplication());
		user.setIsLogin("1");
		user.setUserId(id);
		pair();
		Intent info = shadowOf(binder).getNextStartedActivity();
		assertTrue(binder.isFinishing());
		ReadInformationActivity screen = Robolectric.buildActivity(ReadInformationActivity.class, info).setup().get();
		TextView serial = (TextView) screen.findViewById(R.id.tv_rf_serialnumber);
		// The serial appears only after the server answers, so the test idles until the TextView
		// is non-empty.
		HeadsetStandIn.idleUntil(() -> serial.getText().length() > 0);
		// The server looks up the device by the id as a string; the same serial is shown and kept
		// in PersonalHelper, and the activation date is today's yyyy-MM-dd form in both places.
		assertEquals(server.deviceSerial("" + id), serial.getText().toString());
		assertEquals(LocalDate.now().toString(), ((TextView) screen.findViewById(R.id.tv_rf_activationdate)).getText().toString());
		assertEquals(server.deviceSerial("" + id), user.getSerialNumber());
		assertEquals(LocalDate.now().toString(), user.getUserCreateData());
	}

	/** Job 4: the features frame sets mute, SRS and the noise-reduction state, then turns the noise test on. */
	@Test
	public void featuresSyncTheHeadsetState() throws Exception {
		headset = HeadsetStandIn.connect(home.get());
		// Registered after connecting, so homeEvents only collects what follows.
		EventBus.getDefault().register(this);
		// The features frame carries these fields: mute 1 and srs 1 become "true" flags, anc 2
		// becomes HomeEvent 0x3502, which is 0x3500 plus the mode as in
		// sendCommandFramesAndTheirAnswers.
		headset.mute = 1;
		headset.anc = 2;
		headset.srs = 1;
		headset.send(headset.features());
		// Waiting for the app's 0x4114 frame gives the features frame time to be handled before
		// the flags are read.
		headset.waitFor(0x4114);
		assertEquals("true", status().getNoVoiceStatus());
		assertEquals("true", status().getSRSStatus());
		assertTrue(homeEvents.contains(0x3502));
		assertEquals("同步耳机特征成功", ShadowToast.getTextOfLatestToast());
	}

	/** Job 5: the status row opens LowNoiseActivity; modes go to the headset and its answers to the label. */
	@Test
	public void noiseReductionModes() throws Exception {
		// Before connect, tapping the status row only shows a dialog; after connect the same tap
		// starts LowNoiseActivity.
		HeadsetStandIn.bondedHeadset();
		View row = home.get().findViewById(R.id.ll_homepage_status);
		row.performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		headset = HeadsetStandIn.connect(home.get());
		row.performClick();
		Intent in = shadowOf(home.get()).getNextStartedActivity();
		ActivityController<LowNoiseActivity> chooser = Robolectric.buildActivity(LowNoiseActivity.class, in).setup();
		LowNoiseActivity screen = chooser.get();
		TextView label = (TextView) home.get().findViewById(R.id.tv_homepage_statu);
		// Clicks in order: 35 dB, 18 dB, ambient, then ambient again, which turns it off; modes
		// holds the byte the app must write for each (2, 1, 3, 0) and texts the label Home must
		// show, empty when off.
		int[] boxes = {R.id.cb_lownoise_headerfun3, R.id.cb_lownoise_headerfun2, R.id.cb_lownoise_headerfun1,
				R.id.cb_lownoise_headerfun1};
		int[] modes = {2, 1, 3, 0};
		String[] texts = {"降噪35db", "降噪18db", "环境声", ""};
		for (int i = 0; i < boxes.length; i++) {
			screen.findViewById(boxes[i]).performClick();
			// Index 5 of the written 0x4109 frame is the mode, so the 35 dB box must put 2 there.
			assertEquals(modes[i], headset.waitFor(0x4109)[5]);
			String text = texts[i];
			HeadsetStandIn.idleUntil(() -> text.equals(label.getText().toString()));
		}
		// 18 dB chosen, then the headset turns 35 dB on itself: only the 35 dB box stays checked
		screen.findViewById(R.id.cb_lownoise_headerfun2).performClick();
		headset.waitFor(0x4109);
		// The headset reports mode 2 on its own; the screen follows it, unchecking 18 dB, and
		// stores the checked box's view id as the noise kind.
		headset.send(HeadsetStandIn.ANC_ACK, 2);
		CheckBox box35 = (CheckBox) screen.findViewById(R.id.cb_lownoise_headerfun3);
		HeadsetStandIn.idleUntil(box35::isChecked);
		assertFalse(((CheckBox) screen.findViewById(R.id.cb_lownoise_headerfun2)).isChecked());
		assertEquals("" + R.id.cb_lownoise_headerfun3, status().getNoiseKind());

		screen.findViewById(R.id.cb_lownoise_fun1).performClick();
		screen.findViewById(R.id.cb_lownoise_fun2).performClick();
		assertEquals("true", status().getAutoNoise());
		assertEquals("true", status().getAutoTestNoise());
		ListView times = (ListView) screen.findViewById(R.id.lv_lownoise_time);
		// Lets the list lay out its rows so getChildAt(2) is not null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		times.performItemClick(times.getChildAt(2), 2, 2);
		assertEquals("2", status().getWhichTestNoise());
		// The third item gives index "2" and a one-hour interval stored in milliseconds: 60 × 60 ×
		// 1000 = 3600000.
		assertEquals("" + 60 * 60 * 1000, status().getNoiseHour());

		screen.findViewById(R.id.rl_lownoise_history).performClick();
		// The history row finishes the screen, and destroying it must also unregister it from
		// EventBus.
		assertTrue(screen.isFinishing());
		chooser.pause().stop().destroy();
		assertFalse(EventBus.getDefault().isRegistered(screen));
		// Passing its result to Home switches to the statistics tab, which without a login starts
		// LoginActivity.
		shadowOf(home.get()).receiveResult(in, shadowOf(screen).getResultCode(), null);
		// not logged in, the statistics tab asks for a login first
		assertEquals(LoginActivity.class.getName(),
				shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
	}

	/** Job 6: the noise level frame drives the Home gauge; the volume frames change the music volume. */
	@Test
	public void noiseLevelAndVolumeFrames() throws Exception {
		headset = HeadsetStandIn.connect(home.get());
		WaterWaveView gauge = (WaterWaveView) home.get().findViewById(R.id.wv_noises);
		// The NOISE frame with 70 must reach the WaterWaveView on Home, read back through
		// getDbvalue.
		headset.send(HeadsetStandIn.NOISE, 70);
		HeadsetStandIn.idleUntil(() -> gauge.getDbvalue() == 70);

		AudioManager audio = (AudioManager) home.get().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		// An effectively final copy for the lambdas below: volume up must give 6, volume down back
		// 5.
		int volume = 5;
		headset.send(HeadsetStandIn.VOLUME_UP);
		HeadsetStandIn.idleUntil(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == volume + 1);
		headset.send(HeadsetStandIn.VOLUME_DOWN);
		HeadsetStandIn.idleUntil(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == volume);
	}

	/** SendCommand's mode, preset and SRS frames, and what ReceiveManager makes of the headset's answers. */
	@Test
	public void sendCommandFramesAndTheirAnswers() throws Exception {
		// One connected shadow socket serves both HeadsetStandIn and ReceiveManager, which start()
		// sets running with no third argument.
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		socket.connect();
		headset = new HeadsetStandIn(socket);
		new ReceiveManager(RuntimeEnvironment.getApplication(), socket, null).start();
		EventBus.getDefault().register(this);
		// Modes 0 to 3 are reported as 0x3500 plus the mode (mode 2 gives 0x3502); mode 4 is
		// reported as 0x5109.
		for (int n = 0; n <= 4; n++) {
			byte[] frame = SendCommand.ReducenoiseCommandSwitch(n);
			assertArrayEquals(HeadsetStandIn.frame(0x4109, n), frame);
			expectAnswer(socket, frame, n < 4 ? 0x3500 + n : 0x5109);
		}
		// All seven presets, 0 to 6, are reported with code 1.
		for (int n = 0; n <= 6; n++) {
			byte[] frame = SendCommand.EQSettingCommand(n);
			assertArrayEquals(HeadsetStandIn.frame(0x4107, n), frame);
			expectAnswer(socket, frame, 1);
		}
		// n 0 and 1 stand for SRS off and on; both answers are reported as 0x510b.
		for (int n = 0; n <= 1; n++) {
			byte[] frame = SendCommand.SRSCommandSwitch(n == 1);
			assertArrayEquals(HeadsetStandIn.frame(0x410b, n), frame);
			expectAnswer(socket, frame, 0x510b);
		}
	}

	/** Writes an app frame to the socket; the headset acknowledges it and ReceiveManager reports what. */
	private void expectAnswer(BluetoothSocket socket, byte[] frame, int what) throws Exception {
		// Cleared so an event left from the previous frame cannot satisfy this wait.
		msgEvents.clear();
		socket.getOutputStream().write(frame);
		// The expected answer is the frame with byte 2 set to 0x51, so a 0x41,0x09 frame is
		// answered as 0x51,0x09 with the rest unchanged; cloning leaves the written frame itself
		// intact.
		byte[] ack = frame.clone();
		ack[2] = 0x51;
		String expected = Integer.toHexString(what) + ":" + ByteTools.Bytes2HexString(ack);
		HeadsetStandIn.idleUntil(() -> msgEvents.contains(expected));
	}
}
