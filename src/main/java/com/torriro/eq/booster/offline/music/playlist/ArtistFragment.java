/*
 * Tab that lists artists from MusicLibrary, loaded off the main thread when the view is created
 * and shown in a RecyclerView. Tapping one opens ArtistContentsActivity with that artist's id and
 * name. The adapter follows the same lifecycle as in the album tab: built from the first result,
 * refilled by later ones, and released when the view is destroyed.
 */
package com.torriro.eq.booster.offline.music.playlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.torriro.eq.booster.offline.music.ArtistContentsActivity;
import com.torriro.eq.booster.offline.music.adapter.ArtistAdapter;
import com.torriro.eq.booster.offline.music.adapter.BaseListAdapter;
import com.torriro.eq.booster.offline.music.adapter.ItemClickListener;
import com.torriro.eq.booster.offline.music.base.App;
import com.torriro.eq.booster.offline.music.bean.Artist;
import com.torriro.eq.booster.offline.music.util.MusicLibrary;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public final class ArtistFragment extends BaseFragment {
    private BaseListAdapter adapter;

    public ArtistFragment() {
        this.adapter = null;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The floating button from the shared layout is not used on this tab.
        this.floatButton.setVisibility(View.GONE);
        this.loadData();
    }

    @Override
    public void onDestroyView() {
        // The RecyclerView stops holding the adapter before the adapter is released.
        if (this.recyclerView != null) {
            this.recyclerView.setAdapter(null);
        }
        if (this.adapter != null) {
            this.adapter.release();
        }
        // With the field null, showArtists builds a new adapter for the next view.
        this.adapter = null;
        super.onDestroyView();
    }

    @Override
    void loadData() {
        // The emitted string is only a trigger. getArtists runs on Schedulers.io, and the list
        // arrives on the main thread.
        this.disposable = Observable.just("local_artist").map(new Function<String, ArrayList<Artist>>() {
            @Override
            public ArrayList<Artist> apply(final String s) throws Exception {
                return MusicLibrary.getArtists(App.getInstance());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<Artist>>() {
            @Override
            public void accept(final ArrayList<Artist> artists) throws Exception {
                // A NullPointerException here is printed and swallowed instead of reaching the
                // error consumer.
                try {
                    setLoading(false);
                    showArtists(artists);
                }
                catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
            }
        }, new Consumer<Throwable>() {
            // Failures hide the loading layout too.
            @Override
            public void accept(final Throwable t) throws Exception {
                setLoading(false);
            }
        });
    }

    private void showArtists(final ArrayList<Artist> artists) throws NullPointerException {
        if (this.adapter == null) {
            this.adapter = new ArtistAdapter(artists);
            this.adapter.setListener(new ItemClickListener<Artist>() {
                @Override
                public void onItemClick(final Artist artist, final int position) {
                    // Only id and name are passed, under the keys id and title; no picture is sent
                    // for artists.
                    final Intent intent = new Intent(getContext(), ArtistContentsActivity.class);
                    intent.putExtra("id", artist.id);
                    intent.putExtra("title", artist.name);
                    ArtistFragment.this.startActivity(intent);
                }
            });
            final LinearLayoutManager layout = new LinearLayoutManager(this.getContext());
            this.recyclerView.setLayoutManager(layout);
            this.recyclerView.setAdapter(this.adapter);
            return;
        }
        this.adapter.setItems(artists);
    }
}
