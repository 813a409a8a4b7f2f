/*
 * Static helpers that store earphone usage records in seven bean tables, export each table as a
 * JSON array string, and empty all seven tables at once. The two point-reading savers (noise
 * level, listening volume) store a start time and a value string. The five interval savers store a
 * start and an end time, plus a duration that CalendarUtil.calTimeDifference derives from those
 * two strings and that is kept as a decimal string. Each finder lists every row through findAll
 * and keeps only rows whose value field is present; the noise finder also requires a positive
 * number. The class holds no state of its own, so callers may call these methods in any order.
 */
package com.bm.earguardian.cache;

import android.util.Log;

import com.bm.earguardian.bean.Sta18dbBean;
import com.bm.earguardian.bean.Sta35dbBean;
import com.bm.earguardian.bean.StaHighTimeBean;
import com.bm.earguardian.bean.StaHoursBean;
import com.bm.earguardian.bean.StaListenVolumeBean;
import com.bm.earguardian.bean.StaNoiseBean;
import com.bm.earguardian.bean.StaNormalTimeBean;
import com.bm.earguardian.utils.CalendarUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 耳机参数数据处理类
 *
 */
public class DbCacheManager {

	/**
	 * 保存环境噪音db值
	 */
	public static boolean saveEnvironDbData(String starttime, String dbvalue) {
		// The bean is filled and saved inside the try so that any exception from the setters or
		// from save() ends the method with false before the debug echo runs.
		StaNoiseBean staNoiseBean = new StaNoiseBean();
		boolean isDo = false;
		try {
			staNoiseBean.setStartTime(starttime);
			staNoiseBean.setDbvalue(dbvalue);
			staNoiseBean.save();
			isDo = true;
		} catch (Exception e) {
			// isDo is still false here, because the assignment to true comes after save() and is
			// skipped when save() throws.
			return isDo;
		}

		// Console echo only: the row returned by findLast is fetched once for the check and again
		// for each printed field, and it has no effect on the returned flag.
		if (StaNoiseBean.findLast(StaNoiseBean.class) != null) {
			System.out.println("环境噪音:" + StaNoiseBean.findLast(StaNoiseBean.class).getStartTime() + " "
					+ StaNoiseBean.findLast(StaNoiseBean.class).getDbvalue());
		}
		return isDo;
	}

	/**
	 * 保存听音音量
	 *
	 * @param voicevalue
	 *            百分制
	 */
	public static boolean saveVolumeData(String starttime ,String voicevalue ){
		StaListenVolumeBean staListenVolumeBean= new StaListenVolumeBean();
		boolean isDo = false;

		// Same pattern as the noise saver: the percentage string is stored exactly as passed, with
		// no range check, and any exception leads to a return of false.
		try {
			staListenVolumeBean.setStartTime(starttime);
			staListenVolumeBean.setVoicevalue(voicevalue);
			staListenVolumeBean.save();
			isDo = true;
		}catch (Exception e){
			return isDo;
		}
		if (StaListenVolumeBean.findLast(StaListenVolumeBean.class) != null) {
			System.out.println("听音音量:" + StaListenVolumeBean.findLast(StaListenVolumeBean.class).getStartTime() + " "
					+ StaListenVolumeBean.findLast(StaListenVolumeBean.class).getVoicevalue());
		}
		return isDo;
	}

	/**
	 * Returns the volume string of the row given by findLast, or null when findLast returns null,
	 * so callers must handle null before parsing it.
	 */
	public static String findLastVolume(){
		 String voice = null;
		if (StaListenVolumeBean.findLast(StaListenVolumeBean.class) != null) {
			 voice = StaListenVolumeBean.findLast(StaListenVolumeBean.class).getVoicevalue();
		}
		return voice;
	}


	/**
	 * 听音时长
	 */
	public static boolean saveHoursData(String start  , String end  ){
		// The four interval-style savers below follow the same order: set the start and end
		// strings, compute the duration, store it as text, then save.
		System.out.println("startDate:" + start + " endDate:" + end);
		StaHoursBean staHoursBean = new StaHoursBean();
		staHoursBean.setStartTime(start);
		staHoursBean.setEndTime(end);
		int time = 0;
		try {
			// Only a ParseException from the duration calculation is caught here, and it returns
			// false before save(), so a bad date string leaves no row behind. Anything thrown by
			// save() itself is not caught and reaches the caller.
			time = CalendarUtil.calTimeDifference(start, end);
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
		// The int duration is turned into text by string concatenation, so for example 90 is
		// stored as "90", and the finders later return it unchanged.
		staHoursBean.setTimevalue(time + "");
		staHoursBean.save();
		if (StaHoursBean.findLast(StaHoursBean.class) != null) {
			System.out.println("听音时长:" + StaHoursBean.findLast(StaHoursBean.class).getStartTime() + " "
					+ StaHoursBean.findLast(StaHoursBean.class).getEndTime() + " "
					+ StaHoursBean.findLast(StaHoursBean.class).getTimevalue());
		}
		return true;
	}

	/**
	 * 保存18分贝db数据
	 */
	public static boolean save18DBData(String starttime, String endtime) {
		Sta18dbBean sta18dbBean = new Sta18dbBean();
		sta18dbBean.setStartTime(starttime);
		sta18dbBean.setEndTime(endtime);

		int time = 0;
		try {
			// Same duration rule as saveHoursData; only the column that receives the result
			// differs (etvalue).
			time = CalendarUtil.calTimeDifference(starttime, endtime);
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
		sta18dbBean.setEtvalue(time + "");
		sta18dbBean.save();
		if (Sta18dbBean.findLast(Sta18dbBean.class) != null) {
			System.out.println("18Db听音时长:" + Sta18dbBean.findLast(Sta18dbBean.class).getStartTime() + " "
					+ Sta18dbBean.findLast(Sta18dbBean.class).getEndTime() + " "
					+ Sta18dbBean.findLast(Sta18dbBean.class).getEtvalue());
		}
		return true;
	}

	/**
	 * 保存35分贝db数据
	 */
	public static boolean save35DBData(String starttime, String endtime) {
		Sta35dbBean sta35dbBean = new Sta35dbBean();
		sta35dbBean.setStartTime(starttime);
		sta35dbBean.setEndTime(endtime);

		int time = 0;
		try {
			// The duration is stored in tfvalue, the field that find35dbParamName reads back.
			time = CalendarUtil.calTimeDifference(starttime, endtime);
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
		sta35dbBean.setTfvalue(time + "");
		sta35dbBean.save();
		if (Sta35dbBean.findLast(Sta35dbBean.class) != null) {
			System.out.println("35Db听音时长:" + Sta35dbBean.findLast(Sta35dbBean.class).getStartTime() + " "
					+ Sta35dbBean.findLast(Sta35dbBean.class).getEndTime() + " "
					+ Sta35dbBean.findLast(Sta35dbBean.class).getTfvalue());
		}
		return true;
	}

	/**
	 * 保存高强度时长的时长
	 */
	public static boolean saveHighTimeData(String starttime, String endtime) {
		StaHighTimeBean staHigh = new StaHighTimeBean();
		staHigh.setStartTime(starttime);
		staHigh.setEndTime(endtime);

		int time = 0;
		try {
			// The duration is stored in acvalue, the field that findHighTimeParamName filters on.
			time = CalendarUtil.calTimeDifference(starttime, endtime);
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
		staHigh.setAcvalue(time + "");
		staHigh.save();
		if (StaHighTimeBean.findLast(StaHighTimeBean.class) != null) {
			System.out.println("高强度听音时间:" + StaHighTimeBean.findLast(StaHighTimeBean.class).getStartTime() + " "
					+ StaHighTimeBean.findLast(StaHighTimeBean.class).getEndTime() + " "
					+ StaHighTimeBean.findLast(StaHighTimeBean.class).getAcvalue());
		}
		return true;
	}

	/**
	 * 保存正常时长的时长
	 */
	public static boolean saveNormalTimeData(String starttime, String endtime) {
		StaNormalTimeBean staNormal = new StaNormalTimeBean();
		staNormal.setStartTime(starttime);
		staNormal.setEndTime(endtime);
		int time = 0;
		try {
			// The duration is stored in exvalue, the field that findNormalTimeParamName filters
			// on.
			time = CalendarUtil.calTimeDifference(starttime, endtime);
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
		staNormal.setExvalue(time + "");
		staNormal.save();
		if (StaNormalTimeBean.findLast(StaNormalTimeBean.class) != null) {
			System.out.println("正常听音时间:" + StaNormalTimeBean.findLast(StaNormalTimeBean.class).getStartTime() + " "
					+ StaNormalTimeBean.findLast(StaNormalTimeBean.class).getEndTime() + " "
					+ StaNormalTimeBean.findLast(StaNormalTimeBean.class).getExvalue());
		}
		return true;
	}

	/**
	 * 获取环境噪音json数据
	 * 
	 * **/
	public static String findNoiseParamName() {

		StaNoiseBean mNoiseBean = new StaNoiseBean();
		// The query runs through a throwaway instance, and its result covers every row in the
		// noise table, with no time filter.
		List<StaNoiseBean> list = mNoiseBean.findAll();
		List<Map<String, String>> list_result = new ArrayList<Map<String, String>>();
		String result = "";
		// A null or empty list skips the JSON step, so the method returns "" rather than "[]". If
		// rows exist but all are filtered out, it returns "[]".
		if (list != null && list.size() > 0) {
			list_result.clear();
			for (int i = 0; i < list.size(); i++) {
				HashMap<String, String> mHashMap = new HashMap<String, String>();
				// A row whose dbvalue is null is skipped. The map allocated just above is then
				// dropped unused.
				if (list.get(i).getDbvalue() != null) {
					// A non-numeric dbvalue makes Integer.parseInt throw NumberFormatException,
					// which is not caught here and ends the whole export.
					int value = Integer.parseInt(list.get(i).getDbvalue());
					// Only strictly positive readings are exported. For rows with dbvalue "0",
					// "55" and "-3", only the "55" row reaches the array.
					if (value > 0) {
						mHashMap.put("starttime", list.get(i).getStartTime());
						mHashMap.put("dbvalue", list.get(i).getDbvalue());
						list_result.add(mHashMap);
					}
				}

			}
			// Each map becomes one JSON object. The dbvalue stays a string, so the output looks
			// like [{"starttime":"…","dbvalue":"55"}].
			JSONArray jsonArray = new JSONArray(list_result);
			Log.e("testresult", jsonArray.toString());
			result = jsonArray.toString();
		}
		return result;
	}

	/**
	 * 听音音量
	 */
	public static String findListenVolumeParamName() {
		StaListenVolumeBean mListenVolumeBean = new StaListenVolumeBean();
		// The volume export keeps every row with a non-null voicevalue, whatever its number, and
		// gives no numeric parse or range check.
		List<StaListenVolumeBean> list = mListenVolumeBean.findAll();
		List<Map<String, String>> list_result = new ArrayList<Map<String, String>>();
		String result = "";
		if (list != null && list.size() > 0) {
			list_result.clear();
			for (int i = 0; i < list.size(); i++) {
				// Key names in each exported object match the bean field names: starttime plus
				// voicevalue here, timevalue, exvalue, acvalue, etvalue or tfvalue in the finders
				// below.
				if (list.get(i).getVoicevalue() != null) {
					HashMap<String, String> mHashMap = new HashMap<String, String>();
					mHashMap.put("starttime", list.get(i).getStartTime());
					mHashMap.put("voicevalue", list.get(i).getVoicevalue());
					list_result.add(mHashMap);
				}
			}
			JSONArray jsonArray = new JSONArray(list_result);
			Log.e("testresult", jsonArray.toString());
			result = jsonArray.toString();
		}
		return result;
	}

	/**
	 * 听音时长
	 */
	public static String findHoursParamName() {

		StaHoursBean mHoursBean = new StaHoursBean();
		List<StaHoursBean> list = mHoursBean.findAll();
		List<Map<String, String>> list_result = new ArrayList<Map<String, String>>();
		String result = "";
		if (list != null && list.size() > 0) {
			list_result.clear();
			for (int i = 0; i < list.size(); i++) {
				// Only starttime and the duration are exported. The stored end time is left out of
				// the JSON, so consumers cannot rebuild the interval from this output.
				if (list.get(i).getTimevalue() != null) {
					HashMap<String, String> mHashMap = new HashMap<String, String>();
					mHashMap.put("starttime", list.get(i).getStartTime());
					mHashMap.put("timevalue", list.get(i).getTimevalue());
					list_result.add(mHashMap);
				}
			}
			JSONArray jsonArray = new JSONArray(list_result);
			Log.e("testresult", jsonArray.toString());
			result = jsonArray.toString();
		}
		return result;
	}

	/**
	 * 正常听音时长
	 */
	public static String findNormalTimeParamName() {

		StaNormalTimeBean mNormalTimeBean = new StaNormalTimeBean();
		List<StaNormalTimeBean> list = mNormalTimeBean.findAll();
		List<Map<String, String>> list_result = new ArrayList<Map<String, String>>();
		String result = "";
		if (list != null && list.size() > 0) {
			list_result.clear();
			for (int i = 0; i < list.size(); i++) {
				// A row is skipped only when exvalue is null. A stored duration of "0" or a
				// negative value is still exported.
				if (list.get(i).getExvalue() != null) {
					HashMap<String, String> mHashMap = new HashMap<String, String>();
					mHashMap.put("starttime", list.get(i).getStartTime());
					mHashMap.put("exvalue", list.get(i).getExvalue());
					list_result.add(mHashMap);
				}
			}
			JSONArray jsonArray = new JSONArray(list_result);
			Log.e("testresult", jsonArray.toString());
			result = jsonArray.toString();
		}
		return result;
	}

	/**
	 * 高强度听音时长
	 */
	public static String findHighTimeParamName() {

		StaHighTimeBean mHighTimeBean = new StaHighTimeBean();
		List<StaHighTimeBean> list = mHighTimeBean.findAll();
		List<Map<String, String>> list_result = new ArrayList<Map<String, String>>();
		String result = "";
		if (list != null && list.size() > 0) {
			list_result.clear();
			for (int i = 0; i < list.size(); i++) {
				// Same filter as the other duration finders: rows are kept in the order findAll
				// returns them.
				if (list.get(i).getAcvalue() != null) {
					HashMap<String, String> mHashMap = new HashMap<String, String>();
					mHashMap.put("starttime", list.get(i).getStartTime());
					mHashMap.put("acvalue", list.get(i).getAcvalue());
					list_result.add(mHashMap);
				}
			}
			JSONArray jsonArray = new JSONArray(list_result);
			Log.e("testresult", jsonArray.toString());
			result = jsonArray.toString();
		}
		return result;
	}

	/**
	 * 18分贝
	 */
	public static String find18dbParamName() {
		Sta18dbBean m18dbBean = new Sta18dbBean();
		List<Sta18dbBean> list = m18dbBean.findAll();
		List<Map<String, String>> list_result = new ArrayList<Map<String, String>>();
		String result = "";
		if (list != null && list.size() > 0) {
			list_result.clear();
			for (int i = 0; i < list.size(); i++) {
				// The etvalue strings go out exactly as saved by save18DBData, so they have
				// already been through the int-to-text conversion.
				if (list.get(i).getEtvalue() != null) {
					HashMap<String, String> mHashMap = new HashMap<String, String>();
					mHashMap.put("starttime", list.get(i).getStartTime());
					mHashMap.put("etvalue", list.get(i).getEtvalue());
					list_result.add(mHashMap);
				}
			}
			JSONArray jsonArray = new JSONArray(list_result);
			Log.e("testresult", jsonArray.toString());
			result = jsonArray.toString();
		}
		return result;
	}

	/**
	 * 35分贝
	 */
	public static String find35dbParamName() {
		Sta35dbBean m35dbBean = new Sta35dbBean();
		List<Sta35dbBean> list = m35dbBean.findAll();
		List<Map<String, String>> list_result = new ArrayList<Map<String, String>>();
		String result = "";
		if (list != null && list.size() > 0) {
			list_result.clear();
			for (int i = 0; i < list.size(); i++) {
				// The tfvalue is the duration that save35DBData computed from the start and end
				// strings.
				if (list.get(i).getTfvalue() != null) {
					HashMap<String, String> mHashMap = new HashMap<String, String>();
					mHashMap.put("starttime", list.get(i).getStartTime());
					mHashMap.put("tfvalue", list.get(i).getTfvalue());
					list_result.add(mHashMap);
				}
			}
			JSONArray jsonArray = new JSONArray(list_result);
			Log.e("testresult", jsonArray.toString());
			result = jsonArray.toString();
		}
		return result;
	}

	/**
	 * 清空数据表数据
	 */
	public static void deleteData() {
		// 环境噪音表
		StaNoiseBean mNoiseBean = new StaNoiseBean();
		// Each table is emptied through its own throwaway bean instance. The seven calls are
		// independent, so an exception in one stops the ones after it.
		mNoiseBean.deleteAll();
		// 听音声音量表
		StaListenVolumeBean mListenVoice = new StaListenVolumeBean();
		mListenVoice.deleteAll();
		// 听音时长
		StaHoursBean mLitenHours = new StaHoursBean();
		mLitenHours.deleteAll();
		// 正常听音
		StaNormalTimeBean mNormalTime = new StaNormalTimeBean();
		mNormalTime.deleteAll();
		// 高强度
		StaHighTimeBean mHigh = new StaHighTimeBean();
		mHigh.deleteAll();
		// 18分贝
		Sta18dbBean m18db = new Sta18dbBean();
		m18db.deleteAll();
		// 35分贝
		Sta35dbBean m35db = new Sta35dbBean();
		// This call clears the last of the seven tables that the finders above read, so after
		// deleteData returns, each finder returns "".
		m35db.deleteAll();

	}

}
