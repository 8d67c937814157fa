/*
 * Records the finger's y on ACTION_DOWN and, on later moves or the lift, fires the listener once
 * per gesture when the list is at its top and the finger has gone more than 100 pixels down. Every
 * event still reaches ListView's own handling.
 */
package com.velrora.blogspot.todotv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView that tells its listener when the list, already at its top, is pulled down.
 */
public class PullDownListView extends ListView {

	public interface ListViewTouchEventListener {
		void onListViewPulledDown();
	}

	private static final float PULL_DISTANCE = 100;

	private ListViewTouchEventListener listener;
	private float startY;
	private boolean pulled;

	public PullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListViewTouchListener(ListViewTouchEventListener listener) {
		this.listener = listener;
	}

	private boolean atTop() {
		// An empty list counts as at the top; otherwise the first row must be visible and not
		// scrolled above the top padding.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = event.getY();
			pulled = false;
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (!pulled && listener != null && atTop()
					&& event.getY() - startY > PULL_DISTANCE) {
				pulled = true;
				listener.onListViewPulledDown();
			}
			break;
		}
		return super.onTouchEvent(event);
	}
}
