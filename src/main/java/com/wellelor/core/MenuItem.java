/*
 * One menu entry: the id reported on selection and the title shown in its row.
 */
package com.wellelor.core;

public final class MenuItem {
    public int id;
    public String title;
}
