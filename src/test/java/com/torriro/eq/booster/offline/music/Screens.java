/*
 * Test helpers that drive the library screen the way a finger would, through Robolectric. They
 * find a fragment by class among those the activity's fragment manager holds, read titles and
 * texts from a RecyclerView's bound rows, tap a row's overflow item chosen by its string resource,
 * and fill in whichever dialog was shown last. Each tapping helper lets AppHost settle or idle
 * afterwards, so the next read sees the result of the tap.
 */
package com.torriro.eq.booster.offline.music;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

/** What a user sees and taps on the library's lists, menus and dialogs. */
final class Screens {
    private Screens() {
    }

    /** Taps a tab title and returns the list of the fragment that the page shows. */
    static RecyclerView tab(LocalMusicActivity library, int titleId, Class<? extends Fragment> type) {
        library.findViewById(titleId).performClick();
        // Settles before the lookup so that the page the tap selected has its fragment and view in
        // place.
        AppHost.settle();
        return fragment(library, type).getView().findViewById(R.id.recyclerView);
    }

    static View floatButton(LocalMusicActivity library, Class<? extends Fragment> type) {
        return fragment(library, type).getView().findViewById(R.id.floatBtn);
    }

    /**
     * Returns the first fragment that is an instance of the class, so a subclass also matches;
     * when none is attached, an AssertionError names the class.
     */
    static Fragment fragment(LocalMusicActivity library, Class<? extends Fragment> type) {
        for (Fragment fragment : library.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Every adapter position is read, so each one must already have a bound view holder; a row
        // outside the laid-out area has none.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(text(list, i, R.id.title));
        }
        return titles;
    }

    static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a position without a bound holder, so
        // callers must only pass rows that are on screen.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rootView);
    }

    /** Opens the row's menu and taps the item with that title. */
    static void rowMenu(RecyclerView list, int position, int title) {
        row(list, position).findViewById(R.id.overflow).performClick();
        // The overflow tap shows a popup, and the shadow hands back the last popup shown, which is
        // this row's.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        String wanted = list.getContext().getString(title);
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            // The wanted text is compared with contentEquals because a menu title is a
            // CharSequence that need not be a String.
            if (wanted.contentEquals(item.getTitle())) {
                popup.getMenu().performIdentifierAction(item.getItemId(), 0);
                AppHost.idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + wanted);
    }

    /** Types the name into the dialog on top and confirms it. */
    static void answer(String name) {
        // Works on the dialog shown last, so it must be called right after the tap that opens the
        // naming dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext)).setText(name);
        dialog.findViewById(R.id.positive).performClick();
        AppHost.settle();
    }
}
