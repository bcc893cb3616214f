/*
 * Reacts to changes in the accessibility settings on behalf of a TouchExplorationController. On
 * each change it recomputes the service state. While the controller's windows are shown, it
 * attaches or removes the hover listener on the shared hover view so that it follows the
 * touch-exploration setting.
 */
package com.wellelor.ime;

import android.database.ContentObserver;
import android.os.Handler;

import com.wellelor.core.AccessibilityHelper;

final class SettingsObserver extends ContentObserver {

    final TouchExplorationController controller;

    SettingsObserver(TouchExplorationController owner, Handler handler) {
        super(handler);
        controller = owner;
    }

    @Override
    public final boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    @Override
    public final void onChange(boolean selfChange) {
        // Refreshed first, so the controller's state matches the new settings before the hover
        // wiring is checked.
        controller.accessibilityServiceState = AccessibilityHelper.getServiceState(controller.keyboard);
        if (AccessibilityHelper.isTouchExplorationEnabled(controller.keyboard)) {
            // Nothing changes while the windows are hidden; setTouchExploration applies the
            // current setting itself on the next show.
            if (controller.shown && !controller.hoverListenerAttached) {
                if (TouchExplorationController.hoverView != null) {
                    TouchExplorationController.hoverView.setOnHoverListener(controller.hoverListener);
                }
                controller.hoverListenerAttached = true;
            }
        } else if (controller.shown && controller.hoverListenerAttached) {
            if (TouchExplorationController.hoverView != null) {
                TouchExplorationController.hoverView.setOnHoverListener(null);
            }
            controller.hoverListenerAttached = false;
        }
        super.onChange(selfChange);
    }
}
