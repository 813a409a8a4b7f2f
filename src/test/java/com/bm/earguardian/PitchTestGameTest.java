package com.bm.earguardian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bm.corelibs.http.RequestManager;
import com.bm.earguardian.activity.MainActivity;
import com.bm.earguardian.activity.eartest.PitchReportActivity;
import com.bm.earguardian.activity.eartest.PitchTestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.EarServer;

/** The pitch test game from the Ear test tab: downloaded clips, bundled clips, built-in questions. */
@RunWith(RobolectricTestRunner.class)
public class PitchTestGameTest {

	private static final int[] ROWS = {R.id.ll_radio_a, R.id.ll_radio_b, R.id.ll_radio_c, R.id.ll_radio_d};
	private final Application app = RuntimeEnvironment.getApplication();
	private EarServer server;
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
		server = TestSupport.server();
		// The player shadow keys a descriptor by its object; key the app's asset descriptors by offset.
		DataSource.setFileDescriptorTransform((fd, offset) -> "fd@" + offset);
	}

	@After
	public void tearDown() {
		// The result screens ask the Ear test tab to reload; an answer still on its way would
		// otherwise be delivered into the next test's main looper.
		RequestManager.getRequestQueue().cancelAll(request -> true);
		if (main != null) {
			main.pause().stop();
		}
	}

	@Test
	public void downloadedClipsRunToTheReportAndAreReused() throws Exception {
		int id = server.addUser("13800000009", "secret", "pitch");
		for (int i = 0; i < 10; i++) {
			playable(DataSource.toDataSource(clip(i).getPath()));
		}
		PitchTestActivity game = openGame(id);
		assertTrue(clip(9).length() > 44);
		// Three plays at most, the button back after each.
		for (int n = 2; n >= 0; n--) {
			play(game);
			assertEquals(String.valueOf(n), text(game, R.id.tv_surplus_play_times));
		}
		game.findViewById(R.id.iv_kaishi).performClick();
		assertEquals(app.getString(R.string.play_hint), ShadowToast.getTextOfLatestToast());
		Activity report = answer(game);
		assertEquals("80", text(report, R.id.tv_your_point));
		assertEquals(1, server.pitchCount(String.valueOf(id)));
		// The Ear test tab shows the new result.
		until(() -> "80".equals(text(main.get(), R.id.tv_sounds_score)));
		assertEquals(text(report, R.id.tv_test_advise), text(main.get(), R.id.tv_test_advise_pitch));

		// "Test again": the same URLs keep the saved clips.
		Files.write(clip(0).toPath(), new byte[] {1});
		report.findViewById(R.id.btn_test_again).performClick();
		assertTrue(report.isFinishing());
		game = load(shadowOf(report).getNextStartedActivity());
		assertEquals(1, clip(0).length());
		play(game);
	}

	@Test
	public void bundledClipsRunToTheReport() throws Exception {
		server.setBundledAudio(true);
		int id = server.addUser("13800000019", "secret", "pitch");
		playableAssets();
		PitchTestActivity game = openGame(id);
		assertFalse(clip(0).exists());
		play(game);
		Activity report = answer(game);
		assertEquals(1, server.pitchCount(String.valueOf(id)));
		assertEquals("80", text(report, R.id.tv_your_point));
		// Share as elsewhere: a screenshot of the report to the chosen platform.
		OnekeyShare.lastShared = null;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		report.findViewById(R.id.iv_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_share_xinlang).performClick();
		assertEquals("SinaWeibo", OnekeyShare.lastShared.platform);
	}

	@Test
	public void failedQuestionRequestUsesBuiltInQuestions() throws Exception {
		playableAssets();
		PitchTestActivity game = openGame(99); // unknown to the server: the request is refused
		assertEquals("播放 A1 和 A2 后，回答", text(game, R.id.tv_timu_title));
		assertEquals(View.INVISIBLE, game.findViewById(R.id.radio_d).getVisibility());
		play(game);
		game.findViewById(R.id.ll_radio_c).performClick();
		game.findViewById(R.id.btn_commit).performClick();
		assertEquals("2", text(game, R.id.tv_index));
		assertEquals("播放 B1 和 B2 后，回答", text(game, R.id.tv_timu_title));
		play(game);
		for (int i = 1; i < 10; i++) {
			game.findViewById(ROWS[i % 4]).performClick();
			game.findViewById(R.id.btn_commit).performClick();
		}
		game.findViewById(R.id.iv_kaishi).performClick(); // no clip after the last question
		assertEquals("3", text(game, R.id.tv_surplus_play_times));
		// The answers are refused for the unknown member; confirmed again once known, they count.
		View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confir);
		confirm.performClick();
		until(() -> app.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
		int id = server.addUser("13800000029", "secret", "pitch");
		TestSupport.logIn(id);
		confirm.performClick();
		until(game::isFinishing);
		assertEquals(1, server.pitchCount(String.valueOf(id)));
	}

	/** Logs in, opens the Ear test tab and presses the pitch card's "test now". */
	private PitchTestActivity openGame(int memberId) {
		TestSupport.logIn(memberId);
		main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.ll_menu_eartest).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		main.get().findViewById(R.id.btn_test_now_pitch).performClick();
		return load(shadowOf(main.get()).getNextStartedActivity());
	}

	/** Starts the game and waits until its loading dialog is gone. */
	private static PitchTestActivity load(Intent intent) {
		assertEquals(PitchTestActivity.class.getName(), intent.getComponent().getClassName());
		PitchTestActivity game = Robolectric.buildActivity(PitchTestActivity.class, intent).setup().get();
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("1", text(game, R.id.tv_index));
		return game;
	}

	/**
	 * Picks rows A, B, C, D in turn (the server's key makes the first eight right) and commits each
	 * of the ten questions, playing each after the first (played by the caller); confirms, opens
	 * the report.
	 */
	private static Activity answer(PitchTestActivity game) {
		for (int i = 0; i < 10; i++) {
			if (i > 0) {
				play(game);
			}
			game.findViewById(ROWS[i % 4]).performClick();
			game.findViewById(R.id.btn_commit).performClick();
		}
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confir).performClick();
		until(game::isFinishing);
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(PitchReportActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(PitchReportActivity.class, next).setup().get();
	}

	/** Presses play; the button comes back when the clip has played to its end. */
	private static void play(Activity game) {
		View button = game.findViewById(R.id.iv_kaishi);
		assertTrue(button.isEnabled());
		button.performClick();
		assertFalse(button.isEnabled());
		until(button::isEnabled);
	}

	/** Waits with the clock moving: a shown dialog's pending layout holds back posted answers. */
	private static void until(BooleanSupplier condition) {
		TestSupport.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	private void playableAssets() throws Exception {
		for (int i = 1; i <= 10; i++) {
			try (AssetFileDescriptor fd = app.getAssets().openFd("music" + i + ".wav")) {
				playable(DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength()));
			}
		}
	}

	private static void playable(DataSource source) {
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(250, 0));
	}

	private static File clip(int i) {
		return new File(Environment.getExternalStorageDirectory(), "EarGuardian/Download/Bluemobi/Music/test" + i + ".wav");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
