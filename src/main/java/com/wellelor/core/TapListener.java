/*
 * Tap callbacks that TouchGestureDetector makes when its gesture listener also implements this
 * interface.
 */
package com.wellelor.core;

public interface TapListener
{
	public abstract boolean onSingleTapConfirmed();
	public abstract boolean onDoubleTap();
	public abstract boolean onDoubleTapEvent();
}
