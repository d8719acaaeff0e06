/*
 * Tab that lists the albums returned by MusicLibrary. Once the view exists it loads them on an IO
 * thread, shows them on the main thread, and opens AlbumContentsActivity for a tapped album. The
 * adapter is built from the first result and only refilled after that. onDestroyView detaches and
 * releases it, so a recreated view builds a fresh adapter.
 */
package com.torriro.eq.booster.offline.music.playlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.torriro.eq.booster.offline.music.AlbumContentsActivity;
import com.torriro.eq.booster.offline.music.adapter.AlbumAdapter;
import com.torriro.eq.booster.offline.music.adapter.BaseListAdapter;
import com.torriro.eq.booster.offline.music.adapter.ItemClickListener;
import com.torriro.eq.booster.offline.music.base.App;
import com.torriro.eq.booster.offline.music.bean.Album;
import com.torriro.eq.booster.offline.music.util.MusicLibrary;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public final class AlbumFragment extends BaseFragment {
    private BaseListAdapter adapter;

    public AlbumFragment() {
        this.adapter = null;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The floating button has no role here, so it is hidden.
        this.floatButton.setVisibility(View.GONE);
        // Runs after super, so floatButton and recyclerView from onCreateView are already set.
        this.loadData();
    }

    @Override
    public void onDestroyView() {
        // The adapter is detached first, then released, then the field is nulled. As a result, the
        // next onViewCreated builds a new adapter bound to the new RecyclerView.
        if (this.recyclerView != null) {
            this.recyclerView.setAdapter(null);
        }
        if (this.adapter != null) {
            this.adapter.release();
        }
        this.adapter = null;
        // super then disposes any load that is still pending.
        super.onDestroyView();
    }

    @Override
    void loadData() {
        // The string only starts the chain and is ignored. The album query runs on an IO thread,
        // and its result is delivered on the main thread.
        this.disposable = Observable.just("local_album").map(new Function<String, ArrayList<Album>>() {
            @Override
            public ArrayList<Album> apply(final String s) throws Exception {
                return MusicLibrary.getAlbums(App.getInstance());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<Album>>() {
            @Override
            public void accept(final ArrayList<Album> albums) throws Exception {
                // A NullPointerException thrown while showing is printed and kept here, so the
                // error consumer below never sees it.
                try {
                    setLoading(false);
                    showAlbums(albums);
                }
                catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
            }
        }, new Consumer<Throwable>() {
            // Errors hide the loading layout too.
            @Override
            public void accept(final Throwable t) throws Exception {
                setLoading(false);
            }
        });
    }

    private void showAlbums(final ArrayList<Album> albums) throws NullPointerException {
        if (this.adapter == null) {
            // The first result creates the adapter and its listener; later results go to the
            // setItems branch.
            this.adapter = new AlbumAdapter(albums);
            this.adapter.setListener(new ItemClickListener<Album>() {
                @Override
                public void onItemClick(final Album album, final int position) {
                    // The next screen receives the album's id, name and pic under the keys id,
                    // title and pic.
                    final Intent intent = new Intent(AlbumFragment.this.getContext(), AlbumContentsActivity.class);
                    intent.putExtra("id", album.id);
                    intent.putExtra("title", album.name);
                    intent.putExtra("pic", album.pic);
                    AlbumFragment.this.startActivity(intent);
                }
            });
            final LinearLayoutManager layout = new LinearLayoutManager(this.getContext());
            this.recyclerView.setLayoutManager(layout);
            this.recyclerView.setAdapter(this.adapter);
            return;
        }
        this.adapter.setItems(albums);
    }
}
