/*
 * Callbacks that LegacyGestureDetector and its handler call for hover gestures. Each takes events,
 * and onScroll receives both the enter event and the current move.
 */
package com.wellelor.core;

import android.view.MotionEvent;

public interface LegacyGestureListener {
	abstract boolean onDown(MotionEvent event);
	abstract boolean onScroll(MotionEvent e1, MotionEvent e2);
	abstract boolean onFling(MotionEvent e1, MotionEvent e2);
	abstract void onLongPress(MotionEvent event);	
	abstract boolean onUp(MotionEvent event);
	abstract boolean onSingleTapUp(MotionEvent event);
}
