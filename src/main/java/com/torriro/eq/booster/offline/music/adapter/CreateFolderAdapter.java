/*
 * Binds songlists into RecyclerView rows, each showing a title, a cover picked by position and a
 * song count. onCreateViewHolder inflates a FolderHolder. onBindViewHolder fills it, wires the
 * clicks and starts updateFooter, which queries the list's songs through DatabaseManager on an io
 * thread and writes the count back on the main thread. Each holder keeps the Disposable of its
 * latest count query so that a reused holder can cancel it. The listener inherited from the base
 * adapter receives row clicks, and overflow clicks also need it to implement
 * ItemClickWithViewListener.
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

/**
 * Rows show the same title, cover and count as SonglistAdapter, but use their own layout. The
 * overflow button hands the row to the listener's onItemClickWithView.
 */
public class CreateFolderAdapter extends BaseListAdapter<Songlist> {

    /**
     * Hands the items to the base adapter, whose items field onBindViewHolder reads by position.
     */
    public CreateFolderAdapter(ArrayList<Songlist> items) {
        super(items);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.local_common_item_createfolder, parent, false);
        return new FolderHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final FolderHolder fholder = (FolderHolder) holder;
        final Songlist songlist = items.get(position);
        fholder.titleView.setText(songlist.title);
        // Only the row at index 0 gets the favourite cover, chosen by position rather than by id,
        // and every other row gets the plain cover.
        if (position == 0) {
            fholder.coverImage.setImageResource(R.mipmap.ic_cover_songlist_favroite);
        } else {
            fholder.coverImage.setImageResource(R.mipmap.ic_cover_songlist);
        }
        // The count is filled in later on the main thread. A rebound holder drops its earlier row's
        // count and the query still running for it.
        updateFooter(songlist.id, fholder);
        fholder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the click is dropped.
                if (listener != null) listener.onItemClick(songlist, position);
            }
        });
        fholder.overflowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must implement ItemClickWithViewListener or the cast throws
                // ClassCastException; the layout position is read at click time, and the tapped
                // view is passed along.
                if (listener != null) {
                    ((ItemClickWithViewListener) listener).onItemClickWithView(songlist, fholder.getLayoutPosition(), v);
                }
            }
        });
    }

    /** Loads the songs of the list in the background and shows their count as subtitle. */
    private void updateFooter(String id, final FolderHolder holder) {
        holder.subtitleView.setText(null);
        if (holder.countRequest != null) holder.countRequest.dispose();
        // Observable.just emits the id once; because of subscribeOn(io) the map runs the database
        // query off the main thread, and observeOn moves the result to the main thread before any
        // view is touched.
        holder.countRequest = Observable.just(id).map(new Function() {
            @Override
            public Object apply(Object o) throws Exception {
                return loadMusics((String) o);
            }

            public ArrayList<Music> loadMusics(String id) throws Exception {
                // queryMusics prints and swallows its own exceptions and returns the rows read so
                // far, so a failed read yields a short or empty list here rather than an error.
                return DatabaseManager.getInstance().queryMusics(App.getInstance(), id);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                setFooter((ArrayList<Music>) o);
            }

            public void setFooter(ArrayList<Music> songs) throws Exception {
                try {
                    // The footer resource is formatted with a single argument, the song total, so
                    // a list of 3 songs formats it with 3.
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
    class FolderHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootView;
        public ImageView coverImage;
        public TextView titleView;
        public TextView subtitleView;
        public ImageView overflowButton;
        /**
         * Disposable of this holder's latest count query, null until the first bind; updateFooter
         * disposes it before starting a new one.
         */
        public Disposable countRequest;

        public FolderHolder(View itemView) {
            super(itemView);
            rootView = (RelativeLayout) itemView.findViewById(R.id.rootView);
            coverImage = itemView.findViewById(R.id.cover);
            titleView = itemView.findViewById(R.id.title);
            subtitleView = itemView.findViewById(R.id.subtitle);
            overflowButton = itemView.findViewById(R.id.overflow);
        }
    }
}
