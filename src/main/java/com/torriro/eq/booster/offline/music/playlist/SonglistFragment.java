/*
 * Lists songlists from DatabaseManager in a RecyclerView and keeps that list in step with
 * creating, renaming and deleting. loadData queries on an io thread, and showSonglists builds the
 * adapter once per view, afterwards only swapping items. Creating from the float button inserts
 * the row and appends it to the adapter directly, renaming edits the row in place, and deleting
 * reloads from the database. The SonglistObserver registration spans onViewCreated to
 * onDestroyView, so a songlist created or filled from RandomPlayFragment's song menu also reaches
 * this list through loadData.
 */
package com.torriro.eq.booster.offline.music.playlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.torriro.eq.booster.offline.music.R;
import com.torriro.eq.booster.offline.music.SonglistContentsActivity;
import com.torriro.eq.booster.offline.music.adapter.ItemClickWithViewListener;
import com.torriro.eq.booster.offline.music.adapter.BaseListAdapter;
import com.torriro.eq.booster.offline.music.adapter.SonglistAdapter;
import com.torriro.eq.booster.offline.music.db.DatabaseManager;
import com.torriro.eq.booster.offline.music.base.App;
import com.torriro.eq.booster.offline.music.bean.Songlist;
import com.torriro.eq.booster.offline.music.dialog.RenameDialog;
import com.torriro.eq.booster.offline.music.dialog.InputDialog;
import com.torriro.eq.booster.offline.music.dialog.ResultCallback;
import com.torriro.eq.booster.offline.music.util.AppUtil;
import com.torriro.eq.booster.offline.music.util.menu.SonglistMenu;
import com.torriro.eq.booster.offline.music.util.observer.SonglistObserver;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * Shows the saved songlists, creates new ones from the float button, and reloads whenever
 * SonglistObserver reports a change.
 */
public final class SonglistFragment extends BaseFragment implements SonglistObserver.SonglistListener {
    /**
     * Null until the first query result arrives, and null again after onDestroyView; while it is
     * null, the create handler skips the local append.
     */
    private BaseListAdapter songlistAdapter = null;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        floatButton.setImageResource(R.mipmap.ic_create);
        loadData();

        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new InputDialog(getContext())
                        .setCallback(new ResultCallback<String>() {
                            @Override
                            public void onResult(String data) {
                                // Null and empty names get the same toast, and nothing is
                                // inserted.
                                if (data == null) {
                                    showToast(R.string.playlist_not_null);
                                    return;
                                }
                                if (data.length() == 0) {
                                    showToast(R.string.playlist_not_null);
                                    return;
                                }
                                // 创建歌单
                                String id = AppUtil.generateId();
                                // The row is stored under a generated id, and the same id and
                                // title build the Songlist added to the adapter, so the shown item
                                // matches the stored one without a reload.
                                DatabaseManager.getInstance()
                                        .insertSonglist(App.getInstance(), id, data);

                                // 更新歌单
                                Songlist songlist = new Songlist();
                                songlist.id = id;
                                songlist.title = data;
                                // If no result has loaded yet, the adapter is null and only the
                                // database gets the songlist, which then appears with the next
                                // load. This path does not notify SonglistObserver.
                                if (songlistAdapter != null) ((SonglistAdapter) songlistAdapter).addSonglist(songlist);
                            }

                            @Override
                            public void onCancel() {
                            }
                        }).show();
            }
        });

        // Registered here and removed first in onDestroyView, so onSonglistsChanged can only reload
        // while the view exists.
        SonglistObserver.getInstance().addListener(this);
    }

    @Override
    public void onDestroyView() {
        SonglistObserver.getInstance().removeListener(this);
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        // Release follows detaching from the RecyclerView; clearing the field makes the next view
        // build a new adapter and layout manager.
        if (songlistAdapter != null) {
            songlistAdapter.release();
        }
        songlistAdapter = null;
        super.onDestroyView();
    }

    @Override
    void loadData() {
        // The query runs inside the Function and ignores its string input. Errors hide the loading
        // layout too.
        disposable = Observable.just("songlist")
                .map(new Function<String, ArrayList<Songlist>>() {
                    @Override
                    public ArrayList<Songlist> apply(String s) throws Exception {
                        // Runs on an io thread; the result is delivered on the main thread, where
                        // showSonglists touches views.
                        return DatabaseManager.getInstance().querySonglists(App.getInstance());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<Songlist>>() {
                    @Override
                    public void accept(ArrayList<Songlist> songlists) throws Exception {
                        try {
                            // Loading is hidden before the list is shown, so it stays hidden even
                            // when showSonglists throws a NullPointerException, which is only
                            // printed.
                            setLoading(false);
                            showSonglists(songlists);

                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On error the adapter keeps whatever it showed before.
                        setLoading(false);
                    }
                });
    }

    /**
     * Builds the adapter, its handlers and the layout manager only on the first result for a view;
     * later results only replace the items.
     */
    private void showSonglists(final ArrayList<Songlist> songlists) throws NullPointerException {
        if (songlistAdapter == null) {
            songlistAdapter = new SonglistAdapter(songlists);
            songlistAdapter.setListener(new ItemClickWithViewListener<Songlist>() {
                @Override
                public void onItemClick(Songlist songlist, int pos) {
                    // Opens SonglistContentsActivity with the songlist's id and title under the
                    // extra keys "id" and "title".
                    Intent intent = new Intent(getContext(), SonglistContentsActivity.class);
                    intent.putExtra("id", songlist.id);
                    intent.putExtra("title", songlist.title);
                    startActivity(intent);
                }

                @Override
                public void onItemClickWithView(final Songlist songlist, final int position, View view) {
                    new SonglistMenu()
                            .init(view.getContext())
                            .setListener(new SonglistMenu.SonglistActionListener() {
                                @Override
                                public void onRename() {
                                    new RenameDialog(getContext())
                                            .setCallback(new ResultCallback<String>() {
                                                @Override
                                                public void onResult(String data) {
                                                    // Null and empty titles are refused with the toast,
                                                    // leaving both the database and the row unchanged.
                                                    if (data == null) {
                                                        showToast(R.string.playlist_not_null);
                                                        return;
                                                    }
                                                    if (data.length() == 0) {
                                                        showToast(R.string.playlist_not_null);
                                                        return;
                                                    }
                                                    // The database title changes first; then the same
                                                    // Songlist object held by the adapter is edited and
                                                    // its position is redrawn, with no reload.
                                                    DatabaseManager.getInstance()
                                                                    .updateSonglistTitle(App.getInstance(),
                                                                                         songlist.id,
                                                                                         data);
                                                    // 更新歌单
                                                    songlist.title = data;
                                                    songlistAdapter.notifyItemChanged(position);
                                                }

                                                @Override
                                                public void onCancel() {
                                                }
                                            }).show();

                                }

                                @Override
                                public void onDelete() {
                                    try {
                                        // The row is deleted from the database, then the list is
                                        // reloaded: after any reload the adapter no longer holds
                                        // the list it was built with.
                                        DatabaseManager.getInstance()
                                                                .deleteSonglist(App.getInstance(),
                                                                                songlist.id);
                                        loadData();

                                    } catch (Exception e) {
                                        // An exception thrown while deleting is only printed, and
                                        // loadData is skipped, so the row stays on screen.
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .show(view);
                }
            });
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(songlistAdapter);

        } else {
            // A reload after a delete, or after a change announced through SonglistObserver, ends
            // here with the full list from the database.
            songlistAdapter.setItems(songlists);
        }
    }

    @Override
    public void onSonglistsChanged() {
        // Listener callback from SonglistObserver; each call re-runs the full query and replaces
        // the list shown.
        loadData();
    }
}
