/*
 * Sends a down and up key event pair for the code in msg.what, then clears the keyboard's last key
 * event.
 */
package com.wellelor.ime;

import android.os.Handler;
import android.os.Message;

final class SendKeyHandler extends Handler{
	final SoftKeyboard keyboard;
	
	SendKeyHandler(SoftKeyboard keyboard){
		this.keyboard = keyboard;
	}

	@Override
	public final void handleMessage(Message msg) {
		this.keyboard.sendDownUpKeyEvents(msg.what);
		SoftKeyboard.clearLastKeyEvent(this.keyboard);
		System.out.println("Hanle message");
	}
}
