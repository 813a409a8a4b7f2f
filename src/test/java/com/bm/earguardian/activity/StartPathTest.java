/*
 * Follows the launch path from WelComeActivity: the first launch goes to the guide pages, whose
 * start button on the last page opens MainActivity on the Home tab, and a second launch skips the
 * guide. Each screen is built from the intent the previous one recorded, because Robolectric
 * records started activities instead of opening them.
 */
package com.bm.earguardian.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.bm.earguardian.R;
import com.bm.earguardian.TestSupport;
import com.bm.earguardian.activity.homepage.HomePageFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

	@Before
	public void setUp() throws Exception {
		// Reset so that state left by other tests in the same JVM does not count.
		TestSupport.resetStatics();
	}

	/**
	 * Uses the package's launcher intent, so the welcome screen starts as it would from the home
	 * screen.
	 */
	private Intent launchAfterWelcome() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.bm.earguardian");
		WelComeActivity welcome = Robolectric.buildActivity(WelComeActivity.class, launcher).setup().get();
		// Two seconds of main-looper time let the welcome screen's delayed start of the next
		// screen run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		return shadowOf(welcome).getNextStartedActivity();
	}

	@Test
	public void firstLaunchShowsGuideThenHome_laterLaunchGoesHome() {
		Intent next = launchAfterWelcome();
		assertEquals(GuidancePageActivity.class.getName(), next.getComponent().getClassName());

		GuidancePageActivity guide = Robolectric.buildActivity(GuidancePageActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.whatsnew_viewpager);
		// The start button is on the last page; the 100 ms idle lets the pager settle there before
		// the click.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		guide.findViewById(R.id.iv_kaishi).performClick();
		Intent home = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, home).setup();
		MainActivity main = controller.get();
		// The Home menu item is selected and the homepage fragment is a HomePageFragment.
		assertTrue(main.findViewById(R.id.ll_menu_homepage).isSelected());
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("homepage"));
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("homepage") instanceof HomePageFragment);
		// Paused and stopped so this MainActivity does not keep running into the second launch.
		controller.pause().stop();

		// A launch after the guide has been seen goes straight to MainActivity.
		assertEquals(MainActivity.class.getName(), launchAfterWelcome().getComponent().getClassName());
	}
}
