/*
 * Reacts to two broadcast actions. KEY_INJECTION carries "type/code": type 0 sends a key-down and
 * type 1 a key-up with that code to the keyboard's current input connection. SETTING_CHANGE with
 * setting_item hot_key sets the keyboard's hotKey flag from setting_value.
 */
package com.wellelor.ime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

final class KeyInjectionReceiver extends BroadcastReceiver {
	final SoftKeyboard keyboard;

	KeyInjectionReceiver(SoftKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.wellelor.action.KEY_INJECTION")) {

			String keyCodeInfo = intent
					.getStringExtra("key_code_info");
			System.out.println("KeyCodeReceiver------>"+keyCodeInfo);
			// "0/29" splits into type "0" and code 29 and is sent as an ACTION_DOWN event with
			// code 29.
			String[] parts = keyCodeInfo.split("\\/");

			InputConnection conn = this.keyboard.getCurrentInputConnection();

			// Without a connection the event is dropped, and types other than "0" or "1" are
			// ignored.
			if (conn != null) {
				if (parts[0].equals("0")) {
					int keyDownCode = Integer.parseInt(parts[1]);
					System.out.println("keyDownCode--------------->"+keyDownCode);
					KeyEvent event = new KeyEvent(
							KeyEvent.ACTION_DOWN, keyDownCode);
					conn.sendKeyEvent(event);
				} else if (parts[0].equals("1")) {
					int keyUpCode = Integer.parseInt(parts[1]);

					System.out.println("keyUpCode--------------->"+keyUpCode);
					KeyEvent event = new KeyEvent(KeyEvent.ACTION_UP,
							keyUpCode);
					conn.sendKeyEvent(event);
				}
			}
		} else if (intent.getAction().equals(
				"com.wellelor.action.SETTING_CHANGE")) {
			String item = intent.getStringExtra("setting_item");
			if(item != null && item.equals("hot_key")){

				String value = intent.getStringExtra("setting_value");
				// parseBoolean gives true only for "true" in any case; null or any other text
				// gives false.
				this.keyboard.hotKey = Boolean.parseBoolean(value);
			}
		}
	}
}
