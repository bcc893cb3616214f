package com.wellelor.ime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

final class KeyInjectionReceiver extends BroadcastReceiver {
	final SoftKeyboard keyboard;

	private KeyInjectionReceiver(SoftKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	KeyInjectionReceiver(SoftKeyboard keyboard, byte b) {
		this(keyboard);
	}

	@Override
	public void onReceive(Context paramContext, Intent paramIntent) {
		if (paramIntent.getAction().equals("com.wellelor.action.KEY_INJECTION")) {

			String str2 = paramIntent
					.getStringExtra("key_code_info");
			System.out.println("KeyCodeReceiver------>"+str2);
			String[] str = str2.split("\\/");

			InputConnection conn = this.keyboard.getCurrentInputConnection();

			if (conn != null) {
				if (str[0].equals("0") || str[0] == "0") {
					int keyDownCode = Integer.parseInt(str[1]);
					System.out.println("keyDownCode--------------->"+keyDownCode);
					KeyEvent localKeyEvent = new KeyEvent(
							KeyEvent.ACTION_DOWN, keyDownCode);
					conn.sendKeyEvent(localKeyEvent);
				} else if (str[0].equals("1") || str[0] == "1") {
					int keyUpCode = Integer.parseInt(str[1]);

					System.out.println("keyUpCode--------------->"+keyUpCode);
					KeyEvent localKeyEvent = new KeyEvent(KeyEvent.ACTION_UP,
							keyUpCode);
					conn.sendKeyEvent(localKeyEvent);
				}
			}
		} else if (paramIntent.getAction().equals(
				"com.wellelor.action.SETTING_CHANGE")) {
			String str = paramIntent.getStringExtra("setting_item");
			if(str != null && str.equals("hot_key")){

				String bool = paramIntent.getStringExtra("setting_value");
				if(bool != null && Boolean.parseBoolean(bool)){
					this.keyboard.hotKey = true;
				}else{
					this.keyboard.hotKey = false;
				}
			}
		}
	}
}
