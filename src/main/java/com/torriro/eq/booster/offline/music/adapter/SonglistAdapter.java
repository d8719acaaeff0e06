/*
 * Shows songlists in a RecyclerView, one row per list with a title, a cover chosen by position and
 * a song count loaded from the database. onCreateViewHolder inflates a SonglistHolder.
 * onBindViewHolder fills it, sets the overflow visibility, wires the click handlers and calls
 * updateFooter, which runs DatabaseManager.queryMusics on an io thread and writes the count on the
 * main thread. Each holder remembers its running query so that a reused holder can cancel it
 * first. addSonglist appends items at runtime and notifies the view of the single insert.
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
import com.torriro.eq.booster.offline.music.db.DatabaseManager;
import com.torriro.eq.booster.offline.music.bean.Music;
import com.torriro.eq.booster.offline.music.bean.Songlist;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class SonglistAdapter extends BaseListAdapter<Songlist> {

    public SonglistAdapter(ArrayList<Songlist> items) {
        super(items);
    }

    /**
     * Adds a songlist to the adapter.
     */
    public void addSonglist(Songlist songlist) {
        // Appends at the end: with 4 items the new list goes to index 4, and only that index is
        // announced, so existing rows are not rebound.
        final int position = items.size();
        items.add(position, songlist);
        notifyItemInserted(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.local_common_item, parent, false);
        return new SonglistHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final SonglistHolder sholder = (SonglistHolder) holder;
        final Songlist songlist = items.get(position);
        sholder.titleView.setText(songlist.title);
        // Index 0 alone gets the favourite cover, decided by position rather than by id.
        if (position == 0) {
            sholder.coverImage.setImageResource(R.mipmap.ic_cover_songlist_favroite);
        } else {
            sholder.coverImage.setImageResource(R.mipmap.ic_cover_songlist);
        }
        // Rows whose id equals this fixed string have no overflow button; the else branch restores
        // it because holders are reused and may still carry GONE from such a row.
        if (songlist.id.equals("0x0x0x0x0x0x0x0x")) {
            sholder.overflowButton.setVisibility(View.GONE);
        } else {
            sholder.overflowButton.setVisibility(View.VISIBLE);
        }
        updateFooter(songlist.id, sholder);
        sholder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemClick(songlist, position);
            }
        });
        sholder.overflowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must also implement ItemClickWithViewListener, otherwise the cast
                // throws; the position is read at click time and the tapped view is passed along.
                if (listener != null) {
                    ((ItemClickWithViewListener)listener)
                            .onItemClickWithView(songlist,
                                    sholder.getLayoutPosition(),
                                    v);
                }
            }
        });
    }

    /** Loads the songs of the list in the background and shows their count as subtitle. */
    private void updateFooter(String id, final SonglistHolder holder) {
        // The song count arrives asynchronously on the main thread and is written into the holder
        // passed here. A rebound holder drops its earlier row's count and the query still running
        // for it.
        holder.subtitleView.setText(null);
        if (holder.countRequest != null) holder.countRequest.dispose();
        // subscribeOn(io) moves the just/map chain, and so the database query, off the main
        // thread; observeOn(mainThread) brings the list back before any view is touched.
        holder.countRequest = Observable.just(id).map(new Function() {
            @Override
            public Object apply(Object o) throws Exception {
                return loadMusics((String) o);
            }

            public ArrayList<Music> loadMusics(String id) throws Exception {
                // queryMusics catches and prints its own exceptions and returns the rows read so
                // far, so a failing read yields a short or empty list rather than reaching the
                // error consumer.
                return DatabaseManager.getInstance().queryMusics(App.getInstance(), id);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                setFooter((ArrayList<Music>) o);
            }

            public void setFooter(ArrayList<Music> songs) throws Exception {
                try {
                    // Formats the footer resource with one argument, the song total, so 5 rows in
                    // the list give it 5.
                    holder.subtitleView.setText(String.format(holder.subtitleView.getContext().getString(R.string.footer), songs.size()));
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }, new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                onError((Throwable) o);
            }

            // errors are ignored
            public void onError(Throwable e) throws Exception {
            }
        });
    }

    /** Holder for songlist items in the adapter. */
    class SonglistHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootView;
        public ImageView coverImage;
        public ImageView overflowButton;
        public TextView titleView;
        public TextView subtitleView;
        /**
         * Disposable of this holder's latest count query, null before the first bind and replaced
         * on each bind after the previous one is disposed.
         */
        public Disposable countRequest;

        public SonglistHolder(View itemView) {
            super(itemView);
            rootView = (RelativeLayout) itemView.findViewById(R.id.rootView);
            coverImage = itemView.findViewById(R.id.cover);
            overflowButton = itemView.findViewById(R.id.overflow);
            titleView = itemView.findViewById(R.id.title);
            subtitleView = itemView.findViewById(R.id.subtitle);
        }
    }
}
