/*
 * Small stand-in replacement for the SwipeMenuListView library (not the library itself), written
 * for this project: builds the menu of one list row.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
