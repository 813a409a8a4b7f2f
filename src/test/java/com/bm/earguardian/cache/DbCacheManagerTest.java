/*
 * Checks DbCacheManager's static store for the statistics that are uploaded. Each save takes a
 * start time and either a reading or an end time. The matching find method returns a JSON array
 * holding one object with starttime and a value key. deleteData empties every store. A start time
 * that cannot be parsed makes the save return false and store nothing.
 */
package com.bm.earguardian.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bm.earguardian.TestSupport;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DbCacheManagerTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
	}

	/**
	 * Requires exactly one element, so an extra row, such as the zero noise reading, makes the
	 * test fail.
	 */
	private static void assertItem(String json, String key, String start, String value) throws Exception {
		JSONArray array = new JSONArray(json);
		assertEquals(1, array.length());
		assertEquals(start, array.getJSONObject(0).getString("starttime"));
		assertEquals(value, array.getJSONObject(0).getString(key));
	}

	@Test
	public void eachStatisticIsStoredAndReadBackAsUploadParameters() throws Exception {
		DbCacheManager.saveEnvironDbData("2026-12-01 10:00", "62");
		DbCacheManager.saveEnvironDbData("2026-12-01 10:01", "0");
		DbCacheManager.saveVolumeData("2026-12-01 10:00", "47");
		DbCacheManager.saveHoursData("2026-12-01 10:00", "2026-12-01 11:30");
		DbCacheManager.save18DBData("2026-12-01 10:00", "2026-12-01 10:20");
		DbCacheManager.save35DBData("2026-12-01 10:00", "2026-12-01 10:45");
		DbCacheManager.saveHighTimeData("2026-12-01 10:00", "2026-12-01 10:05");
		DbCacheManager.saveNormalTimeData("2026-12-01 10:00", "2026-12-01 12:00");

		// a zero noise reading is not uploaded
		assertItem(DbCacheManager.findNoiseParamName(), "dbvalue", "2026-12-01 10:00", "62");
		assertItem(DbCacheManager.findListenVolumeParamName(), "voicevalue", "2026-12-01 10:00", "47");
		// Values saved with an end time come back as the minutes between the two times: 10:00 to
		// 11:30 gives 90, and 10:00 to 12:00 gives 120 below.
		assertItem(DbCacheManager.findHoursParamName(), "timevalue", "2026-12-01 10:00", "90");
		assertItem(DbCacheManager.find18dbParamName(), "etvalue", "2026-12-01 10:00", "20");
		assertItem(DbCacheManager.find35dbParamName(), "tfvalue", "2026-12-01 10:00", "45");
		assertItem(DbCacheManager.findHighTimeParamName(), "acvalue", "2026-12-01 10:00", "5");
		assertItem(DbCacheManager.findNormalTimeParamName(), "exvalue", "2026-12-01 10:00", "120");

		DbCacheManager.deleteData();
		// After deleteData, a find returns an empty string rather than an empty JSON array.
		assertEquals("", DbCacheManager.findNoiseParamName());
		assertEquals("", DbCacheManager.findNormalTimeParamName());
	}

	@Test
	public void anUnreadableTimeStoresNothing() throws Exception {
		// The start is not a parseable time, so the save reports false and the store stays empty.
		assertFalse(DbCacheManager.saveHoursData("yesterday", "2026-12-01 11:30"));
		assertEquals("", DbCacheManager.findHoursParamName());
	}
}
