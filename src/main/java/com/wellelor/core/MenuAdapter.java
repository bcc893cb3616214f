/*
 * Supplies the rows of a popup menu list. Each row is a menu_item layout whose title comes from
 * the MenuItem at that position, and the first row is shown selected.
 */
package com.wellelor.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellelor.ime.R;

import java.util.ArrayList;

public final class MenuAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<MenuItem> items;

    public MenuAdapter(Context ctx) {
        inflater = LayoutInflater.from(ctx);
   }

    /**
     * Must be called before the adapter is attached to a list, because getCount and getView read
     * the list without a null check.
     */
    public final void setItems(ArrayList<MenuItem> items) {
        this.items = items;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        // Returns the position, not the MenuItem; PopupItemClickListener reads the item from the
        // list itself.
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        if (view == null)
            view = inflater.inflate(R.layout.menu_item, null);
        MenuItem item = items.get(position);
        TextView title = view.findViewById(R.id.menu_title);
        title.setText(item.title);
        // Row 0 is marked selected so that the first entry starts highlighted.
        if (position == 0)
            view.setSelected(true);
        return view;
    }
}
