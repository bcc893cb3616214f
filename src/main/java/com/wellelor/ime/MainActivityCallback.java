/*
 * Keeps a reference to MainActivity and implements interface a, adding no methods of its own.
 */
package com.wellelor.ime;

final class MainActivityCallback implements com.umeng.b.a {
   final MainActivity mainActivity;

   MainActivityCallback(MainActivity activity) {
      this.mainActivity = activity;
   }
}
