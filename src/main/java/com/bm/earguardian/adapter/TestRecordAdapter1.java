/*
 * BaseAdapter that reuses row views and fetches its two TextViews through ViewHolder's tag cache.
 * Count and items are read straight from the list, so changes to it show only after
 * notifyDataSetChanged.
 */
package com.bm.earguardian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.corelibs.utils.ViewHolder;
import com.bm.earguardian.R;
import com.bm.earguardian.bean.pitchTestRecordBean;

import java.util.ArrayList;

/**
 * Adapter that shows one pitchTestRecordBean per row: the test date and its score. Like
 * TestRecordAdapter it keeps the caller's list itself.
 */
public class TestRecordAdapter1 extends BaseAdapter {

    Context context;
    ArrayList<pitchTestRecordBean> al;

    public TestRecordAdapter1(Context context, ArrayList<pitchTestRecordBean> al_test) {
        this.context = context;
        this.al = al_test;
    }

    @Override
    public int getCount() {
        return al.size();
    }

    @Override
    public Object getItem(int position) {
        return al.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the root layout params from item_test_record1 are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_test_record1, null);
        }
        pitchTestRecordBean bean = al.get(position);
        TextView tv_test_data = ViewHolder.get(convertView, R.id.last_test_time_pitch);
        TextView tv_test_score = ViewHolder.get(convertView, R.id.tv_sounds_score);
        // Both texts are set on every call, so a recycled row never shows the previous item's
        // values.
        tv_test_data.setText(bean.testDate);
        tv_test_score.setText(bean.test_score);

        return convertView;
    }

}
