package com.wellelor.ime;

import android.os.Handler;
import android.os.Message;

final class TimeoutHandler extends Handler {
	final SoftKeyboard keyboard;

	TimeoutHandler(SoftKeyboard paramSoftKeyboard) {
		this.keyboard = paramSoftKeyboard;
	}

	@Override
	public final void handleMessage(Message paramMessage) {
		SoftKeyboard.performTextAction(this.keyboard, paramMessage.what);
		super.handleMessage(paramMessage);
		this.keyboard.refreshTask.cancel();
	}
}
