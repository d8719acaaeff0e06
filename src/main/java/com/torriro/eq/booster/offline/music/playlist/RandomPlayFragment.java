/*
 * Lists every song MusicLibrary finds on the device and lets the float button start shuffled
 * playback from a random track. loadData queries off the main thread and hands the result to
 * showMusicList. On the first result for a view, showMusicList builds the adapter, its click
 * handlers and the layout manager; on later results it only swaps the items. Row taps, the menu's
 * play action and the float button all hand a list to PlayerController before playing by index.
 * Menu actions can add a song to a songlist, create a songlist, share the song or delete its file,
 * and songlist changes are announced through SonglistObserver.
 */
package com.torriro.eq.booster.offline.music.playlist;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;

import com.torriro.eq.booster.offline.music.R;
import com.torriro.eq.booster.offline.music.adapter.BaseListAdapter;
import com.torriro.eq.booster.offline.music.adapter.ItemClickWithViewListener;
import com.torriro.eq.booster.offline.music.adapter.MusicAdapter;
import com.torriro.eq.booster.offline.music.db.DatabaseManager;
import com.torriro.eq.booster.offline.music.base.App;
import com.torriro.eq.booster.offline.music.bean.Music;
import com.torriro.eq.booster.offline.music.bean.Songlist;
import com.torriro.eq.booster.offline.music.dialog.InputDialog;
import com.torriro.eq.booster.offline.music.dialog.ResultCallback;
import com.torriro.eq.booster.offline.music.dialog.SonglistSelectDialog;
import com.torriro.eq.booster.offline.music.player.PlayerController;
import com.torriro.eq.booster.offline.music.util.AppUtil;
import com.torriro.eq.booster.offline.music.util.MusicLibrary;
import com.torriro.eq.booster.offline.music.util.SettingsStore;
import com.torriro.eq.booster.offline.music.mediascan.MediaScanner;
import com.torriro.eq.booster.offline.music.util.menu.MusicMenu;
import com.torriro.eq.booster.offline.music.util.observer.SonglistObserver;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public final class RandomPlayFragment extends BaseFragment {

    /**
     * Created on the first loaded result and cleared in onDestroyView; while it is null, the next
     * showMusicList builds a fresh adapter for the view.
     */
    private BaseListAdapter musicAdapter = null;
    /**
     * The last list shown. It stays null until the first load delivers, and the float button
     * checks for that before playing.
     */
    private ArrayList<Music> musicList = null;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e("qwe", "enter==");

        floatButton.setImageResource(R.mipmap.ic_random_float);
        // Loading starts before the click listener is set, so a tap before the result arrives
        // finds musicList null and does nothing.
        loadData();

        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Guards both the not-yet-loaded case and the empty-library case, since
                    // Random.nextInt throws on a bound of zero.
                    if (musicList == null) return;
                    if (musicList.size() <= 0) return;
                    // The list is handed over before play, so the random index refers to this
                    // list.
                    PlayerController.getInstance().setPlaylist(musicList);
                    PlayerController.getInstance().setPlayMode("_music_mode_random_");
                    // nextInt(size) gives 0 to size-1, for example 0 to 4 for five songs, so the
                    // starting song can be any index of the list just set.
                    PlayerController.getInstance().play(new Random().nextInt(musicList.size()));
                    // The same mode string given to the player is written to SettingsStore under
                    // "_music_mode_", so the stored mode matches the player's.
                    SettingsStore.put(getContext(),
                            "_music_mode_", "_music_mode_random_");

                } catch (Exception e) {
                    // A failure is only printed, so the tap has no effect beyond the steps that
                    // ran before it.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The adapter is detached from the RecyclerView before it is released, so the view no
        // longer points at it.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        if (musicAdapter != null) {
            musicAdapter.release();
        }
        // Clearing the field makes the next showMusicList, on a recreated view, build a new
        // adapter and set the layout manager again.
        musicAdapter = null;
        super.onDestroyView();
    }

    @Override
    void loadData() {
        // The query runs inside the Function and ignores its string input. Errors hide the loading
        // layout too.
        disposable = Observable.just("local_all")
                .map(new Function<String, ArrayList<Music>>() {
                    @Override
                    public ArrayList<Music> apply(String s) throws Exception {
                        // Runs on an io thread because of subscribeOn below; observeOn moves the
                        // result to the main thread, where showMusicList touches views.
                        return MusicLibrary.getAllMusics(App.getInstance());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<Music>>() {
                    @Override
                    public void accept(ArrayList<Music> musics) throws Exception {
                        try {
                            // Loading is hidden before the list is shown, so it stays hidden even
                            // when showMusicList throws a NullPointerException, which is only
                            // printed.
                            setLoading(false);
                            showMusicList(musics);

                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On error musicList keeps its previous value, so the float button uses
                        // the last loaded list, or does nothing if none has loaded.
                        setLoading(false);
                    }
                });
    }

    /**
     * The click handlers below capture this parameter from the call that builds the adapter. Later
     * calls update the field and the adapter items through setItems, but not the list those
     * handlers pass to PlayerController.
     */
    private void showMusicList(final ArrayList<Music> musicList) throws NullPointerException {
        // UI线程
        RandomPlayFragment.this.musicList = musicList;
        if (musicAdapter == null) {
            musicAdapter = new MusicAdapter(musicList);
            musicAdapter.setListener(new ItemClickWithViewListener<Music>() {
                @Override
                public void onItemClick(Music data, int pos) {
                    // The list is set before play so pos indexes the list the row came from.
                    PlayerController.getInstance().setPlaylist(musicList);
                    PlayerController.getInstance().play(pos);
                }

                @Override
                public void onItemClickWithView(final Music music, final int position, View view) {
                    // Menu shown at the row view; each action works on the music and position
                    // captured for that row.
                    new MusicMenu()
                            .init(view.getContext())
                            .setListener(new MusicMenu.SongActionListener() {
                                @Override
                                public void onPlay() {
                                    PlayerController.getInstance().setPlaylist(musicList);
                                    PlayerController.getInstance().play(position);
                                }

                                @Override
                                public void onPlayNext() {
                                    // playNext and addToQueue take only the song and set no
                                    // playlist first, unlike onPlay.
                                    PlayerController.getInstance().playNext(music);
                                }

                                @Override
                                public void onAddToQueue() {
                                    PlayerController.getInstance().addToQueue(music);
                                }

                                @Override
                                public void onAddToSonglist() {
                                    // Picking a songlist adds the song to it; cancelling the
                                    // picker opens InputDialog to name a new songlist instead.
                                    new SonglistSelectDialog(getContext())
                                            .setCallback(new ResultCallback<Songlist>() {

                                                @Override
                                                public void onResult(Songlist songlist) {
                                                    // The music goes into the chosen songlist.
                                                    // notifyChanged then tells SonglistObserver
                                                    // listeners, such as SonglistFragment, to reload.
                                                    DatabaseManager.getInstance()
                                                            .addMusicToSonglist(App.getInstance(),
                                                                    songlist.id,
                                                                    music);

                                                    SonglistObserver.getInstance().notifyChanged();
                                                }

                                                @Override
                                                public void onCancel() {
                                                    new InputDialog(getContext())
                                                            .setCallback(new ResultCallback<String>() {
                                                                @Override
                                                                public void onResult(String data) {
                                                                    // Null and empty names get the same toast and create
                                                                    // nothing; a name made only of spaces passes both
                                                                    // checks.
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
                                                                    // The new songlist gets a generated id and is
                                                                    // inserted empty; the song from this menu is not
                                                                    // added to it.
                                                                    DatabaseManager.getInstance()
                                                                            .insertSonglist(App.getInstance(), id, data);

                                                                    // 更新歌单
                                                                    SonglistObserver.getInstance().notifyChanged();
                                                                }

                                                                @Override
                                                                public void onCancel() {
                                                                }
                                                            }).show();
                                                }
                                            }).show();
                                }

                                @Override
                                public void onShare() {
                                    AppUtil.shareMusic(App.getInstance(), music);
                                }

                                @Override
                                public void onDelete() {
                                    // The result of File.delete is not used; whether the row is
                                    // removed depends only on the existence check that follows.
                                    try {
                                        (new File(music.url)).delete();
                                        // A file that is still there keeps its row.
                                        if ((new File(music.url)).exists()) {
                                            return;
                                        }
                                        // The song is removed from the captured list and the
                                        // adapter is told the row at position went away, so every
                                        // row below it moves up by one.
                                        musicList.remove(music);
                                        musicAdapter.notifyItemRemoved(position);

                                        // The deleted path is handed to MediaScanner only after
                                        // the file is confirmed gone and its row removed.
                                        MediaScanner.getInstance().scanFiles(App.getInstance(),
                                                new String[] {music.url}, null, null);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .show(view);
                }
            });
            // The layout manager and adapter are set only on the first result for this view; the
            // else branch reuses both.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(musicAdapter);

        } else {
            // Later loads reuse the adapter and replace its items, leaving the handlers built
            // above unchanged.
            musicAdapter.setItems(musicList);
        }
    }
}
