/*
 * Checks that real managers reach TestSupport's server and that each answer arrives as BaseData
 * through NListener on the main looper's thread. The listener records every answer and the thread
 * it came on, and any error fails the test.
 */
package com.bm.earguardian.logics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.earguardian.TestSupport;
import com.bm.earguardian.bean.BaseData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A real manager's form POST reaches the server the setting names; its JSON answer comes back as BaseData on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class ManagerRequestTest {

	/**
	 * Filled by onResponse and read by the test only after waitFor has seen it grow.
	 */
	private final List<BaseData> answers = new ArrayList<>();
	private Thread answeredOn;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
		TestSupport.server().addUser("13800000000", "secret", "tom");
	}

	private BaseLogic.NListener<BaseData> listener() {
		return new BaseLogic.NListener<BaseData>() {
			@Override
			public void onResponse(BaseData data) {
				answeredOn = Thread.currentThread();
				answers.add(data);
			}

			@Override
			public void onErrResponse(VolleyError error) {
				// Thrown from the callback, so a network or parse error ends the test at once
				// instead of leaving waitFor to wait.
				throw new AssertionError(error);
			}
		};
	}

	@Test
	public void loginAnswersArriveAsBaseDataOnTheMainThread() {
		LoginManager manager = new LoginManager();
		manager.login("13800000000", "secret", 0, listener());
		TestSupport.waitFor(() -> answers.size() == 1);
		// The answer must be delivered on the main looper's thread, not on the thread that ran the
		// request.
		assertSame(Looper.getMainLooper().getThread(), answeredOn);
		assertEquals(1, answers.get(0).status);
		assertEquals("tom", answers.get(0).data.Members.nickname);

		manager.login("13800000000", "wrong", 0, listener());
		TestSupport.waitFor(() -> answers.size() == 2);
		// A wrong password still arrives through onResponse, with status 0, not as an error.
		assertEquals(0, answers.get(1).status);
	}

	@Test
	public void environmentalNoiseIsAskedAndAnswered() throws Exception {
		int member = TestSupport.server().addUser("13800000001", "secret", "ann");
		// The member id goes to the server as a string.
		new EnvironmentalNoiseManage().getEnviromentalNoise("" + member, "2026-03-02", "0", listener());
		TestSupport.waitFor(() -> answers.size() == 1);
		assertEquals(1, answers.get(0).status);
	}
}
