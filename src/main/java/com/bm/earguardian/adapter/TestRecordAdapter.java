/*
 * Binds a list of pure-tone test records to list rows, where each row shows one record's test
 * date, overall score, right-ear score and left-ear score. The adapter keeps the caller's list by
 * reference, so every position it is given must be inside that list's current size.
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
import com.bm.earguardian.bean.pureTestRecordBean;

import java.util.ArrayList;

public class TestRecordAdapter extends BaseAdapter {

    Context context;
    ArrayList<pureTestRecordBean> al;

    public TestRecordAdapter(Context context, ArrayList<pureTestRecordBean> al_test) {
        this.context = context;
        this.al = al_test;
    }

    @Override
    public int getCount() {
        System.out.println("getCount"+al.size());
        // Row count is simply the list size, so a null list given to the constructor fails here
        // with a NullPointerException.
        return al.size();
    }

    @Override
    public Object getItem(int position) {
        return al.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever items shift in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        System.out.println("getView"+position);
        // A recycled row is reused unchanged and only its four texts are overwritten below; a row
        // is inflated only when none is offered.
        if (convertView == null){
           convertView  = LayoutInflater.from(context).inflate(R.layout.item_test_record, null);
        }
        pureTestRecordBean bean = al.get(position);
        TextView tv_test_data = ViewHolder.get(convertView,R.id.last_test_time);
        TextView tv_test_score = ViewHolder.get(convertView,R.id.tv_comprehensive_score);
        TextView tv_test_score_you = ViewHolder.get(convertView,R.id.right_score);
        TextView tv_test_score_zuo = ViewHolder.get(convertView,R.id.left_score);
        // The fields are Strings, so the CharSequence overload of setText is used, not the
        // resource-id one.
        tv_test_data.setText(bean.testDate);
        tv_test_score.setText(bean.comprehensiveScore);
        tv_test_score_you.setText(bean.youEr);
        tv_test_score_zuo.setText(bean.zuoEr);

        return convertView;
    }

}
