/*
 * Builds a framework Keyboard from an XML layout id. It records the screen width and a per-layout
 * key width in KeyMetrics. It indexes each key by its keyLabel attribute as the framework parses
 * the layout. findLabelAt hit-tests against that index and remembers the last key found in
 * pressedKey until clearPressedKey. applyActionIcon restyles the enter key for the editor's
 * action.
 */
package com.wellelor.ime;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;

import com.wellelor.common.KeyMetrics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ScreenKeyboard extends Keyboard {
   private Key pressedKey;
   private Key enterKey;
   private Key deleteKey;
   private Context context;
   private int layoutId;
   private Map<String, Key> keysByLabel;

   public ScreenKeyboard(Context context, int layoutId) {
      super(context, layoutId);

      WindowManager wm = (WindowManager) context
    		  .getApplicationContext().getSystemService(Context.WINDOW_SERVICE);  
      DisplayMetrics dm = new DisplayMetrics();  
      wm.getDefaultDisplay().getMetrics(dm);  
      int screenWidth = dm.widthPixels;
      
      // KeyMetrics fields are static, so the most recently built keyboard sets them for all
      // readers.
      KeyMetrics.screenWidth = screenWidth;
      
	  // qwerty and both symbol layouts use 10% of the width, and braille and number use 20%: a
	  // 1080-pixel screen gives 108 and 216. Other layouts change nothing here.
	  switch (layoutId) {
		  case R.xml.qwerty:
			  KeyMetrics.qwertyKeyWidth = (int) (screenWidth * 0.10); 
			  break;
		  case R.xml.symbols:
			  KeyMetrics.symbolsKeyWidth = (int) (screenWidth * 0.10);
			  break; 
		  case R.xml.symbols_shift:
			  KeyMetrics.symbolsShiftKeyWidth = (int) (screenWidth * 0.10);
			  break; 
		  case R.xml.braille:
			  KeyMetrics.brailleKeyWidth = (int) (screenWidth * 0.20);
			  break; 
		  case R.xml.number:
			  KeyMetrics.numberKeyWidth = (int) (screenWidth * 0.20);
			  break; 
	  }
    
      
      this.context = context;
      this.layoutId = layoutId;
   }

   public final Key getPressedKey() {
      return this.pressedKey;
   }
   
   /**
    * A key equal to pressedKey is skipped, so the loop returns only when the point is on a
    * different key. Otherwise, including points outside every key, the last pressed key's label or
    * null is returned.
    */
   public final String findLabelAt(int x, int y, boolean fromDown) {
      Iterator<String> iter = this.keysByLabel.keySet().iterator();
      String label;
      while(iter.hasNext()) {
         label = iter.next();
         Key key = this.keysByLabel.get(label);
         if(fromDown && key.isInside(x, y) && this.pressedKey != key) {
            this.pressedKey = key;
            return label;
         }
         if(key.isInside(x, y) && this.pressedKey != key) {
            this.pressedKey = key;
            return label;
         }
      }

      if(this.pressedKey != null && this.pressedKey.label != null) {
         return this.pressedKey.label.toString();
      }

      return null;
   }

   final void applyActionIcon(Resources resources, int action) {
      if(this.enterKey != null) {
    	  System.out.println("options--------------->"+action);
         // The mask keeps IME_FLAG_NO_ENTER_ACTION. A field with that flag set therefore matches
         // no named action and gets the return icon from the default branch.
         switch(action & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
            case EditorInfo.IME_ACTION_GO:
               this.enterKey.iconPreview = null;
               this.enterKey.icon = null;
               this.enterKey.label = resources.getText(R.string.label_go_key);
               break;
            case EditorInfo.IME_ACTION_SEARCH:
               this.enterKey.icon = resources.getDrawable(R.drawable.sym_keyboard_search);
               this.enterKey.label = null;
               break;
            case EditorInfo.IME_ACTION_SEND:
               this.enterKey.iconPreview = null;
               this.enterKey.icon = null;
               this.enterKey.label = resources.getText(R.string.label_send_key);
               break;
            case EditorInfo.IME_ACTION_NEXT:
               this.enterKey.iconPreview = null;
               this.enterKey.icon = null;
               this.enterKey.label = resources.getText(R.string.label_next_key);
               break;
            default:
               this.enterKey.icon = resources.getDrawable(R.drawable.sym_keyboard_return);
               this.enterKey.label = null;
         }

      }
   }

   public final void clearPressedKey() {
      this.pressedKey = null;
   }

   /**
    * The framework calls this for each key while the superclass constructor parses the layout,
    * before subclass fields are initialized, so the map must be created lazily here.
    */
   protected final Key createKeyFromXml(Resources resources, Row row, int x, int y, XmlResourceParser parser) {
      if(this.keysByLabel == null) {
         this.keysByLabel = new HashMap<String, Key>();
      }

      CustomKey key = new CustomKey(resources, row, x, y, parser);
      // Keys are found by their first code: 10 becomes enterKey for applyActionIcon and 1005
      // becomes deleteKey. A later key with the same code replaces the earlier one.
      if(key.codes[0] == 10) {
         this.enterKey = key;
      }

      if(key.codes[0] == 1005) {
         this.deleteKey = key;
      }

      // Reads the raw keyLabel attribute in the namespace of attribute index 1. Keys sharing a
      // label, or lacking one (null), overwrite each other, and only the last is kept.
      String label = parser.getAttributeValue(parser.getAttributeNamespace(1), "keyLabel");
      this.keysByLabel.put(label, key);
      return key;
   }
}
