/*
 * Shows a screen with one button that launches a fixed activity in a separate shop package, and
 * closes itself after the launch is tried or when it leaves the foreground.
 */
package com.umeng.online;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.wellelor.ime.R;

public class UpgradeActivity extends Activity {
    private Button marketButton;
    public final void openShop(Context context) {
        // A failed launch, for example when that package is not installed, is ignored, and finally
        // still closes the screen.
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.wellelor.shop",
                    "com.wellelor.shop.BaoYiShopActivity"));
            intent.setAction(Intent.ACTION_MAIN);
            context.startActivity(intent);

        } catch( Exception e) {

        } finally {
			finish();
		}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.umeng_onlineconfig);
        marketButton = findViewById(R.id.intent_market);

        marketButton.setOnClickListener(new ShopClickListener(this));
    }

    @Override
    protected void onPause() {
        // Finishing on every pause keeps this screen out of the back stack once the user leaves
        // it.
        finish();
        super.onPause();
    }
}
