/*
 * Drives the Music setting tab of MainActivity and MusicSettingDetailActivity through clicks, taps
 * and touch events, then checks the frames HeadsetStandIn has received, the flags kept by
 * StatusInfoHelper and the CustomEQBean rows LitePal stores. setUp empties the stored curves and
 * saves the login flag before any tab opens. Each test calls openTab first; detail() must follow
 * the click that started the screen, since it reads getNextStartedActivity. touch and drag turn a
 * band and a value into coordinates on the curve, back hands a finished detail screen's result to
 * the tab, and frames() runs posted main-looper work after each step.
 */
package com.bm.earguardian.activity.musicsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.corelibs.utils.SharedPreferencesUtil;
import com.bm.earguardian.R;
import com.bm.earguardian.TestSupport;
import com.bm.earguardian.activity.MainActivity;
import com.bm.earguardian.bean.CustomEQBean;
import com.bm.earguardian.bean.GraphItem;
import com.bm.earguardian.utils.StatusInfoHelper;
import com.bm.earguardian.view.CustomEQGraphView;

import headset.HeadsetStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The Music setting tab: sound switches, system EQ presets, custom EQ curves. */
@RunWith(RobolectricTestRunner.class)
public class MusicSettingTest {

	private ActivityController<MainActivity> controller;
	private MainActivity main;
	/**
	 * Null in tests that open the tab without a headset; tearDown only closes it when set.
	 */
	private HeadsetStandIn headset;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
		// Stored curves would shift the list rows and the EQ positions the tests read, so every
		// test starts with none.
		DataSupport.deleteAll(CustomEQBean.class);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// Saves the login flag "1" under "Login" in the "EarGuardian" preferences after the
		// activity is built but before any tab opens.
		new SharedPreferencesUtil(main, "EarGuardian").saveString("Login", "1");
	}

	@After
	public void tearDown() {
		if (headset != null) headset.close();
		controller.pause().stop(); // ends the microphone thread
	}

	private static void frames() {
		// Runs 100 ms of main-looper time so posted layout and redraws take effect before the next
		// check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Connects the headset from the Home tab (if asked), then opens the Music setting tab. */
	private void openTab(boolean withHeadset) throws Exception {
		if (withHeadset) headset = HeadsetStandIn.connect(main);
		main.findViewById(R.id.ll_menu_shezhi).performClick();
		frames();
	}

	/** Waits until the headset has received exactly this frame. */
	private void received(int... bytes) {
		// Each int is narrowed to a byte, so -3 becomes 0xFD and a letter its character code; the
		// wait then searches every frame the headset has ever received, so an earlier identical
		// frame also counts.
		byte[] want = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) want[i] = (byte) bytes[i];
		HeadsetStandIn.idleUntil(() -> headset.frames().stream().anyMatch(f -> Arrays.equals(f, want)));
	}

	/** Opens the detail screen the tab has just started; draws its curve (Robolectric draws no window). */
	private MusicSettingDetailActivity detail(Intent intent) {
		MusicSettingDetailActivity d = Robolectric.buildActivity(MusicSettingDetailActivity.class, intent).setup().get();
		frames();
		View graph = d.findViewById(R.id.study_graph);
		// Bitmap.createBitmap rejects a zero width or height, so the graph must already have been
		// laid out by setup and frames().
		graph.draw(new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888)));
		return d;
	}

	/** Hands the detail screen's result back to the tab. */
	private void back(Intent intent, MusicSettingDetailActivity d) {
		assertTrue(d.isFinishing());
		// The check above ensures only a screen that closed itself hands back its result code.
		shadowOf(main).receiveResult(intent, shadowOf(d).getResultCode(), null);
		frames();
	}

	private static int[] curve(MusicSettingDetailActivity d) {
		// Five items, one per band from left to right; only their value fields are compared.
		List<GraphItem> items = ((CustomEQGraphView) d.findViewById(R.id.study_graph)).getStudyGraphItems();
		return items.stream().mapToInt(i -> i.value).toArray();
	}

	/** Touches a band of the curve where its value reads v. */
	private static void touch(MusicSettingDetailActivity d, int band, int v) {
		View graph = d.findViewById(R.id.study_graph);
		// Bands sit at x = (band + 1) × s with s a sixth of the screen width, the zero line at y =
		// 3s, and one unit is s × 2/15 pixels rounded down. For a 320-pixel width, s = 53 and step
		// = 7, so band 1 at value 6 is touched at (106, 159 − 42 − 0.5) = (106, 116.5).
		int s = graph.getResources().getDisplayMetrics().widthPixels / 6;
		int step = (int) (s * 2f / 15);
		// signum moves the half pixel towards the zero line, and leaves value 0 exactly on it.
		float y = 3 * s - v * step - Math.signum(v) * 0.5f;
		long t = SystemClock.uptimeMillis();
		graph.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (band + 1) * s, y, 0));
		// Down and up share the same point, 300 ms apart.
		graph.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, (band + 1) * s, y, 0));
	}

	/** Drags a band slowly from value a to value b, three pixels a step, and lifts the finger without a fling. */
	private static void drag(MusicSettingDetailActivity d, int band, int a, int b) {
		View graph = d.findViewById(R.id.study_graph);
		int s = graph.getResources().getDisplayMetrics().widthPixels / 6;
		int step = (int) (s * 2f / 15);
		// Same grid as touch; y starts half a pixel below value a and ends half a pixel below
		// value b.
		float x = (band + 1) * s, y = 3 * s - a * step - 0.5f, end = 3 * s - b * step - 0.5f;
		long t0 = SystemClock.uptimeMillis(), t = t0;
		graph.dispatchTouchEvent(MotionEvent.obtain(t0, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The loop only moves upwards, so b must be above a; otherwise only the down and up are
		// sent. With step 7, dragging 0 to 6 goes from y = 158.5 to 116.5 in 14 moves of 3 pixels,
		// 200 ms apart.
		while (y > end) {
			y = Math.max(end, y - 3);
			graph.dispatchTouchEvent(MotionEvent.obtain(t0, t += 200, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// The finger rests 500 ms at the last point before lifting, so no velocity is left for a
		// fling.
		graph.dispatchTouchEvent(MotionEvent.obtain(t0, t + 500, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Confirms the dialog on top, with this name typed in if one is given. */
	private static void confirmDialog(String name) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Pass a name only for a dialog that has et_eq_name; otherwise findViewById returns null
		// and setText throws.
		if (name != null) ((EditText) dialog.findViewById(R.id.et_eq_name)).setText(name);
		dialog.findViewById(R.id.btn_dialog_confir).performClick();
		frames();
	}

	private static List<CustomEQBean> rows() {
		// All stored curves with no ordering; tests index get(0) only when a single row exists.
		return DataSupport.findAll(CustomEQBean.class);
	}

	/** Job 1: SRS and mute send their frames; the headset's features frame sets both boxes. */
	@Test
	public void soundSwitches() throws Exception {
		openTab(false);
		CheckBox srs = (CheckBox) main.findViewById(R.id.cb_musicsetting_fun2);
		CheckBox mute = (CheckBox) main.findViewById(R.id.cb_musicsetting_fun3);
		// Without a headset the box does not stay checked and a warning dialog with
		// musicsetting_warning1 appears.
		srs.performClick();
		assertFalse(srs.isChecked());
		assertEquals(main.getString(R.string.musicsetting_warning1),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textv_content)).getText().toString());

		headset = HeadsetStandIn.connect(main);
		srs.performClick();
		// SRS on is the seven-byte frame with 0x41, 0x0b and value 1; mute on is the shorter
		// 'G','S',1,0.
		received('G', 'S', 0x41, 0x0b, 1, 1, 0);
		mute.performClick();
		received('G', 'S', 1, 0);
		// the choice is kept, so the tab's onStart re-applies it and sends nothing
		assertEquals("true", StatusInfoHelper.getInstatnce(main).getSRSStatus());
		assertEquals("true", StatusInfoHelper.getInstatnce(main).getNoVoiceStatus());

		// A features frame with both off must uncheck both boxes, store "false", and make the app
		// send the SRS-off and 'G','S',0,0 frames; those differ from the earlier ones, so received
		// cannot match the old frames.
		headset.mute = 0;
		headset.srs = 0;
		headset.send(headset.features());
		HeadsetStandIn.idleUntil(() -> !srs.isChecked() && !mute.isChecked());
		assertEquals("false", StatusInfoHelper.getInstatnce(main).getSRSStatus());
		assertEquals("false", StatusInfoHelper.getInstatnce(main).getNoVoiceStatus());
		received('G', 'S', 0x41, 0x0b, 1, 0, 0);
		received('G', 'S', 0, 0);
	}

	/** Job 2: a tap sends the preset and marks it; a long press shows its curve. */
	@Test
	public void systemPresets() throws Exception {
		openTab(true);
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gv_ms_settingeq);
		// Seven system presets, positions 0 to 6.
		assertEquals(7, grid.getCount());
		// Tapping position 3 sends the 0x4107 frame with value 3 and stores "3" as the EQ
		// position.
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		received('G', 'S', 0x41, 0x07, 1, 3, 0);
		assertEquals("3", StatusInfoHelper.getInstatnce(main).getEQPosition());
		// The selection mark is only redrawn after posted work runs.
		frames();
		assertEquals(View.VISIBLE, grid.getChildAt(3).findViewById(R.id.iv_item_seleted).getVisibility());
		assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.iv_item_seleted).getVisibility());

		// The grid's long-click listener is called directly; position 1 opens the detail screen
		// for the preset named 爵士 with its five band values.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
		MusicSettingDetailActivity d = detail(shadowOf(main).getNextStartedActivity());
		assertEquals("爵士", ((TextView) d.findViewById(R.id.tv_ms_kind)).getText().toString());
		assertEquals("[0, 5, 5, 6, 3]", Arrays.toString(curve(d)));
	}

	/** Job 3: a slow drag moves the band step by step and the headset gets the new curve. */
	@Test
	public void slowDrag() throws Exception {
		openTab(true);
		main.findViewById(R.id.rl_custom_eq).performClick();
		MusicSettingDetailActivity d = detail(shadowOf(main).getNextStartedActivity());
		// Dragging band 1 from 0 to 6 changes only that band; the custom curve frame is 'G','S',0
		// followed by the five values.
		drag(d, 1, 0, 6);
		assertEquals("[0, 6, 0, 0, 0]", Arrays.toString(curve(d)));
		received('G', 'S', 0, 6, 0, 0, 0, 0);
	}

	/** Job 3: deleting a curve listed above the marked one leaves the mark on the marked one. */
	@Test
	public void deleteKeepsTheMark() throws Exception {
		for (String name : new String[] {"甲", "乙"}) {
			CustomEQBean bean = new CustomEQBean();
			bean.setEQ_Name(name);
			bean.save();
		}
		// Positions 0 to 6 are the system presets and saved curves follow from 7, so "8" marks the
		// second saved curve.
		StatusInfoHelper.getInstatnce(main).setEQPosition("8"); // 乙
		openTab(false);
		frames(); // lays out the rows
		ListView list = (ListView) main.findViewById(R.id.nlv_ms_customeq);
		// Child 0 of the list is its header, so child 1 is the first curve, 甲.
		list.getChildAt(1).findViewById(R.id.iv_delete).performClick(); // the row's own delete button
		frames();
		// After the delete, 乙 has moved up into child 1 and must still show the check mark.
		View row = list.getChildAt(1);
		assertEquals("乙", ((TextView) row.findViewById(R.id.tv_item_customname)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_chooseRight).getVisibility());
	}

	/** Job 3: a custom curve is drawn, reset, saved under a name, reopened, overwritten, renamed, deleted. */
	@Test
	public void customCurves() throws Exception {
		openTab(true);
		main.findViewById(R.id.rl_custom_eq).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// A new curve starts flat.
		MusicSettingDetailActivity d = detail(intent);
		assertEquals("[0, 0, 0, 0, 0]", Arrays.toString(curve(d)));
		// A single tap already sends the whole curve; reset then returns every band to 0.
		touch(d, 1, 6);
		received('G', 'S', 0, 6, 0, 0, 0, 0);
		d.findViewById(R.id.btn_ms_reset).performClick();
		assertEquals("[0, 0, 0, 0, 0]", Arrays.toString(curve(d)));
		touch(d, 1, 6);
		touch(d, 3, -3);
		received('G', 'S', 0, 6, 0, -3, 0, 0);
		d.findViewById(R.id.btn_ms_save).performClick();
		confirmDialog(null); // no saved names yet: a new one
		confirmDialog("  "); // a blank name saves nothing
		// Still empty after the blank name; the next confirm with a real name saves exactly one
		// row.
		assertTrue(rows().isEmpty());
		confirmDialog("我的EQ");
		assertEquals(1, rows().size());
		assertEquals("我的EQ", rows().get(0).getEQ_Name());
		// EQ_Para1 to EQ_Para5 hold bands 0 to 4, so band 3's -3 lands in EQ_Para4 and band 4's 9
		// later in EQ_Para5.
		assertEquals(-3, rows().get(0).getEQ_Para4());
		back(intent, d);

		ListView list = (ListView) main.findViewById(R.id.nlv_ms_customeq);
		ViewGroup row = (ViewGroup) list.getChildAt(1);
		assertEquals("我的EQ", ((TextView) row.findViewById(R.id.tv_item_customname)).getText().toString());
		// Position 1 is the saved curve, since position 0 is the header; it reopens with the saved
		// values.
		list.performItemClick(row, 1, 0);
		intent = shadowOf(main).getNextStartedActivity();
		d = detail(intent);
		assertEquals("[0, 6, 0, -3, 0]", Arrays.toString(curve(d)));
		// Band 4 goes to 9; saving now lists the existing names, and choosing one overwrites that
		// row instead of adding another.
		touch(d, 4, 9);
		d.findViewById(R.id.btn_ms_save).performClick();
		ListView names = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_eq_name);
		names.performItemClick(null, 0, 0); // overwrite the saved one
		received('G', 'S', 0);
		assertEquals(1, rows().size());
		assertEquals(9, rows().get(0).getEQ_Para5());
		back(intent, d);
		// The overwritten curve becomes the selected EQ: position 7, the first after the seven
		// presets.
		assertEquals("7", StatusInfoHelper.getInstatnce(main).getEQPosition());

		row = (ViewGroup) list.getChildAt(1);
		row.getChildAt(1).performClick(); // swipe menu: rename
		confirmDialog("新名字");
		assertEquals("新名字", rows().get(0).getEQ_Name());
		// The row is looked up again after the rename so its refreshed name is read.
		row = (ViewGroup) list.getChildAt(1);
		assertEquals("新名字", ((TextView) row.findViewById(R.id.tv_item_customname)).getText().toString());
		row.getChildAt(2).performClick(); // swipe menu: delete
		confirmDialog(null);
		assertTrue(rows().isEmpty());
		assertEquals(2, list.getChildCount()); // header and footer
	}
}
