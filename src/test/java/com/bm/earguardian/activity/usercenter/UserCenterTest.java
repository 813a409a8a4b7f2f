/*
 * Drives MainActivity's personal tab under Robolectric against the local EarServer from
 * TestSupport, one test per row: the profile fields and photo, renaming, the version check with
 * download and install, feedback, language, the about screens and log-out. setUp registers and
 * logs in a user and writes the profile into PersonalHelper before MainActivity is built, so the
 * tab has values to show. It then switches to the personal tab. The helpers read labels, fetch the
 * current CommonDialog, and follow a row to the activity it starts. Tests that rebuild
 * MainActivity reassign controller, so tearDown always pauses and stops the live one.
 */
package com.bm.earguardian.activity.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.corelibs.utils.SharedPreferencesUtil;
import com.bm.earguardian.R;
import com.bm.earguardian.TestSupport;
import com.bm.earguardian.activity.LoginActivity;
import com.bm.earguardian.activity.MainActivity;
import com.bm.earguardian.utils.PersonalHelper;
import com.bm.earguardian.view.CommonDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import server.EarServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;

/** The user center tab after log-in, each row against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

	private EarServer server;
	private Application app;
	private int id;
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// Runs before the server user and log-in are made, so the reset cannot clear what this
		// setup creates.
		TestSupport.resetStatics();
		server = TestSupport.server();
		app = RuntimeEnvironment.getApplication();
		// The returned id is used three times: for the log-in, in the photo URL, and as the key
		// for server.nickname in the rename test.
		id = server.addUser("13800000011", "secret1", "小明");
		TestSupport.logIn(id);
		PersonalHelper p = PersonalHelper.getInstance(app);
		p.setNickName("小明");
		// Points at the server's upload path for this user; the profile test expects the image
		// served there to decode 48 pixels wide.
		p.setUserIcon("http://127.0.0.1:" + server.port() + "/erws/upload/" + id + ".png");
		p.setUserSerialNumber("EG202601010001");
		p.setUserCreateData("2026-01-01");
		p.setKeepYear("1年");
		// Built only after PersonalHelper holds the profile, so that the tab created here can read
		// it.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		main.findViewById(R.id.ll_menu_geren).performClick();
		// Lets posted work from the tab switch run before any test reads the tab's views.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@After
	public void tearDown() {
		// Not destroyed; the pause and stop are enough to end the activity's work between tests.
		controller.pause().stop();
	}

	/**
	 * Casts the view to TextView, so passing the id of another view kind throws instead of failing
	 * an assertion.
	 */
	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private String str(int id) {
		return app.getString(id);
	}

	/**
	 * Asserts that the newest dialog is a CommonDialog and is still showing, so an older dialog
	 * that was dismissed makes the test fail here.
	 */
	private CommonDialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof CommonDialog && d.isShowing());
		return (CommonDialog) d;
	}

	/**
	 * Takes (and so consumes) main's next started intent, checks that it names the expected class,
	 * and builds that screen from the same intent so its extras reach it.
	 */
	private <T extends Activity> T open(int row, Class<T> screen) {
		main.findViewById(row).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	@Test
	public void profileShowsUserDeviceVersionLanguageAndPhoto() throws Exception {
		assertEquals("小明", text(main, R.id.tv_name));
		assertEquals("EG202601010001", text(main, R.id.tv_serial_number));
		assertEquals("2026-01-01", text(main, R.id.tv_activation_date));
		assertEquals("1年", text(main, R.id.tv_shelf_life));
		assertEquals("1.0", text(main, R.id.tv_app_version));
		assertEquals(str(R.string.chinese), text(main, R.id.tv_language));
		ImageView photo = (ImageView) main.findViewById(R.id.user_icon_iv);
		// The photo loads asynchronously, so the test waits until a bitmap has replaced any
		// placeholder before measuring it.
		TestSupport.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
		assertEquals(48, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void renameRefusesEmptyThenStoresNewNickname() throws Exception {
		main.findViewById(R.id.rl_user).performClick();
		CommonDialog d = dialog();
		// Confirming with an empty name must leave the dialog open; the next assertion checks
		// that.
		d.findViewById(R.id.btn_dialog_confir).performClick();
		assertTrue(d.isShowing());
		((EditText) d.findViewById(R.id.et_eq_name)).setText("耳朵达人");
		d.findViewById(R.id.btn_dialog_confir).performClick();
		TestSupport.waitFor(() -> text(main, R.id.tv_name).equals("耳朵达人"));
		// The new name must reach three places: the server record, the label, and PersonalHelper.
		assertEquals("耳朵达人", server.nickname(String.valueOf(id)));
		assertEquals("耳朵达人", PersonalHelper.getInstance(app).getNickName()); // shown at the next start
		assertEquals(str(R.string.alter_name_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void versionCheckThenUpdateDownloadsAndInstalls() throws Exception {
		// With the server's starting version, the check shows tip1 and offers no download;
		// confirming closes that dialog.
		main.findViewById(R.id.rl_version).performClick();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
		assertEquals(str(R.string.update_version_tip1), ((TextView) dialog().findViewById(R.id.textv_content)).getText().toString());
		dialog().findViewById(R.id.btn_dialog_confir).performClick();

		server.setLatestVersion(2, null);
		main.findViewById(R.id.rl_version).performClick();
		// The earlier dialog was confirmed, so this waits for the new one from the second check.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
		assertEquals(str(R.string.update_version_tip2), ((TextView) dialog().findViewById(R.id.textv_content)).getText().toString());
		dialog().findViewById(R.id.btn_dialog_confir).performClick();

		// The host's DownloadManager holds the request; the test does its download and reports it done.
		ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		// Confirming tip2 must enqueue exactly one download, for the server's apk path.
		assertEquals(1, dm.getRequestCount());
		ShadowDownloadManager.ShadowRequest req = shadowOf(dm.getRequest(0));
		assertEquals("http://127.0.0.1:" + server.port() + "/erws/apk/app.apk", req.getUri().toString());
		// Robolectric records the request but downloads nothing, so the test fetches the file into
		// the request's destination itself, creating the folders first.
		File apk = new File(req.getDestination().getPath());
		apk.getParentFile().mkdirs();
		try (InputStream in = new URL(req.getUri().toString()).openStream()) {
			Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// The status is set before the broadcast, so when the app looks up the download on the
		// completion event it finds it successful.
		req.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// Id 0 is the same index the request was read back at above.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		// Only peeks, so the install intent is still there for getNextStartedActivity below.
		TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install view intent must point at the very file written above, with the
		// package-archive type.
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
	}

	@Test
	public void versionCheckAsksWithTheInstalledVersion() {
		// The running activity is stopped before the installed version is changed, and a fresh one
		// is built so the check reads version 2.0. With the latest also at 2, the answer must be
		// tip1, which shows that equal versions offer no update.
		controller.pause().stop();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.0";
		server.setLatestVersion(2, null);
		// Reassigned so tearDown stops this activity rather than the one stopped above.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		main.findViewById(R.id.ll_menu_geren).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		main.findViewById(R.id.rl_version).performClick();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
		assertEquals(str(R.string.update_version_tip1), ((TextView) dialog().findViewById(R.id.textv_content)).getText().toString());
	}

	@Test
	public void feedbackRefusesEmptyThenServerStoresIt() throws Exception {
		FeedBackActivity fb = open(R.id.rl_feedback, FeedBackActivity.class);
		// An empty submission only shows a toast; the screen stays open and the server gets
		// nothing.
		fb.findViewById(R.id.btn_feed_confirm).performClick();
		assertEquals(str(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
		((EditText) fb.findViewById(R.id.et_feedback)).setText("降噪效果很好");
		fb.findViewById(R.id.btn_feed_confirm).performClick();
		// The activity finishing is taken as the sign that the server accepted the text; the list
		// must then hold exactly that one entry.
		TestSupport.waitFor(fb::isFinishing);
		assertEquals(List.of("降噪效果很好"), server.feedback());
	}

	@Test
	public void languageChoiceIsStoredAndShownOnTheTab() throws Exception {
		ChangeLanguageActivity lang = open(R.id.rl_change_language, ChangeLanguageActivity.class);
		controller.pause().stop(); // covered by the language screen
		ListView list = (ListView) lang.findViewById(R.id.iv_language);
		// Lets the list adapter fill before its row count is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(2, list.getCount());
		shadowOf(list).performItemClick(1);
		// Row 1 is stored as "1" in PersonalHelper.
		assertEquals("1", PersonalHelper.getInstance(app).getUserC_E());
		lang.finish();
		Thread.sleep(300); // the stopped recording thread lets go of its recorder
		// Going through restart and resume is what makes the tab read the stored choice again and
		// show the English label.
		controller.restart().resume();
		assertEquals(str(R.string.english), text(main, R.id.tv_language));
	}

	@Test
	public void aboutRowsOpenTheirScreens() {
		assertEquals(str(R.string.about_us), text(open(R.id.rl_about_us, AboutUsActivity.class), R.id.tv_top_title));
		assertEquals(str(R.string.about_app), text(open(R.id.rl_about_app, AboutAppActivity.class), R.id.tv_top_title));
	}

	@Test
	public void logOutClearsLoginOpensLoginAndRestartsMain() {
		main.findViewById(R.id.tv_exit).performClick();
		dialog().findViewById(R.id.btn_dialog_confir).performClick();
		// Log-out blanks the stored Login value and the user id, then opens LoginActivity.
		assertEquals("", new SharedPreferencesUtil(app, "EarGuardian").getStringByKey("Login"));
		assertEquals("", PersonalHelper.getInstance(app).getUserId());
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		// Cancelling the log-in must finish main and start a new MainActivity.
		shadowOf(main).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertTrue(main.isFinishing());
		Intent fresh = shadowOf(main).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), fresh.getComponent().getClassName());
		// The new MainActivity has no log-in, so tapping the ear test tab must open LoginActivity
		// and must not select the tab.
		ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class, fresh).setup();
		again.get().findViewById(R.id.ll_menu_eartest).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
		assertFalse(again.get().findViewById(R.id.ll_menu_eartest).isSelected());
		// Stopped here because tearDown only handles controller.
		again.pause().stop();
	}
}
