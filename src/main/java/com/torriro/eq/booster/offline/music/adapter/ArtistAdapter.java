/*
 * Lists artists with a fixed icon and their name, and fills each row's subtitle with a song count
 * that is queried per row off the main thread. Binding clears the subtitle and starts the query.
 * The result comes back on the main thread and is written into the same holder. Each holder keeps
 * the Disposable of its running query, so a recycled holder cancels the old query before starting
 * the next. A row tap goes to the base-class listener with the artist and the bound position.
 */
package com.torriro.eq.booster.offline.music.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torriro.eq.booster.offline.music.R;
import com.torriro.eq.booster.offline.music.base.App;
import com.torriro.eq.booster.offline.music.bean.Artist;
import com.torriro.eq.booster.offline.music.bean.Music;
import com.torriro.eq.booster.offline.music.util.MusicLibrary;

import io.reactivex.Observable;

import java.util.ArrayList;

public final class ArtistAdapter extends BaseListAdapter<Artist> {

    public ArtistAdapter(ArrayList<Artist> items) {
        super(items);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_common_item,
                parent, false);

        RecyclerView.ViewHolder viewHolder = new ArtistViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder only creates ArtistViewHolder, so this cast matches every holder it
        // receives.
        ArtistViewHolder viewHolder = (ArtistViewHolder) holder;
        final Artist artist = items.get(position);
        viewHolder.titleText.setText(artist.name);

        viewHolder.coverImage.setImageResource(R.mipmap.ic_cover_artist);
        viewHolder.overflowButton.setVisibility(View.GONE);

        // The subtitle is cleared here and set when the song query finishes.
        loadSongCount(artist.id, viewHolder);

        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onItemClick(artist, position);
                }
            }
        });
    }

    // Loads the artist's songs in the background and shows their count as the subtitle. A rebound
    // holder drops its earlier row's count and the query still running for it.
    private void loadSongCount(final String artistId, final ArtistViewHolder holder){
        holder.subtitleText.setText(null);
        if (holder.countRequest != null) holder.countRequest.dispose();
        // subscribeOn runs the library query on the io scheduler, and observeOn hands the list
        // back on the main thread, where the TextView may be touched.
        holder.countRequest = Observable.just(artistId)
                .map(new io.reactivex.functions.Function<String, ArrayList<Music>>() {
                    @Override
                    public ArrayList<Music> apply(String s) throws Exception {
                        // The mapped value s is ignored, and the captured artistId is used
                        // instead; it is the same string that was passed to just.
                        return MusicLibrary.getMusicsByArtist(App.getInstance(), artistId);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<ArrayList<Music>>() {
            @Override
            public void accept(ArrayList<Music> musics) throws Exception {
                try {
                    // R.string.footer is used as a format pattern with the song count as its one
                    // argument, so 12 songs pass 12 into it. An IndexOutOfBoundsException or
                    // NullPointerException here is caught and logged, which leaves the subtitle
                    // blank.
                    holder.subtitleText.setText(String.format(holder.subtitleText.getContext().getString(R.string.footer), musics.size()));
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        },new io.reactivex.functions.Consumer<Throwable>() {
            // A failed query leaves the subtitle as the null text set at the start of
            // loadSongCount.
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        });
    }

    class ArtistViewHolder extends RecyclerView.ViewHolder{

        public RelativeLayout rootLayout;
        public ImageView coverImage;
        public ImageView overflowButton;
        public TextView titleText;
        public TextView subtitleText;
        /**
         * Null until the first bind. After that it holds the subscription for the song count of
         * the row last bound to this holder.
         */
        public io.reactivex.disposables.Disposable countRequest;

        public ArtistViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rootView);
            coverImage = (ImageView) itemView.findViewById(R.id.cover);
            overflowButton = (ImageView) itemView.findViewById(R.id.overflow);
            titleText = (TextView) itemView.findViewById(R.id.title);
            subtitleText = (TextView) itemView.findViewById(R.id.subtitle);
        }
    }

}
