/*
 * Lets PopupMenu report the chosen item's id, and every dismissal, to its owner.
 */
package com.wellelor.core;

public interface PopupCallback {

    public abstract void onSelect(int id);

    public abstract void onDismiss();
}
