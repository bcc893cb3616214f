package com.wellelor.ime;

final class OnlineConfigListener implements
		com.umeng.online.c {
	final SoftKeyboard keyboard;
	
	OnlineConfigListener(SoftKeyboard paramSoftKeyboard){
		this.keyboard = paramSoftKeyboard;
	}
	
	@Override
	public final void a(boolean paramBoolean) {
		this.keyboard.updatePending = paramBoolean;
    }
}
