package com.wellelor.ime;

final class OnlineConfigListener implements
		com.umeng.online.UpdateListener {
	final SoftKeyboard keyboard;
	
	OnlineConfigListener(SoftKeyboard paramSoftKeyboard){
		this.keyboard = paramSoftKeyboard;
	}
	
	@Override
	public final void onUpdateChecked(boolean paramBoolean) {
		this.keyboard.updatePending = paramBoolean;
    }
}
