/*
 * Lists the play queue with a 1-based number before each song. The player's current song is shown
 * in blue with its duration hidden and a line indicator in its place. The adapter registers with
 * PlayerManager while attached to a RecyclerView. Only onMusicChanged redraws, by posting the new
 * song and a full refresh to the main thread. Player state is read from PlayerController on each
 * bind, so a play or pause shows when rows are next bound, such as after a track change or a
 * scroll. Row and overflow taps reach the base-class listener with the position read at tap time.
 */
package com.torriro.eq.booster.offline.music.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torriro.eq.booster.offline.music.R;
import com.torriro.eq.booster.offline.music.bean.Music;
import com.torriro.eq.booster.offline.music.player.PlayerController;
import com.torriro.eq.booster.offline.music.player.PlayerManager;
import com.torriro.eq.booster.offline.music.util.AppUtil;
import com.torriro.eq.booster.offline.music.util.MainThreadPoster;
import com.torriro.eq.booster.offline.music.view.MusicAnimLineView;

import java.util.ArrayList;

public final class PlayingListAdapter extends BaseListAdapter<Music> implements PlayerManager.PlayerListener {

    /**
     * The song shown as current. It is compared with each item by id, and after construction it is
     * replaced only on the main thread in onMusicChanged.
     */
    private Music currentMusic = null;
    private String currentState = null;
    private static int startIndex = 1;

    public PlayingListAdapter(ArrayList<Music> items) {
        super(items);
        currentMusic = PlayerController.getInstance().getCurrentMusic();
        currentState = PlayerController.getInstance().getCurrentState();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.playing_list_item,
                parent, false);

        RecyclerView.ViewHolder viewHolder = new PlayingListViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Paired with removeListener on detach, so callbacks stop once the list is gone.
        PlayerManager.getInstance().addListener(this);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        PlayerManager.getInstance().removeListener(this);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final PlayingListViewHolder viewHolder = (PlayingListViewHolder) holder;
        final Music music = items.get(position);
        viewHolder.titleText.setText(music.title);
        viewHolder.subtitleText.setText(music.author);
        // Numbers are the position plus one, so the first row shows 1.
        viewHolder.numberText.setText("" + (position + 1));
        if(music.duration != null) {
            // duration must parse as an int for formatTime. A null duration leaves the text empty.
            viewHolder.durationText.setText(AppUtil.formatTime(Integer.parseInt(music.duration)));
        } else {
            viewHolder.durationText.setText(null);
        }

        // Hidden first so that a recycled holder which showed the current song does not keep its
        // indicator.
        viewHolder.animLine.setVisibility(View.GONE);
        currentState = PlayerController.getInstance().getCurrentState();
        if (currentMusic != null) {
            if (currentMusic.id.equals(music.id)) {
                // The indicator animates only in the _music_playing_ state. Any other state for
                // the current song shows it paused.
                if (currentState.equals("_music_playing_")) {

                    //播放中
                    viewHolder.titleText.setTextColor(Color.parseColor("#0092ff"));
                    viewHolder.subtitleText.setTextColor(Color.parseColor("#800092ff"));
                    // On the current song's row the number takes the same blue as the title.
                    viewHolder.numberText.setTextColor(Color.parseColor("#0092ff"));
                    viewHolder.durationText.setVisibility(View.GONE);

                    viewHolder.animLine.setVisibility(View.VISIBLE);
                    viewHolder.animLine.startAnimation();
                } else {
                    viewHolder.titleText.setTextColor(Color.parseColor("#0092ff"));
                    viewHolder.subtitleText.setTextColor(Color.parseColor("#800092ff"));
                    viewHolder.numberText.setTextColor(Color.parseColor("#0092ff"));
                    viewHolder.durationText.setVisibility(View.GONE);

                    viewHolder.animLine.setVisibility(View.VISIBLE);
                    viewHolder.animLine.pauseAnimation();
                }
            } else {
                viewHolder.titleText.setTextColor(Color.parseColor("#e6000000"));
                // Non-current subtitles use #80000000, black at about half opacity. Every branch
                // resets all three colours for recycled holders.
                viewHolder.subtitleText.setTextColor(Color.parseColor("#80000000"));
                viewHolder.numberText.setTextColor(Color.parseColor("#e6000000"));
                viewHolder.durationText.setVisibility(View.VISIBLE);

                viewHolder.animLine.setVisibility(View.GONE);
            }
        } else {
            viewHolder.titleText.setTextColor(Color.parseColor("#e6000000"));
            viewHolder.subtitleText.setTextColor(Color.parseColor("#80000000"));
            viewHolder.numberText.setTextColor(Color.parseColor("#e6000000"));
            viewHolder.durationText.setVisibility(View.VISIBLE);

            viewHolder.animLine.setVisibility(View.GONE);
        }

        // This cast needs the listener to implement ItemClickWithViewListener. The position comes
        // from getLayoutPosition when the tap happens, not from the bind.
        viewHolder.overflowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    ((ItemClickWithViewListener)listener).onItemClickWithView(music, viewHolder.getLayoutPosition(), v);
                }
            }
        });

        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(music, viewHolder.getLayoutPosition());
                }
            }
        });
    }

    @Override
    public void onAudioSessionChanged(int sessionId) {

    }

    @Override
    public void onMusicChanged(final Music music) {
        MainThreadPoster.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Updated in the posted runnable, so the field change and the redraw happen
                // together on the main thread.
                currentMusic = music;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onProgress(int progress, int duration) {

    }

    /**
     * Does nothing, so rows show a state change only when they are bound again.
     */
    @Override
    public void onStateChanged(String state) {

    }

    class PlayingListViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootLayout;
        /**
         * Shows the 1-based row number.
         */
        public TextView numberText;
        public ImageView overflowButton;
        public TextView titleText;
        public TextView subtitleText;
        public TextView durationText;
        public MusicAnimLineView animLine;

        public PlayingListViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rootView);
            numberText = (TextView) itemView.findViewById(R.id.number);
            overflowButton = (ImageView) itemView.findViewById(R.id.overflow);
            titleText = (TextView) itemView.findViewById(R.id.title);
            subtitleText = (TextView) itemView.findViewById(R.id.subtitle);
            durationText = (TextView) itemView.findViewById(R.id.duration);
            // The line indicator, shown only on the current song's row.
            animLine = (MusicAnimLineView) itemView.findViewById(R.id.musiclineview);
        }
    }
}
