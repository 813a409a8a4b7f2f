/*
 * Turns a pull-to-refresh swipe-menu list into a load-more list. Scrolling near the end adds a
 * non-selectable footer and calls the base class's pull-up listener once. Every state change
 * passes through setLoadingState, which calls load() to add or remove the footer. The scroll
 * listener, setLoading and OnLoadingFinished are its callers. Pull-down refresh starts off and is
 * switched on by enablePullDownToRefresh.
 */
package com.bm.corelibs.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bm.corelibs.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

public class LoadingSwipeMenuListView extends PullToRefreshSwipeMenuListView {

	public static enum State {
		/**
		 * Scrolling can start a load only in ENABLED or FINISHED; FORSE_REFRESH is the state
		 * setLoading sets.
		 */
		FINISHED, REFRESHING, DISABLED, ENABLED, FORSE_REFRESH
	}

	private Context mContext;
	private SwipeMenuListView mListView;
	private State mState = State.ENABLED;
	private OnRefreshListener2<SwipeMenuListView> mListener;
	private TextView loadingLabel;
	private View loadingView;
	/**
	 * A value of zero or less never triggers a load, because the loop in aboutToLoad never runs.
	 */
	private int whenToLoading = 1;
	private boolean isLoading = false;
	/**
	 * Set by setLoadingBackground; from then on the label and colour setters return without doing
	 * anything.
	 */
	private boolean isCustomBackground = false;

	public LoadingSwipeMenuListView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
		init();
	}

	public LoadingSwipeMenuListView(Context context, Mode mode) {
		super(context, mode);
		init();
	}

	public LoadingSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoadingSwipeMenuListView(Context context) {
		super(context);
		init();
	}

	private void init() {
		mContext = getContext();
		mListView = this.getRefreshableView();
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// when visibleItemCount >= totalItemCount disabled the loading
				if (mState != State.DISABLED && mState != State.REFRESHING && mState != State.FORSE_REFRESH
						&& (visibleItemCount < totalItemCount && view.getCount() > 0) && aboutToLoad()) {
					setLoadingStatus();
				}
			}
		});
		setMode(Mode.DISABLED);
		initLoadingView();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mListView.setAdapter(adapter);
	}

	private boolean aboutToLoad() {
		// With whenToLoading = 2 and 20 items this returns true only when the last visible
		// position is 18 or 17; with 1 it needs position 19.
		for (int i = 0; i < whenToLoading; i++)
			if (mListView.getLastVisiblePosition() == mListView.getCount() - whenToLoading - i) {
				return true;
			}
		return false;
	}

	@SuppressLint("InflateParams")private void initLoadingView() {
		if (loadingView == null) {
			loadingView = LayoutInflater.from(mContext).inflate(R.layout.loading_more, null);
			loadingLabel = (TextView) loadingView.findViewById(R.id.loadingText);
		}
	}

	private void load() {
		// The listener is read again on each call, so one set on the base class after init is
		// still used; ENABLED matches no case and leaves the footer as it is.
		mListener = getListener();
		switch (mState) {
			case FORSE_REFRESH:
			case REFRESHING:
				addLoadingView();
				break;
			case DISABLED:
			case FINISHED:
				removeLoadingView();
				break;
		}
	}

	private synchronized void addLoadingView() {
		// isLoading keeps the footer and callback single until removeLoadingView runs. Nothing
		// starts while a pull-down refresh is running, and the state goes back to ENABLED so a
		// later scroll to the end loads.
		if (getState() != PullToRefreshBase.State.REFRESHING && !isLoading) {
			mListView.addFooterView(loadingView, null, false);
			isLoading = true;
			if (mListener != null)
				mListener.onPullUpToRefresh(LoadingSwipeMenuListView.this);
		} else if (!isLoading) {
			mState = State.ENABLED;
		}
	}

	private synchronized void removeLoadingView() {
		if (isLoading) {
			mListView.removeFooterView(loadingView);
			isLoading = false;
		}

	}

	public State getLoadingState() {
		return mState;
	}

	private void setLoadingState(State state) {
		// While DISABLED, FINISHED and REFRESHING are dropped, so only ENABLED or FORSE_REFRESH
		// leave that state.
		if (mState == State.DISABLED && (state == State.FINISHED || state == State.REFRESHING))
			return;
		mState = state;
		load();
	}

	public void setLoading() {
		setLoadingState(State.FORSE_REFRESH);
	}

	private void setLoadingStatus() {
		setLoadingState(State.REFRESHING);
	}

	/**
	 * FINISHED removes the footer but still lets the next scroll to the end start another load.
	 */
	public void OnLoadingFinished() {
		setLoadingState(State.FINISHED);
	}

	public void enableLoading() {
		setLoadingState(State.ENABLED);
	}

	public void disableLoading() {
		setLoadingState(State.DISABLED);
	}

	public void setLoadingLable(String lable) {
		if (isCustomBackground)
			return;
		loadingLabel.setText(lable);
	}

	public void setLoadingLable(int lableId) {
		if (isCustomBackground)
			return;
		loadingLabel.setText(lableId);
	}

	public void setLoadingLableColor(int color) {
		if (isCustomBackground)
			return;
		loadingLabel.setTextColor(color);
	}

	/**
	 * The cast needs the footer root to be a LinearLayout; any other root throws
	 * ClassCastException.
	 */
	public void setLoadingBackgroundColor(int color) {
		if (isCustomBackground)
			return;
		((LinearLayout) loadingView).setBackgroundColor(color);
	}

	public void setLoadingBackground(View view) {
		// Only the next addLoadingView attaches this view; loadingLabel still points into the
		// default footer.
		loadingView = view;
		isCustomBackground = true;
	}

	public void enablePullDownToRefresh() {
		setMode(Mode.PULL_FROM_START);
	}

	public int getWhenToLoading() {
		return whenToLoading;
	}

	public void setWhenToLoading(int whenToLoading) {
		this.whenToLoading = whenToLoading;
	}
}
