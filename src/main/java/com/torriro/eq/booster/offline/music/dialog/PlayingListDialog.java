/*
 * Bottom-sheet dialog that shows the player's current queue. On setup it reads the current track
 * and the queue from PlayerController, blurs the track's picture into the background, puts the
 * queue size in the title and binds a PlayingListAdapter to the RecyclerView. Tapping a row plays
 * that position and closes. The adapter's view-click removes the track from both the controller
 * and the shown list. The clear button stops playback and empties the queue. Dismissing detaches
 * and releases the adapter.
 */
package com.torriro.eq.booster.offline.music.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torriro.eq.booster.offline.music.R;
import com.torriro.eq.booster.offline.music.adapter.BaseListAdapter;
import com.torriro.eq.booster.offline.music.adapter.ItemClickWithViewListener;
import com.torriro.eq.booster.offline.music.adapter.PlayingListAdapter;
import com.torriro.eq.booster.offline.music.bean.Music;
import com.torriro.eq.booster.offline.music.player.PlayerController;
import com.torriro.eq.booster.offline.music.util.ImageLoader;

import java.util.ArrayList;

public final class PlayingListDialog extends BaseBottomSheetDialog {
    private ImageView blurBackground,backButton ,clearButton;
    private TextView titleView;
    private RecyclerView recyclerView;
    /**
     * Null until setupAdapter first runs and again after dismiss; that null tells setupAdapter to
     * build a new adapter rather than call setItems on a released one.
     */
    private BaseListAdapter adapter = null;

    public PlayingListDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    int getLayoutRes() {
        return R.layout.playing_list_dialog;
    }

    @Override
    void setupViews() {
        blurBackground = (ImageView) findViewById(R.id.blurBackground);
        backButton = (ImageView) findViewById(R.id.backBtn);
        clearButton = (ImageView) findViewById(R.id.clearBtn);
        titleView = (TextView) findViewById(R.id.title);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // Must run after the views above are found, since it writes into titleView, blurBackground
        // and recyclerView.
        refreshPlayingList();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerController.getInstance().stop();
                PlayerController.getInstance().clearPlayingList();
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        if (recyclerView != null) {
            // Detaching first, then releasing, leaves the RecyclerView holding no reference to the
            // adapter that is about to be released.
            recyclerView.setAdapter(null);
        }
        if (adapter != null) {
            adapter.release();
        }
        adapter = null;
        super.dismiss();
    }

    private void refreshPlayingList() {
        Music m = PlayerController.getInstance().getCurrentMusic();
        // With no current track the background is left as laid out.
        if (m != null) {
            ImageLoader.loadBlurredImage(blurBackground.getContext(), blurBackground, m.pic);
        }

        final ArrayList<Music> musics = (ArrayList<Music>) PlayerController.getInstance().getPlayingList();
        // The count fills the now_playing format string; a queue of 3 tracks gives 3, and a null
        // queue gives 0.
        titleView.setText(String.format(getContext().getString(R.string.now_playing), musics == null ? 0 : musics.size()));
        setupAdapter(musics);
    }

    private void setupAdapter(final ArrayList<Music> musics) {
        if (adapter == null) {
            adapter = new PlayingListAdapter(musics);
            adapter.setListener(new ItemClickWithViewListener<Music>() {
                @Override
                public void onItemClick(Music data, int position) {
                    PlayerController.getInstance().play(position);
                    dismiss();
                }

                @Override
                public void onItemClickWithView(Music data, int position, View view) {
                    PlayerController.getInstance().removeMusic(data);
                    // The item is also removed from this dialog's list so that the adapter's data
                    // matches the notifyItemRemoved call for the same position.
                    musics.remove(data);
                    adapter.notifyItemRemoved(position);
                }
            });
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(musics);
        }
    }
}
