/*
 * Shows a status screen that reuses the Bluetooth binder layout and only sets its message to a
 * feature-code request notice; it sends nothing and registers no listeners.
 */
package com.bm.earguardian.activity.homepage;

import android.os.Bundle;
import android.widget.TextView;

import com.bm.earguardian.R;
import com.bm.earguardian.activity.BaseActivity;

public class AskFeaturesActivity extends BaseActivity {
	private TextView tv_bluemsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluetoothbinder);

		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		tv_bluemsg = (TextView) findViewById(R.id.tv_bluemsg);
	}

	@Override
	public void init() {
		tv_bluemsg.setText("请求耳机特征码...");
	}

	@Override
	public void addListeners() {
	}

}
