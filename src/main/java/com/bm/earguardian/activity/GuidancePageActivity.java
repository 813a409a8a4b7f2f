/*
 * Onboarding screen: onCreate inflates three page layouts, wraps them in a ViewPager adapter and
 * wires the button on the last page to open MainActivity. findViews must run before init and
 * addListeners, because both read mPages, which it fills.
 */
package com.bm.earguardian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bm.earguardian.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页：首次启动时显示三页介绍，最后一页点击进入主界面
 */
public class GuidancePageActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager mViewPager;
    private List<View> mPages = new ArrayList<View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guidance_pager);
        findViews();
        init();
        addListeners();
    }

    @Override
    public void findViews() {
        mViewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The pages are inflated without a parent because the adapter attaches them itself in
        // instantiateItem.
        mPages.add(inflater.inflate(R.layout.welcome_pager_one, null));
        mPages.add(inflater.inflate(R.layout.welcome_pager_two, null));
        mPages.add(inflater.inflate(R.layout.welcome_pager_three, null));
    }

    @Override
    public void init() {
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so an identity check is
                // enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(mPages.get(position));
                return mPages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The views stay in mPages after removal, so swiping back adds the same instance
                // again.
                container.removeView((View) object);
            }
        });
    }

    @Override
    public void addListeners() {
        // 最后一页的“开始”按钮进入主界面
        mPages.get(mPages.size() - 1).findViewById(R.id.iv_kaishi).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_kaishi) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
            // finish removes this screen, so Back from MainActivity does not come back to it.
            finish();
        }
    }
}
