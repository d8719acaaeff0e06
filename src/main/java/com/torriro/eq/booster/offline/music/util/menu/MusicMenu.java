/*
 * Builds a PopupMenu of six song actions on each call to show and routes a tapped item, by its id,
 * to the matching SongActionListener method. init and setListener return the menu so they chain,
 * and both must run before show: show needs the context to build the popup, and a tap calls the
 * listener with no null check.
 */
package com.torriro.eq.booster.offline.music.util.menu;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.torriro.eq.booster.offline.music.R;

/**
 * Popup menu of a song row, shown on the tapped view. Each item calls the matching listener
 * method.
 */
public final class MusicMenu {
    /**
     * Each constant is both the item id and its order in the menu, so items appear in this numeric
     * order; the ids must stay distinct for the switch to route them.
     */
    private static final int ITEM_PLAY = 0;
    private static final int ITEM_PLAY_NEXT = 1;
    private static final int ITEM_ADD_TO_QUEUE = 2;
    private static final int ITEM_ADD_TO_SONGLIST = 3;
    private static final int ITEM_SHARE = 4;
    private static final int ITEM_DELETE = 5;

    private Context context;
    private SongActionListener listener;

    /**
     * The callbacks take no arguments, so whatever song the action concerns must be held by the
     * listener itself.
     */
    public interface SongActionListener {
        void onPlay();

        void onPlayNext();

        void onAddToQueue();

        void onAddToSonglist();

        void onShare();

        void onDelete();
    }

    public MusicMenu init(Context context) {
        this.context = context;
        return this;
    }

    public MusicMenu setListener(SongActionListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(View anchor) {
        final PopupMenu popupMenu = new PopupMenu(context, anchor);
        final Menu menu = popupMenu.getMenu();
        // Menu.NONE puts every item in no group; the third argument is its id and the fourth its
        // order.
        menu.add(Menu.NONE, ITEM_PLAY, ITEM_PLAY, R.string.menu_play);
        menu.add(Menu.NONE, ITEM_PLAY_NEXT, ITEM_PLAY_NEXT, R.string.menu_play_next);
        menu.add(Menu.NONE, ITEM_ADD_TO_QUEUE, ITEM_ADD_TO_QUEUE, R.string.menu_add_to_queue);
        menu.add(Menu.NONE, ITEM_ADD_TO_SONGLIST, ITEM_ADD_TO_SONGLIST, R.string.menu_add_to_songlist);
        menu.add(Menu.NONE, ITEM_SHARE, ITEM_SHARE, R.string.menu_share);
        menu.add(Menu.NONE, ITEM_DELETE, ITEM_DELETE, R.string.menu_delete);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case ITEM_PLAY:
                        listener.onPlay();
                        break;
                    case ITEM_PLAY_NEXT:
                        listener.onPlayNext();
                        break;
                    case ITEM_ADD_TO_QUEUE:
                        listener.onAddToQueue();
                        break;
                    case ITEM_ADD_TO_SONGLIST:
                        listener.onAddToSonglist();
                        break;
                    case ITEM_SHARE:
                        listener.onShare();
                        break;
                    case ITEM_DELETE:
                        listener.onDelete();
                        break;
                    default:
                        // An id not added above returns false, so the popup treats the click as
                        // unhandled.
                        return false;
                }
                // True marks the click as consumed.
                return true;
            }
        });
        popupMenu.show();
    }
}
