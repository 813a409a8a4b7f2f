/*
 * Three-way day, week and month switch: it inflates the sound_stat layout, routes taps on the
 * three labels to its own onClick, restyles them so the tapped one looks selected, and forwards
 * the choice to the registered OnSoundStatNavClicked listener. Registering a listener immediately
 * reports a day selection, so callers get an initial callback without any tap.
 */
package com.bm.earguardian.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bm.earguardian.R;

public class SoundStatNavigation extends FrameLayout implements View.OnClickListener {
    private Context mContext;

    private TextView day, week, month;

    private OnSoundStatNavClicked mListener;

    public interface OnSoundStatNavClicked {
        void onDayClicked(View v);

        void onWeekClicked(View v);

        void onMonthClicked(View v);
    }

    public SoundStatNavigation(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initialization();
    }

    public SoundStatNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initialization();
    }

    public SoundStatNavigation(Context context) {
        super(context);
        mContext = context;
        initialization();
    }

    /**
     * Calls onDayClicked at once but does not restyle the labels, leaving them as the layout set
     * them; a null listener throws here because it is used immediately.
     */
    public void setOnSoundStatNavClickedListener(OnSoundStatNavClicked listener) {
        mListener = listener;
        mListener.onDayClicked(day);
    }

    private void initialization() {
        // Inflating with this as root attaches the layout and returns this view, so the lookups
        // search the inflated children.
        View parent = LayoutInflater.from(mContext).inflate(R.layout.sound_stat, this);
        day = (TextView) parent.findViewById(R.id.day);
        week = (TextView) parent.findViewById(R.id.week);
        month = (TextView) parent.findViewById(R.id.month);
        day.setOnClickListener(this);
        week.setOnClickListener(this);
        month.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case gives the tapped label white text and a selected background and the other two
        // the main color and a normal background; the left, center and right drawables follow each
        // label's fixed position, so reordering the labels in the layout means changing the
        // drawables chosen here.
        switch (v.getId()) {
            case R.id.day:
                day.setTextColor(Color.WHITE);
                day.setBackgroundResource(R.drawable.navtext_selected_left);
                week.setTextColor(mContext.getResources().getColor(R.color.main));
                week.setBackgroundResource(R.drawable.navtext_normal_center);
                month.setTextColor(mContext.getResources().getColor(R.color.main));
                month.setBackgroundResource(R.drawable.navtext_normal_right);
                // Taps before a listener is registered only restyle the labels.
                if (mListener != null) {
                    mListener.onDayClicked(v);
                }
                break;
            case R.id.week:
                week.setTextColor(Color.WHITE);
                week.setBackgroundResource(R.drawable.navtext_selected_center);
                day.setTextColor(mContext.getResources().getColor(R.color.main));
                day.setBackgroundResource(R.drawable.navtext_normal_left);
                month.setTextColor(mContext.getResources().getColor(R.color.main));
                month.setBackgroundResource(R.drawable.navtext_normal_right);
                if (mListener != null) {
                    mListener.onWeekClicked(v);
                }
                break;
            case R.id.month:
                month.setTextColor(Color.WHITE);
                month.setBackgroundResource(R.drawable.navtext_selected_right);
                day.setTextColor(mContext.getResources().getColor(R.color.main));
                day.setBackgroundResource(R.drawable.navtext_normal_left);
                week.setTextColor(mContext.getResources().getColor(R.color.main));
                week.setBackgroundResource(R.drawable.navtext_normal_center);
                if (mListener != null) {
                    mListener.onMonthClicked(v);
                }
                break;
        }
    }

}
