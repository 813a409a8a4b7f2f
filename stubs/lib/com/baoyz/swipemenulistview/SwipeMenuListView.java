/*
 * Small stand-in replacement for the SwipeMenuListView library (not the library itself), written
 * for this project. The adapter is wrapped so that each row is a horizontal LinearLayout holding
 * the adapter's row view (child 0) and one button per menu item (children 1..n), built by the
 * SwipeMenuCreator. The buttons stay hidden until the row is swiped to the left (a swipe to the
 * right, a data change or a button press that returns false hides them again). A button press
 * calls the OnMenuItemClickListener with the adapter position, the row's menu and the item index.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Rows never slide here: opening a menu only makes its buttons visible and narrows the row view
 * beside them, while the library slides the row view left with an animation to uncover the menu.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		/** Returns true to keep the menu open, false to close it. */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private float downX, downY;
	private Row touchedRow, openRow;
	private boolean swiping;

	public SwipeMenuListView(Context context) {
		super(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.onMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// getAdapter() then returns this MenuAdapter; unlike the library's wrapper, it is not a
		// WrapperListAdapter, so there is no getWrappedAdapter to reach the app's adapter through
		// it.
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
			touchedRow = child instanceof Row ? (Row) child : null;
			if (openRow != null && openRow != touchedRow) {
				openRow.setOpen(false);
				openRow = null;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (!swiping && touchedRow != null && Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
					&& Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				swiping = true;
				touchedRow.setOpen(dx < 0);
				openRow = dx < 0 ? touchedRow : null;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			if (swiping)
				return true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (swiping)
				return true;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** One list row: the adapter's view followed by the menu buttons. */
	private class Row extends LinearLayout {
		int position;
		SwipeMenu menu;

		Row(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
		}

		void setOpen(boolean open) {
			for (int i = 1; i < getChildCount(); i++)
				getChildAt(i).setVisibility(open ? VISIBLE : GONE);
		}

		void buildMenu() {
			menu = new SwipeMenu();
			menuCreator.create(menu);
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				SwipeMenuItem item = menu.getMenuItems().get(i);
				TextView button = new TextView(getContext());
				button.setGravity(Gravity.CENTER);
				button.setBackground(item.background);
				if (item.title != null)
					button.setText(item.title);
				if (item.titleSize > 0)
					button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
				button.setTextColor(item.titleColor);
				if (item.icon != 0)
					button.setCompoundDrawablesWithIntrinsicBounds(0, item.icon, 0, 0);
				final int index = i;
				button.setOnClickListener(v -> {
					boolean keepOpen = onMenuItemClickListener != null
							&& onMenuItemClickListener.onMenuItemClick(position, menu, index);
					if (!keepOpen)
						setOpen(false);
				});
				addView(button, new LayoutParams(item.width, LayoutParams.MATCH_PARENT));
			}
		}
	}

	/** Wraps the app's adapter, putting each row view into a Row. */
	private class MenuAdapter implements ListAdapter {
		private final ListAdapter inner;

		MenuAdapter(ListAdapter inner) {
			this.inner = inner;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
			View old = row.getChildCount() > 0 ? row.getChildAt(0) : null;
			View content = inner.getView(position, old, parent);
			if (content != old) {
				if (old != null)
					row.removeViewAt(0);
				ViewGroup.LayoutParams lp = content.getLayoutParams();
				row.addView(content, 0, new LinearLayout.LayoutParams(0,
						lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			}
			if (row.menu == null && menuCreator != null)
				row.buildMenu();
			row.position = position;
			row.setOpen(false);
			if (openRow == row)
				openRow = null;
			return row;
		}

		@Override
		public int getCount() {
			return inner.getCount();
		}

		@Override
		public Object getItem(int position) {
			return inner.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return inner.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return inner.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return inner.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return inner.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return inner.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return inner.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return inner.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			inner.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			inner.unregisterDataSetObserver(observer);
		}
	}
}
