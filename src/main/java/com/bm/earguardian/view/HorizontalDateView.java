/*
 * Shows a list of strings as a horizontally scrolling row of TextViews inside one horizontal
 * LinearLayout, the scroll view's only child. setData replaces the list, marks the last entry
 * selected, rebuilds the row through the inner DateAdapter and scrolls to the right end. The
 * selected index is shared state: getView colors new items from it, highlight recolors existing
 * ones, and a tap updates it and notifies the listener.
 */
package com.bm.earguardian.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.corelibs.utils.DisplayUtil;
import com.bm.earguardian.R;

import java.util.ArrayList;
import java.util.List;

public class HorizontalDateView extends HorizontalScrollView {
    /**
     * 横向显示日期一排
     *
     */
    public interface OnDateItemClickedListener {
        /**
         * Receives the tapped index, the tapped TextView and the row container that holds all
         * items.
         */
        void onDateItemClicked(int index, View item, ViewGroup parent);
    }

    private Context mContext;
    private List<String> data = new ArrayList<String>();

    private int unitWidth;
    /**
     * First element of the array from DisplayUtil.getScreenDispaly; addChildView divides it among
     * the visible columns.
     */
    private int sWidth;
    private int selection = -1;

    private OnDateItemClickedListener listener;

    private LinearLayout parent;

    private DateAdapter adapter = new DateAdapter();

    public HorizontalDateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initialization();
    }

    public HorizontalDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initialization();
    }

    public HorizontalDateView(Context context) {
        super(context);
        mContext = context;
        initialization();
    }


    public void setOnDateItemClickedListener(OnDateItemClickedListener l) {
        this.listener = l;
    }

    private void initialization() {
        initParent();
        sWidth = DisplayUtil.getScreenDispaly(mContext)[0];
    }

    private void initParent() {
        parent = new LinearLayout(mContext);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        parent.setLayoutParams(params);
        parent.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(parent);
    }

    private void addChildView() {
        int count = adapter.getCount();
        if (count == 0) {
            return;
        }
        // The column count sets each item's width, and items past it are reached by scrolling.
        // With a value of 1080, 4 items give 270 each and 10 items are capped at 6 columns, giving
        // 180; if the first entry has 10 or more characters, 3 columns are used, giving 360.
        int columns = count;
        if (columns > 6) {
            columns = 6;
        }
        if (adapter.getItem(0).toString().length() >= 10) {
            columns = 3;
        }
        unitWidth = sWidth / columns;
        for (int i = 0; i < count; i++) {
            parent.addView(adapter.getView(i, null, parent));
        }
        scrollToEnd();
    }

    public void refresh() {
        parent.removeAllViews();
        addChildView();
    }

    public void setSelection(int selection) {
        // Indexes past the last item are ignored; a negative value passes the check and leaves
        // every item white, since no index matches it.
        if (selection <= adapter.getCount() - 1) {
            this.selection = selection;
            highlight();
        }
    }

    private void highlight() {
        for (int i = 0; i < adapter.getCount(); i++) {
            // Relies on every child being a TextView from getView and on the child count matching
            // data.size(), which holds while data is unchanged since the last refresh.
            TextView view = (TextView) parent.getChildAt(i);
            if (selection == i) {
                view.setTextColor(mContext.getResources().getColor(R.color.main));
            } else {
                view.setTextColor(Color.WHITE);
            }
        }
    }

    public void setData(List<String> data) {
        this.data = data;
        // Set before refresh so getView already colors the last item; with an empty list it
        // becomes -1, nothing is drawn and the listener is not called.
        selection = adapter.getCount() - 1;
        refresh();
        if (listener != null && selection >= 0) {
            // Reports the preselected last item to the listener as if it had been tapped.
            listener.onDateItemClicked(selection, parent.getChildAt(selection), parent);
        }
    }

    /**
     * Posted so the scroll runs later on the UI thread, after the newly added children have had a
     * chance to be laid out.
     */
    private void scrollToEnd() {
        this.post(new Runnable() {
            @Override
            public void run() {
                fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    /**
     * Builds a new TextView on every getView call, ignoring convertView, and is the click handler
     * for all of them.
     */
    class DateAdapter extends BaseAdapter implements OnClickListener {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = new TextView(mContext);
            LayoutParams params = new LayoutParams(unitWidth, LayoutParams.MATCH_PARENT);
            view.setLayoutParams(params);
            if (position == selection) {
                view.setTextColor(mContext.getResources().getColor(R.color.main));
            } else {
                view.setTextColor(Color.WHITE);
            }
            view.setGravity(Gravity.CENTER);
            view.setText(data.get(position));
            view.setTag(position);
            view.setOnClickListener(this);
            return view;
        }

        @Override
        public void onClick(View v) {
            // The position comes from the tag set in getView; in this scope parent is the outer
            // row container, not getView's argument.
            int position = Integer.class.cast(v.getTag());
            selection = position;
            highlight();
            if (listener != null) {
                listener.onDateItemClicked(position, v, parent);
            }
        }

    }
}
