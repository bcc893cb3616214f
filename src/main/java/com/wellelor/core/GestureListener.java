/*
 * Gesture callbacks that TouchGestureDetector and its handler call during a touch. onScroll gets
 * only the latest move, and onSingleTapUp and onUp get no event.
 */
package com.wellelor.core;

import android.view.MotionEvent;

public abstract interface GestureListener
{
	public abstract boolean onDown(MotionEvent event);
	public abstract boolean onScroll(MotionEvent event);
	public abstract void onLongPress(MotionEvent event);
	public abstract void onShowPress();
	public abstract boolean onSingleTapUp();
	public abstract boolean onFling(MotionEvent e1, MotionEvent e2);	
	public abstract boolean onUp();
}
