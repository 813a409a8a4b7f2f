/*
 * Shows one statistic figure with its title and description, plus a daily line chart filled with
 * six fixed points. The figure and its category come from the fragment arguments "value" and
 * "type", read once the view exists. The host can call setData again later to change them.
 */
package com.bm.earguardian.activity.soundstatistics;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bm.earguardian.R;
import com.bm.earguardian.bean.TimeStatisticsBean;
import com.bm.earguardian.view.CustomTimeStatisticView;

import java.util.ArrayList;
import java.util.List;

public class StatisticsFragment extends Fragment implements View.OnClickListener {

	/**
	 * 上下文的Activity对象
	 */
	protected Activity mActivity;

	private TextView tv_detail;
	private TextView tv_title;
	private TextView tv_desc;

	/**
	 * Public so the host can reach the chart directly.
	 */
	public CustomTimeStatisticView ctView;

	/**
	 * Set to true in init once the views are bound, so the host can check it before calling
	 * setData.
	 */
	public boolean isReady = false;
	private List<TimeStatisticsBean> mlist = new ArrayList<TimeStatisticsBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		// 初始化view
		return inflater.inflate(R.layout.fragment_statistics, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// 绑定view
		findViews(view);
		// 页面初始化
		init();
		// 设置监听器
		addListeners();
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 设置控件数据
	 * 
	 * @param value
	 *            数据大小
	 * @param type
	 *            数据类别 0 表示环境噪音 1 表示听音音量 2 表示听音时长
	 */
	public void setData(int value, int type) {
		// Units follow type: 0 gives dB, 1 gives %, 2 gives min. Only 1 and 2 also update the
		// chart's category here; the chart's own type is its period, which init sets to daily.
		switch (type) {
		case 0:
			tv_detail.setText(value + "dB");
			tv_title.setText(mActivity.getResources().getString(R.string.tytj_hin17));
			tv_desc.setText(mActivity.getResources().getString(R.string.tytj_hin9));
			break;
		case 1:
			tv_detail.setText(value + "%");
			tv_title.setText(mActivity.getResources().getString(R.string.tytj_hin18));
			tv_desc.setText(mActivity.getResources().getString(R.string.tytj_hin9));
			ctView.setCategory("volume");
			ctView.invalidate();
			break;
		case 2:
			tv_detail.setText(value + "min");
			tv_title.setText(mActivity.getResources().getString(R.string.tytj_hin19));
			tv_desc.setText(mActivity.getResources().getString(R.string.tytj_hin20));;
			ctView.setCategory("hour");
			ctView.invalidate();
			break;
		}
	}

	private void addListeners() {
	}

	private void findViews(View view) {
		tv_detail = (TextView) view.findViewById(R.id.tv_detail);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_desc = (TextView) view.findViewById(R.id.tv_desc);
		ctView = (CustomTimeStatisticView) view.findViewById(R.id.ctv_mline);
	}

	private void init() {
		isReady = true;
		// 页面初始化
		Bundle args = getArguments();
		// getArguments must return a bundle, or this line throws. A missing key reads as 0 from
		// getInt, which selects the noise texts and shows "0dB".
		setData(args.getInt("value"), args.getInt("type"));
		// Period 0 is the daily view, which matches the time-of-day labels added below.
		ctView.setType(0);
		mlist.clear();// the list outlives the view, so a view created again starts empty
		// Six fixed points from 01:00 to 22:00, with values between 26 and 76.
		mlist.add(new TimeStatisticsBean("01:00","52"));
		mlist.add(new TimeStatisticsBean("05:00","76"));
		mlist.add(new TimeStatisticsBean("08:20","52"));
		mlist.add(new TimeStatisticsBean("13:00","61"));
		mlist.add(new TimeStatisticsBean("17:00","44"));
		mlist.add(new TimeStatisticsBean("22:00","26"));
		ctView.setData(mlist);
		ctView.invalidate();
	}

}
