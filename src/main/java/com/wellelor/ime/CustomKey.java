/*
 * Subclasses the framework key only to make isInside public and final. Construction and hit
 * testing pass unchanged to Keyboard.Key. ScreenKeyboard creates these keys from layout XML.
 */
package com.wellelor.ime;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;

public final class CustomKey extends Keyboard.Key {
   public CustomKey(Resources res, Keyboard.Row parent, int x, int y, XmlResourceParser parser) {
      super(res, parent, x, y, parser);
   }

   public final boolean isInside(int x, int y) {
      return super.isInside(x, y);
   }
}
