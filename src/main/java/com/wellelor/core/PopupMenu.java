/*
 * Builds and shows a centered popup list of MenuItems. Callers set the items, size, background,
 * animation and callback first. show then wraps a ListView backed by MenuAdapter in a vertical
 * LinearLayout and places it in a focusable PopupWindow over the parent view. The row click, key
 * and outside-press listeners all lead back to dismiss, which closes the window, clears the
 * reference and tells the callback.
 */
package com.wellelor.core;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.wellelor.ime.R;

import java.util.ArrayList;

public final class PopupMenu {
    private Context context;
    private PopupWindow popupWindow;

    private ListView listView;
    /**
     * Package-visible so PopupItemClickListener can map a clicked position to its MenuItem id.
     */
    ArrayList<MenuItem> items;

    /**
     * Both sizes stay 0 until they are set, and they are passed unchanged to the PopupWindow.
     */
    private int width;
    private int height;
    private int backgroundRes;
    private int animationStyle;

    /**
     * Optional; every use of it is guarded by a null check.
     */
    PopupCallback callback;

    public PopupMenu(Context context) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        this.context = context;
    }

    /**
     * An item click listener that is already on the list is kept, while the key listener is
     * replaced every time.
     */
    private void bindListeners(ListView listView) {
        if (listView.getOnItemClickListener() == null) {
            listView.setOnItemClickListener(new PopupItemClickListener(this));
        }
        listView.setOnKeyListener(new PopupKeyListener(this));
    }

    public final void setDefaultBackground() {
        this.backgroundRes = R.drawable.bg;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final void setCallback(PopupCallback callback) {
        this.callback = callback;
    }

    public final void setItems(ArrayList<MenuItem> items) {
        this.items = items;
    }

    public final boolean show(View parent) {
        // Calling show while the menu is open works as a toggle: it closes the menu and returns
        // false instead of reopening it.
        if (dismiss()) {
            return false;
        }
        Context context = this.context;
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setFadingEdgeLength(0);
        container.setGravity(Gravity.CENTER);
        container.setOnTouchListener(new PopupTouchListener(this));
        ListView listView = this.listView;

        if (listView == null) {
            // With no items, no list is added and the window shows only the empty container.
            if (items == null || items.isEmpty()) {
                listView = null;
            } else {
                if (this.listView != null) {
                    listView = this.listView;
                } else {
                    listView = new ListView(context);
                    listView.setLayoutParams(
                            new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT));

                    if (backgroundRes != 0) {
                        listView.setBackgroundResource(backgroundRes);
                    }
                    MenuAdapter menuAdapter = new MenuAdapter(context);
                    menuAdapter.setItems(items);
                    listView.setAdapter(menuAdapter);
                    bindListeners(listView);
                }
            }
        } else {
            bindListeners(listView);
        }
        if (listView != null) {
            // Black is used only when no background resource has been set.
            if (backgroundRes == 0) {
                listView.setBackgroundColor(Color.BLACK);
            }
            container.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        popupWindow = new PopupWindow(container);
        popupWindow.setWidth(this.width);
        popupWindow.setHeight(this.height);
        popupWindow.setContentView(container);
        // Focus lets the list receive the back and menu keys that PopupKeyListener handles.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(null);

        if (animationStyle != 0) {
            popupWindow.setAnimationStyle(animationStyle);
        }
        // The window is centered over the parent's screen with no offset.
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        return true;
    }

    public final void setDefaultAnimation() {
        animationStyle = R.style.popup_in_out;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    /**
     * Returns true only when a window that was showing gets closed. onDismiss runs after the
     * reference is cleared, so calling show from inside it builds a new window.
     */
    public final boolean dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
            if (callback != null) {
                callback.onDismiss();
            }
            return true;
        }
        return false;
    }
}
