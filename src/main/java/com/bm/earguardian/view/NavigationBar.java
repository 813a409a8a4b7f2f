/*
 * Title bar that inflates one shared layout into itself and exposes setters that reveal and wire
 * its optional controls: delete, share, a right text button, an exit button, a Bluetooth button
 * and a history text button. Only the back button is wired at construction, to a listener that
 * finishes the hosting Activity. The setters show controls; the only control this class ever hides
 * is the back button, which several setters hide as they show theirs.
 */
package com.bm.earguardian.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.earguardian.R;

public class NavigationBar extends FrameLayout {
	private Context mContext;

	private TextView title; // 标题
	private LinearLayout back; // 返回按钮
	private ImageView iv_delete; // 删除
	private ImageView iv_share;

	private LinearLayout ll_main_bluetooth;

	private LinearLayout ll_histroy_text, ll_setting_text;
	private TextView tv_histroy_text, tv_setting_text, tv_exit;

	/**
	 * Casts the context to Activity, so a bar created with any other context throws on a back tap
	 * unless setBackListener has replaced this listener.
	 */
	private OnClickListener defaltListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			((Activity) mContext).finish();
		}
	};

	public NavigationBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initBar();
	}

	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initBar();
	}

	public NavigationBar(Context context) {
		super(context);
		this.mContext = context;
		initBar();
	}

	private void initBar() {
		// Inflating with this as root attaches the layout's views under this FrameLayout, so the
		// findViewById calls below search them.
		LayoutInflater.from(mContext).inflate(R.layout.common_title_layout,
				this);
		title = (TextView) this.findViewById(R.id.tv_top_title);

		back = (LinearLayout) this.findViewById(R.id.ll_back_operate);
		ll_main_bluetooth = (LinearLayout) this
				.findViewById(R.id.ll_main_bluetooth);
		ll_histroy_text = (LinearLayout) this
				.findViewById(R.id.ll_histroy_text);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		ll_setting_text = (LinearLayout) findViewById(R.id.ll_setting_text);
		tv_setting_text = (TextView) findViewById(R.id.tv_setting_text);
		tv_exit = (TextView) findViewById(R.id.Navi_tv_exit);
		tv_histroy_text = (TextView) findViewById(R.id.tv_histroy_text);
		setListener();
	}

	private void setListener() {
		back.setOnClickListener(defaltListener);
	}

	/**
	 * 设置返回按钮监听
	 * 
	 * @param listener
	 */
	public void setBackListener(OnClickListener listener) {
		// Replaces the default finish behaviour; the button's visibility is left as it is.
		back.setOnClickListener(listener);
	}

	/**
	 * 设置右侧按钮名称和点击监听
	 * 
	 * @param buttonName
	 * @param listener
	 */
	public void setRightTextButtonListener(String buttonName,
			OnClickListener listener) {
		ll_setting_text.setVisibility(View.VISIBLE);
		tv_setting_text.setText(buttonName);
		tv_setting_text.setTextColor(getResources().getColor(
				R.color.main_selected));
		// The listener goes on the text view, not on its container ll_setting_text, which this
		// class gives no listener.
		tv_setting_text.setOnClickListener(listener);
	}

	/**
	 * 设置删除按钮监听
	 * 
	 * @param listener
	 */
	public void setDeleteButtonListener(OnClickListener listener) {
		iv_delete.setVisibility(View.VISIBLE);
		iv_delete.setOnClickListener(listener);
	}

	/**
	 * 设置分享按钮监听
	 * 
	 * @param listener
	 */
	public void setShareButtonListener(OnClickListener listener) {
		iv_share.setVisibility(View.VISIBLE);
		iv_share.setOnClickListener(listener);
	}

	/**
	 * 显示取消按钮及监听
	 * 
	 * @param listener
	 */
	public void showExitButtonListener(OnClickListener listener) {
		tv_exit.setVisibility(VISIBLE);
		hideBackButton();
		tv_exit.setOnClickListener(listener);
	}

	/**
	 * 设置标题
	 * 
	 * @param _title
	 *            标题
	 */
	public void setTitle(String _title) {
		title.setText(_title);
	}

	/**
	 * 设置标题
	 * 
	 * @param _resId
	 *            标题
	 */
	public void setTitle(int _resId) {
		title.setText(_resId);
	}

	/**
	 * 显示返回按钮
	 */
	public void showBackButton() {
		back.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏返回按钮
	 */
	public void hideBackButton() {
		back.setVisibility(View.GONE);
	}

	/**
	 * 提供蓝牙图标按钮
	 **/
	public void showBluetoothButton(OnClickListener listenter) {
		hideBackButton();
		ll_main_bluetooth.setVisibility(View.VISIBLE);
		ll_main_bluetooth.setOnClickListener(listenter);

	}

	/**
	 * 设置监测历史记录按钮
	 **/
	public void showHistroyText(OnClickListener listener) {
		ll_histroy_text.setVisibility(VISIBLE);
		ll_histroy_text.setOnClickListener(listener);
	}

	/**
	 * 纯音测试
	 **/
	public void setPureTestButton(OnClickListener cancellistener,
			OnClickListener pauseListener) {
		// Repurposes the exit text as a cancel button and the history text slot as a pause button,
		// both with fixed string resources.
		hideBackButton();
		tv_exit.setVisibility(VISIBLE);
		tv_exit.setText(getResources().getString(R.string.cancel));
		tv_exit.setOnClickListener(cancellistener);
		ll_histroy_text.setVisibility(View.VISIBLE);
		tv_histroy_text.setText(getResources().getString(R.string.pause));
		ll_histroy_text.setOnClickListener(pauseListener);
	}

	/**
	 * Only relabels and shows the slot; any listener set earlier by showHistroyText or
	 * setPureTestButton stays in place, so this can relabel the pause button.
	 */
	public void setPureHistoryText(String content) {
		ll_histroy_text.setVisibility(VISIBLE);
		tv_histroy_text.setText(content);
	}
}
