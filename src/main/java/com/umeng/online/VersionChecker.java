/*
 * Decides whether the installed versionCode is at or below a minimum that is cached in the
 * userVersionInfo preferences. The constructor registers an UpdateResponseHandler and then checks
 * the cached value. That handler stores the minimum it receives, or 0, through saveVersion, sets
 * the flags and calls notifyListener. setListener must be called before the handler runs, or its
 * result reaches no one.
 */
package com.umeng.online;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class VersionChecker {
	Context context;
    public int savedVersion;
    private UpdateListener listener;
    boolean upToDate = false;
    public boolean needsUpdate = true;

    private SharedPreferences prefs = null;


    private boolean checkVersion() {
        boolean result = false;
        SharedPreferences versionInfo = context.getSharedPreferences("userVersionInfo", Context.MODE_PRIVATE);
        // With no cached entry the minimum is 0, so versionCode 10 gives false; a cached 12 gives
        // true.
        int minVersion = versionInfo.getInt("version", 0);
	    try{
            if (minVersion >= getCurrentVersionCode()) {
                needsUpdate = false;
                upToDate = true;
                result = true;
            }
        }  catch (Exception e) {
		    e.printStackTrace();
            upToDate = false;
		    result = false;
	    }
        return result;
    }

    final int getCurrentVersionCode()  throws PackageManager.NameNotFoundException {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
        return info.versionCode;
    }

    public final void openUpgradeActivity() {
        Intent i = new Intent();
        // The context may not be an Activity, and starting an activity from any other context
        // requires a new task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setClass(context, UpgradeActivity.class);
        context.startActivity(i);
    }


    public final void saveVersion(int version) {
        // Writes the same version key that checkVersion reads.
        prefs.edit().putInt("version", version).commit();
    }

    public final void setListener(UpdateListener l) {
        this.listener = l;
    }

    public final void notifyListener(boolean upToDate) {
        if (this.listener != null)
            this.listener.onUpdateChecked(upToDate);
    }

    public VersionChecker(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("userVersionInfo", Context.MODE_PRIVATE);
        savedVersion = 0;
        com.umeng.a.a.d(context);

        com.umeng.a.a.a(new UpdateResponseHandler(this));
		checkVersion();
    }
}
