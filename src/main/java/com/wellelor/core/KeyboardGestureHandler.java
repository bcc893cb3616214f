/*
 * Turns keyboard gestures into speech, sounds and input. Touching or sliding over a key speaks its
 * label and records its code, and lifting after a slide or long press sends that key. Horizontal
 * flings move through candidates or the cursor, a double tap commits a candidate, and a long press
 * opens a popup menu. lastText and lastKeyCode carry the key from onDown or onScroll to onUp.
 * While the service's keepScreenLayer flag is set, callbacks skip reading keys, and flings and
 * double taps send DPAD keys instead. Outside that layer, onDown fills the keyboard and
 * candidateStrip fields that later callbacks read.
 */
package com.wellelor.core;

import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.wellelor.ime.CandidateView;
import com.wellelor.ime.ScreenKeyboard;
import com.wellelor.ime.SoftKeyboard;
import com.wellelor.ime.TouchExplorationController;
import com.privara.input.InputEngine;

import java.util.ArrayList;
import java.util.List;

public final class KeyboardGestureHandler implements TapListener, GestureListener {
		
	PopupMenu popup;
	SoftKeyboard service;
	ScreenKeyboard keyboard;
	private SoundFeedback soundFeedback;
	private TtsSpeaker speechFeedback;
	private CandidateView candidateStrip;
	private boolean touchHandled = false;
	/**
	 * Code of the key for onUp to send; -1000 means no key is recorded, and onDown and onLongPress
	 * reset it to that.
	 */
	private int lastKeyCode = -1000;
	/**
	 * Label last spoken, so staying on the same key does not repeat speech; onUp speaks it again
	 * when it sends the key.
	 */
	private String lastText = " ";

	/**
	 * Set by onScroll and onLongPress and cleared by onDown and onFling; onUp sends the recorded
	 * key only while it is set.
	 */
	private boolean suppressTouch = false;
	
	public KeyboardGestureHandler(SoftKeyboard service) {
		this.service = service;
		soundFeedback = new SoundFeedback(service);
		speechFeedback = new TtsSpeaker(service);
	}

	@Override
	public final boolean onSingleTapConfirmed() {
		System.out.println("onSingleTapConfirmed------------------->");  
	    return true;
	}

	@Override
	public final boolean onDown(MotionEvent event) {  	
	  	Log.i("onDown", "------onDown");  	
		if(service.keepScreenLayer)
			return true;
		
	    suppressTouch = false;	  
	    lastKeyCode = -1000;
	    candidateStrip = service.getCandidateView();
		keyboard = service.getCurrentKeyboard();
		int touchX = (int)event.getX();
		
		// The y coordinate is mapped through PositionCalculator with the view height, keyboard and
		// candidate view, while x is used as is.
		int touchY = PositionCalculator.computeY(TouchExplorationController.getViewHeight(),(int)event.getY(),keyboard,service.getCandidateView());
		String touchText = service.currentKeyboard.findLabelAt(touchX,touchY,true);
		// A key is spoken and recorded only when the strip shows no candidates; otherwise
		// lastKeyCode stays -1000.
		if((touchText != null) && (candidateStrip.getCandidateCount() <= 0)) {
			if(lastText != touchText) {
			    System.out.println("Read0----------------------?");  

			    speechFeedback.speak(touchText, 0);
				lastText = touchText;
				soundFeedback.playHorizontal();
			}
			// Stores the first code of the pressed key for onUp to send, also when it is the key
			// touched last.
			lastKeyCode = keyboard.getPressedKey().codes[0];
		}
					 	  	  
		return true;
	}
	 
	@Override
	public final boolean onFling(MotionEvent event1, MotionEvent event2) {
		suppressTouch = false;
	  	Log.i("onFling", "-------------------------onFling");  
	  	InputEngine engine = service.getInputEngine();
		// Deltas are start minus end, so a rightward fling gives a negative deltaX and an upward
		// fling a positive deltaY.
		float deltaX = event1.getX()-event2.getX();
		float deltaY = event1.getY()-event2.getY();	
		
		candidateStrip = service.getCandidateView();
		String[] results = null;
		// Every fling action, the vertical ones included, needs a non-null candidate array.
		if(candidateStrip.getCandidates()!=null){
			// When |deltaX| equals |deltaY|, both this horizontal branch and the vertical checks
			// below apply.
			if(Math.abs(deltaX) >= Math.abs(deltaY)){
				
				// move through candidates, or move the cursor when there are none
				int count = candidateStrip.getCandidateCount();
			    // With no candidates, a rightward fling moves the cursor right. A leftward fling
			    // moves it left only when getCursorPosition() is at least 0.
			    if (count <= 0 && deltaX < 0) {
			    	service.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_RIGHT);
			    	service.startRefreshTimer();
			    }
				
				if (count <= 0 && deltaX > 0) {
					if (service.getCursorPosition() >= 0) {
			    		service.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
					}			    	
			    	service.startRefreshTimer();
			    }
				
				// At the last candidate, a rightward fling with an engine result loads
				// getAltResult() and resets the index to -1. The step below still compares with
				// the old count, so an old count of 3 at index 2 becomes -1 and then 0, which is
				// spoken.
				if((candidateStrip.getSelectedIndex() == count-1)&&(deltaX < 0) && engine != null && engine.hasResult()) {
					results = engine.getAltResult();
					List<String> suggestions = new ArrayList<String>();
					for (String s : results) {
						suggestions.add(s);
					}
					
			  		service.showCandidates(suggestions, true);	    		

			  		candidateStrip.setSelectedIndex(-1);
				}
				// A rightward fling advances the selection by one and speaks the new candidate,
				// stopping at the last one.
				if((candidateStrip.getSelectedIndex()+1<count)&&(deltaX < 0)){
					candidateStrip.setSelectedIndex(candidateStrip.getSelectedIndex()+1);				    	
					speechFeedback.speak(candidateStrip.getCandidate(candidateStrip.getSelectedIndex()),1);
				    candidateStrip.invalidate();
				}	
				// At the first candidate, a leftward fling with an alternate result loads
				// getAltResultTwo() and sets the index one past its end. The step below then
				// selects its last entry: four entries give 4, then 3.
				if(candidateStrip.getSelectedIndex() == 0 && deltaX > 0 && engine != null && engine.hasAltResult()) {
					results = engine.getAltResultTwo();
					List<String> suggestions = new ArrayList<String>();
					for (String s : results) {
						suggestions.add(s);
					}
					
			  		service.showCandidates(suggestions, true);	    		

			  		candidateStrip.setSelectedIndex(candidateStrip.getCandidateCount());
				}
				if((candidateStrip.getSelectedIndex()-1>=0)&&(deltaX > 0)){
					candidateStrip.setSelectedIndex(candidateStrip.getSelectedIndex()-1);		
					speechFeedback.speak(candidateStrip.getCandidate(candidateStrip.getSelectedIndex()),1);
				    candidateStrip.invalidate();
				}	
			}
			
		// Vertical flings act only in the screen layer. A deltaY above 60 px sends DPAD_UP, and
		// below -60 sends DPAD_DOWN.
		if((deltaY > 60)&&(Math.abs(deltaX) <= Math.abs(deltaY))&&service.keepScreenLayer){
			soundFeedback.playVertical();
			service.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_UP);
			}else if((deltaY < -60)&&(Math.abs(deltaX) <= Math.abs(deltaY))&&service.keepScreenLayer){
				soundFeedback.playVertical();
				service.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_DOWN);
			}
	
		}				
	    return true;
	}
   
	@Override
	public final boolean onDoubleTap() {
	    Log.i("onDoubleTap", "------onDoubleTap");
		// In the screen layer a double tap becomes a DPAD_CENTER press; otherwise it commits a
		// candidate.
		if(service.keepScreenLayer){
			service.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_CENTER);
		}else{
		  	// A count of -1 also hides the input window, and the commit below still runs after it.
		  	if(candidateStrip.getCandidateCount() == -1) {												
		  		service.requestHideSelf(0);
			}
			// With no selection, candidate 0 is committed. candidateStrip is the strip stored by
			// the last onDown, onFling or onUp.
			if (candidateStrip.getSelectedIndex() == -1) {  	  				      			
				service.commitCandidate(0);	    
			} else {	    
				service.commitCandidate(candidateStrip.getSelectedIndex());
			}				
		}
	    return true;
	}
  
	@Override
	public final boolean onScroll(MotionEvent event) {  
		boolean handled = true;
		suppressTouch = true;
		if(!service.keepScreenLayer){
			ScreenKeyboard keyboard = service.getCurrentKeyboard();
			int touchX = (int)event.getX();
			int touchY = PositionCalculator.computeY(TouchExplorationController.getViewHeight(),(int)event.getY(),keyboard,service.getCandidateView());		
			String touchText = service.currentKeyboard.findLabelAt(touchX, touchY, false);
			// Here labels are compared by content, so speech repeats only when the finger crosses
			// onto a different label.
			if((touchText != null)&& !(lastText.equals(touchText))) {		
			    System.out.println("Read3-------------------------------->");  
				speechFeedback.speak(touchText, 0);
				soundFeedback.playHorizontal();
				lastText = touchText;
			}
			// Unlike onDown, the key is recorded even while candidates are shown.
			if(touchText != null) {
				lastKeyCode = keyboard.getPressedKey().codes[0];
			}
			handled = false;
		}
		return handled;
	}
  
	@Override
	public final boolean onDoubleTapEvent() {
	    Log.i("onDoubleTapEvent","------onDoubleTapEvent");
	    return true;
	}
  
	@Override
	public final void onLongPress(MotionEvent event) {  	
		System.out.println("onLongPress---------->");
		// Set before the checks below, so even an ignored long press lets onUp send a recorded
		// key, because lastKeyCode is reset only at the end.
		suppressTouch = true;
		// With the controller's hover listener attached, the menu opens only when the stored down
		// event is a hover enter.
		if (SoftKeyboard.controller.hoverListenerAttached && (event.getAction() != MotionEvent.ACTION_HOVER_ENTER)) {
			return;
		}
		
		// keyboard is the field set by onDown. Presses at or below the combined keyboard and
		// candidate height are ignored: heights 300 and 50 with y 360 give -10.
		if (keyboard.getHeight() + service.getCandidateView().getHeight() - event.getY() <= 0) {
			return;
		}		    		
		
		if(!service.keepScreenLayer)
		{
			soundFeedback.playPopup();
			Intent i = new Intent(
			"com.wellelor.voiceback.screenlayer.service.BoyHoodScreenLayerService");
			i.putExtra("byhd_screenlayer_source", service.getPackageName());
			
			// The type extra is 5 on Ice Cream Sandwich and later, and 0 before.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				i.putExtra("byhd_screenlayer_type", 5);
			}else{
				i.putExtra("byhd_screenlayer_type", 0);	
			}
			
    		service.startService(i);
    		
    		WindowManager wm = (WindowManager)service.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            int screenHeight = dm.heightPixels;
            int screenWidth = dm.widthPixels;
    	    popup = new PopupMenu(service);
			popup.setDefaultAnimation();
			popup.setDefaultBackground();
			// The popup is the display size less 100 px in each dimension.
			popup.setWidth(screenWidth - 100);
			popup.setHeight(screenHeight - 100);
			// Items use ids 1 to 5 and 7, the ids KeyboardMenuHandler.onSelect receives.
			ArrayList<MenuItem> items = new ArrayList<MenuItem>();
			MenuItem item = new MenuItem();
			item.id=1;
			item.title = "朗读已输入文字";
			items.add(item);
			item = new MenuItem();
			item.id = 2;
			item.title = "复制全部文字";
			items.add(item);		
			item = new MenuItem();
			item.id = 3;
			item.title = "粘贴";
			items.add(item);			
			item = new MenuItem();
			item.id = 4;
			item.title = "删除全部内容";
			items.add(item);	
			
			item = new MenuItem();
			item.id = 5;
			// Item 5's title follows the current suggestionsEnabled value, which selecting that
			// item toggles.
			if(service.suggestionsEnabled)
			    item.title = "关闭联想词";
			else
				item.title = "开启联想词";
			items.add(item);	
			
			item = new MenuItem();
			item.id = 7;
			item.title = "关闭菜单";
			items.add(item);			
						
			popup.setItems(items);
    		// Setting keepScreenLayer before the menu shows switches the other callbacks to their
    		// screen-layer behaviour until the menu is dismissed.
    		service.keepScreenLayer = true;
			service.onKey(Keyboard.KEYCODE_CANCEL, null);							
			popup.setCallback(new KeyboardMenuHandler(this));
			popup.show(TouchExplorationController.touchView);			
		}			
				  
	    lastKeyCode = -1000;
					  
	}	

	/**
	 * Outside the screen layer, after a scroll or long press, sends the last key, if one was
	 * recorded, and speaks its label unless it is shift. It then speaks the first candidate, if
	 * any, and clears the pressed key.
	 */
	@Override
	public final boolean onUp()
	{
	    if (!service.keepScreenLayer) {
	    if (suppressTouch && lastKeyCode != -1000) {
	    	service.onKey(lastKeyCode, null);
	    	if(lastKeyCode != Keyboard.KEYCODE_SHIFT)
	    	{
			    System.out.println("Read1----------------------?");  
		    	speechFeedback.speak(lastText, 0);
	    	}
	    	}
		candidateStrip = service.getCandidateView();
		if(candidateStrip.getCandidateCount() > 0) {
			if(candidateStrip.getCandidate(0) != null) {
			    speechFeedback.speak(candidateStrip.getCandidate(0),1);
			}
			service.getCurrentKeyboard().clearPressedKey();			
		}
	    }
		return true;
	}
	 
	@Override
	public final void onShowPress() {
	    System.out.println("onShowPress---------->");
	}
  
	@Override
	public final boolean onSingleTapUp() {
	    System.out.println("onSingleTapUp------------------->");  
		// A setting that was never written reads as 0.
		int touchExploreEnabled = Settings.Secure
				.getInt(service.getContentResolver(),
						Settings.Secure.TOUCH_EXPLORATION_ENABLED, 0);

		if (touchExploreEnabled == 1)
		{
			onDoubleTap();
		}
	    return false;
  }
  
}
