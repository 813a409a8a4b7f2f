package com.bm.earguardian.activity.eartest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.corelibs.http.RequestManager;
import com.bm.corelibs.views.LoadingSwipeMenuListView;
import com.bm.earguardian.R;
import com.bm.earguardian.TestSupport;
import com.bm.earguardian.activity.MainActivity;
import com.bm.earguardian.bean.InterestToneBean;
import com.bm.earguardian.bean.ProfessionToneBean;
import com.bm.earguardian.bean.pureTestRecordBean;
import com.bm.earguardian.constant.Urls;
import com.nineoldandroids.animation.ValueAnimator;

import headset.HeadsetStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.EarServer;

/** The Ear test tab's results, both pure-tone tests with their finish screens, and the test records. */
@RunWith(RobolectricTestRunner.class)
public class PureToneTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Each player the app creates adds its shadow here in creation order, so the last entry is the
	 * player of the tone now playing.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	private EarServer server;
	private String member;
	/**
	 * The Ear tab and every chooser are reached from this activity; tearDown pauses and stops it.
	 */
	private ActivityController<MainActivity> main;
	/**
	 * Set only by tests that connect a headset; tearDown closes it before stopping MainActivity.
	 */
	private HeadsetStandIn headset;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
		server = TestSupport.server();
		server.addUser("13800000001", "secret", "other");
		// Kept as text because the server counts and the posted forms take the id as a string.
		member = String.valueOf(server.addUser("13800000008", "secret", "tone"));
		TestSupport.logIn(Integer.parseInt(member));
		for (int hz : new int[] {125, 250, 500, 1000, 1500, 2000, 3000, 4000, 6000, 8000}) {
			// Registers each of the ten tone paths with a 100 ms length and no preparation delay,
			// so the shadow player can load and play them.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tone(hz).getPath()), new ShadowMediaPlayer.MediaInfo(100, 0));
		}
		// Runs once for each MediaPlayer created and adds its shadow to players.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		main = Robolectric.buildActivity(MainActivity.class).setup();
	}

	@After
	public void tearDown() {
		if (headset != null) {
			headset.close();
		}
		main.pause().stop();
	}

	/** Job 1: the Ear test tab shows the member's latest pure-tone and pitch results. */
	@Test
	public void earTestTabShowsLatestResults() throws Exception {
		// Two results are stored; the tab must show the later one, 9.5 with ears 9 and 10.
		post("addPuretoneResult", "zuoEr=7&youEr=8&comprehensiveScore=7.5");
		post("addPuretoneResult", "zuoEr=9&youEr=10&comprehensiveScore=9.5");
		post("saveAnswer", "ptbmk_id=1&usersAnswer=A");
		openEarTab();
		assertEquals("9.5", ear(R.id.tv_comprehensive_score));
		assertEquals("9", ear(R.id.left_score));
		assertEquals("10", ear(R.id.right_score));
		assertEquals("听力状况良好，请继续保持良好的用耳习惯。", ear(R.id.tv_test_advise));
		// The one saved pitch answer shows as a sounds score of 100.
		assertEquals("100", ear(R.id.tv_sounds_score));
		assertTrue(ear(R.id.last_test_time).length() > 0);
		// The tab's view made again for the same fragment shows the results again.
		FragmentManager fm = main.get().getSupportFragmentManager();
		// Detaching and attaching the fragment rebuilds its view while the fragment stays, so the
		// tab must load its results into the new view.
		fm.beginTransaction().detach(fm.findFragmentByTag("eartest")).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(fm.findFragmentByTag("eartest")).commit();
		fm.executePendingTransactions();
		// Waits on the rebuilt view, whose results arrive from a new request.
		until(() -> "9.5".equals(ear(R.id.tv_comprehensive_score)));
		// the tab's own BT button connects the headset too (connect waits for the socket)
		headset = HeadsetStandIn.connect(main.get(), earView(R.id.ll_main_bluetooth));
	}

	/** Job 2, first form: ten tones per ear, left then right, to the finish screen. */
	@Test
	public void professionTestRunsBothEarsToTheFinishScreen() throws Exception {
		PureToneTestActivity chooser = openPureToneTest();
		chooser.findViewById(R.id.btn_puretest_profession).performClick();
		// Without a headset, the click only shows the dialog text puretest_dg1 and starts no test.
		assertEquals(app.getString(R.string.puretest_dg1), dialogText()); // no headset yet
		headset = HeadsetStandIn.connect(main.get());
		chooser.findViewById(R.id.btn_puretest_profession).performClick();
		ActivityController<ProfessionToneTestActivity> screen = controller(chooser, ProfessionToneTestActivity.class);
		Activity test = screen.get();
		// The file must be larger than a 44-byte WAV header, so a copy holding samples exists on
		// external storage.
		assertTrue(tone(8000).length() > 44);
		assertPlaying(1000);
		for (int i = 0; i < 10; i++) {
			// Ten tones at eight answers each finish the left ear.
			answerOneTone(test, R.id.btn_puretest_nohear, R.id.btn_puretest_ishear);
		}
		assertEquals("左耳测试已经结束", ShadowToast.getTextOfLatestToast());
		assertPlaying(1000); // the right ear's first tone, before any answer
		for (int i = 0; i < 10; i++) {
			answerOneTone(test, R.id.btn_puretest_nohear, R.id.btn_puretest_ishear);
		}
		headset.waitFor(0x0400); // sound field off at the end
		// Keeps only codes whose high byte is 0x10; 160 equals the 20 tones times the eight
		// answers given for each.
		long levels = codes(headset).stream().filter(c -> c >> 8 == 0x10).count();
		assertEquals(160, levels);
		// Both 0x0200 and 0x0300 must have been sent at least once.
		assertTrue(codes(headset).containsAll(List.of(0x0200, 0x0300)));
		// Every tone's threshold is 45 dB (7 points).
		Activity finish = started(test, ProfessionToneFinishActivity.class);
		// Waits for both the upload and the advice text to arrive.
		until(() -> server.pureCount(member) == 1 && text(finish, R.id.tv_puretone_advise).length() > 0);
		// All twenty thresholds are 45 dB, 7 points each, so each ear and the average come to 7.0.
		assertEquals("7.0", text(finish, R.id.tv_average_score));
		assertEquals("听力中度下降，建议减少耳机使用，并到医院做进一步检查。", text(finish, R.id.tv_puretone_advise));
		// The tab reloads after the upload and shows the new score without a decimal.
		until(() -> "7".equals(ear(R.id.tv_comprehensive_score)));
		// Closed, the test screen stops its marker's blinking and, at the next reply, its reader.
		int animations = ValueAnimator.getCurrentAnimationsCount();
		screen.pause().stop().destroy();
		assertEquals(animations - 1, ValueAnimator.getCurrentAnimationsCount());
		// The reader thread ends only at its next reply, so each poll sends a noise reading of 70
		// until no ReceiveThread is left.
		until(() -> {
			headset.send(HeadsetStandIn.NOISE, 70);
			return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof ProfessionToneTestActivity.ReceiveThread);
		});
	}

	/**
	 * Job 2, second form: music playing is refused; the exit asks, clears the stored tones and
	 * returns; a new run of five tones per ear reaches the finish screen.
	 */
	@Test
	public void interestTestExitsAndRunsBothEars() throws Exception {
		headset = HeadsetStandIn.connect(main.get());
		PureToneTestActivity chooser = openPureToneTest();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// While music is reported active, the interest test is refused with warning1.
		shadowOf(audio).setIsMusicActive(true);
		chooser.findViewById(R.id.btn_puretest_interest).performClick();
		assertEquals(app.getString(R.string.puretest_warning1), dialogText());
		shadowOf(audio).setIsMusicActive(false);
		chooser.findViewById(R.id.btn_puretest_interest).performClick();
		Activity test = started(chooser, InterestToneTestActivity.class);
		answerOneTone(test, R.id.btn_interest_nohear, R.id.btn_interest_ishear);
		test.findViewById(R.id.ll_histroy_text).performClick(); // pause: stores the tones so far
		confirm();
		// A profession tone row is saved here so the exit can be shown to clear only the interest
		// rows.
		new ProfessionToneBean(1, 1).save();
		assertEquals(1, DataSupport.findAll(InterestToneBean.class).size());
		test.findViewById(R.id.Navi_tv_exit).performClick();
		confirm();
		assertEquals(0, DataSupport.findAll(InterestToneBean.class).size());
		assertEquals(1, DataSupport.findAll(ProfessionToneBean.class).size());

		// After the exit the chooser is started again, and the second run begins from it.
		chooser = started(test, PureToneTestActivity.class);
		chooser.findViewById(R.id.btn_puretest_interest).performClick();
		test = started(chooser, InterestToneTestActivity.class);
		assertPlaying(1000);
		// This form plays five tones per ear, each answered eight times.
		for (int i = 0; i < 5; i++) {
			answerOneTone(test, R.id.btn_interest_nohear, R.id.btn_interest_ishear);
		}
		assertPlaying(1000); // the right ear's first tone, before any answer
		for (int i = 0; i < 5; i++) {
			answerOneTone(test, R.id.btn_interest_nohear, R.id.btn_interest_ishear);
		}
		Activity finish = started(test, InterestToneFinishActivity.class);
		// Uploaded once, and the tab shows the score as "7".
		until(() -> server.pureCount(member) == 1 && "7".equals(ear(R.id.tv_comprehensive_score)));
		assertEquals("7.0", text(finish, R.id.tv_interest_average_score));
	}

	/**
	 * Both finish screens score each ear from its 1000, 2000 and 500 Hz thresholds, upload the
	 * scores, show the server's advice, and the Ear test tab reloads.
	 */
	@Test
	public void finishScreensScoreKnownThresholds() throws Exception {
		openEarTab();
		// Columns 1..10 = 125 ... 8000 Hz, listed in playing order (1000 ... 8000, 125, 250, 500).
		int[] columns = {4, 5, 6, 7, 8, 9, 10, 1, 2, 3};
		int[] left = {20, 80, 30, 80, 80, 80, 80, 80, 80, 5}; // 1000: 9, 2000: 8, 500: 10 points
		// The right ear's points sum to 5 + 2 + 7 = 14, and 14 / 3 shows as 4.0, so the fraction
		// is dropped.
		int[] right = {60, 0, 80, 0, 0, 0, 0, 0, 0, 45}; // 1000: 5, 2000: 2, 500: 7 points
		ArrayList<ProfessionToneBean> pl = new ArrayList<>(), pr = new ArrayList<>();
		for (int i = 0; i < 10; i++) {
			pl.add(new ProfessionToneBean(columns[i], left[i]));
			pr.add(new ProfessionToneBean(columns[i], right[i]));
		}
		Activity pro = finishScreen(ProfessionToneFinishActivity.class, pl, pr);
		assertEquals("9.0", text(pro, R.id.tv_left_score));
		assertEquals("4.0", text(pro, R.id.tv_right_score));
		// The average of 9 and 4 is 6.5.
		assertEquals("6.5", text(pro, R.id.tv_average_score));
		assertEquals("听力中度下降，建议减少耳机使用，并到医院做进一步检查。", text(pro, R.id.tv_puretone_advise));
		until(() -> "6.5".equals(ear(R.id.tv_comprehensive_score)));
		// The tab shows the left ear's score without a decimal.
		assertEquals("9", ear(R.id.left_score));

		// Columns 1..5 = 500, 1000, 2000, 3000, 4000 Hz, listed in playing order (1000 ... 4000, 500).
		ArrayList<InterestToneBean> il = new ArrayList<>(), ir = new ArrayList<>();
		int[] ileft = {10, 26, 90, 90, 0}; // 1000: 9, 2000: 8, 500: 10 points
		for (int i = 0; i < 5; i++) {
			// i == 4 maps to column 1 (500 Hz) and the others to columns 2..5 in order, so 1000 Hz
			// takes ileft[0] = 10 and 2000 Hz takes ileft[1] = 26.
			il.add(new InterestToneBean(i == 4 ? 1 : i + 2, ileft[i]));
			ir.add(new InterestToneBean(i == 4 ? 1 : i + 2, 60)); // 5 points each
		}
		Activity interest = finishScreen(InterestToneFinishActivity.class, il, ir);
		assertEquals("9.0", text(interest, R.id.tv_interest_left_score));
		assertEquals("5.0", text(interest, R.id.tv_interest_right_score));
		// Left 9 and right 5 average 7.0.
		assertEquals("7.0", text(interest, R.id.tv_interest_average_score));
		assertEquals("听力中度下降，建议减少耳机使用，并到医院做进一步检查。", text(interest, R.id.tv_interest_puretone_advise));
		until(() -> "7".equals(ear(R.id.tv_comprehensive_score)));
		// One upload from each finish screen.
		assertEquals(2, server.pureCount(member));
	}

	/** Job 3: history → records; the pure list pages on scroll; swipe-delete reaches the server, on both tabs. */
	@Test
	public void testRecordsPageAndDelete() throws Exception {
		for (int i = 1; i <= 12; i++) {
			// Scores run 1..9, 0, 1, 2, so the newest result (i = 12) scores 2.
			post("addPuretoneResult", "zuoEr=8&youEr=9&comprehensiveScore=" + (i % 10));
		}
		post("saveAnswer", "ptbmk_id=1&usersAnswer=A");
		post("saveAnswer", "ptbmk_id=1&usersAnswer=B");
		openEarTab();
		earView(R.id.ll_histroy_text).performClick();
		Activity records = started(main.get(), TestRecordActivity.class);
		ListView pure = list(records, R.id.list_record_left);
		until(() -> rows(pure) == 10); // the first page, newest first
		assertEquals("2", ((TextView) row(pure, 0).findViewById(R.id.tv_comprehensive_score)).getText().toString());
		// Selecting the last loaded row asks for the next page, which brings the remaining two
		// rows.
		pure.setSelection(9);
		until(() -> rows(pure) == 12);
		pure.setSelection(11);
		// Scrolling past the end loads nothing and shows the no-more toast.
		until(() -> "已经没有更多记录".equals(ShadowToast.getTextOfLatestToast()));

		// Deleting row 0 removes the newest result, score 2.
		swipeDelete(pure, 0);
		until(() -> rows(pure) == 11);
		assertEquals(11, server.pureCount(member));
		// Two deletes before either answers (scores 1 and 0): each takes its own row away.
		RequestManager.getRequestQueue().stop();
		swipeDelete(pure, 0);
		swipeDelete(pure, 1);
		RequestManager.getRequestQueue().start();
		until(() -> rows(pure) == 9);
		assertEquals(9, server.pureCount(member));
		// After removing scores 2, 1 and 0, the newest remaining result is i = 9 with score 9.
		assertEquals("9", ((pureTestRecordBean) pure.getItemAtPosition(0)).comprehensiveScore);

		// The pitch tab lists the two saved answers.
		records.findViewById(R.id.pitch_test_record).performClick();
		ListView pitch = list(records, R.id.list_record_right);
		until(() -> rows(pitch) == 2);
		swipeDelete(pitch, 1);
		until(() -> rows(pitch) == 1);
		assertEquals(1, server.pitchCount(member));
		assertEquals("0", ((TextView) row(pitch, 0).findViewById(R.id.tv_sounds_score)).getText().toString());
	}

	private void openEarTab() {
		main.get().findViewById(R.id.ll_menu_eartest).performClick();
		// The tab's loading dialog closes once its requests are done.
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private PureToneTestActivity openPureToneTest() {
		openEarTab();
		earView(R.id.btn_test_now).performClick();
		return started(main.get(), PureToneTestActivity.class);
	}

	private View earView(int id) {
		// Looked up on every call, because the fragment's view is rebuilt after a detach and
		// attach.
		return main.get().getSupportFragmentManager().findFragmentByTag("eartest").getView().findViewById(id);
	}

	private String ear(int id) {
		return ((TextView) earView(id)).getText().toString();
	}

	/** Not heard, heard, then twice (not heard, not heard, heard): three turns at 35 dB, kept as 45 dB. */
	private static void answerOneTone(Activity test, int no, int yes) {
		// N clicks the not-heard button and H the heard button; every tone gets the same sequence.
		for (char c : "NHNNHNNH".toCharArray()) {
			test.findViewById(c == 'N' ? no : yes).performClick();
		}
	}

	/** The test's player plays this tone from the copy on external storage. */
	private void assertPlaying(int hz) {
		// The latest created player is the one for the current tone.
		ShadowMediaPlayer player = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource(tone(hz).getPath()), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
	}

	private static Activity finishScreen(Class<? extends Activity> screen, Serializable left, Serializable right) {
		// The two score lists go in as serializable extras under LeftEar and RightEar.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("LeftEar", left).putExtra("RightEar", right);
		Activity finish = Robolectric.buildActivity(screen, intent).setup().get();
		// The screen uploads when it is created; it shows the scores and advice once its dialog
		// has closed.
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		return finish;
	}

	private static void swipeDelete(ListView list, int position) {
		list.setSelection(position);
		ViewGroup row = (ViewGroup) row(list, position);
		// Touches down 20 px inside the row's right edge at mid-height, then drags 150 px to the
		// left.
		float y = row.getTop() + row.getHeight() / 2f, x = row.getWidth() - 20f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 150, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - 150, y, 0));
		// The swiped row's second child is its delete button, which must be visible after the
		// swipe.
		View delete = row.getChildAt(1);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
	}

	/** The row showing this position, once the list has laid out its rows since its last change. */
	private static View row(ListView list, int position) {
		// The child index is position minus the first visible position: with row 3 first visible,
		// position 5 is child 2.
		until(() -> !list.isLayoutRequested() && list.getChildAt(position - list.getFirstVisiblePosition()) != null);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static ListView list(Activity a, int id) {
		until(() -> a.findViewById(id) != null);
		return ((LoadingSwipeMenuListView) a.findViewById(id)).getRefreshableView();
	}

	private static int rows(ListView list) {
		// The count includes the list's loading footer, so footers are subtracted to count records
		// only.
		return list.getCount() - list.getFooterViewsCount();
	}

	private static <T extends Activity> T started(Activity from, Class<T> screen) {
		return controller(from, screen).get();
	}

	private static <T extends Activity> ActivityController<T> controller(Activity from, Class<T> screen) {
		// Robolectric records a started activity instead of opening it; the intent is checked and
		// then used to build the next screen.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup();
	}

	private static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textv_content)).getText().toString();
	}

	private static void confirm() {
		// Clicks the confirm button of the newest dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confir).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static File tone(int hz) {
		// Example: tone(1000) is EarGuardian/1000hz.wav under external storage.
		return new File(Environment.getExternalStorageDirectory(), "EarGuardian/" + hz + "hz.wav");
	}

	/** A result stored on the server for the member, as the app's own uploads store them. */
	private void post(String endpoint, String form) throws IOException {
		// Posts directly to the endpoint under Urls.BASE with a .htm suffix.
		HttpURLConnection c = (HttpURLConnection) new URL(Urls.BASE + endpoint + ".htm").openConnection();
		c.setDoOutput(true);
		// memberID comes first, then the caller's form fields, all in one urlencoded body.
		c.getOutputStream().write(("memberID=" + member + "&" + form).getBytes(StandardCharsets.UTF_8));
		assertEquals(200, c.getResponseCode());
	}

	/** Waits with the clock moving, so layout frames and posted answers run. */
	private static void until(BooleanSupplier condition) {
		TestSupport.waitFor(() -> {
			// Each poll moves the main clock 100 ms, so frames and posted replies run between
			// checks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	/** The codes (direction, command) of the frames the headset has received. */
	private static List<Integer> codes(HeadsetStandIn headset) {
		List<Integer> codes = new ArrayList<>();
		for (byte[] f : headset.frames()) {
			// Masking with 0xFF keeps a byte such as 0x80 at 128 rather than -128; bytes 2 and 3
			// form the code, so 0x04 and 0x00 give 0x0400.
			codes.add((f[2] & 0xFF) << 8 | (f[3] & 0xFF));
		}
		return codes;
	}
}
