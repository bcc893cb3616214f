/*
 * Checks the minimum-version gate and the upgrade screen under Robolectric. startWithMinVersion
 * seeds the "umeng_online_config" preferences, builds a Host, then hides the input method and
 * shows it again, so the assertions see only what that second showing does. The first two tests
 * read the pending flag and the next started activity. The third test drives UpgradeActivity
 * directly.
 */
package com.umeng.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;

import com.wellelor.ime.Host;
import com.wellelor.ime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /** Starts the input method with MinVersion given by the server (null: none), then shows it again. */
    private static Host startWithMinVersion(String minVersion) {
        SharedPreferences online = RuntimeEnvironment.getApplication().getSharedPreferences("umeng_online_config", 0);
        // clear() drops any value left by an earlier call, and passing null to putString removes
        // the key, which is how the null case means no minimum at all. commit() writes
        // synchronously, so the value is in place before the Host starts.
        online.edit().clear().putString("MinVersion", minVersion).commit();
        Host host = new Host(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        host.ime.hideWindow();
        // Only activities started from here on are recorded, so anything launched during
        // construction is ignored.
        shadowOf(host.app).clearNextStartedActivities();
        host.method.showSoftInput(InputMethod.SHOW_EXPLICIT, null);
        return host;
    }

    @Test
    public void minimumAtOrAboveInstalledOpensUpgradeScreen() {
        Host host = startWithMinVersion("3");
        assertTrue(host.ime.updatePending);
        // The minimum that was read, 3, is stored as the user's recorded version.
        assertEquals(3, host.app.getSharedPreferences("userVersionInfo", 0).getInt("version", 0));
        Intent upgrade = shadowOf(host.app).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
        // The launch comes from a service context, which Android accepts only with
        // FLAG_ACTIVITY_NEW_TASK set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, upgrade.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void missingUnreadableOrLowerMinimumOpensNothing() {
        // Covers no value, a value that does not parse as a number, and a value below the
        // installed version. Each pass builds a fresh Host with freshly cleared preferences.
        for (String minVersion : new String[] {null, "abc", "0"}) {
            Host host = startWithMinVersion(minVersion);
            assertFalse(host.ime.updatePending);
            assertNull(shadowOf(host.app).getNextStartedActivity());
        }
    }

    @Test
    public void upgradeButtonOpensShopAndFinishes() {
        Activity activity = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        // Clicking the market button must launch the shop package's main entry and finish the
        // activity in the same step.
        activity.findViewById(R.id.intent_market).performClick();
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.wellelor.shop", shop.getComponent().getPackageName());
        assertEquals(Intent.ACTION_MAIN, shop.getAction());
        assertTrue(activity.isFinishing());

        // A second instance that is only paused also finishes, so leaving the screen in any way
        // closes it.
        activity = Robolectric.buildActivity(UpgradeActivity.class).setup().pause().get();
        assertTrue(activity.isFinishing());
    }
}
