package com.bm.earguardian;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bm.corelibs.utils.SharedPreferencesUtil;

import com.bm.earguardian.constant.Urls;
import com.bm.earguardian.utils.PersonalHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import server.EarServer;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Shared test plumbing: the server stand-in on the port the app's base-URL setting names, the
 * app's static singletons cleared between tests (Robolectric keeps statics across tests), the
 * choreographer paused, and a
 * wait that runs the main looper until a condition holds.
 */
public final class TestSupport {

	private static EarServer server;

	private TestSupport() {
	}

	/** The server stand-in, started once per JVM and emptied for each test. */
	public static synchronized EarServer server() throws java.io.IOException {
		if (server == null) {
			server = EarServer.start(URI.create(Urls.BASE).getPort());
		}
		server.reset();
		return server;
	}

	/** The app's own log-in state for a member (as LoginActivity stores it), Chinese chosen. */
	public static void logIn(int memberId) {
		Context app = RuntimeEnvironment.getApplication();
		new SharedPreferencesUtil(app, "EarGuardian").saveString("Login", "1");
		PersonalHelper.getInstance(app).setUserId(memberId);
		PersonalHelper.getInstance(app).setUserC_E("0");
	}

	/** Clears the singletons that would carry one test's state into the next. */
	public static void resetStatics() throws Exception {
		// The home gauge animates forever; frames run only when a test moves the clock.
		ShadowChoreographer.setPaused(true);
		clear("com.bm.earguardian.utils.PersonalHelper", "instance", "spf");
		clear("com.bm.earguardian.utils.StatusInfoHelper", "instance", "spf");
		clear("com.bm.earguardian.utils.ThirdPartLogin", "login", "context", "mListener");
		clear("de.greenrobot.event.EventBus", "defaultInstance");
		Field stack = Class.forName("com.bm.corelibs.AppManager").getDeclaredField("activityStack");
		stack.setAccessible(true);
		((java.util.Stack<?>) stack.get(null)).clear();
	}

	private static void clear(String className, String... fields) throws Exception {
		Class<?> c = Class.forName(className);
		for (String name : fields) {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/**
	 * Runs the main looper, moving the clock 20 ms a step so pending frames (a shown dialog's
	 * layout) don't hold back later messages, until the condition holds (Volley answers arrive
	 * from other threads).
	 */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
