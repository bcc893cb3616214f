/*
 * Reacts to the long-press popup menu. Dismissing it leaves the screen layer and turns touch
 * exploration off, and a selection posts a delayed service message or toggles suggestions.
 */
package com.wellelor.core;

import com.wellelor.ime.SoftKeyboard;

final class KeyboardMenuHandler implements PopupCallback
{
  final  KeyboardGestureHandler gestureHandler;

  KeyboardMenuHandler(KeyboardGestureHandler gestureHandler)
  {
    this.gestureHandler = gestureHandler;
  }

  @Override
  public final void onDismiss()
  {
   
    gestureHandler.service.keepScreenLayer= false;

	SoftKeyboard.controller.setTouchExploration(false);
  }

  @Override
  public final void onSelect(int id)
  {
	// Ids 1 to 4 each post a different message code after 100 ms; other ids, such as 7, match no
	// case.
	switch(id)
	{
	case 1:
		gestureHandler.service.delayHandler.sendEmptyMessageDelayed(3, 100);
		break;
	case 2:
		gestureHandler.service.delayHandler.sendEmptyMessageDelayed(1, 100);
		break;
	case 3:
		gestureHandler.service.delayHandler.sendEmptyMessageDelayed(2, 100);
		break;
	case 4:
		gestureHandler.service.delayHandler.sendEmptyMessageDelayed(4, 100);
		break;
		
	case 5:
		gestureHandler.service.suggestionsEnabled = !gestureHandler.service.suggestionsEnabled;

		break;
	}
  }
}
