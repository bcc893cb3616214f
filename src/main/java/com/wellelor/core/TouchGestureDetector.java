/*
 * Turns raw touch events passed to onDown into gesture callbacks on a GestureListener. When that
 * listener also implements TapListener, it also reports taps and double taps. onDown handles every
 * action and keeps the down event, previous up event, scroll position and velocity tracker across
 * calls. TouchEventHandler runs the delayed show-press, long-press and tap-confirmation messages,
 * reading stillDown, inLongPress and currentDownEvent. A down schedules those messages, a move
 * past the touch slop cancels them, and the up chooses which gesture ended.
 */
package com.wellelor.core;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public final class TouchGestureDetector
{
  private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
  private static final int tapTimeout = ViewConfiguration.getTapTimeout();
  private static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
  private int doubleTapSlopSquare;
  private int doubleTapDistance = 400;
  private float lastMotionX;
  private float lastMotionY;
  private boolean inDoubleTapWindow;
  private boolean pendingTap;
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
  private Context context;
  final GestureListener listener;
  TapListener tapListener; 

  boolean stillDown;
  MotionEvent currentDownEvent; 

  boolean inLongPress; 

  final Handler handler;

  /**
   * The delegated constructors set multi-touch from the target SDK, but init then runs again with
   * false, so supportsMultiTouch ends false and a second pointer does not cancel the gesture.
   */
  public TouchGestureDetector(Context context, GestureListener listener)
  {
    this(context, listener, (byte) 0);
    init(context, false);
  }

  private TouchGestureDetector(Context context, GestureListener listener, byte b)
  {
    this(context, listener, context!=null
        &&context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.FROYO);
  }

  private TouchGestureDetector(Context context, GestureListener listener, boolean multitouch)
  {
    this.context = context;

    handler = new TouchEventHandler(this);

    this.listener = listener;

    // Without a TapListener, message 3 is never posted and no double tap is detected.
    if (listener instanceof TapListener)
    {
      tapListener = (TapListener)listener;
    }

    init(context, multitouch);
  }

  private void init(Context context, boolean multitouch)
  {
    if (listener == null)
    {
      throw new NullPointerException("OnGestureListener must not be null");
    }

    longPressEnabled = true;
    supportsMultiTouch = multitouch;

    int touchSlop = 0;
    int doubleTapSlop = 0;

    if (context != null)
    {
      ViewConfiguration configuration = ViewConfiguration.get(context);
      touchSlop = configuration.getScaledTouchSlop();
      doubleTapSlop = configuration.getScaledDoubleTapSlop();
      minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
      maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    touchSlopSquare = touchSlop * touchSlop;
    doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
  }

  public final boolean onDown(MotionEvent ev)
  {
    boolean handled = false;

    final int action = ev.getAction();
    final float y = ev.getY();
    final float x = ev.getX();
    VelocityTracker velocityTracker = this.velocityTracker;

    if (velocityTracker == null)
    {
      velocityTracker = VelocityTracker.obtain();
      this.velocityTracker = velocityTracker;
    }

    velocityTracker.addMovement(ev);

    switch (action & MotionEvent.ACTION_MASK)
    {
    case MotionEvent.ACTION_DOWN:
      pointerCount = ev.getPointerCount();
      scrolled = false;
      multiTouch = false;

      boolean hadTapMessage = false;

      if (tapListener != null)
      {
        // A pending message 3 means the previous tap is not yet confirmed, so this down may be its
        // second tap.
        hadTapMessage = handler.hasMessages(3);

        if (hadTapMessage)
        {
          handler.removeMessages(3);
        }

        // Without a stored down and up, or without a pending tap, this is a first tap, and its
        // confirmation is due doubleTapTimeout later.
        if ((currentDownEvent == null)
            || (previousUpEvent == null)
            || !hadTapMessage)
        {
          handler.sendEmptyMessageDelayed(3, doubleTapTimeout);
        }
        else
        {
          final MotionEvent firstDown = currentDownEvent;
          final MotionEvent firstUp = previousUpEvent;

          boolean inDoubleTapWindow = false;

          // A second tap must come within doubleTapTimeout of the previous up and land within the
          // double-tap slop of the previous down. With a slop of 100, an offset of (30, 40) gives
          // 2500 < 10000.
          if (this.inDoubleTapWindow
              && ((ev.getEventTime() - firstUp.getEventTime()) <= doubleTapTimeout))
          {
            int deltaX = ((int)firstDown.getX() - (int)ev.getX());
            int deltaY = ((int)firstDown.getY() - (int)ev.getY());
            inDoubleTapWindow = (((deltaX * deltaX) + (deltaY * deltaY)) < doubleTapSlopSquare);
          }

          if (inDoubleTapWindow)
          {
            // ignoreNextUp blocks the long-press message and routes this gesture's moves and up to
            // onDoubleTapEvent.
            ignoreNextUp = true;
            tapListener.onDoubleTap();
            tapListener.onDoubleTapEvent();
            handled = true;
          }
          else
          {
            handler.sendEmptyMessageDelayed(3, doubleTapTimeout);
          }
        }
      }

      lastMotionX = x;
      lastMotionY = y;

      if (currentDownEvent != null)
      {
        currentDownEvent.recycle();
      }

      currentDownEvent = MotionEvent.obtain(ev);
      pendingTap = true;
      inDoubleTapWindow = true;
      stillDown = true;
      inLongPress = false;

      if (longPressEnabled)
      {
        handler.removeMessages(2);

        if (!ignoreNextUp)
        {
          // Both times count from the down time: with 100 ms and 500 ms timeouts, show press comes
          // at 100 ms and long press at 600 ms.
          handler.sendEmptyMessageAtTime(2,currentDownEvent.getDownTime() + tapTimeout + longPressTimeout);
        }
      }

      handler.sendEmptyMessageAtTime(1,currentDownEvent.getDownTime() + tapTimeout);

      handled |= listener.onDown(ev);
      break;

    case MotionEvent.ACTION_POINTER_DOWN:
      if (!supportsMultiTouch)
      {
        break;
      }
      // with multi-touch support a further pointer cancels the current gesture

    case MotionEvent.ACTION_CANCEL:
      handler.removeMessages(1);
      handler.removeMessages(2);
      handler.removeMessages(3);

      velocityTracker.recycle();
      this.velocityTracker = null;
      ignoreNextUp = false;
      stillDown = false;

      if (inLongPress)
      {
        inLongPress = false;
      }

      break;

    case MotionEvent.ACTION_POINTER_UP:
      pointerCount = ev.getPointerCount();

      // When one of two pointers lifts, scrolling continues from the remaining pointer, and the
      // velocity tracker restarts so that a fling reflects only that pointer.
      if (supportsMultiTouch && (ev.getPointerCount() == 2))
      {
        int pointerIdx = ((action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int newPointerIndex = pointerIdx == 0 ? 1 : 0;
        lastMotionX = ev.getX(newPointerIndex);
        lastMotionY = ev.getY(newPointerIndex);
        velocityTracker.recycle();
        this.velocityTracker = VelocityTracker.obtain();
      }
      break;

    case MotionEvent.ACTION_MOVE:
      final int deltaX = (int)(x - currentDownEvent.getX());
      final int deltaY = (int)(y - currentDownEvent.getY());
      int distance = (deltaX * deltaX) + (deltaY * deltaY);

      // Leaving the touch slop ends the chance of a tap and cancels tap confirmation, show press
      // and long press.
      if (distance > touchSlopSquare)
      {
        pendingTap = false;

        handler.removeMessages(3);
        handler.removeMessages(1);
        handler.removeMessages(2);
      }
      else if (inLongPress || (ev.getPointerCount() > 1))
      {
        return handled;
      }

      float scrollX = lastMotionX - x;
      float scrollY = lastMotionY - y;

      // During the second tap of a double tap, every move goes to onDoubleTapEvent. tapListener is
      // non-null here because ignoreNextUp is set only for a tap listener.
      if (ignoreNextUp)
      {
        tapListener.onDoubleTapEvent();
        return true;
      }

      if (pendingTap)
      {
        if (distance > touchSlopSquare)
        {
          scrolled = true;
          handled = listener.onScroll(ev);
          lastMotionX = x;
          lastMotionY = y;
          pendingTap = false;

          handler.removeMessages(3);
          handler.removeMessages(1);
          handler.removeMessages(2);
        }

        if (distance > doubleTapDistance)
        {
          inDoubleTapWindow = false;
        }

        return handled;
      }

      // After leaving the slop, a move of at least 1 px on either axis from the last reported
      // point calls onScroll and moves that point.
      if ((Math.abs(scrollX) >= 1.0F) || (Math.abs(scrollY) >= 1.0F))
      {
        scrolled = true;
        handled = listener.onScroll(ev);
        lastMotionX = x;
        lastMotionY = y;
      }

      break;

    case MotionEvent.ACTION_UP:
      // Clearing stillDown lets a pending message 3 confirm the tap after this up.
      stillDown = false;
      MotionEvent currentUpEvent = MotionEvent.obtain(ev);

      // The up is resolved in order: second tap of a double tap, end of a long press, tap, fling,
      // then end of a scroll.
      if (ignoreNextUp)
      {
        tapListener.onDoubleTapEvent();
        handled = true;
      }
      else if (inLongPress)
      {
        handled = listener.onUp();
      }
      else if (pendingTap)
      {
        handled = listener.onSingleTapUp();
      }
      else
      {
        VelocityTracker velocity = velocityTracker;
        velocity.computeCurrentVelocity(1000, maxFlingVelocity);
        final float velocityY = velocity.getYVelocity();
        final float velocityX = velocity.getXVelocity();
        // A fling must end within 200 ms of the down and exceed minFlingVelocity on either axis,
        // for example 300 px in 100 ms at 3000 px/s. A slower gesture that scrolled reports onUp
        // instead.
        final long eventInterval = ev.getEventTime()-currentDownEvent.getDownTime();

        if ((((Math.abs(velocityY) > minFlingVelocity)
            || (Math.abs(velocityX) > minFlingVelocity)))&&eventInterval < 200)
        {
          handled = listener.onFling(currentDownEvent, ev);
        }
        else
        {
          if (scrolled)
          {
            handled = listener.onUp();
          }
        }
      }

      if (previousUpEvent != null)
      {
        previousUpEvent.recycle();
      }

      // The copied up event is kept for the next down's double-tap check. Message 3 stays pending,
      // so a single tap can still be confirmed.
      previousUpEvent = currentUpEvent;
      velocityTracker.recycle();
      this.velocityTracker = null;
      ignoreNextUp = false;
      handler.removeMessages(1);
      handler.removeMessages(2);
      break;

    default:
      break;
    }

    return handled;
  }
}
