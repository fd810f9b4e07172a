/*
 * Callback for a menu item click, passing two integers: which and index.
 */
package com.pelderio.topauto.common;

public interface MenuCallback {

    void MenuItemClick(int which, int index);
}
