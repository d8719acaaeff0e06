/*
 * Builds a two-item PopupMenu of songlist actions, rename and delete, on each call to show and
 * routes a tapped item to the SonglistActionListener. init and setListener chain and must both run
 * before show, which needs the context and calls the listener without a null check.
 */
package com.torriro.eq.booster.offline.music.util.menu;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.torriro.eq.booster.offline.music.R;

/**
 * Popup menu of a songlist row, shown on the tapped view: rename or delete.
 */
public final class SonglistMenu {
    /**
     * Used both as item id and as order, so rename appears above delete.
     */
    private static final int ITEM_RENAME = 0;
    private static final int ITEM_DELETE = 1;

    private Context context;
    private SonglistActionListener listener;

    public interface SonglistActionListener {
        void onRename();

        void onDelete();
    }

    public SonglistMenu init(Context context) {
        this.context = context;
        return this;
    }

    public SonglistMenu setListener(SonglistActionListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(View anchor) {
        final PopupMenu popupMenu = new PopupMenu(context, anchor);
        final Menu menu = popupMenu.getMenu();
        // The third argument is the item id the switch below matches on.
        menu.add(Menu.NONE, ITEM_RENAME, ITEM_RENAME, R.string.menu_rename);
        menu.add(Menu.NONE, ITEM_DELETE, ITEM_DELETE, R.string.menu_delete);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case ITEM_RENAME:
                        listener.onRename();
                        break;
                    case ITEM_DELETE:
                        listener.onDelete();
                        break;
                    default:
                        // Any other id is reported as unhandled.
                        return false;
                }
                return true;
            }
        });
        popupMenu.show();
    }
}
