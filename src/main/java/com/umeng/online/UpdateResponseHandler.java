package com.umeng.online;

import org.json.JSONObject;

final class UpdateResponseHandler implements com.umeng.a.b {
    final VersionChecker owner;

    @Override
    public final void a(JSONObject params) {
        try {
            int minVersion;
            try {
                minVersion = Integer.parseInt(params.getString("MinVersion"));
            } catch(Exception e) {
                try {
                    minVersion = Integer.parseInt(com.umeng.a.a.a(owner.context,"MinVersion"));
                } catch(Exception e1) {
                    owner.upToDate = false;
                    return;
                }
            }
		    try{
                // An install at or below the minimum caches it and reports true: the listener then
                // asks for the upgrade. A newer one caches 0, so later cached checks fail for any
                // positive versionCode.
                if (owner.getCurrentVersionCode() <= minVersion) {
                    owner.saveVersion(minVersion);
                    owner.needsUpdate = false;
                    owner.upToDate = true;
                } else {
                    owner.saveVersion(0);
                    owner.upToDate = false;
                }
		    }catch( Exception e){
			    owner.upToDate = false;
			    }
        } finally {
            owner.notifyListener(owner.upToDate);
        }
    }

    UpdateResponseHandler(VersionChecker owner) {
        this.owner = owner;
    }
}
