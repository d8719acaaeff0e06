/*
 * Tab that groups every song from MusicLibrary by the directory holding its file and lists those
 * directories. Tapping one opens FolderContentActivity with the directory path. The grouping runs
 * on an IO thread, and the map reaches showFolders on the main thread. showFolders builds the
 * adapter once and later gives it new maps through setFolders. onDestroyView releases the adapter,
 * and the base class disposes the load.
 */
package com.torriro.eq.booster.offline.music.playlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.torriro.eq.booster.offline.music.FolderContentActivity;
import com.torriro.eq.booster.offline.music.adapter.FolderAdapter;
import com.torriro.eq.booster.offline.music.adapter.ItemClickListener;
import com.torriro.eq.booster.offline.music.base.App;
import com.torriro.eq.booster.offline.music.bean.Music;
import com.torriro.eq.booster.offline.music.util.MusicLibrary;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class FolderFragment extends BaseFragment {
    /**
     * Held as FolderAdapter so that setFolders, which takes the whole map, can be called on it.
     */
    private FolderAdapter adapter;

    public FolderFragment() {
        this.adapter = null;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.floatButton.setVisibility(View.GONE);
        this.loadData();
    }

    @Override
    public void onDestroyView() {
        if (this.recyclerView != null) {
            this.recyclerView.setAdapter(null);
        }
        if (this.adapter != null) {
            // Released and then nulled, so the next view gets a new adapter.
            this.adapter.release();
        }
        this.adapter = null;
        super.onDestroyView();
    }

    @Override
    void loadData() {
        // groups all local music by the path of the folder containing each file
        this.disposable = Observable.just("local_folder").map(new Function<String, Map<String, ArrayList<Music>>>() {
            @Override
            public Map<String, ArrayList<Music>> apply(final String s) throws Exception {
                final ArrayList<Music> allMusics = MusicLibrary.getAllMusics(App.getInstance());
                // Having no music, whether the list is null or empty, yields null. RxJava 2
                // rejects a null from map with a NullPointerException, so the error consumer runs
                // and no folders are shown.
                if (allMusics == null) {
                    return null;
                }
                if (allMusics.size() == 0) {
                    return null;
                }
                // HashMap keeps no order, so the folders have no set sequence here. For
                // /a/Music/x.mp3, /a/Music/z.mp3 and /b/y.mp3, the map ends up with /a/Music
                // holding two songs and /b holding one.
                final HashMap<String, ArrayList<Music>> hashMap = new HashMap<String, ArrayList<Music>>();
                for (final Music music : allMusics) {
                    // The key is the folder's path, so /a/Music/x.mp3 and /b/Music/y.mp3 stay two
                    // groups. A url with no parent directory throws here and ends the whole load
                    // in the error consumer.
                    final String folderPath = new File(music.url).getParentFile().getPath();
                    if (hashMap.containsKey(folderPath)) {
                        hashMap.get(folderPath).add(music);
                    }
                    else {
                        final ArrayList<Music> list = new ArrayList<Music>();
                        list.add(music);
                        hashMap.put(folderPath, list);
                    }
                }
                return hashMap;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Map<String, ArrayList<Music>>>() {
            @Override
            public void accept(final Map<String, ArrayList<Music>> map) throws Exception {
                // A NullPointerException raised while showing is printed here and is not sent to
                // the error consumer.
                try {
                    setLoading(false);
                    showFolders(map);
                }
                catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
            }
        }, new Consumer<Throwable>() {
            // Errors, including the empty case above, hide the loading layout too.
            @Override
            public void accept(final Throwable t) throws Exception {
                setLoading(false);
            }
        });
    }

    private void showFolders(final Map<String, ArrayList<Music>> folders) throws NullPointerException {
        if (this.adapter == null) {
            // The adapter takes the whole map, and its item clicks deliver a folder path key.
            this.adapter = new FolderAdapter(folders);
            this.adapter.setListener(new ItemClickListener<String>() {
                @Override
                public void onItemClick(final String folderPath, final int position) {
                    final Intent intent = new Intent(FolderFragment.this.getContext(), FolderContentActivity.class);
                    // The folder's path is passed.
                    intent.putExtra("title", folderPath);
                    FolderFragment.this.startActivity(intent);
                }
            });
            final LinearLayoutManager layout = new LinearLayoutManager(this.getContext());
            this.recyclerView.setLayoutManager(layout);
            this.recyclerView.setAdapter(this.adapter);
            return;
        }
        // Later results replace the adapter's map instead of building a new adapter.
        this.adapter.setFolders(folders);
    }
}
