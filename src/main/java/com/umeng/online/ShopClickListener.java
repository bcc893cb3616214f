/*
 * Sends a click to the activity's openShop, which uses that same activity as the context that
 * starts the shop.
 */
package com.umeng.online;

import android.view.View;

final class ShopClickListener implements View.OnClickListener {
    final UpgradeActivity activity;

    @Override
    public final void onClick(View view) {
        activity.openShop(activity);
    }

    ShopClickListener(UpgradeActivity activity) {
        this.activity = activity;
    }
}
