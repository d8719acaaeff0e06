/*
 * Shows the songs found in one folder. onCreate finds the views and calls reload, which sends the
 * launching intent through onNewIntent, the same path a later intent takes. onNewIntent sets the
 * title and calls loadData. loadData scans the whole music library on an IO thread, keeps the
 * songs in that folder and hands them to the main thread for display. The subscription is kept in
 * the inherited disposable field.
 */
package com.torriro.eq.booster.offline.music;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torriro.eq.booster.offline.music.base.App;
import com.torriro.eq.booster.offline.music.base.BaseContentsActivity;
import com.torriro.eq.booster.offline.music.bean.Music;
import com.torriro.eq.booster.offline.music.util.MusicLibrary;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the songs of one folder. The intent's "title" extra is the folder path to match; its last
 * name is the page title.
 */
public class FolderContentActivity extends BaseContentsActivity {
    protected TextView titleView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        initContent();
        reload();
    }

    @Override
    protected void onDestroy() {
        // The adapter is detached from the list and released before the activity goes, and the
        // field is cleared.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        if (adapter != null) {
            adapter.release();
        }
        adapter = null;
        super.onDestroy();
    }

    @Override
    protected void initContent() {
        titleView = (TextView) findViewById(R.id.pageTitle);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        loadingLayout = (FrameLayout) findViewById(R.id.loadingLayout);
    }

    @Override
    protected void reload() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            // The start intent goes through onNewIntent, so a first launch and a later intent
            // share one path.
            onNewIntent(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String folderPath = intent.getStringExtra("title");
        if (folderPath != null) {
            titleView.setText(new File(folderPath).getName());
            loadData(folderPath);
        } else {
            // Without a folder name there is nothing to match, so the screen closes.
            finish();
        }
    }

    @Override
    protected void loadData(String folderPath) {
        // collect the songs whose parent folder has the given path off the main thread
        disposable = Observable.just(folderPath).map(new Function<String, ArrayList<Music>>() {
            @Override
            public ArrayList<Music> apply(String folderPath) throws Exception {
                // Runs on the IO scheduler set below, so the full library scan stays off the main
                // thread.
                ArrayList<Music> musics = MusicLibrary.getAllMusics(App.getInstance());
                ArrayList<Music> result = new ArrayList<Music>();
                for(Music music:musics) {
                    try {
                        // The parent folder's path is compared. A url with no parent throws, and
                        // that song is skipped.
                        String parentPath = new File(music.url).getParentFile().getPath();
                        // This is an exact string match, so the same folder written with a
                        // trailing separator does not match.
                        if(parentPath.equals(folderPath)) {
                            result.add(music);
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<Music>>() {
            @Override
            public void accept(ArrayList<Music> musics) throws Exception {
                try {
                    // The loading layout is hidden before the list is shown.
                    setLoading(false);
                    showMusics(musics);
                }catch(NullPointerException e) {
                    e.printStackTrace();
                }

            }
        }, new Consumer<Throwable>() {
            // Load failures hide the loading layout too.
            @Override
            public void accept(Throwable throwable) throws Exception {
                setLoading(false);
            }
        });
    }
}
