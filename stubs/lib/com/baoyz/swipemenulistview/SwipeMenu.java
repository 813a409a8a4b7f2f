/*
 * Small stand-in replacement for the SwipeMenuListView library (not the library itself), written
 * for this project: the buttons shown beside a row swiped to the left.
 */
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * Made without a Context here, unlike the library's SwipeMenu(Context), which also offers
 * getContext.
 */
public class SwipeMenu {

	private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
