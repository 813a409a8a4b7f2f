/*
 * Displays the decibel value passed in by the launching screen and closes when the detail area is
 * tapped.
 */
package com.bm.earguardian.activity.homepage;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.earguardian.R;
import com.bm.earguardian.activity.BaseActivity;

public class EarDetailActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rl_detail;
	private TextView tv_dbdetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eardetail);

		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		rl_detail = (RelativeLayout) findViewById(R.id.rl_noisedetail);
		tv_dbdetail = (TextView) findViewById(R.id.tv_dbdetail);
	}

	@Override
	public void init() {
		// A missing "dbvalue" extra defaults to 0 and shows "0dB"; an extra of 85 shows "85dB".
		int dbvalue = getIntent().getIntExtra("dbvalue", 0);
		tv_dbdetail.setText(dbvalue + "dB");
	}

	@Override
	public void addListeners() {
		rl_detail.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping anywhere in the detail area closes the screen and returns to the caller.
		case R.id.rl_noisedetail:
			finish();
			break;
		}
	}

}
