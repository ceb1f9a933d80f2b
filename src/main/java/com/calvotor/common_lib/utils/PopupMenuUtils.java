/*
 * Builds and shows a popup menu anchored to view from a string array resource. Each entry becomes
 * one item whose id and order equal its index, and all items share one listener that can tell them
 * apart by getItemId.
 */
package com.calvotor.common_lib.utils;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

public class PopupMenuUtils {
    public static void show(View view, int menuRes, MenuItem.OnMenuItemClickListener onClickListener) {
        Context context = view.getContext();
        String[] titles = context.getResources().getStringArray(menuRes);

        PopupMenu popupMenu = new PopupMenu(context, view);
        for (int i = 0; i < titles.length; i++)
            popupMenu.getMenu().add(Menu.NONE, i, i, titles[i]).setOnMenuItemClickListener(onClickListener);
        popupMenu.show();
    }
}
