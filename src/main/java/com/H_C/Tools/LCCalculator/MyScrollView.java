package com.H_C.Tools.LCCalculator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that also feeds its touch events to a GestureDetector, so a horizontal fling is seen
 * even when it starts on a child view (a button or a tile) that takes the touch itself.
 */
public class MyScrollView extends ScrollView {
	private GestureDetector gestureDetector;
	/** Action and time of the last event given to the detector, so none is given twice. */
	private int lastAction = -1;
	private long lastEventTime = -1;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}

	/** The detector sees every event before the children and the scrolling do. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		feedDetector(ev);
		return super.dispatchTouchEvent(ev);
	}

	/** The detector gets the event first (unless dispatchTouchEvent already gave it), then the scrolling. */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		feedDetector(ev);
		return super.onTouchEvent(ev);
	}

	private void feedDetector(MotionEvent ev) {
		if (gestureDetector == null) {
			return;
		}
		if (ev.getAction() == lastAction && ev.getEventTime() == lastEventTime) {
			return;
		}
		lastAction = ev.getAction();
		lastEventTime = ev.getEventTime();
		gestureDetector.onTouchEvent(ev);
	}
}
