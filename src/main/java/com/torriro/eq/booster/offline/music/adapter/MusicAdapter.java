/*
 * Lists songs and marks the one the player reports as current. That row gets blue text, a hidden
 * duration and a line animation that runs while playing and stays paused otherwise. While attached
 * to a RecyclerView the adapter is registered with PlayerManager. Each track or state callback is
 * posted to the main thread and redraws every row. The current song comes from PlayerController at
 * construction and is replaced by onMusicChanged, while the player state is read again from
 * PlayerController on each bind. A row tap and an overflow tap go to the base-class listener
 * through its two callbacks.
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
import com.torriro.eq.booster.offline.music.util.ImageLoader;
import com.torriro.eq.booster.offline.music.util.MainThreadPoster;
import com.torriro.eq.booster.offline.music.view.MusicAnimLineView;

import java.util.ArrayList;

public final class MusicAdapter extends BaseListAdapter<Music> implements PlayerManager.PlayerListener {
    /**
     * The song whose row is highlighted. It is matched against each item by id, and after
     * construction it is replaced only inside a main-thread runnable.
     */
    private Music currentMusic = null;
    private String currentState = null;

    public MusicAdapter(ArrayList<Music> items) {
        super(items);
        currentMusic = PlayerController.getInstance().getCurrentMusic();
        currentState = PlayerController.getInstance().getCurrentState();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_common_item_music,
                parent, false);

        RecyclerView.ViewHolder viewHolder = new MusicViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Registration is paired with removal in onDetachedFromRecyclerView, so the player stops
        // calling back into this adapter once it leaves the list.
        PlayerManager.getInstance().addListener(this);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        PlayerManager.getInstance().removeListener(this);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final MusicViewHolder viewHolder = (MusicViewHolder) holder;
        final Music music = items.get(position);
        viewHolder.titleText.setText(music.title);
        viewHolder.subtitleText.setText(music.author);
        if (music.duration != null) {
            // duration holds a number as text. Integer.parseInt turns it into the int that
            // formatTime formats, and a non-numeric string throws NumberFormatException.
            viewHolder.durationText.setText(AppUtil.formatTime(Integer.parseInt(music.duration)));
        } else {
            viewHolder.durationText.setText(null);
        }
        // A recycled holder may still carry a running indicator from the playing row it showed
        // before, so the indicator is stopped and hidden before the branches below decide.
        viewHolder.animLine.pauseAnimation();
        viewHolder.animLine.setVisibility(View.GONE);
        currentState = PlayerController.getInstance().getCurrentState();
        if (currentMusic != null) {
            // Rows match by id, so a different Music object for the same song is still
            // highlighted.
            if (currentMusic.id.equals(music.id)) {
                // Only the _music_playing_ state animates. Any other state for the current song
                // keeps the same highlight with the animation paused.
                if (currentState.equals("_music_playing_")) {

                    //播放中
                    viewHolder.titleText.setTextColor(Color.parseColor("#0092ff"));
                    // #800092ff is the title blue with alpha 0x80, about half opacity.
                    viewHolder.subtitleText.setTextColor(Color.parseColor("#800092ff"));
                    viewHolder.durationText.setVisibility(View.GONE);

                    viewHolder.animLine.setVisibility(View.VISIBLE);
                    viewHolder.animLine.startAnimation();
                } else {
                    viewHolder.titleText.setTextColor(Color.parseColor("#0092ff"));
                    viewHolder.subtitleText.setTextColor(Color.parseColor("#800092ff"));
                    viewHolder.durationText.setVisibility(View.GONE);

                    viewHolder.animLine.setVisibility(View.VISIBLE);
                    viewHolder.animLine.pauseAnimation();
                }
            } else {
                // Every branch sets both text colours and the duration visibility, because a
                // recycled holder may still show the colours of the highlighted row.
                viewHolder.titleText.setTextColor(Color.parseColor("#e6000000"));
                viewHolder.subtitleText.setTextColor(Color.parseColor("#e6000000"));
                viewHolder.durationText.setVisibility(View.VISIBLE);

                viewHolder.animLine.pauseAnimation();
                viewHolder.animLine.setVisibility(View.GONE);
            }
        } else {
            viewHolder.titleText.setTextColor(Color.parseColor("#e6000000"));
            viewHolder.subtitleText.setTextColor(Color.parseColor("#e6000000"));
            viewHolder.durationText.setVisibility(View.VISIBLE);

            viewHolder.animLine.pauseAnimation();
            viewHolder.animLine.setVisibility(View.GONE);
        }
        ImageLoader.loadImage(viewHolder.coverImage.getContext(), viewHolder.coverImage, music.pic, R.mipmap.ic_cover_songlist);
        // An overflow tap needs the listener to be an ItemClickWithViewListener, or the cast
        // throws ClassCastException. Both taps read the position when the tap happens.
        viewHolder.overflowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    ((ItemClickWithViewListener)listener).onItemClickWithView(music, viewHolder.getLayoutPosition(), v);
                }
            }
        });

        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onItemClick(music, viewHolder.getLayoutPosition());
                }
            }
        });
    }

    @Override
    public void onStateChanged(String state) {
        // The state argument is not stored, because rows read it from PlayerController on bind.
        // notifyDataSetChanged is posted because RecyclerView updates must run on the main thread.
        MainThreadPoster.getInstance().post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onAudioSessionChanged(int sessionId) {
    }

    @Override
    public void onProgress(int progress, int duration) {

    }

    @Override
    public void onMusicChanged(final Music music) {
        MainThreadPoster.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Set inside the posted runnable, so it changes on the same thread that binds
                // rows, right before they are redrawn.
                currentMusic = music;
                notifyDataSetChanged();
            }
        });
    }

    class MusicViewHolder extends RecyclerView.ViewHolder{
        public RelativeLayout rootLayout;
        public ImageView coverImage;
        public ImageView overflowButton;
        public TextView titleText;
        public TextView subtitleText;
        public TextView durationText;
        /**
         * The playing indicator, whose animation each bind starts, pauses or hides.
         */
        public MusicAnimLineView animLine;

        public MusicViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rootView);
            coverImage = (ImageView) itemView.findViewById(R.id.cover);
            overflowButton = (ImageView) itemView.findViewById(R.id.overflow);
            titleText = (TextView) itemView.findViewById(R.id.title);
            subtitleText = (TextView) itemView.findViewById(R.id.subtitle);
            durationText = (TextView) itemView.findViewById(R.id.duration);
            animLine = (MusicAnimLineView) itemView.findViewById(R.id.musicAnimLineView);
        }
    }

}
