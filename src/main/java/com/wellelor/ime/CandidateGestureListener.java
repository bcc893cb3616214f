/*
 * Handles drag gestures on the candidate bar: it marks the view as scrolling, so the release does
 * not commit a candidate, then moves and redraws the bar at once.
 */
package com.wellelor.ime;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class CandidateGestureListener extends GestureDetector.SimpleOnGestureListener {
   final CandidateView view;

   CandidateGestureListener(CandidateView candidateView) {
      this.view = candidateView;
   }

   public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      this.view.scrolling = true;
      
      int target = (int)(this.view.getScrollX() + distanceX);
      if(target < 0){
    	  target = 0;
      }
      // Past the right end of the content, the offset stays where it was rather than stopping at
      // the edge.
      if(this.view.getWidth() + target > this.view.totalWidth){
    	  target = this.view.getScrollX();
      }

      this.view.scrollTarget = target;
      this.view.scrollTo(this.view.scrollTarget, this.view.getScrollY());
      this.view.invalidate();

      return true;
   }
}
