package com.bm.earguardian.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.bm.earguardian.App;
import com.bm.earguardian.R;
import com.bm.earguardian.TestSupport;
import com.bm.earguardian.activity.homepage.EarDetailActivity;
import com.bm.earguardian.bean.StaHighTimeBean;
import com.bm.earguardian.bean.StaHoursBean;
import com.bm.earguardian.bean.StaListenVolumeBean;
import com.bm.earguardian.bean.StaNoiseBean;
import com.bm.earguardian.bean.StaNormalTimeBean;
import com.bm.earguardian.bean.Sta18dbBean;
import com.bm.earguardian.utils.AudioRecordUtil;
import com.bm.earguardian.utils.StatusInfoHelper;
import com.bm.earguardian.view.WaterWaveView;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import headset.HeadsetStandIn;
import server.EarServer;

/** The Home tab's noise meter, music volume, listening time and the statistics upload at start. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

	private final App app = (App) RuntimeEnvironment.getApplication();
	/**
	 * The real music stream behind this manager is what the volume keys change and what the
	 * assertions read.
	 */
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	/**
	 * Set only by start(), so tearDown has nothing to stop in a test that never calls it.
	 */
	private ActivityController<MainActivity> controller;

	@Before
	public void setUp() throws Exception {
		// Statics live on from one test to the next in the same JVM, so they are reset before each
		// test.
		TestSupport.resetStatics();
		// Flag 0 asks for no UI or sound; starting from 7 gives the volume-key test known
		// arithmetic.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0); // 7 of 15: normal volume
	}

	@After
	public void tearDown() {
		if (controller != null) controller.pause().stop(); // ends the microphone thread
		// The source is static, so without clearing it a later test's recorder would keep reading
		// this test's samples.
		ShadowAudioRecord.clearSource();
	}

	private MainActivity start() {
		// setup() runs create, start, resume and visible, so the Home screen and its microphone
		// reading are live when this returns.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return controller.get();
	}

	private static void key(MainActivity main, int code) {
		// A full press needs both the down and the up event; each call is one press, so six calls
		// raise the volume six steps.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** Moves the clock in small steps, so each message runs at its own time. */
	private static void advance(long millis) {
		// Example: advance(9000) makes 90 steps of 100 ms; a span that is not a multiple of 100
		// rounds up, so 150 gives two steps.
		for (long t = 0; t < millis; t += 100) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The level the microphone hears (a steady amplitude). */
	private static volatile short amplitude;

	@Test
	public void noiseMeterShowsMicrophoneLevelAndOpensDetail() throws Exception {
		// Fills every requested sample with the current amplitude and reports the full count as
		// read, so the recorder sees a steady signal at that level.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buf, int off, int size, boolean blocking) {
				Arrays.fill(buf, off, off + size, amplitude);
				return size;
			}
		});
		// Set before start(), because reading begins as soon as the activity resumes.
		amplitude = 100;
		MainActivity main = start();
		WaterWaveView gauge = (WaterWaveView) main.findViewById(R.id.wv_noises);
		// Per these assertions, a steady amplitude of 100 shows as 40 dB and silence as 0; the
		// wait is needed because the level is read on the recording thread, not the test thread.
		TestSupport.waitFor(() -> gauge.getDbvalue() == 40);
		amplitude = 0;
		TestSupport.waitFor(() -> gauge.getDbvalue() == 0);
		// Back to 100 so the reading stored as the sample is 40, which the next assertions expect.
		amplitude = 100;
		// The tenth reading shown is stored as the environment sample.
		TestSupport.waitFor(() -> DataSupport.findLast(StaNoiseBean.class) != null);
		assertEquals("40", DataSupport.findLast(StaNoiseBean.class).getDbvalue());
		assertEquals(1, DataSupport.findAll(StaNoiseBean.class).size());

		// Robolectric records the started EarDetailActivity instead of opening it, so the test
		// builds that screen from the recorded intent.
		gauge.performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(EarDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Built from the recorded intent, so whatever the gauge put into it reaches the detail
		// screen, which must show 40dB.
		EarDetailActivity screen = Robolectric.buildActivity(EarDetailActivity.class, detail).setup().get();
		assertEquals("40dB", ((TextView) screen.findViewById(R.id.tv_dbdetail)).getText().toString());
		screen.findViewById(R.id.rl_noisedetail).performClick();
		assertTrue(screen.isFinishing());
	}

	/** The gauge's moving wave, once started on a laid-out gauge, draws. */
	@Test
	public void startedWaveDraws() {
		// Laid out at 400×400 so the wave has a size to draw into; the test passes if drawing the
		// started wave throws nothing.
		WaterWaveView gauge = new WaterWaveView(app);
		gauge.layout(0, 0, 400, 400);
		gauge.startWave();
		gauge.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
	}

	/** Closed and started again: the Home ring's endless animations end with their view. */
	@Test
	public void ringAnimationsEndWithTheirView() {
		// The running-animation count is static, so it is cleared first and compared only within
		// this test.
		ValueAnimator.clearAllAnimations();
		start();
		shadowOf(Looper.getMainLooper()).idle();
		int running = ValueAnimator.getCurrentAnimationsCount();
		controller.pause().stop().destroy();
		start();
		shadowOf(Looper.getMainLooper()).idle();
		// Equal counts mean destroying the first screen ended its endless animations; had they
		// kept running, the second start would add its own and the count would grow.
		assertEquals(running, ValueAnimator.getCurrentAnimationsCount());
	}

	/** The threads that read the microphone from now on. */
	private static Set<Thread> readers() {
		// A concurrent set, because recording threads add to it while the test thread reads and
		// clears it.
		Set<Thread> readers = ConcurrentHashMap.newKeySet();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buf, int off, int size, boolean blocking) {
				// Records only which thread reads; the buffer is left untouched and the full size
				// is reported.
				readers.add(Thread.currentThread());
				return size;
			}
		});
		return readers;
	}

	/** AudioRecordUtil asked for the level again while it samples: still one recorder read by one thread. */
	@Test
	public void noiseLevelAskedAgainWhileSampling() throws Exception {
		Set<Thread> readers = readers();
		AudioRecordUtil util = new AudioRecordUtil();
		util.getNoiseLevel();
		// The second call comes while the first is still sampling.
		util.getNoiseLevel();
		Thread.sleep(300);
		// The private isGetVoiceRun flag is set false through reflection, which is how this test
		// stops the sampling before counting.
		Field run = AudioRecordUtil.class.getDeclaredField("isGetVoiceRun");
		run.setAccessible(true);
		run.set(util, false);
		// If each call had started its own reader, there would be two threads here.
		assertEquals(1, readers.size());
	}

	/** Stopped and started again before the recording thread looks at its flag: one thread reads on. */
	@Test
	public void restartKeepsOneRecordingThread() throws Exception {
		Set<Thread> readers = readers();
		start();
		controller.pause().stop().restart().resume();
		// The first wait lets any thread from before the restart finish its reads; after clearing,
		// only threads still reading are counted.
		Thread.sleep(300);
		readers.clear();
		Thread.sleep(300);
		// A leftover thread from the first start would make this 2.
		assertEquals(1, readers.size());
	}

	@Test
	public void volumeKeysChangeMusicVolumeAndItIsStored() {
		MainActivity main = start();
		// Six presses from 7 give 13, below the maximum of 15, so no press is lost to clamping.
		for (int i = 0; i < 6; i++) key(main, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(13, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// At 13 a high-volume interval is open and no normal one.
		assertNotNull(App.getInstance().getmStaHighTime());
		assertNull(App.getInstance().getmStaNormalTimes());
		// Five presses down give 8, which closes the high interval and opens a normal one.
		for (int i = 0; i < 5; i++) key(main, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertNull(App.getInstance().getmStaHighTime());
		assertNotNull(App.getInstance().getmStaNormalTimes());

		// The system announces the change; the percentage is stored 10 s after it.
		app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
		// At 9 s after the broadcast nothing is stored yet; two more seconds pass the 10 s mark.
		advance(9000);
		assertNull(DataSupport.findLast(StaListenVolumeBean.class));
		advance(2000);
		// 8 of 15 is 53.33…%, shown with one decimal as 53.3%.
		assertEquals("53.3%", DataSupport.findLast(StaListenVolumeBean.class).getVoicevalue());

		// Changed elsewhere while the app was away: the next start stores the new volume.
		controller.pause().stop().destroy();
		// 3 of 15 is exactly 20%, which is stored as "20%" with no decimal.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		start();
		// The second row comes from the start alone, with no key press or broadcast.
		assertEquals(2, DataSupport.findAll(StaListenVolumeBean.class).size());
		assertEquals("20%", DataSupport.findLast(StaListenVolumeBean.class).getVoicevalue());
	}

	@Test
	public void backTwiceStoresListeningTimesAndExits() throws Exception {
		// The noise text is set to the 18 dB label before the start, so the start time returned by
		// getmSta18Times can be checked below.
		StatusInfoHelper.getInstatnce(app).setNoiseText(app.getString(R.string.homepage_18db));
		MainActivity main = start();
		// The headset is connected before the start times are read; the last assertion shows the
		// second back press lets it go.
		HeadsetStandIn.connect(main);
		String listening = App.getInstance().getmStahoursTimes();
		String normal = App.getInstance().getmStaNormalTimes();
		String reduced = App.getInstance().getmSta18Times();
		// The first press only shows the toast; nothing is stored until the second.
		key(main, KeyEvent.KEYCODE_BACK);
		assertEquals("再次点击返回退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(DataSupport.findAll(StaHoursBean.class).isEmpty());
		key(main, KeyEvent.KEYCODE_BACK);
		assertTrue(main.isFinishing());
		// Each table must hold the interval whose start time was read before the presses.
		StaHoursBean hours = DataSupport.findLast(StaHoursBean.class);
		assertEquals(listening, hours.getStartTime());
		// minutes() recomputes the length from the stored times, so the stored value must be the
		// whole minutes between them.
		assertEquals(minutes(listening, hours.getEndTime()), hours.getTimevalue());
		assertEquals(normal, DataSupport.findLast(StaNormalTimeBean.class).getStartTime());
		assertEquals(reduced, DataSupport.findLast(Sta18dbBean.class).getStartTime());
		assertNotNull(DataSupport.findLast(Sta18dbBean.class).getEtvalue());
		assertNull(DataSupport.findLast(StaHighTimeBean.class)); // no high-volume interval was open
		assertNull(App.getInstance().getmAutoConnect().getBtSocket()); // the headset is let go
	}

	private static String minutes(String from, String to) {
		// Example: two times on the same day at 10:05 and 10:47 give "42"; seconds are not part of
		// the pattern.
		DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
		// Prefixing "" turns the long into a string, which is the form the bean's value is
		// compared in.
		return "" + ChronoUnit.MINUTES.between(LocalDateTime.parse(from, f), LocalDateTime.parse(to, f));
	}

	/** Stores listening statistics by one visit closed with back twice, then logs a member in. */
	private void visitThenLogIn(int memberId) {
		// One visit closed with back twice stores one listening-hours row and one normal-volume
		// row, which the upload tests then expect on the server or left in place.
		MainActivity main = start();
		key(main, KeyEvent.KEYCODE_BACK);
		key(main, KeyEvent.KEYCODE_BACK);
		// Destroyed before logging in, so the next start() is a fresh MainActivity that sees the
		// member.
		controller.pause().stop().destroy();
		assertEquals(1, DataSupport.findAll(StaHoursBean.class).size());
		TestSupport.logIn(memberId);
	}

	@Test
	public void startUploadsStatisticsAndClearsThem() throws Exception {
		EarServer server = TestSupport.server();
		int id = server.addUser("13800000006", "123456", "listener");
		visitThenLogIn(id);
		start();
		// The toast is the app's success message for the upload; waiting on it lets the background
		// request finish.
		TestSupport.waitFor(() -> "同步成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, server.statCount("" + id)); // listening hours and normal-volume time
		assertTrue(DataSupport.findAll(StaHoursBean.class).isEmpty());
		assertTrue(DataSupport.findAll(StaNormalTimeBean.class).isEmpty());
	}

	@Test
	public void refusedUploadKeepsStatistics() throws Exception {
		TestSupport.server();
		// 4242 is not an id that addUser returned in this test.
		visitThenLogIn(4242); // no such member: the server answers status 0
		start();
		// The upload is over once its dialog is gone, and no success toast may have appeared.
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNotEquals("同步成功", ShadowToast.getTextOfLatestToast());
		// A refused upload leaves both rows in place.
		assertEquals(1, DataSupport.findAll(StaHoursBean.class).size());
		assertEquals(1, DataSupport.findAll(StaNormalTimeBean.class).size());
	}
}
