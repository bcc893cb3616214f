/*
 * Runs a keyboard text action picked by msg.what on the current input connection before normal
 * dispatch: codes 0 to 4 call the static SoftKeyboard helpers below.
 */
package com.wellelor.ime;

import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.InputConnection;

final class KeyEventHandler extends Handler{
	final SoftKeyboard keyboard;
	
	KeyEventHandler(SoftKeyboard keyboard){
		this.keyboard = keyboard;
	}

	@Override
	public final void dispatchMessage(Message msg) {
		InputConnection conn = this.keyboard.getCurrentInputConnection();
		switch (msg.what) {
		case 0: 
			SoftKeyboard.speakCharBeforeCursor(this.keyboard, conn);
			break;
		case 1: 
			SoftKeyboard.copyAllText(conn);
			break;
		case 2: 
			SoftKeyboard.pasteText(conn);
			break;
		case 3: 
			SoftKeyboard.speakAllText(this.keyboard, conn);
			break;
		case 4: 
			SoftKeyboard.deleteAllText(this.keyboard, conn);
			break;
		}
		// Still called after the switch, so unknown codes get plain dispatch and any callback or
		// handleMessage also runs.
		super.dispatchMessage(msg);
	}
}
