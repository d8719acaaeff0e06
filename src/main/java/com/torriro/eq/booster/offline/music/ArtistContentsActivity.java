/*
 * Shows the tracks of one artist in a list, taking the artist id and title from the launching
 * intent. onCreate sets the layout and binds the title, list and loading views, then reload passes
 * the current intent through onNewIntent, which sets the title and forwards the id to loadData.
 * loadData runs the library query by artist on an io thread, delivers the result to showMusics on
 * the main thread and keeps the subscription in the inherited disposable field. onDestroy detaches
 * and releases the adapter before the base class tears down.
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

import java.util.ArrayList;

public class ArtistContentsActivity
        extends BaseContentsActivity
{

    protected TextView    pageTitle;

    @Override
    protected
    void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);

        // initContent has to run before reload, since onNewIntent writes the title into pageTitle.
        initContent();
        reload();
    }

    @Override
    protected
    void onDestroy()
    {
        // The list drops its adapter first, then the adapter is released and the field cleared, so
        // no later code uses a released adapter.
        if (recyclerView != null)
        {
            recyclerView.setAdapter(null);
        }
        if (adapter != null)
        {
            adapter.release();
        }
        adapter = null;

        super.onDestroy();
    }

    @Override
    protected
    void initContent()
    {
        pageTitle = (TextView) findViewById(R.id.pageTitle);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        loadingLayout = (FrameLayout) findViewById(R.id.loadingLayout);
    }

    @Override
    protected
    void reload()
    {
        Intent intent = getIntent();

        // No launching intent means no artist to load, so the screen closes.
        if (intent == null)
        {
            finish();
            return;
        }

        // Routing through onNewIntent gives a first launch and a later intent the same extra
        // handling.
        onNewIntent(intent);
    }

    @Override
    protected
    void loadData(String id)
    {
        // Query the artist's tracks off the main thread, then show them on the main thread
        disposable = Observable
                .just(id)
                .map(new Function<String, ArrayList<Music>>()
                {
                    @Override
                    public
                    ArrayList<Music> apply(String id)
                            throws Exception
                    {
                        return MusicLibrary.getMusicsByArtist(App.getInstance(), id);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<Music>>()
                {
                    @Override
                    public
                    void accept(ArrayList<Music> data)
                            throws Exception
                    {
                        // Hiding the loading layout first keeps it hidden even if showMusics
                        // fails; a NullPointerException there is printed and swallowed.
                        try
                        {
                            setLoading(false);
                            showMusics(data);

                        }
                        catch (NullPointerException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }, new Consumer<Throwable>()
                {
                    @Override
                    public
                    void accept(Throwable throwable)
                            throws Exception
                    {
                        // Load failures hide the loading layout too.
                        setLoading(false);
                    }
                });
    }

    @Override
    protected
    void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);


        String id = intent.getStringExtra("id");
        String title = intent.getStringExtra("title");

        // When the title extra is absent, the text already shown is left as it is.
        if (title != null)
        {
            pageTitle.setText(title);
        }

        // Without an id there is nothing to load, so the screen closes.
        if (id == null)
        {
            finish();
            return;
        }

        loadData(id);
    }
}
