package com.bm.earguardian.activity.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.bm.earguardian.App;
import com.bm.earguardian.R;
import com.bm.earguardian.TestSupport;
import com.bm.earguardian.activity.MainActivity;

import headset.HeadsetStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HeadsetTest {

	private ActivityController<MainActivity> home;
	private HeadsetStandIn headset;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
		home = Robolectric.buildActivity(MainActivity.class).setup();
	}

	@After
	public void tearDown() {
		if (headset != null) {
			headset.close();
		}
		home.pause().stop();
	}

	/** Job 1: Bluetooth off is reported; the headset connects from the Home tab and disconnects. */
	@Test
	public void connectAndDisconnect() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		home.get().findViewById(R.id.ll_main_bluetooth).performClick();
		assertEquals("请手动打开蓝牙", ShadowToast.getTextOfLatestToast());

		headset = HeadsetStandIn.connect(home.get());
		assertTrue(App.getInstance().getmAutoConnect().getBtSocket().isConnected());
		headset.send(HeadsetStandIn.HELLO);
		headset.waitFor(0x0000); // the app's answer to the hello, APPtoEarCommand

		home.get().findViewById(R.id.ll_main_bluetooth).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confir).performClick();
		assertNull(App.getInstance().getmAutoConnect().getBtSocket());
		assertEquals("蓝牙连接已断开", ShadowToast.getTextOfLatestToast());
	}
}
