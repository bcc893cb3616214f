/*
 * Runs the delayed messages LegacyGestureDetector posts. Only code 2 acts: it removes any pending
 * code 3, sets longPressed so the hover exit skips tap and fling handling, and reports the long
 * press.
 */
package com.wellelor.core;

import android.os.Handler;
import android.os.Message;

final class LegacyEventHandler extends Handler {
  final LegacyGestureDetector detector;

  LegacyEventHandler(LegacyGestureDetector detector) {
    this.detector = detector;
  }

  @Override
  public final void handleMessage(Message msg) {
    switch (msg.what) {
    case 1: //show press
      break;

    case 2:	//longpress
      detector.handler.removeMessages(3);
      detector.longPressed = true;
      detector.listener.onLongPress(detector.currentDownEvent);
      break;
 		      		      	      	     
    case 3:
      break;

    default:
      throw new RuntimeException("Unknown message " + msg);
    }
  }
}
