/*
 * Detects long presses, taps, flings and scrolls from hover events and reports them to a
 * LegacyGestureListener. HOVER_ENTER counts as the finger going down, HOVER_MOVE as movement and
 * HOVER_EXIT as lifting. onTouchEvent keeps the enter event, the last scroll position and a lazily
 * obtained velocity tracker between calls. Long presses arrive later through LegacyEventHandler. A
 * move or exit needs a prior HOVER_ENTER, because both read currentDownEvent.
 */
package com.wellelor.core;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public final class LegacyGestureDetector {	  
  	final LegacyGestureListener listener;  
	private boolean pendingDownFlag;
	final Handler handler = new LegacyEventHandler(this);

  	private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
  	private static final int tapTimeout = ViewConfiguration.getTapTimeout();

  	private float lastMotionY;
  	private float lastMotionX;
  	boolean longPressed;
  	private boolean longPressEnabled;
  	private int maxFlingVelocity;
  	private int minFlingVelocity;  
  	private int pointerCount;
  	private boolean multiTouch;
  	private boolean supportsMultiTouch;
  	private MotionEvent previousUpEvent;
  	private boolean ignoreNextUp;
  	private VelocityTracker velocityTracker;
  	private boolean scrolled;
  	private int touchSlopSquare;

  	MotionEvent currentDownEvent;
  	private boolean stillDown;

  	private int doubleTapSlopSquare;
  	private int doubleTapDistance = 400;
  	private static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();  
  	private boolean inDoubleTapWindow;   

	/**
	 * The delegated constructor sets multi-touch support from the target SDK, but init then runs
	 * again with false, so supportsMultiTouch always ends false.
	 */
	public LegacyGestureDetector(Context context, LegacyGestureListener listener) {
		// don't consider multi-touch
	    this(context, listener, (byte) 0);
	    init(context, false);
	}

  	private LegacyGestureDetector(Context context, LegacyGestureListener listener, byte b) {
	    this(context, listener,
	        (context != null) && 
	        (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.FROYO));
  	}

  	private LegacyGestureDetector(Context context, LegacyGestureListener listener, boolean supportsMultiTouch) {
	    this.listener = listener;
	    init(context, supportsMultiTouch);
  	}

  	/**
  	 * A null context leaves both slops at 0, so any move whose truncated offset is non-zero leaves
  	 * the touch slop.
  	 */
  	private void init(Context context, boolean supportsMultiTouch) {
	    	if (listener == null){
	    		throw new NullPointerException("OnGestureListener must not be null");
	    	}	    
	   
	    longPressEnabled = true;
	
	    int touchSlop, doubleTapSlop;
	
	    this.supportsMultiTouch = supportsMultiTouch; 	
	
	    if (context == null) {
	      touchSlop = 0;
	      doubleTapSlop = 0;
	    } else {
	      final ViewConfiguration configuration = ViewConfiguration.get(context);
	      touchSlop = configuration.getScaledTouchSlop();
	      doubleTapSlop = configuration.getScaledDoubleTapSlop();
	      minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
	      maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	    }
	
	    // Slops are squared so that squared distances can be compared without a square root; a
	    // slop of 8 px gives 64.
	    touchSlopSquare = touchSlop * touchSlop;
	    doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
  	}

  	public final void setLongPressEnabled() {
	    this.longPressEnabled = true;
  	}

	public final boolean onTouchEvent(MotionEvent ev) {
	    final int action = ev.getAction();
	    final float y = ev.getY();
	    final float x = ev.getX();
	
	    if (velocityTracker == null) {
	      velocityTracker = VelocityTracker.obtain();
	    }
	
	    velocityTracker.addMovement(ev);
	    boolean handled = false;
	
	    switch (action & MotionEvent.ACTION_MASK) {
	    case MotionEvent.ACTION_HOVER_EXIT:
	      pendingDownFlag = false;
	      final MotionEvent currentUpEvent = MotionEvent.obtain(ev);

	      // After a long press, the exit only clears the flag and reports no tap, fling or up.
	      if (longPressed) {
	        handler.removeMessages(3);
	        longPressed = false;
	      } else if (stillDown) {
		       handled = listener.onSingleTapUp(ev);
	      } else {
	        // A fling must travel the minimum tap distance
	        VelocityTracker velocityTracker = this.velocityTracker;
	        // Velocity is in pixels per second, capped at the maximum fling velocity.
	        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
	        final float velocityY = velocityTracker.getYVelocity();
	        final float velocityX = velocityTracker.getXVelocity();
	        // The interval runs from the enter event. A fling needs more than the minimum velocity
	        // on either axis within 200 ms, such as an exit 150 ms after entering; otherwise onUp
	        // is reported only if a scroll happened.
	        final long eventInterval = ev.getEventTime() - currentDownEvent.getEventTime();
	
	        if (((Math.abs(velocityY) > minFlingVelocity)
	            || (Math.abs(velocityX) > minFlingVelocity))&&eventInterval<200) {	    		
	        	handled = listener.onFling(currentDownEvent, ev);	            	        	            		      		      	
	        } else {	        	
	          if (scrolled) {	        	  
	            	handled = listener.onUp(ev);
	          }
	        }
	      }
	
	      if (previousUpEvent != null) {
	        previousUpEvent.recycle();
	      } 
		
	      // Hold the event we obtained above - listeners may have changed the
	      // original.
	      previousUpEvent = currentUpEvent;
	      velocityTracker.recycle();
	      velocityTracker = null;
	      ignoreNextUp = false;
	      handler.removeMessages(1);	//close show press
	      handler.removeMessages(2);
	      break;

	    case MotionEvent.ACTION_HOVER_ENTER:			
	    	pointerCount = ev.getPointerCount();
	    	scrolled = false;
	    	multiTouch = false;	
	    	
	    	lastMotionX = x;
	    	lastMotionY = y;    	

	    	if (currentDownEvent != null) {
	    		currentDownEvent.recycle();
	    	}	
	    	currentDownEvent = MotionEvent.obtain(ev);
	    	stillDown = true;
	    	inDoubleTapWindow = true;
	    	pendingDownFlag = true;
	    	longPressed = false;

	    	// The long-press message is due tapTimeout plus longPressTimeout after the enter, for
	    	// example 100 + 500 = 600 ms; show press comes tapTimeout after it.
	    	if (longPressEnabled) {
	    		handler.removeMessages(2);
	        if (!ignoreNextUp) {
	          handler.sendEmptyMessageAtTime(2, currentDownEvent.getEventTime() + tapTimeout + longPressTimeout);            	        
	        }
	      } 
	      handler.sendEmptyMessageAtTime(1, currentDownEvent.getEventTime() + tapTimeout); //set tapTimeout to show press
	      
	      listener.onDown(ev);
			handled = true;
	      break;
	
	    case MotionEvent.ACTION_CANCEL:
	      handler.removeMessages(1);
	      handler.removeMessages(2);
	      handler.removeMessages(3);

	      // Cancel drops every pending message and the tracker but keeps the stored enter event.
	      velocityTracker.recycle();
	      velocityTracker = null;
	      ignoreNextUp = false;
	      pendingDownFlag = false;

	      if (longPressed) {
	        longPressed = false;
	      }
		  
	      break;
	
	    
		case MotionEvent.ACTION_HOVER_MOVE: {
	      int deltaX = (int)(x - currentDownEvent.getX());
	      int deltaY = (int)(y - currentDownEvent.getY());
	      int distance = (deltaX * deltaX) + (deltaY * deltaY);
	
	      // Leaving the slop clears stillDown for the rest of the gesture and cancels show press
	      // and long press. With a slop of 8, an offset of (6, 6) gives 72 and leaves it.
	      if (distance > touchSlopSquare) {
	        stillDown = false;
	        handler.removeMessages(3);
	        handler.removeMessages(1);
	        handler.removeMessages(2);
	      } else {
	        // Inside the slop, nothing more happens once a long press has fired or more than one
	        // pointer is down.
	        if (longPressed || ev.getPointerCount() > 1) {
	          return handled;
	        }
	      }
	
	      float scrollX = lastMotionX - x;
	      float scrollY = lastMotionY - y;		  
	
	      // While the hover stays inside the slop, stillDown holds and no scroll is reported.
	      if (stillDown) {
	        if (distance > touchSlopSquare) {
	          	scrolled = true;
	          	handled = listener.onScroll(currentDownEvent, ev);
	          	lastMotionX = x;
	          	lastMotionY = y;
	          	stillDown = false;
	          	handler.removeMessages(3);
	          	handler.removeMessages(1);
	          	handler.removeMessages(2);	//close longpress after moving beyond the touch slop
	        }
	        if (distance > doubleTapDistance) {
	          inDoubleTapWindow = false;
	        }
	        break;
	      } 	      
	      /*
	       * Do not perform a scroll action until it passes the minimum touch threshold
	       */      
	      if ((Math.abs(scrollX) >= 1.0f) || (Math.abs(scrollY) >= 1.0f)) {
	        // After leaving the slop, any move of 1 px or more from the last reported point
	        // scrolls, and that point moves with it.
	        scrolled = true;
	        handled = listener.onScroll(currentDownEvent, ev);  	        
	        lastMotionX = x;
	        lastMotionY = y;
	      }
	      break;
	    }

	    default:
	      break;
	    }
	    return handled;
	 }

}
