package com.bm.earguardian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 每行是SwipeItemView的列表：按下时记住被按住的行，并把触摸事件交给它滑动。
 */
public class CustomSwipeListView extends ListView {

    /*** 当前按住的行 */
    public static SwipeItemView mFocusedItemView;

    public CustomSwipeListView(Context context) {
        super(context);
    }

    public CustomSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int position = pointToPosition((int) event.getX(), (int) event.getY());
            mFocusedItemView = null;
            if (position != INVALID_POSITION) {
                View item = getChildAt(position - getFirstVisiblePosition());
                if (item instanceof SwipeItemView) {
                    mFocusedItemView = (SwipeItemView) item;
                }
            }
        }
        if (mFocusedItemView != null) {
            mFocusedItemView.onRequireTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
