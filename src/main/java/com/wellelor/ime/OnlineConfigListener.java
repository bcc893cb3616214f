/*
 * Writes each update-check result into the keyboard's updatePending field, replacing the previous
 * value.
 */
package com.wellelor.ime;

final class OnlineConfigListener implements
		com.umeng.online.UpdateListener {
	final SoftKeyboard keyboard;
	
	OnlineConfigListener(SoftKeyboard keyboard){
		this.keyboard = keyboard;
	}
	
	@Override
	public final void onUpdateChecked(boolean hasUpdate) {
		this.keyboard.updatePending = hasUpdate;
    }
}
