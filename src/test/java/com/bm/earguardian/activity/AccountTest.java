package com.bm.earguardian.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.bm.corelibs.AppManager;
import com.bm.corelibs.utils.SharedPreferencesUtil;
import com.bm.earguardian.R;
import com.bm.earguardian.TestSupport;
import com.bm.earguardian.utils.PersonalHelper;
import com.bm.earguardian.view.NavigationBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.EarServer;

import java.util.ArrayList;
import java.util.List;


/** The account jobs, each from the log-in screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private static final String PHONE = "13800138000";
	private EarServer server;
	private ActivityController<MainActivity> main;
	private final Platform qq = ShareSDK.getPlatform(RuntimeEnvironment.getApplication(), QQ.NAME);

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
		server = TestSupport.server();
	}

	@After
	public void tearDown() {
		qq.getDb().removeAccount();
		if (main != null) {
			main.pause().stop();
		}
	}

	@Test
	public void register() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		LoginActivity login = openLogin();
		tap(login, R.id.tv_no_account);
		RegisteActivity registe = open(RegisteActivity.class, login);
		type(registe, R.id.et_phone, PHONE);
		tap(registe, R.id.btn_get_code);
		TestSupport.waitFor(() -> server.lastCode(PHONE) != null);
		tap(registe, R.id.tv_registration_agreement);
		RegisterAgreementActivity agreement = open(RegisterAgreementActivity.class, registe);
		tap(agreement, R.id.btn_agree);
		shadowOf(registe).receiveResult(agreement.getIntent(), shadowOf(agreement).getResultCode(), null);
		type(registe, R.id.et_verification_code, server.lastCode(PHONE));
		tap(registe, R.id.btn_register);
		TestSupport.waitFor(registe::isFinishing);

		RegisterNextActivity next = open(RegisterNextActivity.class, registe);
		type(next, R.id.et_account_number, "tester");
		type(next, R.id.et_input, "secret1");
		type(next, R.id.et_input_again, "secret1");
		tap(next, R.id.btn_register);
		TestSupport.waitFor(this::loggedIn);
		assertEquals("secret1", server.password(PHONE));
		assertEquals("tester", PersonalHelper.getInstance(login).getNickName());
		assertSame(main.get(), AppManager.getAppManager().currentActivity());
		assertTrue(login.isFinishing() && next.isFinishing());
	}

	@Test
	public void logIn() {
		int id = server.addUser(PHONE, "secret1", "tester");
		LoginActivity login = openLogin();
		type(login, R.id.et_account_number, PHONE);
		type(login, R.id.et_input_password, "wrong12");
		tap(login, R.id.btn_login);
		TestSupport.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(login, R.id.et_input_password, "secret1");
		tap(login, R.id.btn_login);
		TestSupport.waitFor(login::isFinishing);
		assertTrue(loggedIn());
		assertEquals(String.valueOf(id), PersonalHelper.getInstance(login).getUserId());
	}

	@Test
	public void rememberChosenOnAnEarlierVisitKeepsTheAccount() {
		server.addUser(PHONE, "secret1", "tester");
		tap(openLogin(), R.id.ll_remember);
		LoginActivity login = openLogin();
		type(login, R.id.et_account_number, PHONE);
		type(login, R.id.et_input_password, "secret1");
		tap(login, R.id.btn_login);
		TestSupport.waitFor(login::isFinishing);
		assertEquals(PHONE, ((EditText) openLogin().findViewById(R.id.et_account_number)).getText().toString());
	}

	@Test
	public void codeStepsGoOnWithTheNumberTheCodeWasSentTo() {
		RegisteActivity registe = Robolectric.buildActivity(RegisteActivity.class).setup().get();
		tap(registe, R.id.ll_read);
		sendCodeThenEditPhone(registe, PHONE);
		assertEquals(PHONE, shadowOf(registe).getNextStartedActivity().getStringExtra("phone"));
		server.addUser("13900139000", "secret1", "tester");
		FindPassWordActivity find = Robolectric.buildActivity(FindPassWordActivity.class).setup().get();
		sendCodeThenEditPhone(find, "13900139000");
		assertEquals("13900139000", shadowOf(find).getNextStartedActivity().getStringExtra("phone"));
	}

	@Test
	public void newPasswordScreenStaysUntilTheServerTakesIt() {
		SetPassWordActivity set = Robolectric.buildActivity(SetPassWordActivity.class, new Intent().putExtra("phone", PHONE)).setup().get();
		type(set, R.id.et_input, "newpass1");
		type(set, R.id.et_input_again, "newpass1");
		tap(set, R.id.btn_commit);
		TestSupport.waitFor(() -> set.getString(R.string.setting_password_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(set.isFinishing());
		server.addUser(PHONE, "secret1", "tester");
		tap(set, R.id.btn_commit);
		TestSupport.waitFor(set::isFinishing);
		assertEquals("newpass1", server.password(PHONE));
	}

	@Test
	public void titleBarTextAndDeleteButtonsShowAndTakeTaps() {
		NavigationBar nav = (NavigationBar) openLogin().findViewById(R.id.navbar);
		List<View> tapped = new ArrayList<>();
		nav.setRightTextButtonListener("完成", tapped::add);
		nav.setDeleteButtonListener(tapped::add);
		View text = nav.findViewById(R.id.tv_setting_text), delete = nav.findViewById(R.id.iv_delete);
		assertTrue(text.isShown() && delete.isShown());
		text.performClick();
		delete.performClick();
		assertEquals(List.of(text, delete), tapped);
	}

	@Test
	public void thirdPartyLogIn() {
		qq.getDb().put("userID", "qq-1001");
		qq.getDb().put("nickname", "QQ用户");
		LoginActivity login = openLogin();
		tap(login, R.id.iv_login_qq);
		TestSupport.waitFor(login::isFinishing);
		assertTrue(loggedIn());
		assertEquals("QQ用户", PersonalHelper.getInstance(login).getNickName());
	}

	@Test
	public void findPassword() {
		server.addUser(PHONE, "secret1", "tester");
		LoginActivity login = openLogin();
		tap(login, R.id.tv_forget);
		FindPassWordActivity find = open(FindPassWordActivity.class, login);
		type(find, R.id.et_phone, PHONE);
		tap(find, R.id.btn_get_code);
		TestSupport.waitFor(() -> server.lastCode(PHONE) != null);
		type(find, R.id.et_verification_code, server.lastCode(PHONE));
		tap(find, R.id.btn_register);
		TestSupport.waitFor(find::isFinishing);
		SetPassWordActivity set = open(SetPassWordActivity.class, find);
		type(set, R.id.et_input, "newpass1");
		type(set, R.id.et_input_again, "newpass1");
		tap(set, R.id.btn_commit);
		TestSupport.waitFor(set::isFinishing); // the reset's reply has come, with its toast
		assertEquals("newpass1", server.password(PHONE));

		type(login, R.id.et_account_number, PHONE);
		type(login, R.id.et_input_password, "secret1");
		tap(login, R.id.btn_login);
		TestSupport.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(login, R.id.et_input_password, "newpass1");
		tap(login, R.id.btn_login);
		TestSupport.waitFor(login::isFinishing);
		assertTrue(loggedIn());
	}

	@Test
	public void screensCheckBeforeCallingServer() {
		LoginActivity login = openLogin();
		tap(login, R.id.tv_no_account);
		RegisteActivity registe = open(RegisteActivity.class, login);
		tap(registe, R.id.ll_read);
		tap(registe, R.id.btn_register);
		assertEquals(registe.getString(R.string.code_empty), ShadowToast.getTextOfLatestToast());
		tap(login, R.id.tv_forget);
		FindPassWordActivity find = open(FindPassWordActivity.class, login);
		tap(find, R.id.btn_register);
		assertEquals(find.getString(R.string.code_empty), ShadowToast.getTextOfLatestToast());

		Intent withPhone = new Intent().putExtra("phone", PHONE);
		RegisterNextActivity next = Robolectric.buildActivity(RegisterNextActivity.class, withPhone).setup().get();
		type(next, R.id.et_account_number, "tester");
		type(next, R.id.et_input, "secret1");
		type(next, R.id.et_input_again, "secret2");
		tap(next, R.id.btn_register);
		assertEquals(next.getString(R.string.password_not_equal), ShadowToast.getTextOfLatestToast());
		SetPassWordActivity set = Robolectric.buildActivity(SetPassWordActivity.class, withPhone).setup().get();
		type(set, R.id.et_input, "newpass1");
		type(set, R.id.et_input_again, "newpass2");
		tap(set, R.id.btn_commit);
		assertEquals(set.getString(R.string.password_not_equal), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(registe).getNextStartedActivity());
		assertNull(shadowOf(find).getNextStartedActivity());
	}

	private static LoginActivity openLogin() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private static <T extends Activity> T open(Class<T> screen, Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Asks a code for phone, edits the phone field, then enters that code and goes on. */
	private void sendCodeThenEditPhone(Activity screen, String phone) {
		type(screen, R.id.et_phone, phone);
		tap(screen, R.id.btn_get_code);
		TestSupport.waitFor(() -> !screen.findViewById(R.id.btn_get_code).isClickable());
		type(screen, R.id.et_phone, "13700137000");
		type(screen, R.id.et_verification_code, server.lastCode(phone));
		tap(screen, R.id.btn_register);
		TestSupport.waitFor(screen::isFinishing);
	}

	private static void tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private boolean loggedIn() {
		return "1".equals(new SharedPreferencesUtil(RuntimeEnvironment.getApplication(), "EarGuardian").getStringByKey("Login"));
	}
}
