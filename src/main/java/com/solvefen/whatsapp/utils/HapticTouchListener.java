package com.solvefen.whatsapp.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Performs the given haptic feedback when a touch starts. The event is never consumed, so clicks
 * and long clicks still fire.
 */
public class HapticTouchListener implements View.OnTouchListener {

	private final int feedbackConstant;

	public HapticTouchListener(int feedbackConstant) {
		this.feedbackConstant = feedbackConstant;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			v.performHapticFeedback(feedbackConstant);
		return false;
	}
}
