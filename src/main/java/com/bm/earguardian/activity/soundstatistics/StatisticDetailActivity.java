/*
 * Shows a chart and a summary figure for one of three categories, "noise", "volume" or "hour",
 * which arrives in the launching intent together with a value. Tapping day, week or month in the
 * stat navigation sets the period field type to 0, 1 or 2, loads that period's list into the
 * horizontal date view and requests its last entry. Tapping a date item requests that entry
 * instead. Every request goes through getData to the statistics manager with this activity as
 * listener, and onResponse rebuilds the shared mlist from the reply and redraws the chart.
 */
package com.bm.earguardian.activity.soundstatistics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.utils.ToastMgr;
import com.bm.earguardian.R;
import com.bm.earguardian.activity.BaseActivity;
import com.bm.earguardian.bean.BaseData;
import com.bm.earguardian.bean.NetWorkStaHoursBean;
import com.bm.earguardian.bean.NetWorkStaNoiseBean;
import com.bm.earguardian.bean.NetWorkStaVolumeBean;
import com.bm.earguardian.bean.TimeStatisticsBean;
import com.bm.earguardian.logics.StatisticsDetailManager;
import com.bm.earguardian.utils.CalendarUtil;
import com.bm.earguardian.utils.PersonalHelper;
import com.bm.earguardian.view.CustomTimeStatisticView;
import com.bm.earguardian.view.HorizontalDateView;
import com.bm.earguardian.view.NavigationBar;
import com.bm.earguardian.view.SoundStatNavigation;

import java.util.ArrayList;
import java.util.List;

public class StatisticDetailActivity extends BaseActivity implements View.OnClickListener, SoundStatNavigation.OnSoundStatNavClicked, HorizontalDateView.OnDateItemClickedListener,BaseLogic.NListener<BaseData>{

	private NavigationBar navBar;
	private SoundStatNavigation statNav;
	private HorizontalDateView hdView;
	private TextView tv_detail;
	private TextView tv_title;
	private TextView tv_desc;
	private SoundStatisticsFragment fr_soundstatics;
	private CustomTimeStatisticView ctView;
	/**
	 * Points handed to the chart by refresh; cleared on every period switch and refilled on every
	 * successful response.
	 */
	private List<TimeStatisticsBean> mlist = new ArrayList<TimeStatisticsBean>();
	/**
	 * Must be one of the three keys matched in getData, setData and onResponse; any other value
	 * requests and shows nothing, and null throws at the first equals call.
	 */
	private String category;
	private String value;
	/**
	 * Current period: 0 day, 1 week, 2 month. It starts at 0, which matches the first request made
	 * in init.
	 */
	private int type;
	private StatisticsDetailManager manager = new StatisticsDetailManager();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statisticdetail);
		// Views are bound first because init writes titles into them and addListeners registers on
		// them.
		findViews();
		init();
		addListeners();
	}
	@Override
	public void onClick(View v) {
	}
	@Override
	public void findViews() {
		navBar = (NavigationBar) findViewById(R.id.navbar);
		statNav = (SoundStatNavigation) findViewById(R.id.statNav);
		hdView = (HorizontalDateView) findViewById(R.id.hdView);
		tv_detail = (TextView) findViewById(R.id.tv_detail);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		ctView = (CustomTimeStatisticView) findViewById(R.id.ctv_mline);
		
	}
	
	@Override
	public void init() {
		// 页面初始化
		Intent intent = getIntent();
		category = intent.getStringExtra("category");
		// Read and passed on, but setData does not use it.
		value = intent.getStringExtra("value");
		setData(value,category);
		
		// The first load asks for the current date with period 0, the same as the initial type.
		getData(CalendarUtil.getCurrentDate(), category, 0);
	}
	@Override
	public void addListeners() {
		statNav.setOnSoundStatNavClickedListener(this);
		hdView.setOnDateItemClickedListener(this);
	}

	/**
	 * Gives the chart the current category, period and mlist, then calls invalidate so it redraws
	 * with them.
	 */
	private void refresh(String category,int type) {
		ctView.setCategory(category);
		ctView.setType(type);
		ctView.setData(mlist);
		ctView.invalidate();
		
	}

	/**
	 * Shows the loading dialog and asks the manager for one category's data for date and period.
	 * The period goes out as text, so type 1 is sent as "1", and the user id comes from
	 * PersonalHelper. The reply arrives in onResponse or onErrResponse, and both close the dialog.
	 * An unknown category shows no dialog and sends nothing.
	 */
	public void getData(String date, String category, int type) {
		if(category.equals("noise")) {
			loadingDialog.setTitile("环境噪音数据加载中...");
			loadingDialog.show();
			manager.getNoiseDetail(PersonalHelper.getInstance(
					StatisticDetailActivity.this).getUserId(), date, type+"", "0", this);
		}else if(category.equals("volume")){
			loadingDialog.setTitile("听音音量数据数据加载中...");
			loadingDialog.show();
			manager.getVolumeDetail(PersonalHelper.getInstance(
					StatisticDetailActivity.this).getUserId(), date, type+"", "0", this);
		}else if(category.equals("hour")) {
			loadingDialog.setTitile("听音时长数据加载中...");
			loadingDialog.show();
			manager.getHoursDetail(PersonalHelper.getInstance(
					StatisticDetailActivity.this).getUserId(), date, type+"", "0", this);
		}
		

	}

	@Override
	public void onDayClicked(View view) {
		type = 0;
		hdView.setData(CalendarUtil.getDayData());
		// Emptying and redrawing the chart before the request keeps the previous period's points
		// from showing while the new data loads.
		mlist.clear();
		refresh(category, type);
		List<String> list = CalendarUtil.getDayData();
		// The last entry of the day list is the one requested when the day tab is chosen.
		String curdate = CalendarUtil.convetPointToNomal(list.get(list.size() - 1));//当前日期
		ToastMgr.show(curdate);
		getData(curdate,category,type);
	}

	@Override
	public void onWeekClicked(View view) {
		type = 1;
		hdView.setData(CalendarUtil.getWeekData());
		mlist.clear();
		refresh(category, type);
		List<String> listweek = CalendarUtil.getWeekData();
		// Same as the day case, using the week list and its own converter.
		String msgweek = CalendarUtil.convetPointToNomalWeek(listweek.get(listweek.size() - 1));
		ToastMgr.show(msgweek);
		getData(msgweek,category,type);
	}

	@Override
	public void onMonthClicked(View view) {
		type = 2;
		hdView.setData(CalendarUtil.getMonthData());
		mlist.clear();
		refresh(category, type);
		List<String> listmonth = CalendarUtil.getMonthData();
		String msgmoth = CalendarUtil.convetPointToNomalMonth(listmonth.get(listmonth.size() - 1));
		ToastMgr.show(msgmoth);
		getData(msgmoth,category,type);
	}

	/**
	 * Sets the navigation title and the two text views for the category. An unknown category
	 * leaves them unchanged.
	 */
	public void setData(String value,String category){
		
		if(category.equals("noise")) {
			navBar.setTitle("环境噪音统计");
			tv_title.setText(getResources().getString(R.string.tytj_hin17));
			tv_desc.setText(getResources().getString(R.string.tytj_hin9));
		}else if(category.equals("volume")){
			navBar.setTitle("听音音量统计");
			tv_title.setText(getResources().getString(R.string.tytj_hin18));
			tv_desc.setText(getResources().getString(R.string.tytj_hin9));
		}else if(category.equals("hour")) {
			navBar.setTitle("听音时间统计");
			tv_title.setText(getResources().getString(R.string.tytj_hin19));
			tv_desc.setText(getResources().getString(R.string.tytj_hin20));;
		}
		
	}
	
	//点击Item条目的回调
	@Override
	public void onDateItemClicked(int position, View view, ViewGroup parent) {
		System.out.println("detail position:" + position);
		// position indexes the list shown for the current period, so type picks both the list and
		// the converter; any type outside 0 to 2 ignores the click.
		switch (type) {
		case 0:
			getDayDetail(position);
			break;
		case 1:
			getWeekDetail(position);
			break;
		case 2:
			getMonthDetail(position);
			break;
		}
	}
	@Override
	public void onResponse(BaseData data) {
		loadingDialog.dismiss();
		if(data.status==1){
			if(category.equals("noise")) {
				// The period picks the label converter for each record's createDate:
				// convertDateHHmm for day, convertDayOfWeek for week, convertDayOfMonth for month.
				// The value is envNoise in all three cases.
				switch (type) {
				case 0:
		
					List<NetWorkStaNoiseBean> lst_result = data.data.Noiseanalysis;
					mlist.clear();
					// A null or empty list leaves mlist empty, so the chart redraws with no points
					// and only the figure is updated.
					if(lst_result!=null&&lst_result.size()>0) {
						for (NetWorkStaNoiseBean   networkStaNoiseBean: lst_result) {
							mlist.add(new TimeStatisticsBean(CalendarUtil.convertDateHHmm(networkStaNoiseBean.createDate),networkStaNoiseBean.envNoise));
						}
					}
					refresh(category, type);
					// AvgNoise is shown as it is, with no unit added.
					tv_detail.setText(data.data.AvgNoise+"");
					break;
				case 1:
					List<NetWorkStaNoiseBean> lst_week = data.data.Noiseanalysis;
					mlist.clear();
					if(lst_week!=null&&lst_week.size()>0) {
						for (NetWorkStaNoiseBean   networkStaNoiseBean: lst_week) {
							mlist.add(new TimeStatisticsBean(CalendarUtil.convertDayOfWeek(networkStaNoiseBean.createDate),networkStaNoiseBean.envNoise));
						}
					}
		
					refresh(category, type);
					tv_detail.setText(data.data.AvgNoise+"");
					break;
				case 2:
					List<NetWorkStaNoiseBean> lst_month = data.data.Noiseanalysis;
					mlist.clear();
					if(lst_month!=null&&lst_month.size()>0) {
						for (NetWorkStaNoiseBean   networkStaNoiseBean: lst_month) {
							mlist.add(new TimeStatisticsBean(CalendarUtil.convertDayOfMonth(networkStaNoiseBean.createDate),networkStaNoiseBean.envNoise));
						}
					}
		
					refresh(category, type);
					tv_detail.setText(data.data.AvgNoise+"");
					break;
		
				}
				
			}else if(category.equals("volume")){
				switch (type) {
				case 0:
					// Volume records use testDate for the label and acousticVolume for the value,
					// and the figure is AvgSound.
					List<NetWorkStaVolumeBean> lst_result = data.data.Listensoundstatistics;
					mlist.clear();
					if(lst_result!=null&&lst_result.size()>0) {
						for (NetWorkStaVolumeBean   netWorkStaVolumeBean: lst_result) {
							mlist.add(new TimeStatisticsBean(CalendarUtil.convertDateHHmm(netWorkStaVolumeBean.testDate),netWorkStaVolumeBean.acousticVolume));
						}
					}
					refresh(category, type);
					tv_detail.setText(data.data.AvgSound+"");
					break;
				case 1:
					List<NetWorkStaVolumeBean> lst_week = data.data.Listensoundstatistics;
					mlist.clear();
					if(lst_week!=null&&lst_week.size()>0) {
						for (NetWorkStaVolumeBean   netWorkStaVolumeBean: lst_week) {
							mlist.add(new TimeStatisticsBean(CalendarUtil.convertDayOfWeek(netWorkStaVolumeBean.testDate),netWorkStaVolumeBean.acousticVolume));
						}
					}
					refresh(category, type);
					tv_detail.setText(data.data.AvgSound+"");
					break;
				case 2:
					List<NetWorkStaVolumeBean> list_month = data.data.Listensoundstatistics;
					mlist.clear();
					if(list_month!=null&&list_month.size()>0) {
						for (NetWorkStaVolumeBean   netWorkStaVolumeBean: list_month) {
							mlist.add(new TimeStatisticsBean(CalendarUtil.convertDayOfMonth(netWorkStaVolumeBean.testDate),netWorkStaVolumeBean.acousticVolume));
						}
					}
					refresh(category, type);
					tv_detail.setText(data.data.AvgSound+"");
					break;
				}
			}else if(category.equals("hour")){
				switch (type) {
				case 0:
					// Hour records use testDate and listeningTime, and the figure is SUMTime.
					List<NetWorkStaHoursBean> lst_result = data.data.CountTimeList;
					mlist.clear();
					if(lst_result!=null&&lst_result.size()>0) {
						for (NetWorkStaHoursBean   hoursBean : lst_result) {
							mlist.add(new TimeStatisticsBean(CalendarUtil.convertDateHHmm(hoursBean.testDate),hoursBean.listeningTime));
						}
					}
					refresh(category, type);
					tv_detail.setText(data.data.SUMTime+"");
					break;
				case 1:
					List<NetWorkStaHoursBean> lst_week = data.data.CountTimeList;
					mlist.clear();
					if(lst_week!=null&&lst_week.size()>0) {
						for (NetWorkStaHoursBean   hoursBean : lst_week) {
							mlist.add(new TimeStatisticsBean(CalendarUtil.convertDayOfWeek(hoursBean.testDate),hoursBean.listeningTime));
						}
					}
					refresh(category, type);
					tv_detail.setText(data.data.SUMTime+"");
					break;
				case 2:
					List<NetWorkStaHoursBean> lst_month = data.data.CountTimeList;
					mlist.clear();
					if(lst_month!=null&&lst_month.size()>0) {
						for (NetWorkStaHoursBean   hoursBean : lst_month) {
							mlist.add(new TimeStatisticsBean(CalendarUtil.convertDayOfMonth(hoursBean.testDate),hoursBean.listeningTime));
						}
					}
					refresh(category, type);
					tv_detail.setText(data.data.SUMTime+"");
					break;
				}
			}
		}else{
			ToastMgr.show(data.msg);
		}
	}
	@Override
	public void onErrResponse(VolleyError error) {
		// The dialog is closed and the failure shown; the chart keeps whatever it held before the
		// request.
		loadingDialog.dismiss();
		ToastMgr.show(getResources().getString(R.string.net_error));
		
	}

	/**
	 * 获取某一天的 mlist
	 * @param position
	 */
	private void getDayDetail(int position) {
		// position must lie within the day list.
		List<String> list = CalendarUtil.getDayData();
		// The list is fetched again here, so position points to the item the user tapped only
		// while CalendarUtil returns the same entries it gave when hdView was filled.
		String curdate = CalendarUtil.convetPointToNomal(list.get(position));
		ToastMgr.show(curdate);
		getData(curdate,category,type);
	}
	/**
	 * 获取某一周的 mlist
	 * @param position
	 */
	private void getWeekDetail(int position) {
		// The week list is rebuilt the same way as in onWeekClicked, and position must lie within
		// it.
		List<String> listweek = CalendarUtil.getWeekData();
		String msgweek = CalendarUtil.convetPointToNomalWeek(listweek.get(position));
		ToastMgr.show(msgweek);
		getData(msgweek,category,type);
	}
	/**
	 * 获取某一月的 mlist
	 * @param position
	 */
	private void getMonthDetail(int position) {
		// The month list is rebuilt the same way as in onMonthClicked, and position must lie
		// within it.
		List<String> listmonth = CalendarUtil.getMonthData();
		String msgmoth = CalendarUtil.convetPointToNomalMonth(listmonth.get(position));
		ToastMgr.show(msgmoth);
		getData(msgmoth,category,type);
	}
}
