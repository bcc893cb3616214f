/*
 * Runs the keyboard's text action for the code in msg.what, then calls cancel on the keyboard's
 * refreshTask.
 */
package com.wellelor.ime;

import android.os.Handler;
import android.os.Message;

final class TimeoutHandler extends Handler {
	final SoftKeyboard keyboard;

	TimeoutHandler(SoftKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	@Override
	public final void handleMessage(Message msg) {
		SoftKeyboard.performTextAction(this.keyboard, msg.what);
		super.handleMessage(msg);
		this.keyboard.refreshTask.cancel();
	}
}
