/*
 * Shows the summary page: three tappable circles for noise, volume and listening time, plus text
 * fields the host fills through public setters. A click on a circle reaches onClick, which maps
 * its view id to position 0, 1 or 2 and passes it, with the view, to the listener set through
 * setonCircleClickedListener. The setters and getters write and read the bound TextViews directly,
 * so they only work after onViewCreated has run findViews.
 */
package com.bm.earguardian.activity.soundstatistics;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.earguardian.R;

public class SummaryFragment extends Fragment implements View.OnClickListener {

	/**
	 * 上下文的Activity对象
	 */
	private Activity mActivity;

	private LinearLayout ll_hhzy;
	private LinearLayout ll_tyyl;
	private LinearLayout ll_tysc;
	/**
	 * Optional. While it is null, clicks are ignored. It can be set before or after the view
	 * exists, because onClick reads it at click time.
	 */
	private onCircleClickedListener mListener;

	private TextView tv_sounds_recommand;
	private TextView tv_hjzy;
	private TextView tv_tyyl;
	private TextView tv_tysc;
	private TextView tv_zytj_first_time;
	private TextView tv_zytj_second_time;
	private TextView tv_gqd_time;
	private TextView tv_ghj_time;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		// 初始化view
		return inflater.inflate(R.layout.fragment_summary, container, false);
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

	// 传递点击事件-接口
	public interface onCircleClickedListener {
		/**
		 * 
		 * @param position
		 *            0 代表环境噪音，1代表听音音量，2代表听音时长
		 */
		void onCircleClicked(int position, View view);
	}

	/**
	 * Replaces any earlier listener; passing null stops forwarding.
	 */
	public void setonCircleClickedListener(onCircleClickedListener listener) {
		this.mListener = listener;
	}

	private void addListeners() {
		ll_hhzy.setOnClickListener(this);
		ll_tyyl.setOnClickListener(this);
		ll_tysc.setOnClickListener(this);
	}

	private void findViews(View view) {
		// 获得控件
		ll_hhzy = (LinearLayout) view.findViewById(R.id.ll_hhzy);
		ll_tyyl = (LinearLayout) view.findViewById(R.id.ll_tyyl);
		ll_tysc = (LinearLayout) view.findViewById(R.id.ll_tysc);
		tv_sounds_recommand = (TextView) view
				.findViewById(R.id.tv_sounds_recommand);
		tv_hjzy = (TextView) view.findViewById(R.id.tv_hjzy);
		tv_tyyl = (TextView) view.findViewById(R.id.tv_tyyl);
		tv_tysc = (TextView) view.findViewById(R.id.tv_tysc);
		tv_zytj_first_time = (TextView) view
				.findViewById(R.id.tv_zytj_first_time);
		tv_zytj_second_time = (TextView) view
				.findViewById(R.id.tv_zytj_second_time);
		tv_gqd_time = (TextView) view.findViewById(R.id.tv_gqd_time);
		tv_ghj_time = (TextView) view.findViewById(R.id.tv_ghj_time);
	}

	// 对外公开设置数据源
	public void setSoundsCommand(String desc) {
		tv_sounds_recommand.setText(desc);
	}

	public void setHjzy(String zyNum) {
		tv_hjzy.setText(zyNum);
	}

	/**
	 * Returns the text currently shown, for example the value last passed to setHjzy.
	 */
	public String getHjzy() {
		return tv_hjzy.getText().toString();
	}

	public void setTyyl(String zyNum) {
		tv_tyyl.setText(zyNum);
	}

	public String getTyyl() {
		return tv_tyyl.getText().toString();
	}

	public void setTysc(String zyNum) {
		tv_tysc.setText(zyNum);
	}

	public String getTysc() {
		return tv_tysc.getText().toString();
	}
	

	/**
	 * This setter and the three after it each put their string unchanged into one text view.
	 */
	public void set18DbTime(String zyDesc) {
		tv_zytj_first_time.setText(zyDesc);
	}

	public void set35DbTime(String zyDesc) {
		tv_zytj_second_time.setText(zyDesc);
	}

	public void setGqdTime(String gqdDesc) {
		tv_gqd_time.setText(gqdDesc);
	}

	public void setGhjTime(String ghjDesc) {
		tv_ghj_time.setText(ghjDesc);
	}

	private void init() {
	}

	@Override
	public void onClick(View v) {
		// Only the three circle layouts have this handler registered. Any other id falls through
		// and nothing happens.
		switch (v.getId()) {
		case R.id.ll_hhzy:
			if (mListener != null) {
				mListener.onCircleClicked(0, v);
			}
			break;
		case R.id.ll_tyyl:
			if (mListener != null) {
				mListener.onCircleClicked(1, v);
			}
			break;
		case R.id.ll_tysc:
			if (mListener != null) {
				mListener.onCircleClicked(2, v);
			}
			break;
		}
	}

}
