/*
 * Shows the tracks of one songlist and lets the user play them or act on each one through a
 * per-track menu. onCreate binds the views, then reload hands the launching intent to onNewIntent,
 * which reads the "id" and "title" extras and calls loadData. loadData queries the database on an
 * io thread and passes the list to showMusics on the main thread. showMusics builds the adapter
 * once and keeps musicList as the list that the click handlers and the delete action work on.
 * Every songlist change made here is followed by SonglistObserver.notifyChanged.
 */
package com.torriro.eq.booster.offline.music;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torriro.eq.booster.offline.music.adapter.ItemClickWithViewListener;
import com.torriro.eq.booster.offline.music.adapter.MusicAdapter;
import com.torriro.eq.booster.offline.music.db.DatabaseManager;
import com.torriro.eq.booster.offline.music.base.App;
import com.torriro.eq.booster.offline.music.base.BaseContentsActivity;
import com.torriro.eq.booster.offline.music.bean.Music;
import com.torriro.eq.booster.offline.music.bean.Songlist;
import com.torriro.eq.booster.offline.music.util.AppUtil;
import com.torriro.eq.booster.offline.music.util.menu.MusicMenu;
import com.torriro.eq.booster.offline.music.util.observer.SonglistObserver;
import com.torriro.eq.booster.offline.music.dialog.InputDialog;
import com.torriro.eq.booster.offline.music.dialog.ResultCallback;
import com.torriro.eq.booster.offline.music.dialog.SonglistSelectDialog;
import com.torriro.eq.booster.offline.music.player.PlayerController;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class SonglistContentsActivity extends BaseContentsActivity
{
    /**
     * Id of the songlist on screen, taken from the "id" extra in onNewIntent; onDelete uses it to
     * choose the songlist the track is removed from.
     */
    private String songlistId;

    protected TextView titleView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before initContent, whose findViewById calls look inside it.
        setContentView(R.layout.activity_content);

        initContent();
        // reload must come after initContent, because onNewIntent writes to titleView and
        // showMusics uses recyclerView.
        reload();
    }

    @Override
    protected void onDestroy()
    {
        // Each step is guarded because the view or the adapter may never have been set up, for
        // example when the screen closed at once for a missing id. The order is detach, then
        // release, then drop the reference.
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
    protected void initContent()
    {
        // recyclerView is used by showMusics and onDestroy; loadingLayout is filled here for the
        // base class.
        titleView = (TextView) findViewById(R.id.pageTitle);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        loadingLayout = (FrameLayout) findViewById(R.id.loadingLayout);
    }

    @Override
    protected void reload()
    {
        Intent intent = getIntent();

        // The songlist id comes only from the intent, so without one there is nothing to show.
        if (intent == null)
        {
            finish();
            return;
        }

        // Reusing onNewIntent makes the first launch and any later intent delivered to this
        // activity take the same path.
        onNewIntent(intent);
    }

    @Override
    protected void loadData(String id)
    {
        // The query gets the songlist id and its result goes to showMusics. Errors only hide the
        // loading layout.
        disposable = Observable.just(id).map(new Function<String, ArrayList<Music>>()
        {
            @Override
            public ArrayList<Music> apply(String id) throws Exception
            {
                // Runs on an io thread because of the subscribeOn(Schedulers.io()) below, so the
                // query does not block the UI.
                return DatabaseManager.getInstance().queryMusics(App.getInstance(), id);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<Music>>()
        {
            @Override
            public void accept(ArrayList<Music> musics) throws Exception
            {
                // A NullPointerException while hiding the loading layout or showing the list is
                // printed here and does not reach the error consumer.
                try
                {
                    setLoading(false);
                    showMusics(musics);
                }
                catch (NullPointerException e)
                {
                    e.printStackTrace();
                }
            }
        }, new Consumer<Throwable>()
        {
            @Override
            public void accept(Throwable throwable) throws Exception
            {
                setLoading(false);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // Each new intent replaces the id, so a later delete acts on the songlist now on screen.
        songlistId = intent.getStringExtra("id");
        String title = intent.getStringExtra("title");

        // With no title extra, the heading keeps its previous text.
        if (title != null)
        {
            titleView.setText(title);
        }

        // Without an id there is nothing to load, so the screen closes.
        if (songlistId == null)
        {
            finish();
            return;
        }

        loadData(songlistId);
    }

    /**
     * The adapter, layout manager and click listener are set up only on the first call. Later
     * calls hand the new list to the existing adapter with setItems; the handlers act on
     * musicList, the list shown.
     */
    @Override
    protected void showMusics(final ArrayList<Music> musics)
    {
        // Set before the branch, so both the first load and later loads update the list that the
        // handlers read.
        musicList = musics;
        if (adapter == null)
        {
            adapter = new MusicAdapter(musics);
            adapter.setListener(new ItemClickWithViewListener<Music>()
            {
                @Override
                public void onItemClick(Music music, int index)
                {
                    // The whole list on screen becomes the player's playlist, and playback starts
                    // at the clicked position; tapping the third row plays index 2 of musicList.
                    PlayerController.getInstance().setPlaylist(musicList);
                    PlayerController.getInstance().play(index);
                }

                @Override
                public void onItemClickWithView(final Music music, final int index, View view)
                {
                    // The menu is anchored at the clicked view; music and index are the row's
                    // values at the moment the menu opened.
                    new MusicMenu().init(view.getContext()).setListener(new MusicMenu.SongActionListener()
                    {
                        @Override
                        public void onPlay()
                        {
                            PlayerController.getInstance().setPlaylist(musicList);
                            PlayerController.getInstance().play(index);
                        }

                        @Override
                        public void onPlayNext()
                        {
                            // Play next and add to queue pass only this track to the player, not
                            // musicList.
                            PlayerController.getInstance().playNext(music);
                        }

                        @Override
                        public void onAddToQueue()
                        {
                            PlayerController.getInstance().addToQueue(music);
                        }

                        @Override
                        public void onAddToSonglist()
                        {
                            // Cancelling the songlist selection leads to the name input dialog
                            // below, which creates a new songlist.
                            new SonglistSelectDialog(SonglistContentsActivity.this).setCallback(new ResultCallback<Songlist>()
                            {
                                @Override
                                public void onResult(Songlist songlist)
                                {
                                    // Adds the track to the chosen songlist, then notifies
                                    // SonglistObserver listeners.
                                    DatabaseManager.getInstance().addMusicToSonglist(App.getInstance(), songlist.id, music);
                                    SonglistObserver.getInstance().notifyChanged();
                                }

                                @Override
                                public void onCancel()
                                {
                                    //播放列表输入框
                                    new InputDialog(SonglistContentsActivity.this).setCallback(new ResultCallback<String>()
                                    {
                                        @Override
                                        public void onResult(String name)
                                        {
                                            // A null name and an empty name get the same toast,
                                            // and no songlist is created.
                                            if (name == null)
                                            {
                                                showToast(R.string.playlist_not_null);
                                                return;
                                            }

                                            if (name.length() == 0)
                                            {
                                                showToast(R.string.playlist_not_null);
                                                return;
                                            }

                                            // Inserts a new songlist with this name under an id from
                                            // AppUtil.generateId. This branch does not add the
                                            // music to it.
                                            DatabaseManager.getInstance().insertSonglist(App.getInstance(), AppUtil.generateId(), name);
                                            SonglistObserver.getInstance().notifyChanged();
                                        }

                                        @Override
                                        public void onCancel()
                                        {

                                        }
                                    }).show();
                                }
                            }).show();
                        }

                        @Override
                        public void onShare()
                        {
                            AppUtil.shareMusic(App.getInstance(), music);
                        }

                        @Override
                        public void onDelete()
                        {
                            try
                            {
                                // The database row is deleted first, then the track leaves
                                // musicList and the adapter at the index captured when the menu
                                // opened. If any step throws, the later steps are skipped and the
                                // error is printed.
                                DatabaseManager.getInstance().deleteMusicFromSonglist(App.getInstance(), songlistId, music.id);
                                musicList.remove(music);
                                adapter.notifyItemRemoved(index);
                                SonglistObserver.getInstance().notifyChanged();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }).show(view);
                }
            });

            // Created only together with the first adapter; later loads keep this vertical layout.
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }
        else
        {
            // Later loads keep the existing adapter and layout manager and only swap in the new
            // items.
            adapter.setItems(musics);
        }
    }
}
