/*
 * Handles a tap on a menu row by sending that row's MenuItem id to the callback, if one is set,
 * and then closing the menu.
 */
package com.wellelor.core;

import android.view.View;
import android.widget.AdapterView;

final class PopupItemClickListener implements AdapterView.OnItemClickListener {

    final PopupMenu owner;

    PopupItemClickListener(PopupMenu owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        if (owner.callback != null)
            owner.callback.onSelect(owner.items.get(position).id);
        // Dismissal comes after selection, so the callback sees onSelect before onDismiss.
        owner.dismiss();
    }
}
