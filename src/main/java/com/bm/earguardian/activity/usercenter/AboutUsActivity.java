/*
 * Shows a static about-us screen that only titles its navigation bar with the about_us string;
 * onCreate runs layout inflation, view lookup, titling and listener setup in that order.
 */
package com.bm.earguardian.activity.usercenter;

import android.content.Context;
import android.os.Bundle;

import com.bm.earguardian.R;
import com.bm.earguardian.activity.BaseActivity;
import com.bm.earguardian.view.NavigationBar;

/**
 * 关于我们Activity
 * 
 * 
 */
public class AboutUsActivity extends BaseActivity {
	private NavigationBar nav;
	Context context =this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView has to come first so findViews can find the navbar that init then titles.
		setContentView(R.layout.activity_about_us);
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		nav = (NavigationBar) findViewById(R.id.navbar);
	}

	@Override
	public void init() {
		nav.setTitle(getResources().getString(R.string.about_us));
	}

	@Override
	public void addListeners() {
		
	}
}
