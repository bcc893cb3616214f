package com.umeng.online;

import android.view.View;

final class ShopClickListener implements View.OnClickListener {
    final UpgradeActivity activity;

    @Override
    public final void onClick(View view) {
        UpgradeActivity shopActivity = activity;
        // The activity serves as its own launching context and finishes after the attempt.
        shopActivity.openShop(shopActivity);
    }

    ShopClickListener(UpgradeActivity activity) {
        this.activity = activity;
    }
}
