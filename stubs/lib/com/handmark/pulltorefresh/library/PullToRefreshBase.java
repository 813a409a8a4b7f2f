/*
 * Small stand-in replacement for the Android-PullToRefresh library (not the library itself),
 * written for this project: a vertical LinearLayout holding the refreshable view. A pull down
 * while the view is scrolled to its top (or up while at its end) calls the OnRefreshListener2,
 * when the Mode allows that direction, and the state stays REFRESHING until onRefreshComplete.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	/**
	 * Only two states here; the library's State also covers the pulling, release-to-refresh and
	 * manual-refresh stages.
	 */
	public enum State {
		RESET, REFRESHING
	}

	public enum AnimationStyle {
		ROTATE, FLIP
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private Mode mode = Mode.PULL_FROM_START;
	private State state = State.RESET;
	private OnRefreshListener2<T> listener;
	private float downY;

	public PullToRefreshBase(Context context) {
		this(context, (AttributeSet) null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		refreshableView = createRefreshableView(context, attrs);
		// Its own id, so that it does not share the outer view's id (and saved state).
		refreshableView.setId(android.R.id.list);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public PullToRefreshBase(Context context, Mode mode) {
		this(context);
		this.mode = mode;
	}

	/**
	 * style is dropped here; the library uses it to choose a rotating or a flipping loading
	 * indicator.
	 */
	public PullToRefreshBase(Context context, Mode mode, AnimationStyle style) {
		this(context, mode);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final Mode getMode() {
		return mode;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final State getState() {
		return state;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public final OnRefreshListener2<T> getListener() {
		return listener;
	}

	/**
	 * Only resets the state, since nothing is drawn here while refreshing; the library also hides
	 * its loading header again.
	 */
	public final void onRefreshComplete() {
		state = State.RESET;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && state != State.REFRESHING && listener != null) {
			float dy = ev.getY() - downY;
			int pull = 4 * ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (dy > pull && (mode == Mode.PULL_FROM_START || mode == Mode.BOTH)
					&& !refreshableView.canScrollVertically(-1)) {
				state = State.REFRESHING;
				listener.onPullDownToRefresh(this);
			} else if (dy < -pull && (mode == Mode.PULL_FROM_END || mode == Mode.BOTH)
					&& !refreshableView.canScrollVertically(1)) {
				state = State.REFRESHING;
				listener.onPullUpToRefresh(this);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
