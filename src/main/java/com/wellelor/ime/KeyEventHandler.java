package com.wellelor.ime;

import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.InputConnection;

final class KeyEventHandler extends Handler{
	final SoftKeyboard keyboard;
	
	KeyEventHandler(SoftKeyboard paramSoftKeyboard){
		this.keyboard = paramSoftKeyboard;
	}

	@Override
	public final void dispatchMessage(Message paramMessage) {
		InputConnection conn = this.keyboard.getCurrentInputConnection();
		switch (paramMessage.what) {
		case 0: 
			SoftKeyboard.access$300(this.keyboard, conn);
			break;
		case 1: 
			SoftKeyboard.access$000(conn);
			break;
		case 2: 
			SoftKeyboard.access$600(conn);
			break;
		case 3: 
			SoftKeyboard.access$700(this.keyboard, conn);
			break;
		case 4: 
			SoftKeyboard.access$800(this.keyboard, conn);
			break;
		}
		super.dispatchMessage(paramMessage);
	}
}
