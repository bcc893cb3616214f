/*
 * Forwards the info object and the activity to the static b.a only when the action code is 0;
 * every other code is ignored.
 */
package com.wellelor.ime;

final class MainActivityUpdateListener implements com.umeng.b.e {
   final MainActivity mainActivity;

   MainActivityUpdateListener(MainActivity activity) {
      this.mainActivity = activity;
   }

   @Override
   public final void a(int action, com.umeng.b.f updateInfo) {
      switch(action) {
          case 0: 
              com.umeng.b.b.a(this.mainActivity, updateInfo);
              break;
          default:
              break;
      }
   }
}
