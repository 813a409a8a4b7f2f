/*
 * Checks the sound statistics tab and StatisticDetailActivity against the figures EarServer
 * returns for items the app uploads. setUp fixes the system clock on a Monday, logs in a new
 * member and stores twelve local items through DbCacheManager; building MainActivity uploads them,
 * and the test waits until the server holds all twelve before opening the tab. Every click or date
 * tap is followed by settle(), which runs the main looper until Volley has no request in flight,
 * so the TextViews read afterwards show the server's answers. Chart contents are read from
 * ShadowCanvas's record of drawn text.
 */
package com.bm.earguardian.activity.soundstatistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.bm.corelibs.http.RequestManager;
import com.bm.earguardian.R;
import com.bm.earguardian.TestSupport;
import com.bm.earguardian.activity.MainActivity;
import com.bm.earguardian.cache.DbCacheManager;
import com.bm.earguardian.view.HorizontalDateView;
import com.bm.earguardian.view.ShareDialog;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.EarServer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/** The statistics tab against the server stand-in holding the items the app uploaded at start. */
// CalendarUtil's package is instrumented so that its "today" follows the test clock.
@RunWith(RobolectricTestRunner.class)
public class SoundStatisticsTest {

	private ActivityController<MainActivity> controller;
	/**
	 * Root view of the statistics fragment, found by its tag "soundstatistics" once the tab is
	 * open.
	 */
	private View tab;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
		EarServer server = TestSupport.server();
		// Today is Monday 2026-03-02: the day strip reaches back into February.
		SystemClock.setCurrentTimeMillis(LocalDateTime.of(2026, 3, 2, 10, 0)
				.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
		// addUser returns the id; it is kept as a string for statCount and parsed back for logIn.
		String member = "" + server.addUser("13800000007", "123456", "stat");
		TestSupport.logIn(Integer.parseInt(member));
		// Items kept locally; MainActivity uploads them when it starts.
		DbCacheManager.saveEnvironDbData("2026-03-02 08:10", "60");
		DbCacheManager.saveEnvironDbData("2026-03-02 09:20", "70");
		DbCacheManager.saveEnvironDbData("2026-03-01 08:00", "40");
		DbCacheManager.saveEnvironDbData("2026-02-25 08:00", "50");
		// The last noise item lies late in the year and is only reached once
		// labelsCrossIntoThePreviousMonthAndYear moves the clock on.
		DbCacheManager.saveEnvironDbData("2026-12-30 08:00", "55");
		DbCacheManager.saveVolumeData("2026-03-02 08:10", "40");
		// the last sample matches the volume at start (9 of 15), so start-up stores no other
		DbCacheManager.saveVolumeData("2026-03-02 09:20", "60%");
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
				.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		// Five duration items of 90, 30, 20, 15 and 45 minutes, shown by the summary in that
		// order.
		DbCacheManager.saveHoursData("2026-03-02 08:00", "2026-03-02 09:30");
		DbCacheManager.save18DBData("2026-03-02 08:00", "2026-03-02 08:30");
		DbCacheManager.save35DBData("2026-03-02 08:00", "2026-03-02 08:20");
		DbCacheManager.saveHighTimeData("2026-03-02 08:00", "2026-03-02 08:15");
		DbCacheManager.saveNormalTimeData("2026-03-02 08:00", "2026-03-02 08:45");

		controller = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		// Five noise, two volume and five duration items make 12; checking the count means every
		// upload is done before the tab asks for figures.
		assertEquals(12, server.statCount(member));
		controller.get().findViewById(R.id.ll_menu_tongji).performClick();
		settle();
		tab = controller.get().getSupportFragmentManager().findFragmentByTag("soundstatistics").getView();
	}

	@After
	public void tearDown() {
		controller.pause().stop();
	}

	/** Runs the main looper, with the clock moving (a shown dialog holds back posted answers), until every request is answered. */
	private static void settle() throws Exception {
		Field f = RequestQueue.class.getDeclaredField("mCurrentRequests");
		f.setAccessible(true);
		// Volley's private set of requests in flight, read by reflection from the app's shared
		// queue.
		Set<?> pending = (Set<?>) f.get(RequestManager.getRequestQueue());
		TestSupport.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Volley changes this set while holding its lock, so it is read under the same lock.
			synchronized (pending) {
				return pending.isEmpty();
			}
		});
	}

	private String text(int id) {
		return ((TextView) controller.get().findViewById(id)).getText().toString();
	}

	private static ViewGroup strip(View screen) {
		// The HorizontalDateView's first child holds one TextView per label, in order.
		return (ViewGroup) ((ViewGroup) screen.findViewById(R.id.hdView)).getChildAt(0);
	}

	private static List<String> labels(View screen) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < strip(screen).getChildCount(); i++)
			out.add(((TextView) strip(screen).getChildAt(i)).getText().toString());
		return out;
	}

	private static void tap(View screen, String label) throws Exception {
		// indexOf gives -1 for a missing label, getChildAt(-1) returns null, and the click then
		// throws NullPointerException.
		strip(screen).getChildAt(labels(screen).indexOf(label)).performClick();
		settle();
	}

	private static void click(View screen, int id) throws Exception {
		screen.findViewById(id).performClick();
		settle();
	}

	@Test
	public void summaryShowsTheServersFiguresForEachPeriod() throws Exception {
		// Day view: 65 is the mean of today's noise items 60 and 70, 50 the mean of the volumes 40
		// and 60, and the last five are the minutes of the duration items.
		assertEquals(Arrays.asList("65", "50", "90", "30", "20", "15", "45"), Arrays.asList(text(R.id.tv_hjzy),
				text(R.id.tv_tyyl), text(R.id.tv_tysc), text(R.id.tv_zytj_first_time), text(R.id.tv_zytj_second_time),
				text(R.id.tv_gqd_time), text(R.id.tv_ghj_time)));
		assertFalse(text(R.id.tv_sounds_recommand).isEmpty());

		click(tab, R.id.week);
		// Four weeks, Monday to Sunday, the last one holding today.
		assertEquals(Arrays.asList("02.09~02.15", "02.16~02.22", "02.23~03.01", "03.02~03.08"), labels(tab));
		tap(tab, "02.23~03.01");
		// The previous week holds the noise items 50 and 40, mean 45, and no listening time.
		assertEquals("45", text(R.id.tv_hjzy));
		assertEquals("0", text(R.id.tv_tysc));

		click(tab, R.id.month);
		assertEquals(12, labels(tab).size());
		assertEquals("2026.03", labels(tab).get(11));
		// Twelve months ending with the current one, whose noise items 60, 70 and 40 average 170 /
		// 3 = 56.67, shown to one place as 56.7.
		assertEquals("56.7", text(R.id.tv_hjzy));
		tap(tab, "2026.02");
		assertEquals("50", text(R.id.tv_hjzy));
	}

	@Test
	public void labelsCrossIntoThePreviousMonthAndYear() throws Exception {
		// Seven days ending today, the first five from the previous month.
		assertEquals(Arrays.asList("02.24", "02.25", "02.26", "02.27", "02.28", "03.01", "03.02"), labels(tab));
		tap(tab, "02.25");
		assertEquals("50", text(R.id.tv_hjzy));
		tap(tab, "03.01");
		assertEquals("40", text(R.id.tv_hjzy));

		// Wednesday 2026-12-30: the current week ends in January, which is next year's.
		SystemClock.setCurrentTimeMillis(LocalDateTime.of(2026, 12, 30, 10, 0)
				.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
		click(tab, R.id.week);
		tap(tab, "12.28~01.03");
		// After the clock moves, the week view is clicked again to rebuild the strip; tapping its
		// last week toasts that week's end day, dated in the following year.
		assertEquals("2027-01-03", ShadowToast.getTextOfLatestToast());

		// Saturday 2027-01-02: weeks step back whole weeks, and December's labels are 2026's.
		SystemClock.setCurrentTimeMillis(LocalDateTime.of(2027, 1, 2, 10, 0)
				.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
		click(tab, R.id.week);
		// Four whole weeks counted back from the week holding the new day.
		assertEquals(Arrays.asList("12.07~12.13", "12.14~12.20", "12.21~12.27", "12.28~01.03"), labels(tab));
		click(tab, R.id.day);
		tap(tab, "12.30");
		// The day strip reaches back into December, and that day's single item of 55 is read as
		// the previous year's.
		assertEquals("55", text(R.id.tv_hjzy));
	}

	@Test
	public void circlesOpenDetailChartsThatAskPerPeriodAndDrawThePoints() throws Exception {
		// Each row gives the circle to click, the category extra the detail screen is started
		// with, the figure it shows and texts its chart must draw.
		String[][] cases = {{"" + R.id.ll_hhzy, "noise", "65", "60dB,70dB"}, {"" + R.id.ll_tyyl, "volume", "50", "40,60"},
				{"" + R.id.ll_tysc, "hour", "90", "90min"}};
		for (String[] c : cases) {
			tab.findViewById(Integer.parseInt(c[0])).performClick();
			Intent next = shadowOf(controller.get()).getNextStartedActivity();
			assertEquals(c[1], next.getStringExtra("category"));
			StatisticDetailActivity detail = Robolectric.buildActivity(StatisticDetailActivity.class, next).setup().get();
			settle();
			assertEquals(c[2], ((TextView) detail.findViewById(R.id.tv_detail)).getText().toString());
			assertTrue(drawn(detail.findViewById(R.id.ctv_mline)).containsAll(Arrays.asList(c[3].split(","))));
		}
		// The noise chart of the last week and of the month: one point per day.
		tab.findViewById(R.id.ll_hhzy).performClick();
		StatisticDetailActivity detail = Robolectric.buildActivity(StatisticDetailActivity.class,
				shadowOf(controller.get()).getNextStartedActivity()).setup().get();
		// The detail screen has its own period buttons and date strip, so clicks and taps go
		// through its decor view.
		View screen = detail.getWindow().getDecorView();
		click(screen, R.id.week);
		tap(screen, "02.23~03.01");
		assertEquals("45", ((TextView) detail.findViewById(R.id.tv_detail)).getText().toString());
		// 周三 and 周日 are weekday axis labels; 50dB and 40dB are that week's points.
		assertTrue(drawn(detail.findViewById(R.id.ctv_mline)).containsAll(Arrays.asList("周三", "50dB", "周日", "40dB")));
		click(screen, R.id.month);
		assertEquals("56.7", ((TextView) detail.findViewById(R.id.tv_detail)).getText().toString());
		// The month chart draws one point per day; 65dB is today's mean beside the earlier 40dB.
		assertTrue(drawn(detail.findViewById(R.id.ctv_mline)).containsAll(Arrays.asList("每月噪声统计", "40dB", "65dB")));
	}

	/** Plain input handed straight to the views: a date strip given no dates stays empty and reports no click. */
	@Test
	public void viewsTakePlainInput() throws Exception {
		HorizontalDateView strip = new HorizontalDateView(controller.get());
		strip.setOnDateItemClickedListener((i, item, parent) -> {
			// Any call fails the test, so an empty strip must never report a click.
			throw new AssertionError("clicked " + i);
		});
		strip.setData(new ArrayList<String>());
		assertEquals(0, ((ViewGroup) strip.getChildAt(0)).getChildCount());

		// A statistics view for listening volume (type 1) draws the volume chart of its day.
		StatisticsFragment volume = new StatisticsFragment();
		Bundle args = new Bundle();
		args.putInt("value", 50);
		args.putInt("type", 1);
		volume.setArguments(args);
		controller.get().getSupportFragmentManager().beginTransaction().add(R.id.container, volume).commit();
		settle();
		// Type 1 shows the value with a percent sign; ctView is the fragment's chart, read
		// directly.
		assertEquals("50%", ((TextView) volume.getView().findViewById(R.id.tv_detail)).getText().toString());
		assertTrue(drawn(volume.ctView).containsAll(Arrays.asList("每日音量统计", "76")));
	}

	/** The texts the chart writes: axis labels, and a value beside each point. */
	private static List<String> drawn(View chart) {
		// A Canvas with no bitmap is enough here: ShadowCanvas records each drawn text in order,
		// and only the texts are kept.
		Canvas canvas = new Canvas();
		chart.draw(canvas);
		ShadowCanvas c = shadowOf(canvas);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < c.getTextHistoryCount(); i++)
			out.add(c.getDrawnTextEvent(i).text);
		return out;
	}

	@Test
	public void shareButtonsHandTheScreenImageToSharing() throws Exception {
		String[][] buttons = {{"" + R.id.iv_share_zone, "QZone"}, {"" + R.id.iv_share_xinlang, "SinaWeibo"},
				{"" + R.id.iv_share_friend, "WechatMoments"}};
		for (String[] b : buttons) {
			// The share icon opens a fresh ShareDialog each round, and each platform button must
			// close it.
			tab.findViewById(R.id.iv_share).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog instanceof ShareDialog && dialog.isShowing());
			dialog.findViewById(Integer.parseInt(b[0])).performClick();
			settle();
			assertFalse(dialog.isShowing());
			// OnekeyShare.lastShared holds the last share's platform name and image path; the
			// screen image must exist as test.jpg in external storage.
			assertEquals(b[1], OnekeyShare.lastShared.platform);
			File image = new File(Environment.getExternalStorageDirectory(), "test.jpg");
			assertEquals(image.getPath(), OnekeyShare.lastShared.imagePath);
			assertTrue(image.exists());
		}
		// After all three shares the latest toast reports success.
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}
}
