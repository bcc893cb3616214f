/*
 * Runs the delayed messages TouchGestureDetector posts. Code 1 reports a show press, and code 2
 * marks a long press and reports it with the saved down event. Code 3 confirms a single tap once
 * the finger is up, and any other code throws.
 */
package com.wellelor.core;

import android.os.Handler;
import android.os.Message;

final class TouchEventHandler extends Handler
{
  final TouchGestureDetector detector;

  TouchEventHandler(TouchGestureDetector detector)
  {
    this.detector = detector;
  }

  @Override
  public final void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    case 1:
      detector.listener.onShowPress();
      break;

    case 2:
      detector.handler.removeMessages(3);
      detector.inLongPress = true;
      detector.listener.onLongPress(detector.currentDownEvent);
      break;

    case 3:
      if ((detector.tapListener != null) && !detector.stillDown)
      {
        detector.tapListener.onSingleTapConfirmed();
      }

      break;

    default:
      throw new RuntimeException("Unknown message " + msg);
    }
  }
}
