package com.wellelor.ime;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class CandidateGestureListener extends GestureDetector.SimpleOnGestureListener {
   final CandidateView view;

   CandidateGestureListener(CandidateView candidateView) {
      this.view = candidateView;
   }

   public final boolean onScroll(MotionEvent motionEvent1, MotionEvent motionEvent2, float x, float y) {
      this.view.scrolling = true;
      
      int temp = (int)((float)this.view.getScrollX() + x);
      if(temp < 0){
    	  temp = 0;
      }
      if(this.view.getWidth() + temp > this.view.totalWidth){
    	  temp = this.view.getScrollX();
      }

      this.view.scrollTarget = temp;
      this.view.scrollTo(this.view.scrollTarget, this.view.getScrollY());
      this.view.invalidate();

      return true;
   }
}
